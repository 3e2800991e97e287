/*
 * Builds JSON request bodies for the report screens and sends each one through the inherited
 * requestServer call, together with a report path and one of the ACT_ string constants declared
 * below. Each query method creates a fresh JSONObject and copies its arguments into it under
 * server field names. Most methods fill ContactId and SOBId from the UserLoginInfo singleton when
 * the caller passes an empty value, and add IsAll only when multiple stores are enabled. The class
 * declares no instance fields, so the methods can be called in any order, but the login info
 * should already be populated because most of them read it.
 */
package com.android.tongyi.zhangguibaoshouyin.report.business;

import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.business.BaseBusiness;
import com.obbedor.app.core.common.APPUrl;
import com.obbedor.app.core.common.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fallbacks read UserLoginInfo.getInstances() again on every call, so if the logged-in store
 * or SOBId changes between calls, the next request picks up the new value. Nothing is cached here.
 */
public class ReportBusiness extends BaseBusiness {

	/**
	 * Each ACT_ constant is passed as the last argument to requestServer. Most methods below pair
	 * one constant with one path. The exceptions are that both stockQueryData overloads reuse
	 * ACT_queryMainReportData, and queryStoreDetaiData reuses ACT_queryBillDetail.
	 */
	public static final String ACT_queryMainReportData = "ACT_queryMainReportData";// 查询首页报表数据
	public static final String ACT_queryEmployeePerformanceReportData = "ACT_queryEmployeePerformanceReportData";// 员工绩效报表数据查询
	public static final String ACT_queryProfitReportData = "ACT_queryProfitReportData";// 店铺毛利报表查询
	public static final String ACT_queryBuyReportListData = "ACT_queryBuyReportListData";//采购清单报表查询
	public static final String ACT_queryShiftRecordDetailData = "ACT_queryShiftRecordDetailData";//交班详情数据查询
	public static final String ACT_queryBillDetail= "ACT_queryBillDetail";// 单据详情
	public static final String ACT_queryStockStateData= "ACT_queryStockStateData";// 库存状况报表数据查询
	public static final String ACT_queryOneDayReportData= "ACT_queryOneDayReportData";// 查询某天的报表数据
	public static final String ACT_queryBranchList="ACT_queryBranchList"; //门店列表数据查询
	/**
	 * Paired in queryProductClass with the path constant
	 * APPUrl.URL_ProductClassSetting_QueryProductClassList rather than a literal path.
	 */
	public static String ACT_ProductClassSetting_QueryProductClassList="ACT_ProductClassSetting_QueryProductClassList"; // 查询商品分类列表数据
	public static final String ACT_queryInventoryReport="ACT_queryInventoryReport";

	/**
	 * The seven ACT_queryBusiState constants map one to one to the type codes of
	 * queryBusiStateALLReportData: Sale is 1, Profit 2, Stock 3, Money 4, ClientSale 5,
	 * EmployeeSale 6 and Total 7.
	 */
	public static final String ACT_queryBusiStateTotalData = "ACT_queryBusiStateTotalData";// 经营报表数据查询
	public static final String ACT_queryBusiStateSaleData = "ACT_queryBusiStateSaleData";// 经营报表数据查询
	public static final String ACT_queryBusiStateProfitData = "ACT_queryBusiStateProfitData";// 经营报表数据查询
	public static final String ACT_queryBusiStateStockData = "ACT_queryBusiStateStockData";// 经营报表数据查询
	public static final String ACT_queryBusiStateMoneyData = "ACT_queryBusiStateMoneyData";// 经营报表数据查询
	public static final String ACT_queryBusiStateClientSaleData = "ACT_queryBusiStateClientSaleData";// 经营报表数据查询
	public static final String ACT_queryBusiStateEmployeeSaleData = "ACT_queryBusiStateEmployeeSaleData";// 经营报表数据查询
	/**
	 * Used by stockQueryDetaiData, which posts to ProductStock/QueryProductStockDetail.
	 * ACT_InventoryDetail below goes with Report/InventoryDetail instead, even though both
	 * requests send BusiType, BarCode and SearchKey.
	 */
	public static final String ACT_StockQueryDetailData="ACT_StockQueryDetailData";//商品进销存明细查询
	public static final String ACT_InventoryDetail="ACT_InventoryDetail"; //流水明细

	public static final String ACT_ProductSaleDetailReport = "ACT_ProductSaleDetailReport"; // 商品销售明细
	public static final String ACT_ProductSaleChartReport = "ACT_ProductSaleChartReport"; // 商品销售汇总图表
	/**
	 * Sent with the Report/ProductBuyDetailReport path by queryProductBuyDetailReport.
	 */
	public static final String ACT_ProductBuyDetailReport = " ACT_ProductBuyDetailReport"; // 采购明细

	/**
	 * Used by queryVipSaleData for the per-client sale list. queryVipSaleDetailListData pairs
	 * ACT_ClientSaleDetailReport with a body that adds ClientId.
	 */
	public static final String ACT_ClientSaleList = "ACT_ClientSaleList";
	public static final String ACT_ClientSaleDetailReport = "ACT_ClientSaleDetailReport"; // 客户销售明细报表
	public static final String ACT_EmployeePerformanceDetailReport = "ACT_EmployeePerformanceDetailReport"; // 员工绩效详情查询
	public static final String ACT_ProductBuyReport = "ACT_ProductBuyReport"; // 采购汇总报表
	public static final String ACT_ProductSaleReport = "ACT_ProductSaleReport"; // 销售汇总报表
	public static final String ACT_ProductSaleListReport = "ACT_ProductSaleListReport"; // 销售清单报表


	/**
	 * The activity is handed straight to BaseBusiness, and nothing else is initialised here.
	 */
	public ReportBusiness(BaseActivity baseAct) {
		super(baseAct);
	}

	/**
	 * 查询首页报表数据
	 * @throws JSONException
	 */
	public void queryMainPageData(String Type, String searchData) throws JSONException {
		// Unlike most methods here, ContactId and SOBId always come from the logged-in user, and
		// the caller cannot override them. The date argument goes under the key SearchDay, while
		// queryOneDayReportData sends its date as SearchDate.
		JSONObject rqJson = new JSONObject();
		rqJson.put("Type", Type);
		rqJson.put("SearchDay", searchData);
		rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		// Both conditions must hold for a store-wide query. An admin with multi-store enabled
		// sends IsAll "1" and an empty BranchId. Any other user, or an admin without multi-store,
		// sends IsAll "" and their own contact id as BranchId.
		if(UserLoginInfo.getInstances().isOpenManyStores() && UserLoginInfo.getInstances().getIsAdmin()){
			rqJson.put("IsAll", "1");
			rqJson.put("BranchId", "");
		}else{
			rqJson.put("IsAll", "");
			rqJson.put("BranchId", UserLoginInfo.getInstances().getContactId());
		}
		requestServer(rqJson, APPUrl.getTransPath("Report/ReportMain"),
				ACT_queryMainReportData);
	}

	/**
	 * 经营报表数据查询
	 * @throws JSONException
	 */
	public void queryBusiStateALLReportData(String contactId,String startDate,
                                            String endDate,String isAll,String sobId,int type) throws JSONException {
		JSONObject rqJson = new JSONObject();
		// An empty contactId falls back to the logged-in user's contact id. The same fallback
		// repeats for sobId and in most methods below.
		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}
		rqJson.put("StartDate", startDate);
		rqJson.put("EndDate", endDate);

		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId",sobId);
		}

		// IsAll is written only when multi-store is enabled; otherwise the key is left out of the
		// body. org.json also drops a key whose value is null, so a null isAll omits it even when
		// multi-store is on.
		if(UserLoginInfo.getInstances().isOpenManyStores()){
			rqJson.put("IsAll", isAll);
		}

		// type picks both the path and the ACT_ constant. For example, type 3 posts to
		// ManagementReport/Stock with ACT_queryBusiStateStockData. A type outside 1 to 7 matches
		// no case, so the body is built but no request is sent.
		switch (type){
			//销售情况
			case 1:
				requestServer(rqJson, APPUrl.getTransPath("ManagementReport/Sale"),
						ACT_queryBusiStateSaleData);
				break;
			//利润情况
			case 2:
				// Only the profit case adds BranchId, and it takes the raw contactId argument
				// rather than the value written to ContactId. With contactId empty, ContactId gets
				// the user's id while BranchId carries the argument as passed, and a null argument
				// omits the key.
				rqJson.put("BranchId",contactId);
				requestServer(rqJson, APPUrl.getTransPath("ManagementReport/Profit"),
						ACT_queryBusiStateProfitData);
				break;
			//库存情况
			case 3:
				requestServer(rqJson, APPUrl.getTransPath("ManagementReport/Stock"),
						ACT_queryBusiStateStockData);
				break;
			//资金情况
			case 4:
				requestServer(rqJson, APPUrl.getTransPath("ManagementReport/Money"),
						ACT_queryBusiStateMoneyData);
				break;
			//客户销售情况
			case 5:
				requestServer(rqJson, APPUrl.getTransPath("ManagementReport/ClientSale"),
						ACT_queryBusiStateClientSaleData);
				break;
			//员工销售情况
			case 6:
				requestServer(rqJson, APPUrl.getTransPath("ManagementReport/EmployeeSale"),
						ACT_queryBusiStateEmployeeSaleData);
				break;
			//员工汇总情况
			case 7:
				requestServer(rqJson, APPUrl.getTransPath("ManagementReport/Total"),
						ACT_queryBusiStateTotalData);
				break;
		}

	}


	/**
	 * Pages through one employee's performance detail: UserId picks the employee, and ContactId
	 * and SOBId fall back to the logged-in user when empty. Unlike
	 * queryEmployeePerformanceReportData it sends no IsAll, so the multi-store switch has no
	 * effect here.
	 */
	public void employeePerformanceDetail(String StartDate,String EndDate,
                                          String SearchKey,String userId,String contactId,int Page,int PageSize,String sobId) throws JSONException{
		JSONObject rqJson = new JSONObject();
		rqJson.put("StartDate", StartDate);
		rqJson.put("EndDate", EndDate);
		rqJson.put("SearchKey", SearchKey);
		rqJson.put("UserId", userId);
		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}
		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId",sobId);
		}
		// Page is sent under the key NowPage. No check bounds Page or PageSize, so zero or
		// negative values reach the server as given, as in every paged method below.
		rqJson.put("NowPage", Page);
		rqJson.put("PageSize", PageSize);
		requestServer(rqJson, APPUrl.getTransPath("Report/EmployeePerformanceDetailReport"),
				ACT_EmployeePerformanceDetailReport);
	}//员工绩效详情查询

	/**
	 * 员工绩效报表数据查询
	 * @throws JSONException
	 */
	public void queryEmployeePerformanceReportData(String StartDate,String EndDate,
                                                   String searchKey,String isAll,String contactId,int Page,int PageSize,String sobId) throws JSONException {
		// Summary counterpart of employeePerformanceDetail. It has the same paging and date fields
		// and adds IsAll under the multi-store switch, but it sends no UserId.
		JSONObject rqJson = new JSONObject();
		rqJson.put("NowPage", Page);
		rqJson.put("PageSize", PageSize);
		rqJson.put("StartDate", StartDate);
		rqJson.put("EndDate", EndDate);
		rqJson.put("SearchKey", searchKey);
		if(UserLoginInfo.getInstances().isOpenManyStores()){
			rqJson.put("IsAll", isAll);
		}
		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}
		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId",sobId);
		}
		requestServer(rqJson, APPUrl.getTransPath("Report/EmployeePerformanceReport"),
				ACT_queryEmployeePerformanceReportData);
	}//员工绩效报表数据查询

	/**
	 * 店铺毛利报表查询
	 * @throws JSONException
	 */
	public void queryProfitReportData(String BranchId,String StartDate,
                                      String EndDate,String sobId) throws JSONException {
		// BranchId is sent exactly as given, with no fallback. ContactId is always the logged-in
		// user's id and cannot be overridden, and only SOBId falls back when empty. No IsAll is
		// sent, whatever the multi-store switch says.
		JSONObject rqJson = new JSONObject();
		rqJson.put("BranchId", BranchId);
		rqJson.put("StartDate", StartDate);
		rqJson.put("EndDate", EndDate);
		rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId",sobId);
		}
		requestServer(rqJson, APPUrl.getTransPath("Report/ProfitReport"),
				ACT_queryProfitReportData);
	}

	/**
	 * 进货明细查询
	 * @throws JSONException
	 */
	public void queryProductBuyDetailReport(String searchKey,String Type, String barcode, String supplierId,
											int Page, int PageSize, String startDate, String endDate,
                                            String isAll,String contactId,String sobId ) throws JSONException {
		// Type, BarCode and SupplierId are passed through unchecked. SearchKey and the date range
		// narrow the rows further, and paging uses NowPage and PageSize.
		JSONObject rqJson = new JSONObject();
		rqJson.put("Type", Type);
		rqJson.put("BarCode", barcode);
		rqJson.put("SupplierId", supplierId); //选择报表可以按照供应商ID筛选条件查询
		rqJson.put("StartDate", startDate);
		rqJson.put("EndDate", endDate);
		rqJson.put("NowPage", Page);
		rqJson.put("PageSize", PageSize);
		rqJson.put("SearchKey", searchKey); //支持商品名称、条码关键字查询
		if(UserLoginInfo.getInstances().isOpenManyStores()){
			rqJson.put("IsAll", isAll);
		}
		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}

		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId",sobId);
		}
		requestServer(rqJson, APPUrl.getTransPath("Report/ProductBuyDetailReport"),
				ACT_ProductBuyDetailReport);
	}//进货明细查询

	/**
	 * 商品销售明细报表
	 * @throws JSONException
	 */
	public void queryProductSaleDetailReport(String searchKey, String barcode, String productId,
											 int Page, int PageSize, String startDate, String endDate,
                                             String isAll,String contactId,String sobId ) throws JSONException {
		// ProductId narrows the detail to one product, while SearchKey and BarCode filter by text.
		// Paging and the IsAll, ContactId and SOBId handling match the other list queries.
		JSONObject rqJson = new JSONObject();
		rqJson.put("SearchKey", searchKey);
		rqJson.put("BarCode", barcode);   //支持条码ID关键字查询
		rqJson.put("ProductId", productId);    //可以按照ID查询一个商品详细
		rqJson.put("StartDate", startDate);
		rqJson.put("EndDate", endDate);

		rqJson.put("NowPage", Page);
		rqJson.put("PageSize", PageSize);
		if(UserLoginInfo.getInstances().isOpenManyStores()){
			rqJson.put("IsAll", isAll);
		}
		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}

		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId",sobId);
		}
		requestServer(rqJson, APPUrl.getTransPath("Report/ProductSaleDetailReport"),
				ACT_ProductSaleDetailReport);
	}

	/**
	 * 商品销售汇总图表
	 * @throws JSONException
	 */
	public void queryProductSaleChartReport(String barcode, String productId, String startDate, String endDate,
											String isAll,String contactId,String sobId) throws JSONException {
		// Same filters and fallbacks as queryProductSaleDetailReport, but without SearchKey or
		// paging fields.
		JSONObject rqJson = new JSONObject();
		rqJson.put("BarCode", barcode);   //支持条码ID关键字查询
		rqJson.put("ProductId", productId);    //可以按照ID查询一个商品详细
		rqJson.put("StartDate", startDate);
		rqJson.put("EndDate", endDate);

		if(UserLoginInfo.getInstances().isOpenManyStores()){
			rqJson.put("IsAll", isAll);
		}
		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}

		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId",sobId);
		}
		requestServer(rqJson, APPUrl.getTransPath("Report/ProductSaleChartReport"),
				ACT_ProductSaleChartReport);
	}

	/**
	 * 采购清单报表查询
	 * @throws JSONException
	 */
	public void queryBuyReportListData(String sobId,String contactId, String isAll, String startDate, String endDate,
									   String searchkey, int Page, int PageSize,String Type) throws JSONException {
		// This signature starts with sobId and contactId, while most methods take them last, so
		// callers must match the order. Type is passed through unchanged.
		JSONObject rqJson = new JSONObject();
		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}
		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId",sobId);
		}
		if(UserLoginInfo.getInstances().isOpenManyStores()){
			rqJson.put("IsAll",isAll);
		}
		rqJson.put("StartDate", startDate);
		rqJson.put("EndDate",endDate);
		rqJson.put("SearchKey", searchkey);
		rqJson.put("Type",Type);
		rqJson.put("NowPage",Page);
		rqJson.put("PageSize", PageSize);

		requestServer(rqJson, APPUrl.getTransPath("Report/ProductBuyListReport"),
				ACT_queryBuyReportListData);
	}//采购清单报表查询


	/**
	 * 查询客户销售数据
	 * @throws JSONException
	 */
	public void queryVipSaleData(String IsAll,String StartDate,String EndDate,
								 String SearchKey,int Page, int PageSize,String sobId,String contactId) throws JSONException{
		// Lists sales per client over the date range. queryVipSaleDetailListData sends the same
		// fields plus ClientId to narrow the result to one client.
		JSONObject rqJson = new JSONObject();

		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}
		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId",sobId);
		}

		if(UserLoginInfo.getInstances().isOpenManyStores()){
			rqJson.put("IsAll",IsAll);
		}
		rqJson.put("StartDate", StartDate);
		rqJson.put("EndDate",EndDate);
		rqJson.put("SearchKey", SearchKey);
		rqJson.put("NowPage",Page);
		rqJson.put("PageSize", PageSize);

		requestServer(rqJson, APPUrl.getTransPath("Report/ClientSaleListReport"),
				ACT_ClientSaleList);
	}


	/***
	 * 查询客户销售明细数据
	 * @throws JSONException
	 */
	public void queryVipSaleDetailListData(String ClientId,String StartDate,String EndDate,
										   String SearchKey,int Page,int PageSize,String contactId,String sobId,
                                           String isAll
	) throws JSONException{
		// Same body as queryVipSaleData plus ClientId. isAll is the last parameter here, while the
		// list query takes IsAll first, so arguments are easy to swap by mistake.
		JSONObject rqJson = new JSONObject();
		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}
		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId",sobId);
		}
		rqJson.put("ClientId", ClientId);
		rqJson.put("StartDate", StartDate);
		rqJson.put("EndDate",EndDate);
		rqJson.put("SearchKey", SearchKey);
		rqJson.put("NowPage",Page);
		rqJson.put("PageSize", PageSize);
		if(UserLoginInfo.getInstances().isOpenManyStores()){
			rqJson.put("IsAll",isAll);
		}
		requestServer(rqJson, APPUrl.getTransPath("Report/ClientSaleDetailReport"),
				ACT_ClientSaleDetailReport);
	}

	/**
	 * 销售清单报表查询
	 * @throws JSONException
	 */
	public void querySaleReportListData(String contactId,String isAll,String StartDate,
                                        String EndDate,String SearchKey,int Page,int PageSize,String sobId) throws JSONException {
		// Sale-list counterpart of queryBuyReportListData with no Type field, posted to
		// Report/ProductSaleListReport.
		JSONObject rqJson = new JSONObject();
		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}
		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId",sobId);
		}
		if(UserLoginInfo.getInstances().isOpenManyStores()){
			rqJson.put("IsAll",isAll);
		}

		rqJson.put("StartDate", StartDate);
		rqJson.put("EndDate",EndDate);
		rqJson.put("SearchKey", SearchKey);
		rqJson.put("NowPage",Page);
		rqJson.put("PageSize", PageSize);
		requestServer(rqJson, APPUrl.getTransPath("Report/ProductSaleListReport"),
				ACT_ProductSaleListReport);
	}

	/**
	 * 门店
	 * @throws JSONException
	 */
	public void queryBranchList() throws JSONException {
		// Sends only the logged-in contact id, with no SOBId, no paging and no multi-store check.
		JSONObject rqJson = new JSONObject();
		rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		requestServer(rqJson, APPUrl.getTransPath("Common/QueryBranchList"),
				ACT_queryBranchList);
	}

	/**
	 * 进销存查询
	 * @throws JSONException
	 */
	public void stockQueryData( int Page,int PageSize,
								String classId,String isShowStop,String SearchKey,
                                String contactId,String sobId) throws JSONException {
		// Type is fixed to "3", and the request goes to Report/ReportMain with
		// ACT_queryMainReportData, the same path and constant as queryMainPageData. Only the Type
		// value, paging and filter fields set this body apart.
		JSONObject rqJson = new JSONObject();
		rqJson.put("Type", "3");
		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}
		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId",sobId);
		}
		rqJson.put("NowPage",Page);
		rqJson.put("PageSize",PageSize);
		rqJson.put("ClassId", classId);
		// isShowStop is inverted into NotShowStop. "0" sends NotShowStop "1", and any other value,
		// including null, sends "0". For example, isShowStop "1" gives NotShowStop "0".
		if("0".equals(isShowStop)){
			rqJson.put("NotShowStop", "1");
		}else{
			rqJson.put("NotShowStop", "0");
		}
		rqJson.put("SearchKey", SearchKey);
		requestServer(rqJson, APPUrl.getTransPath("Report/ReportMain"),
				ACT_queryMainReportData);
	}

	/**
	 * 进销存查询
	 * @throws JSONException
	 */
	public void stockQueryData( int Page,int PageSize,
								String classId,String isShowStop,String SearchKey,
                                String contactId,String sobId,String SortName,String SortOrder) throws JSONException {
		// Identical to the seven-argument overload except for SortName and SortOrder, which are
		// passed through unchecked. A change to one overload's body usually needs the same change
		// in the other.
		JSONObject rqJson = new JSONObject();
		rqJson.put("Type", "3");
		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}
		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId",sobId);
		}
		rqJson.put("NowPage",Page);
		rqJson.put("PageSize",PageSize);
		rqJson.put("ClassId", classId);
		if("0".equals(isShowStop)){
			rqJson.put("NotShowStop", "1");
		}else{
			rqJson.put("NotShowStop", "0");
		}
		rqJson.put("SearchKey", SearchKey);
		rqJson.put("SortName",SortName);
		rqJson.put("SortOrder",SortOrder);
		requestServer(rqJson, APPUrl.getTransPath("Report/ReportMain"),
				ACT_queryMainReportData);
	}

	/**
	 * 流水明细
	 * @throws JSONException
	 */
	public void queryRunningListData(int Page, int PageSize,String StartDate,String EndDate,
									 String barcode,String searchKey,String contactId,String sobId,String BusiId)
			throws JSONException {
		// The BusiId argument is sent under the key BusiType. Dates, barcode and search key narrow
		// the flow records, which are posted to Report/InventoryDetail.
		JSONObject rqJson = new JSONObject();
		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}
		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId",sobId);
		}
		rqJson.put("NowPage",Page);
		rqJson.put("BusiType",BusiId);
		rqJson.put("PageSize",PageSize);
		rqJson.put("StartDate", StartDate);
		rqJson.put("EndDate",EndDate);
		rqJson.put("BarCode", barcode);
		rqJson.put("SearchKey", searchKey);
		requestServer(rqJson, APPUrl.getTransPath("Report/InventoryDetail"),
				ACT_InventoryDetail);
	}

	/**
	 * 商品流水明细
	 * @throws JSONException
	 */
	public void stockQueryDetaiData( int Page,int PageSize,String barcode, String SearchKey,
                                     String contactId,String sobId,String BusiId) throws JSONException {
		// Like queryRunningListData but without a date range, and posted to
		// ProductStock/QueryProductStockDetail with ACT_StockQueryDetailData. BusiId is again sent
		// as BusiType.
		JSONObject rqJson = new JSONObject();
		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}
		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId",sobId);
		}
		rqJson.put("BusiType",BusiId);
		rqJson.put("NowPage",Page);
		rqJson.put("PageSize",PageSize);
		rqJson.put("BarCode",barcode);
		rqJson.put("SearchKey", SearchKey);
		requestServer(rqJson, APPUrl.getTransPath("ProductStock/QueryProductStockDetail"),
				ACT_StockQueryDetailData);
	}



	/**
	 * 查询某天的报表数据
	 * @throws JSONException
	 */
	public void queryOneDayReportData(String searchData, String IsAll, String contactId, String sobId) throws JSONException {
		JSONObject rqJson = new JSONObject();
		rqJson.put("SearchDate", searchData);
		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}
		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId", sobId);
		}
		// IsMainContact mirrors the multi-store switch as "1" or "0" and is sent on every call.
		// IsAll below is sent only when multi-store is on, so with it off the body has
		// IsMainContact "0" and no IsAll.
		rqJson.put("IsMainContact",UserLoginInfo.getInstances().isOpenManyStores()?"1":"0");

		if(UserLoginInfo.getInstances().isOpenManyStores()){
			rqJson.put("IsAll",IsAll);

		}
		requestServer(rqJson, APPUrl.getTransPath("Report/DayReport"),
				ACT_queryOneDayReportData);
	}

	/**
	 * 库存状况报表数据查询
	 * @throws JSONException
	 */
	public void queryStockStateData(String ClassId, String SearchKey, String StartDate,
									String EndDate, String IsAll, int Page, int PageSize, String contactId,
                                    String sobId) throws JSONException {
		JSONObject rqJson = new JSONObject();
		// ClassId and SearchKey pass through unchecked. The date range, paging and store scope
		// work as in the other list queries.
		rqJson.put("ClassId", ClassId);
		rqJson.put("SearchKey", SearchKey);
		rqJson.put("StartDate", StartDate);
		rqJson.put("EndDate", EndDate);
		if(UserLoginInfo.getInstances().isOpenManyStores()){
			rqJson.put("IsAll",IsAll);
		}
		// IsMobile is hard-coded to "1" for every call of this method, and no other method here
		// sends it.
		rqJson.put("IsMobile","1");
		rqJson.put("NowPage",Page);
		rqJson.put("PageSize", PageSize);

		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}
		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId",sobId);
		}
		requestServer(rqJson, APPUrl.getTransPath("Report/Inventory"),
				ACT_queryStockStateData);
	}

	/**
	 * 采购报表查询
	 * @throws JSONException
	 */
	public void queryBuyReportData(String StartDate, String EndDate, String IsAll, String contactId, String sobId) throws JSONException {
		// Buy summary with only a date range and store scope: no paging, search key or Type.
		JSONObject rqJson = new JSONObject();
		rqJson.put("StartDate", StartDate);
		rqJson.put("EndDate", EndDate);
		if(UserLoginInfo.getInstances().isOpenManyStores()){
			rqJson.put("IsAll",IsAll);
		}
		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}

		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId",sobId);
		}
		requestServer(rqJson, APPUrl.getTransPath("Report/ProductBuyReport"),
				ACT_ProductBuyReport);
	}

	/**
	 * 销售报表查询
	 * @throws JSONException
	 */
	public void querySaleReportData(String StartDate, String EndDate, String IsAll, String contactId, String sobId) throws JSONException {
		// Mirror of queryBuyReportData with the same fields and fallbacks, posted to
		// Report/ProductSaleReport with ACT_ProductSaleReport.
		JSONObject rqJson = new JSONObject();
		rqJson.put("StartDate", StartDate);
		rqJson.put("EndDate", EndDate);
		if(UserLoginInfo.getInstances().isOpenManyStores()){
			rqJson.put("IsAll",IsAll);
		}

		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}

		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId",sobId);
		}

		requestServer(rqJson, APPUrl.getTransPath("Report/ProductSaleReport"),
				ACT_ProductSaleReport);
	}


	/** 交班详情数据查询
	 * @param StartDate
	 * @param EndDate
	 * @param deviceId
	 * @param userId
	 * @throws JSONException
	 */
	public void queryShiftRecordDetailData(String StartDate, String EndDate,
										   String deviceId, String userId,
										   String SearchKey) throws JSONException {
		// No ContactId or SOBId is added, so the body carries only what the caller passes: user,
		// device, date range and search key.
		JSONObject rqJson = new JSONObject();
		rqJson.put("UserId", userId);
		rqJson.put("StartDate", StartDate);
		rqJson.put("EndDate", EndDate);
		rqJson.put("DeviceId", deviceId);
		rqJson.put("SearchKey", SearchKey);
		requestServer(rqJson, APPUrl.getTransPath("Report/DayReportDetail"),
				ACT_queryShiftRecordDetailData);
	}

	/**
	 * 单据详情
	 * @param BillType
	 * @param BillId
	 * @throws JSONException
	 */
	public void queryBillDetaiData(String BillType,String BillId) throws JSONException{
		// BillType and BillId are sent as given. queryStoreDetaiData uses the same path and
		// constant, but fixes BillType to "7" and adds a ContactId.
		JSONObject rqJson = new JSONObject();
		rqJson.put("BillType", BillType);
		rqJson.put("BillId", BillId);
		requestServer(rqJson, APPUrl.getTransPath("Bill/Detail"),
				ACT_queryBillDetail);
	}

	/**
	 * 店铺调拨单据详情信息
	 * @param contactId
	 * @param BillId
	 * @throws JSONException
	 */
	public void queryStoreDetaiData(String contactId,String BillId) throws JSONException{
		JSONObject rqJson = new JSONObject();
		// BillType is fixed to "7". Otherwise the method matches queryBillDetaiData plus the usual
		// ContactId fallback, and it sends no SOBId.
		rqJson.put("BillType", "7");
		rqJson.put("BillId", BillId);
		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}
		requestServer(rqJson, APPUrl.getTransPath("Bill/Detail"),
				ACT_queryBillDetail);
	}

	/**
	 * 查询商品分类列表数据
	 * @throws JSONException
	 */
	public void queryProductClass(String ParentClassId,String contactId,String sobId) throws JSONException {
		JSONObject rqJson = new JSONObject();
		// An empty ParentClassId is replaced by a fixed all-zero identifier before sending. A
		// non-empty value passes through unchanged, and ContactId and SOBId use the usual
		// fallbacks.
		if(StringUtil.isStringEmpty(ParentClassId)){
			rqJson.put("ParentClassId", "00000000-0000-0000-0000-000000000000");
		}else{
			rqJson.put("ParentClassId", ParentClassId);
		}

		if(StringUtil.isStringEmpty(contactId)){
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		}else{
			rqJson.put("ContactId", contactId);
		}

		if(StringUtil.isStringEmpty(sobId)){
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		}else{
			rqJson.put("SOBId",sobId);
		}
		requestServer(rqJson, APPUrl.getTransPath(APPUrl.URL_ProductClassSetting_QueryProductClassList),
				ACT_ProductClassSetting_QueryProductClassList);
	}

	/**
	 * Sends the logged-in ContactId and SOBId with no override and no IsAll, so callers control
	 * only the date range.
	 */
	public void queryInventoryReportData(String startDate , String endDate) throws JSONException {
		JSONObject rqJson = new JSONObject();
		rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		rqJson.put("StartDate",startDate);
		rqJson.put("EndDate",endDate);
		requestServer(rqJson, APPUrl.getTransPath("Report/QueryInventoryReport"),
				ACT_queryInventoryReport);
	}


}
