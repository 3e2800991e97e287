package com.android.tongyi.zhangguibaoshouyin.report.business;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.business.BaseBusiness;
import com.obbedor.app.core.common.APPUrl;
import com.obbedor.app.core.common.BusiUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the registration requests: a new session keyed by the app id, an account submit, a
 * verify-code request for a phone, and a phone-based submit. Both submit methods set
 * ProductVersion and then call initLoginAndRegistJSONObject on the filled body before sending, but
 * they derive ProductVersion differently. The SessionId sent by registerSubmit is supplied by the
 * caller, and nothing here stores the result of newSession.
 */
public class RegisterBusiness extends BaseBusiness {
	
	public static String ACT_NewSession = "RegisterBusiness.NewSession";
	public static String ACT_Submit = "RegisterBusiness.Submit";
	public static String ACT_RegisterYzm = "Register.Yzm";
	public static String ACT_RegisterSubmitPhone = "Register.SubmitPhone";
	
	public RegisterBusiness(BaseActivity baseAct) {
		super(baseAct);
	}
	
	public void newSession() throws JSONException{
		JSONObject rqJson = new JSONObject();
		
		rqJson.put("AppId", BusiUtil.getAppId());
		requestServer(rqJson, APPUrl.getTransPath(APPUrl.URL_Register_NewSession), 
				ACT_NewSession);
    }
	
	public void registerSubmit(String ContactCode,
			String ContactName,String ContactIndustry,String Email,
			String UserCode,String UserName,String LoginPassword,
			String ReLoginPassword,String VerifyCode,String SessionId) throws JSONException
    {
		JSONObject rqJson = new JSONObject();
		
		rqJson.put("ContactCode", ContactCode);
		rqJson.put("ContactName", ContactName);
		rqJson.put("ContactIndustry", ContactIndustry);
		rqJson.put("Email", Email);
		rqJson.put("UserCode", UserCode);
		rqJson.put("UserName", UserName);
		rqJson.put("LoginPassword", LoginPassword);
		rqJson.put("ReLoginPassword", ReLoginPassword);
		
		// ProductVersion comes from the login info here: "2" when many stores are open, otherwise
		// "1".
		if(UserLoginInfo.getInstances().isOpenManyStores()){
			rqJson.put("ProductVersion", "2");
		}else{
			rqJson.put("ProductVersion", "1");
		}
		
		rqJson.put("VerifyCode", VerifyCode);
		rqJson.put("SessionId", SessionId);
		
		super.initLoginAndRegistJSONObject(rqJson); 
		
		requestServer(rqJson, APPUrl.getTransPath(APPUrl.URL_Register_Submit), 
				ACT_Submit);
    }
	
	public void getRegisterVericode(String UserPhone) throws JSONException
	{
		JSONObject rqJson = new JSONObject();
		
		rqJson.put("ContactPhone", UserPhone);
		// Same IsManyStores value as the password-reset and login requests: the product_type
		// resource string.
		rqJson.put("IsManyStores", baseAct.getResources().getString(R.string.product_type));
		
		requestServer(rqJson, APPUrl.getTransPath(APPUrl.URL_Register_Yzm), 
				ACT_RegisterYzm);
    }
	
	public void registerSubmitPhone(String UserPhone,
			String ContactIndustry_str,String LoginPassword,
			String ReLoginPassword,String VerifyCode
			,String contactName,String linkMan,String linkTel) throws JSONException
    { 
		JSONObject rqJson = new JSONObject();
		
		rqJson.put("ContactPhone", UserPhone);
		
		rqJson.put("LoginPassword", LoginPassword);
		
		rqJson.put("ContactIndustry", ContactIndustry_str);
		
		rqJson.put("ReLoginPassword",ReLoginPassword);
		
		rqJson.put("VerifyCode", VerifyCode);
		
		rqJson.put("LinkMan", linkMan);
		
		// Here ProductVersion is mapped from the product_type resource: "0" gives "1", "1" gives
		// "2", and any other value leaves ProductVersion out of the request.
		if("0".equals(baseAct.getResources().getString(R.string.product_type))){
			rqJson.put("ProductVersion","1");
		}else if("1".equals(baseAct.getResources().getString(R.string.product_type))){
			rqJson.put("ProductVersion","2");
		}
		
		rqJson.put("LinkTel", linkTel);
		
		rqJson.put("ContactName", contactName);
		
		// Runs after every field is set, so its additions are sent along with them.
		super.initLoginAndRegistJSONObject(rqJson); 
		
		requestServer(rqJson, APPUrl.getTransPath(APPUrl.URL_Register_SubmitPhone), 
				ACT_RegisterSubmitPhone);
    }
}
