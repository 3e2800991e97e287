package com.android.tongyi.zhangguibaoshouyin.report.business;

import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.business.BaseBusiness;
import com.obbedor.app.core.common.APPUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON bodies for paged report queries (receivables by client, receivable details, a single
 * bill, sale and purchase records, system users and inventory warnings) and sends each through the
 * inherited requestServer. Each method adds ContactId and SOBId from the UserLoginInfo singleton,
 * so that singleton must already hold them. Each then passes a path built by APPUrl.getTransPath
 * and one of the ACT_ constants as the last argument. The methods are independent and keep no
 * state between calls.
 */
public class ArrearsBusiness extends BaseBusiness{
	public ArrearsBusiness(BaseActivity baseAct) {
		super(baseAct);
	}
	/**
	 * Action names passed with each request, one per query method below. Each string equals its
	 * own constant name, so renaming one changes the value that requestServer receives.
	 */
	public static final String ACT_queryClientReceivablesData = "ACT_queryClientReceivablesData";
	
	public static final String ACT_queryReceivalesInfol = "ACT_queryReceivalesInfol";
	
	public static final String ACT_queryQueryReceivablesDetail = "ACT_queryQueryReceivablesDetail";
	
	public static final String ACT_querySaleListRecords = "ACT_querySaleListRecords";
	
	public static final String ACT_queryBuyListRecords = "ACT_queryBuyListRecords";
	
	public static final String ACT_querySysUser = "ACT_querySysUser";
	
	public static final String ACT_queryInventoryWarning = "ACT_queryInventoryWarning";
	
	/**
	 * Type goes out under the key "Type" here and in queryClientDetailsData, whereas the sale and
	 * buy record queries send their first argument as "BusinessType". The org.json put methods
	 * declare JSONException, hence the throws clause. On Android, putting a null value removes the
	 * key, so a null searchKey leaves SearchKey out of the body.
	 */
	public void queryClientReceivablesData(String Type,String searchKey,int Page,int PageSize) throws JSONException
    {
		JSONObject rqJson = new JSONObject();
		rqJson.put("Type", Type);
		rqJson.put("SearchKey", searchKey);
		rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		// Page and PageSize are sent as given; no range check is made here.
		rqJson.put("NowPage", Page);
		rqJson.put("PageSize", PageSize);
		requestServer(rqJson, APPUrl.getTransPath("Receive/QueryClientReceive"), ACT_queryClientReceivablesData);
    }
	
	
	/**
	 * Same fields as the client receivables query, plus Id and a date range; the endData argument
	 * is sent under EndDate.
	 */
	public void queryClientDetailsData(String Type,String searchKey,int Page,int PageSize,String id,String startDate,String endData) throws JSONException
    {
		JSONObject rqJson = new JSONObject();
		rqJson.put("Type", Type);
		rqJson.put("SearchKey", searchKey);
		rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		rqJson.put("NowPage", Page);
		rqJson.put("PageSize", PageSize);
		rqJson.put("Id", id);
		rqJson.put("StartDate", startDate);
		rqJson.put("EndDate", endData);
		requestServer(rqJson, APPUrl.getTransPath("Receive/QueryReceivablesDetail"), ACT_queryQueryReceivablesDetail);
    }
	
	/**
	 * Looks up one bill: BillType and BillId are sent as BusinessType and BusinessId, with no
	 * paging and no search key.
	 */
	public void querySaleBillDetaiData(String BillType,String BillId) throws JSONException{
		JSONObject rqJson = new JSONObject();
		rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		rqJson.put("BusinessType", BillType);
		rqJson.put("BusinessId", BillId);
		requestServer(rqJson, APPUrl.getTransPath("Receive/QueryReceivalesInfo"), ACT_queryReceivalesInfol);

	} 
	
	/**
	 * Same body as the buy-record query below; only the path and the action constant differ.
	 */
	public void querySaleListRecordsData(String Type,String searchKey,int Page,int PageSize,String startDate,String endData) throws JSONException{
		JSONObject rqJson = new JSONObject();
		rqJson.put("BusinessType", Type);
		rqJson.put("SearchKey", searchKey);
		rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		rqJson.put("NowPage", Page);
		rqJson.put("PageSize", PageSize);
		rqJson.put("StartDate", startDate);
		rqJson.put("EndDate", endData);
		requestServer(rqJson, APPUrl.getTransPath("Sale/QuerySaleListRecords"), ACT_querySaleListRecords);
	}
	
	public void queryBuyListRecordsData(String Type,String searchKey,int Page,int PageSize,String startDate,String endData) throws JSONException{
		JSONObject rqJson = new JSONObject();
		rqJson.put("BusinessType", Type);
		rqJson.put("SearchKey", searchKey);
		rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		rqJson.put("NowPage", Page);
		rqJson.put("PageSize", PageSize);
		rqJson.put("StartDate", startDate);
		rqJson.put("EndDate", endData);
		requestServer(rqJson, APPUrl.getTransPath("Buy/QueryBuyListRecords"), ACT_queryBuyListRecords);
	}
	
	/**
	 * No date range or type, only the search key and paging.
	 */
	public void querySysUserData(String searchKey,int Page,int PageSize) throws JSONException{
		JSONObject rqJson = new JSONObject();
		rqJson.put("SearchKey", searchKey);
		rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		rqJson.put("NowPage", Page);
		rqJson.put("PageSize", PageSize);
		requestServer(rqJson, APPUrl.getTransPath("SysUser/QuerySysUser"), ACT_querySysUser);
	}
	
	/**
	 * The only paged query here without a search key.
	 */
	public void queryInventoryWarningData(int Page,int PageSize) throws JSONException{
		JSONObject rqJson = new JSONObject();
		rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		rqJson.put("NowPage", Page);
		rqJson.put("PageSize", PageSize);
		requestServer(rqJson, APPUrl.getTransPath("Warning/QueryInventoryWarning"), ACT_queryInventoryWarning);
	}
}
