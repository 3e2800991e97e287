package com.android.tongyi.zhangguibaoshouyin.report.business;

import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.business.BaseBusiness;
import com.obbedor.app.core.common.APPUrl;
import com.obbedor.app.core.common.BusiUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends two startup requests through the inherited requestServer: a version check and a splash
 * query. The version check takes the app id from its caller and sends it under the key "APPid".
 * The splash query reads the app id from BusiUtil.getAppId() and sends it as "AppId".
 */
public class CheckVersionBusiness extends BaseBusiness{

	public CheckVersionBusiness(BaseActivity baseAct) {
		super(baseAct);
	}
	
	public static String ACT_GetMobileVersion = "CheckVersionBusiness.GetMobileVersion";
	public void GetMobileVersion(String APPid,String AppVers) throws JSONException{
		JSONObject rqJson = new JSONObject();
		rqJson.put("APPid", APPid);
		rqJson.put("AppVers", AppVers);
		requestServer(rqJson, APPUrl.getTransPath(APPUrl.URL_GetMobileVersion), ACT_GetMobileVersion);
	}
	
	public static final String ACT_GetActivitySplash = "CheckVersionBusiness.GetActivitySplash";
	public void ActivityGetSplash(String AppVers) throws JSONException{
		JSONObject rqJson = new JSONObject();
		rqJson.put("AppId", BusiUtil.getAppId());
		rqJson.put("AppVers", AppVers);
		requestServer(rqJson, APPUrl.getTransPath(APPUrl.URL_GetActivitySplash), ACT_GetActivitySplash);
	}
}
