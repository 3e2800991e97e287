package com.android.tongyi.zhangguibaoshouyin.report.business;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.business.BaseBusiness;
import com.obbedor.app.core.common.APPUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the two password-reset requests. The first carries a contact phone and the product_type
 * string resource as IsManyStores. The second carries the phone, a verify code and the new
 * password. Nothing here ties the two calls together, so their order is left to the caller.
 */
public class ForgetPasswordBusiness extends BaseBusiness {

	public ForgetPasswordBusiness(BaseActivity baseAct) {
		super(baseAct);
	}

	public static String ACT_FindPhoneSendSms = "FindPassword.FindPhoneSendSms";
	public void findPhoneSendSms(String ContactPhone) throws JSONException{
		JSONObject rqJson = new JSONObject();
		rqJson.put("ContactPhone", ContactPhone);
		// IsManyStores is the product_type resource text, so it goes out as a JSON string.
		rqJson.put("IsManyStores", baseAct.getResources().getString(R.string.product_type));
		requestServer(rqJson, APPUrl.getTransPath(APPUrl.URL_FindPhoneSendSms), ACT_FindPhoneSendSms);
	}

	public static String ACT_SetNewPasswordBySms = "FindPassword.SetNewPasswordBySms";
	public void SetNewPasswordBySms(String ContactPhone
			,String VerifyCode,String NewPassword) throws JSONException{
		JSONObject rqJson = new JSONObject();
		rqJson.put("ContactPhone", ContactPhone);
		rqJson.put("VerifyCode", VerifyCode);
		rqJson.put("NewPassword", NewPassword);
		
		requestServer(rqJson, APPUrl.getTransPath(APPUrl.URL_SetNewPasswordBySms), ACT_SetNewPasswordBySms);
	}
}
