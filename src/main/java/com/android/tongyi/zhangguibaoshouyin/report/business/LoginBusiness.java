package com.android.tongyi.zhangguibaoshouyin.report.business;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.business.BaseBusiness;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.APPUrl;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the phone login request and keeps per-phone login data in the SP_USERLOGIN_URL shared
 * preferences, where each key is a phone number and each value is JSON text. setLoginData writes
 * that text, getLoginData parses it back and removeLoginData deletes it. Data stored with
 * setLoginData("p1", obj) comes back as an equal JSON object from getLoginData("p1"). The
 * constructor also records itself in a static field that getInstance returns.
 */
public class LoginBusiness extends BaseBusiness {
	
	public static String ACT_Login = "LoginBusiness.login";
	public static String ACT_PhoneLogin = "LoginBusiness.LoginPhone";
	
	/**
	 * Overwritten by every constructor call, so getInstance returns the most recently built
	 * instance, or null before any is built.
	 */
	private static LoginBusiness lb = null;
	
	public LoginBusiness(BaseActivity baseAct) {
		super(baseAct);
		lb = this;
	}
	
	public void phoneLogin(String UserPhone,String password,String pic,int type, String pushChannelId) throws JSONException{
		JSONObject rqJson = new JSONObject();
		
		rqJson.put("UserPhone", UserPhone);
		rqJson.put("password", password);
		rqJson.put("IsManyStores", baseAct.getResources().getString(R.string.product_type));
		rqJson.put("pic", pic);
		rqJson.put("LoginType", type);
		// DeviceType is sent as the number 3, while ClientType is sent as the string "3".
		rqJson.put("DeviceType",3);
		rqJson.put("PushChannelId","");
		rqJson.put("ClientType","3");   //登陆端类型
		rqJson.put("APPid",BusiUtil.getAppId());
		
		// Called after the fields are set and before sending, so whatever it adds to rqJson goes
		// out with them.
		super.initLoginAndRegistJSONObject(rqJson); 
		
		// The stored entry for this phone is read only for the debug log; the request does not
		// depend on it.
		SharedPreferences userLogin = baseAct.getSharedPreferences(APPConstants.SP_USERLOGIN_URL, Context.MODE_PRIVATE);
        LogUtil.d("TAG","check:"+userLogin.getString(UserPhone, null)+",UserPhone:"+UserPhone);
        
		requestServer(rqJson, APPUrl.getTransPath(APPUrl.URL_PhoneLogin), 
				ACT_PhoneLogin);
    }

    public JSONObject getLoginData(String phoneNum){
        JSONObject result = new JSONObject();
        SharedPreferences userLogin = baseAct.getSharedPreferences(APPConstants.SP_USERLOGIN_URL, Context.MODE_PRIVATE);
        Map<String,String> hashMap = (Map<String, String>) userLogin.getAll();
        try {
            String data = hashMap.get(phoneNum);
            // A missing key and text that fails to parse both leave the empty object, so callers
            // never get null.
            if (data != null) {
                result = new JSONObject(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    public void removeLoginData(String phoneNum){
        SharedPreferences userLogin = baseAct.getSharedPreferences(APPConstants.SP_USERLOGIN_URL, Context.MODE_PRIVATE);
        userLogin.edit().remove(phoneNum).commit();
    }
    public void setLoginData(String phone,JSONObject loginData){
        SharedPreferences userLogin = baseAct.getSharedPreferences(APPConstants.SP_USERLOGIN_URL, Context.MODE_PRIVATE);
        userLogin.edit().putString(phone,loginData.toString()).commit();
    }
	
	public static LoginBusiness getInstance(){
		return lb;
	}
}
