/*
 * Builds JSON requests for system settings, account and marketing calls and hands each to the
 * inherited requestServer, together with a transport path from APPUrl and an action tag. No method
 * returns a result; each one fills a fresh JSONObject and sends it, so replies are handled outside
 * the methods shown. Contact and set-of-books ids come either from the caller or from the
 * UserLoginInfo singleton, depending on the method. Every method can throw JSONException while
 * building the request.
 */
package com.android.tongyi.zhangguibaoshouyin.report.business;

import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.business.BaseBusiness;
import com.obbedor.app.core.common.APPUrl;
import com.obbedor.app.core.common.BusiUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingBusiness extends BaseBusiness {
	
	/**
	 * Action tags passed as the third argument of requestServer. Some tags are reused by more than
	 * one method, and some methods pass an equal literal instead of the constant.
	 */
	public static String ACT_SaveSysConfig = "SystemConfig.SaveSysConfig";
	public static String ACT_SaveSysConfigSn = "SystemConfig.SaveSysConfigSn";
	public static String ACT_IsRoot = "SystemConfig.IsRoot";
	public static String ACT_updateuserPush = "SystemConfig.updateuserPush";
	public static String ACT_SysConfig = "SystemConfig.SysConfig";
	public static String ACT_SysConfigValue = "SystemConfig.SysConfigValue";
	public static String ACT_UploadContactLogo = "SystemConfig.UploadContactLogo";
	public static String ACT_UserUpdatePassword = "User.UpdatePassword";
	public static String ACT_SynCData = "SystemConfig.sycData";
	public static final String ACT_queryWarning = "ACT_queryWarning"; // 获取预警列表接口
	public static final String ACT_GetRecommendAppList = "SystemConfig.GetRecommendAppList"; // 获取推荐应用接口
	public static final String ACT_RecommendAppClickRecord = "SystemConfig.RecommendAppClickRecord"; // 推荐应用点击记录接口
	public static final String ACT_GetActivityList = "SystemConfig.GetActivityList"; // 获取营销活动列表
	public SettingBusiness(BaseActivity baseAct) {
		super(baseAct);
	}

	/**
	 * Sends the app id from BusiUtil with the caller's version. The tag is a literal equal to
	 * ACT_GetRecommendAppList, so editing that constant does not change this request's tag.
	 */
	public void getRecommendAppListData(String AppVers) throws JSONException{
		JSONObject rqJson = new JSONObject();
		rqJson.put("AppId", BusiUtil.getAppId());
		rqJson.put("AppVers", AppVers);
		requestServer(rqJson,APPUrl.getTransPath(APPUrl.URL_GetRecommendAppList),"SystemConfig.GetRecommendAppList");
	}
	
	//推荐应用点击记录接口
	public void setRecommendAppClickRecord(String AppVers,String recAppId, String LogType) throws JSONException{
		// [in]AppId:应用ID,AppVers:版本号,RecActId:应用ID,LogType:日志类型
		JSONObject rqJson = new JSONObject();
		rqJson.put("AppId", BusiUtil.getAppId());
		rqJson.put("AppVers", AppVers);
		rqJson.put("RecActId", recAppId);
		rqJson.put("LogType", LogType);
		requestServer(rqJson,APPUrl.getTransPath(APPUrl.URL_RecommendAppClickRecord),"SystemConfig.RecommendAppClickRecord");
	}
	
	public void getActivityListData(String AppVers) throws JSONException{
		JSONObject rqJson = new JSONObject();
		rqJson.put("AppId", BusiUtil.getAppId());
		rqJson.put("AppVers", AppVers);
		requestServer(rqJson,APPUrl.getTransPath(APPUrl.URL_GetActivityList),"SystemConfig.GetActivityList");
	}
	
	/**
	 * Reads the IsAllowNegativeInventory setting. It shares the ACT_SysConfig tag with
	 * querySysConfigForUnit, so the tag alone does not tell the two replies apart.
	 */
	public void querySysConfig(String ContactId) throws JSONException {
		JSONObject rqJson = new JSONObject();
		rqJson.put("ContactId", ContactId);
		rqJson.put("ConfigCode", "IsAllowNegativeInventory");
		requestServer(rqJson,
				APPUrl.getTransPath(APPUrl.URL_SysConfig),
				ACT_SysConfig);
	}
	/**
	 * Unlike querySysConfig, this takes the contact from the logged-in user and tags the request
	 * ACT_SysConfigValue, although both go to URL_SysConfig.
	 */
	public void querySysConfigValue(String ConfigCode) throws JSONException {
		JSONObject rqJson = new JSONObject();
		rqJson.put("ContactId",
				UserLoginInfo.getInstances().getContactId());
		rqJson.put(
				"ConfigCode",
				ConfigCode);
		requestServer(rqJson,
				APPUrl.getTransPath(APPUrl.URL_SysConfig),
				ACT_SysConfigValue);
	}
	public void querySysConfigForUnit(String ContactId) throws JSONException {
		JSONObject rqJson = new JSONObject();
		rqJson.put("ContactId", ContactId);
		rqJson.put("ConfigCode", "CommonUnitNumber");
		requestServer(rqJson,
				APPUrl.getTransPath(APPUrl.URL_SysConfig),
				ACT_SysConfig);
	}
	
	/**
	 * Sends an empty JSON object, so the request carries no parameters.
	 */
	public void queryIsRoot() throws JSONException{
		JSONObject rqJson = new JSONObject();
		requestServer(rqJson,
				APPUrl.getTransPath(APPUrl.URL_IsRoot),
				ACT_IsRoot);
	}
	
    /**
     * Writes the same ConfigCode that querySysConfig reads, so a save here followed by that query
     * targets one setting. ConfigValue is passed through as given.
     */
    public void SaveSysConfig(String ContactId,String ConfigValue) throws JSONException
    {
		JSONObject rqJson = new JSONObject();
		rqJson.put("ContactId", ContactId);
		rqJson.put("ConfigValue", ConfigValue);
		rqJson.put("ConfigName", "是否允许负库存");
		rqJson.put("ConfigCode", "IsAllowNegativeInventory");
		requestServer(rqJson,
				APPUrl.getTransPath(APPUrl.URL_SaveSysConfig),
				ACT_SaveSysConfig);
    }
    
    /**
     * Same shape as SaveSysConfig, but for the IsOpenProductNum code, with its own path and tag.
     */
    public void SaveSysConfigSn(String ContactId,String ConfigValue) throws JSONException
    {
		JSONObject rqJson = new JSONObject();
		rqJson.put("ContactId", ContactId);
		rqJson.put("ConfigValue", ConfigValue);
		rqJson.put("ConfigName", "启用商品序列号");
		rqJson.put("ConfigCode", "IsOpenProductNum");
		requestServer(rqJson,
				APPUrl.getTransPath(APPUrl.URL_SaveSysConfigSn),
				ACT_SaveSysConfigSn);
    }
	/**
	 * The image goes as a Base64 string in the StrImgBase64 field; the method does no encoding or
	 * size check itself.
	 */
	public void UpdateLogo(String ContactId, String StrImgBase64) throws JSONException {

			JSONObject rqJson = new JSONObject();
			rqJson.put("ContactId", ContactId);
			rqJson.put("StrImgBase64", StrImgBase64);
			requestServer(rqJson,
					APPUrl.getTransPath(APPUrl.URL_UpdateLogo),
					ACT_UploadContactLogo);
		}

		/**
		 * Sends the current and new password side by side under UserId; the method neither
		 * compares them nor validates either one.
		 */
		public void ModPassword(String UserId,String UserPassword,String NewUserPassword) throws JSONException
	    {
			JSONObject rqJson = new JSONObject();
			rqJson.put("UserId", UserId);
			rqJson.put("UserPassword", UserPassword);
			rqJson.put("NewUserPassword", NewUserPassword);
			
			requestServer(rqJson,
					APPUrl.getTransPath(APPUrl.URL_UserUpdatePassword),
					ACT_UserUpdatePassword);
	    }

		/**
		 * Takes both ContactId and SOBId from the logged-in user. The path is the literal
		 * Warning/QueryWarning rather than an APPUrl constant.
		 */
		public void QueryWarning() throws JSONException {
			JSONObject rqJson = new JSONObject();
			rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
			rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
			requestServer(rqJson, APPUrl.getTransPath("Warning/QueryWarning"),
					"ACT_queryWarning");
		}
		

}
