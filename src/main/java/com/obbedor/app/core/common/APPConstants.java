/*
 * Holds process-wide static settings: menu ids, paging sizes, preference file names, and the
 * server address parts that are joined into WEB_ROOT. init reads the protocol, host and port from
 * resources, builds WEB_ROOT and fills AllPermList. refreshServerSet then overrides host, port and
 * path with values saved in preferences, but only if a saved host exists. All of these fields are
 * mutable statics shared by every caller.
 */
package com.obbedor.app.core.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.tongyi.zhangguibaoshouyin.report.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 系统常量类
 */
public class APPConstants {

	/** 金额单位 **/
	public static final String MONEY_TYPE = "元";
	/** 当前版本支持的 APP ID**/
	public static String One_APP_ID = "221" ;
	/**
	 * Unlike the menu ids, the app ids are not final and can be reassigned.
	 */
	public static String ManyStores_App_ID = "222" ;
	/** 一天经营 **/
	public static final String One_Day_Money_MenuId = "320101";
	/** 销售情况 **/
	public static final String Sale_MenuId = "320201";
	/** 会员卡销售排行 **/
	public static final String VIP_Sale_MenuId = "320202";
	/** 经营利润排行 */
	public static final String Sale_profit_MenuId = "320401";
	/** 采购情况 **/
	public static final String Buy_MenuId = "320301";
	/** 当前库存金额 **/
	public static final String Stock_Amt_MenuId = "320302";
	/** 员工销售排行 **/
	public static final String Employee_Sale_MenuId = "300108";
	/**销售清单-- */
	public static final String Sale_his_MenuId="310101";
	/**采购流水--*/
	public static final String Pament_MenuId="310102";
	/**采购退货--*/
	public static final String Buy_Return_MenuId="310103";
	/**实时库存--*/
	public static final String Sto_MenuId="310104";
	
	public static int PageSize = 15;//分页显示
	public static int PageBigSize = 15;//分页显示
	public static boolean isCMWAP = true;//是否为CMWAP
	public static String SharedPreferences_URL = "JOYIN_WISE_SELLER_SETTING_INFOS";
	public static String Already_Read_Tip = "_already_read_tip";//已读的key
	public static String SP_USERLOGIN_URL = "JOYIN_WISE_SELLER_USERLOGINS";//用户登录信息
	
	//服务器配置信息
	public static String SERVER_PROTOCOL = "";
	public static String HTTP_SERVER_IP ="";
	public static String HTTP_SERVER_PORT = ""; 
	public static String APP_PACKAGE = "com.obbedor.wise.seller" ;
	public static String PROJECT_PATH ="";
	/**
	 * Static fields are set in textual order, so this is built from the empty strings above and
	 * holds ":/" until init or refreshServerSet rebuilds it.
	 */
	public static  String WEB_ROOT = SERVER_PROTOCOL + HTTP_SERVER_IP + ":" + HTTP_SERVER_PORT + "/" + PROJECT_PATH;
	
	/**
	 * Each call to init appends the seven ids again, because the list is never cleared.
	 */
	public static List<String> AllPermList = new LinkedList<String>();
	
	/** 刷新服务器信息 **/
	public static void refreshServerSet(Activity act){
		SharedPreferences settings = act.getSharedPreferences(
				APPConstants.SharedPreferences_URL, Context.MODE_PRIVATE);
		String ip = settings.getString("SETTING_IP", "");
		// Port and path are replaced only together with a non-empty saved host, and may themselves
		// be empty.
		if(StringUtil.isStringNotEmpty(ip)){
			HTTP_SERVER_IP = settings.getString("SETTING_IP", "");
			HTTP_SERVER_PORT = settings.getString("SETTING_PORT", "");
			PROJECT_PATH = settings.getString("SETTING_SERVERNAME", "");
		}
		
		String portSign = ":";
		// With protocol P, host H, an empty port and path S, the result is P + H + "/" + S + "/",
		// with no colon.
		if(StringUtil.isStringEmpty(HTTP_SERVER_PORT.trim())){
			portSign = "";
		}
		
		// Unlike the initializer, this adds a trailing "/". An empty path gives "H:port//".
		WEB_ROOT = SERVER_PROTOCOL + HTTP_SERVER_IP + portSign + HTTP_SERVER_PORT + "/" + PROJECT_PATH+"/";
	}
	
	public static void init(Context context) {
		// PROJECT_PATH is not read here, so it keeps its current value.
		SERVER_PROTOCOL = context.getResources().getString(R.string.server_protocol);
		HTTP_SERVER_IP = context.getResources().getString(R.string.http_server_ip);
		HTTP_SERVER_PORT = context.getResources().getString(R.string.http_server_port);
		
		// The colon is kept even when the port resource is empty, unlike refreshServerSet.
		String portSign = ":";
		
		WEB_ROOT = SERVER_PROTOCOL + HTTP_SERVER_IP + portSign + HTTP_SERVER_PORT + "/" + PROJECT_PATH+"/";
		
		// These seven values match the seven menu id constants from 320101 to 300108 declared
		// above. The 3101xx ids are not included.
		AllPermList.add("320101");
		AllPermList.add("320201");
		AllPermList.add("320202");
		AllPermList.add("320301");
		AllPermList.add("320302");
		AllPermList.add("320401");
		AllPermList.add("300108");
	}
}
