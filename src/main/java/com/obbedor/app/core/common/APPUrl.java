/*
 * Lists the relative endpoint paths that callers pass as rqUrl to BaseBusiness.requestServer,
 * grouped by area: reports, bills, warnings, registration, system settings, passwords and product
 * classes. requestServer treats some of them specially: it shows no progress bar for the seven
 * ManagementReport paths and URL_FindPhoneSendSms, and none for URL_Register_Yzm when the caller
 * is a register activity. It also passes a 401 on URL_GetMobileVersion through as data. The
 * ManagementReport paths are compared there as string literals, not through these constants, so
 * changing one of those values here also means changing the literals in both of its conditions.
 * Many fields below are non-final statics, so they can be reassigned at run time, and
 * requestServer compares against whatever value they hold at that moment.
 */
package com.obbedor.app.core.common;

/**
 * url 常量
 */
public class APPUrl {
	/** 获取一些金额的方法 */
	public static final String URL_queryBusiStateMoneyData = "ManagementReport/Money";
	/** 经营 销售总览 get */
	public static final String URL_queryBusiStateSaleData = "ManagementReport/Sale";
	/** 经营 利润总览 get */
	public static final String URL_queryBusiStateTotalData = "ManagementReport/Total";
	/** 经营利润总览 曲线图 get */
	public static final String URL_queryBusiStateProfitData = "ManagementReport/Profit";
	/** 经营 库存总览 get */
	public static final String URL_queryBusiStateStockData = "ManagementReport/Stock";
	/** 经营 客户销售总览 get */
	public static final String URL_queryBusiStateClientSaleData = "ManagementReport/ClientSale";
	/** 经营 员工销售总览 get */
	public static final String URL_queryBusiStateEmployeeSaleData = "ManagementReport/EmployeeSale";
	/** 获取服务器请求的数据 */
	public static final String URL_queryMainReportData = "Report/ReportMain";
	/** 获取某一天的营业情况 */
	public static final String URL_queryOneDayReportData = "Report/DayReport";
	/** 获取商品销售清单数据 */
	public static final String URL_queryShiftRecordDetailData = "Report/DayReportDetail";
	/** 采购统计 */
	public static final String URL_queryBuyReportListData = "Report/ProductBuyListReport";
	/** 获取售商品排行报表数据 */
	public static final String URL_queryStockStateData = "Report/Inventory";
	/** 商品采购报表 */
	public static final String URL_queryInventoryReport = "Report/QueryInventoryReport";
	/** 商品销售统计 */
	public static final String URL_ProductSaleReport = "Report/ProductSaleReport";
	/** 会员销售统计 */
	public static final String URL_ClientSaleList = "Report/ClientSaleListReport";
	/** 供应商采购统计 */
	public static final String URL_ProductBuyReport = "Report/ProductBuyReport";
	/** 员工营业统计 **/
	public static final String URL_queryEmployeePerformanceReportData = "Report/EmployeePerformanceReport";
	/** 获取商品列表数据 */
	public static final String URL_ProductSaleListReport = "Report/ProductSaleListReport";
	/** 获取服务器请求的数据 */
	public static final String URL_StockQueryDetailData = "ProductStock/QueryProductStockDetail";
	/** 获取销售排行报表数据 */
	public static final String URL_queryProfitReportData = "Report/ProfitReport";
	/** 查询采购统计报表的查看明细 */
	public static final String URL_ProductBuyDetailReport = "Report/ProductBuyDetailReport";
	/** 获取商品销售统计报表的查看明细 */
	public static final String URL_ProductSaleDetailReport = "Report/ProductSaleDetailReport";
	/** 获取会员销售统计报表的查看明细 */
	public static final String URL_ClientSaleDetailReport = "Report/ClientSaleDetailReport";
	/** 商品销售图表 */
	public static final String URL_ProductSaleChartReport = "Report/ProductSaleChartReport";
	/** 员工营业统计明细 **/
	public static final String URL_EmployeePerformanceDetailReport = "Report/EmployeePerformanceDetailReport";
	
	

	/** 获取单据详情 **/
	public static final String URL_queryBillDetail = "Bill/Detail";

	
	/** 商品库存查询 **/
	public static final String URL_InventoryDetail = "Report/InventoryDetail";
	
	/** 获取获取软件升级版本 */
	public static String URL_GetMobileVersion = "Mobile/GetMobileVersion";
	/** 获取意见反馈接口 */
	public static String URL_SubmitFeedBack = "FeedBack/submitFeedBack";
	/** 手机收银登录接口 */
	public static String URL_PhoneLogin = "LoginPhone/LoginPhone";
	
	/**客户欠款*/
	public static final String URL_queryClientReceivablesData = "Receive/QueryClientReceive";
	/**查询收付款之收款人信息*/
	public static final String URL_queryReceivalesInfo = "Receive/QueryReceivalesInfo";
	/**查询收付款明细*/
	public static final String URL_queryQueryReceivablesDetail = "Receive/QueryReceivablesDetail";
	/**库存预警*/
	public static final String URL_queryInventoryWarning = "Warning/QueryInventoryWarning";
	/**账户余额预警*/
	public static final String URL_queryWarning = "Warning/QueryWarning";
	/**采购记录*/
	public static final String URL_queryBuyListRecords = "Buy/QueryBuyListRecords";
	/**销售记录*/
	public static final String URL_querySaleListRecords = "Sale/QuerySaleListRecords";
	/**查询分支机构*/
	public static final String URL_queryBranchList = "Common/QueryBranchList";
	/**获取用户列表*/
	public static final String URL_querySysUser = "SysUser/QuerySysUser";
	
	
	/**注册--获取短信验证码session*/
	public static String URL_Register_NewSession = "Register/NewSession";
	/**注册--提交注册信息*/
	public static String URL_Register_Submit = "Register/Submit";
	/**注册--获取验证码*/
	public static String URL_Register_Yzm = "Register/Yzm";
	/**销售单--生成收银系统单据*/
	public static String URL_Create_Web_Bill_For_Sale = "Sale/GenBill";
	
	/**采购单--生成收银系统单据*/
	public static String URL_Create_Web_Bill_For_Buy = "Buy/GenBill";
	/**销售退货--生成收银系统单据*/
	public static String URL_Create_Web_Bill_For_Sale_Return = "SaleReturn/GenBill";
	/**采购退货--生成收银系统单据*/
	public static String URL_Create_Web_Bill_For_Buy_Return = "BuyReturn/GenBill";
	
	/**收付款--生成收银系统单据*/
	public static String URL_Create_Web_Bill_For_Pay = "ReceiveAndPay/GenBill";
	/**注册--提交注册信息*/
	public static String URL_Register_SubmitPhone = "Register/SubmitPhone";
	/**获取推荐应用列表*/
	public static String URL_GetRecommendAppList = "RecommendApp/GetList";
	/**获取启动图活动 */
	public static String URL_GetActivitySplash = "Activity/GetSplash";
	/**获取收银易活动列表*/
	public static String URL_GetActivityList = "Activity/GetList";
	/**记录推荐应用点击量*/
	public static String URL_RecommendAppClickRecord = "RecommendApp/ClickRecord";
	
	/** 上传推送Id */
	public static String URL_updateuserPush = "UpdateUser/UpdateUser";
	
	/**获取系统配置*/
	public static String URL_SysConfig = "SystemConfig/SysConfig";
	/**是否是当前用户是否可以修改系统信息*/
	public static String URL_IsRoot = "SystemConfig/IsRoot";
	/**保存系统配置*/
	public static String URL_SaveSysConfig = "SystemConfig/SaveSysConfig";
	/**保存小票系统配置st*/
	public static String URL_SaveSysConfigSn = "SystemConfig/SaveSysConfigSn";
	/**修改logo*/
	public static String URL_UpdateLogo = "SystemConfig/UploadContactLogo";
	/**上传商品图片*/
	public static String URL_UploadProductPhoto = "Common/UploadImage";
	
	/**修改密码接口*/
	public static String URL_UserUpdatePassword = "User/UpdatePassword";
	
	/**通过手机找回密码发送验证码*/
	public static String URL_FindPhoneSendSms = "FindPassword/FindPhoneSendSms";
	/**通过手机找回密码设置新密码*/
	public static String URL_SetNewPasswordBySms = "FindPassword/SetNewPasswordBySms";
	
	/** 分类相关 **/
	public static String URL_ProductClassSetting_QueryProductClassList = "ProductClass/QueryProductClass";
	
	/**
	 * Returns the path unchanged, so a null path comes back as null and callers get the same
	 * relative path they passed in.
	 */
	public static String getTransPath(String path) {
		return path;
	}
}
