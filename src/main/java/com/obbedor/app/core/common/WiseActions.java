/*
 * Holds the action-name strings that the app's screens and flows are addressed by, one public
 * static field each. Almost every value is the shared report.action prefix followed by a suffix,
 * usually an Activity-style class name; AppUpdateWay_Action is the one exception. What counts is
 * the string value, not the field name. Several values differ from their field names, so any
 * declaration that must match a field has to copy the value exactly, including case.
 */
package com.obbedor.app.core.common;

/**
 * 掌柜宝常量类
 *
 */
public class WiseActions {

	/**
	 * The fields are static but not final, so they are not compile-time constants. They cannot
	 * serve as switch case labels, and an assignment anywhere in the process changes the value
	 * every later reader sees. Main_Action and Register_Action end in lowercase words, not
	 * class-style names.
	 */
	public static String Main_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.main";
	public static String Register_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.register";
	/**
	 * Neither verify action ends in Activity. The email field's value spells RegisterEmainVerify,
	 * and code that compares against it must use that spelling as it stands.
	 */
	public static String RegisterPhone_Verify_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.RegisterPhoneVerify";
	public static String RegisterEmail_Verify_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.RegisterEmainVerify";
	public static String CommonSelect_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.CommonSelectActivity";
	/**
	 * The value's suffix is InventoryDetailListActivity, which does not echo the field name.
	 * Search by value when tracing where this action is declared or handled.
	 */
	public static String InventoryCountsList_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.InventoryDetailListActivity";
	public static String Login_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.Login";
	public static String Help_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.HelpActivity";
	public static String ForgetPasswordActivity_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.ForgetPasswordActivity";
	public static String About_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.AboutActivity";
	public static String Share_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.ShareActivity";
	public static String ProductClassSelect_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.ProductClassSelectActivity";
	/**
	 * Field and value reverse their word order: SaleDetailProduct_Action carries
	 * SaleProductDetailActivity. SaleProductDetailList_Action further down carries a separate,
	 * list-suffixed value.
	 */
	public static String SaleDetailProduct_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.SaleProductDetailActivity";
	public static String BillProductDetail_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.BillProductDetailActivity";
	public static String InventoryCountsDetailProduct_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.InventoryCountsDetailProductActivity";

	/**
	 * From here on, most entries name one report, search or detail screen each. Search and Detail
	 * variants such as StockQuerySearch_Action and StockQueryDetail_Action are separate strings,
	 * so each screen needs its own matching declaration.
	 */
	public static String OneDayReport_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.OneDayReportActivity";
	/**
	 * The value spells ShitfRecordDetailList, while ShiftRecordList_Action below uses Shift. Both
	 * spellings must be kept exactly as they stand for matching to work.
	 */
	public static String ShitfRecordDetailList_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.ShitfRecordDetailListActivity";
	public static String SaleDetail_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.SaleDetailActivity";
	public static String SaleReturnDetail_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.SaleReturnDetailActivity";
	public static String StockQuery_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.StockQueryActivity";
	public static String StockQuerySearch_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.StockQuerySearchActivity";
	public static String StockQueryDetail_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.StockQueryDetailActivity";
	public static String StockState_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.StockStateActivity";
	public static String StockStateSearch_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.StockStateSearchActivity";
	public static String StockInOutStatistics_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.StockInOutStatisticsActivity";
	public static String StockRunning_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.StockRunningActivity";
	public static String VipSaleReport_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.VipSaleReportActivity";
	public static String VipSaleStatistics_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.VipSaleStatisticsActivity";
	public static String VipSaleDetail_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.VipSaleDetailActivity";
	/**
	 * Scan_Action's suffix is the uppercase SCAN, the only suffix written that way. Action strings
	 * compare exactly, so a lowercase scan would not match.
	 */
	public static String Scan_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.SCAN";
	public static String BuyDetail_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.BuyDetailActivity";
	public static String BuyReturnDetail_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.BuyReturnDetailActivity";
	public static String TransferDetail_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.TransferDetailActivity";
	public static String ShiftRecordList_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.ShiftRecordListActivity";
	public static String BuyReport_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.BuyReportActivity";
	public static String BuyReportList_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.BuyReportListActivity";
	public static String BuyProductStatistics_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.BuyProductStatisticsActivity";
	public static String BuyProductDetailList_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.BuyProductDetailListActivity";
	public static String BuySupplierStatistics_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.BuySupplierStatisticsActivity";
	public static String BuySupplierDetailList_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.BuySupplierDetailListActivity";
	public static String SaleReport_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.SaleReportActivity";
	public static String SaleReportList_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.SaleReportListActivity";
	public static String SaleProductStatistics_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.SaleProductStatisticsActivity";
	public static String SaleProductDetailList_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.SaleProductDetailListActivity";
	public static String ProfitReport_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.ProfitReportActivity";
	public static String EmployeeSaleReport_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.EmployeeSaleReportActivity";
	public static String EmployeeSaleStatistics_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.EmployeeSaleStatisticsActivity";
	public static String EmployeeSaleDetail_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.EmployeeSaleDetailActivity";
	public static String SendBill_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.SendBillActivity";
	public static String BusiStateReport_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.BusiStateReportActivity";
	public static String BusiStatePagerReport_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.BusiStatePagerReportActivity";
	public static String RecommendApp_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.RecommendAppActivity";
	public static String ActivityDetail_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.ActivityDetailActivity";
	public static String StoreDetail_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.StoreDetailActivity";
	/**
	 * StockBusiness_Action is the last entry before the one with a different prefix. New entries
	 * keep the report.action prefix only if they are written with it.
	 */
	public static String StockBusiness_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.StockBusinessActivity";
	/**
	 * Unlike every other entry, this action uses the com.obbedor.wise.seller prefix. Intents
	 * built from it resolve only against a filter declaring that exact prefix.
	 */
	public static String AppUpdateWay_Action = "com.obbedor.wise.seller.action.AppUpdateWayActivity";
	/**
	 * CollectionAndPay_Action's value uses the full CollectionAndPaymentActivity rather than the
	 * shortened field name.
	 */
	public static String CollectionAndPay_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.CollectionAndPaymentActivity";

	/**
	 * The block below mixes sale, stock, staff and warning screens. Spellings such as ClientArreas
	 * and StockWaring in the values are as they stand and must be matched exactly.
	 */
	public static String ClientArreas_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.ClientArreasActivity";
	public static String SaleBill_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.SaleBillActivity";
	/**
	 * ReturnSaleBills_Action ends its field name in a plural, but its value ends in the singular
	 * ReturnSaleBillActivity.
	 */
	public static String ReturnSaleBills_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.ReturnSaleBillActivity";
	public static String SalesRecords_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.SalesRecordsActivity";
	public static String RetreatGoods_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.RetreatGoodsActivity";
	public static String StaffInformation_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.StaffInformationActivity";
	public static String EarlyWarning_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.EarlyWarningActivity";
	public static String StockWaring_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.StockWaringActivity";
	public static String Shift_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.ShiftActivity";
	/**
	 * NewStockQuery_Action and StockDetails_Action are distinct from StockQuery_Action and
	 * StockQueryDetail_Action above; each points at its own suffix.
	 */
	public static String NewStockQuery_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.NewStockQueryActivity";
	public static String StockDetails_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.StockDetailsActivity";
	/**
	 * StaffInformationDetails_Action's value has no Activity suffix, unlike
	 * StaffInformation_Action just above it.
	 */
	public static String StaffInformationDetails_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.StaffInformationDetails";
	public static String TransactionDetail_Action = "com.android.tongyi.zhangguibaoshouyin.report.action.TransactionDetailActivity";

}
