/*
 * Keeps the current login details in one shared JSON object and writes the whole object to
 * SharedPreferences under "LastLocalLoginInfo" after every change. Each setter puts one key, then
 * calls setLocalLoginInfo to save the full JSON. Each getter returns a default ("", 0 or the
 * current date) when its key is absent or reading fails. The password and the deadline are stored
 * encrypted with DesSecurity.
 */
package com.obbedor.app.core.bean;

import android.content.SharedPreferences;

import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.security.DesSecurity;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalUserInfo {

	/**
	 * Created lazily by getInstances and reset to null by clean, so the next call builds a fresh
	 * instance starting from an empty object; the saved string is not read back here.
	 */
	private static LocalUserInfo localUserInfo;
	public static String PARAM_ID = "id";
	public static String PARAM_LOGIN_NAME = "login_name";
	public static String PARAM_LOGIN_PASSWORD = "login_password";
	public static String PARAM_IS_LAST_LOGIN = "is_last_login";
	public static String PARAM_PWD_TYPE = "pwd_type";			//密码类型    1：加密密码
	public static String PARAM_DEAD_LINE = "dead_line";			//到期时间
	
	public static String tempPwd = "";
	public static final int ALLOW_ERRORS = 5;
	private JSONObject localLoginJson ;

	private LocalUserInfo(){
		localLoginJson = new JSONObject();
	}
	
	public static LocalUserInfo getInstances(){
		if(localUserInfo==null)
			localUserInfo = new LocalUserInfo();
		return localUserInfo ;
	}
	
	/**
	 * Removes both saved login entries and drops the singleton; this object's JSON becomes null,
	 * so its string getters and getIsLastLogin fall back to their defaults afterwards.
	 */
	public void clean(){
		SharedPreferences settings = BaseActivity.baseAct
				.getSharedPreferences(APPConstants.SharedPreferences_URL, 0);
		settings.edit().remove("LastLoginInfo").commit();
		settings.edit().remove("LastLocalLoginInfo").commit();
		localUserInfo = null;
		localLoginJson = null;
	}
	
	/**
	 * Replaces the in-memory object with the given one after saving its text, so later setters
	 * change and re-save this same instance.
	 */
	public void setLocalLoginInfo(JSONObject loginRpJson) {
		SharedPreferences settings = BaseActivity.baseAct
				.getSharedPreferences(APPConstants.SharedPreferences_URL, 0);
		settings.edit().putString("LastLocalLoginInfo", loginRpJson.toString()).commit();
		localLoginJson = loginRpJson;
	}
	
	public JSONObject getLocalLoginInfo(){
		return localLoginJson;
	}
	
	public String getId() {
		if (localLoginJson != null && localLoginJson.has(PARAM_ID)) {
			try {
				return localLoginJson.getString(PARAM_ID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	public void setId(String id) {
		try {
			localLoginJson.put(PARAM_ID, id);
			setLocalLoginInfo(localLoginJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getLoginName() {
		if (localLoginJson != null && localLoginJson.has(PARAM_LOGIN_NAME)) {
			try {
				return localLoginJson.getString(PARAM_LOGIN_NAME);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	public void setLoginName(String loginName) {
		try {
			localLoginJson.put(PARAM_LOGIN_NAME, loginName);
			setLocalLoginInfo(localLoginJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With no pic, stores the password encrypted by DesSecurity keyed on the password itself and
	 * marks type 1; with a pic only the type becomes 2, leaving any earlier stored password in
	 * place.
	 */
	public void setLoginPassword(String loginPassword, String pic) {
		try {
			if (pic == null) {
				localLoginJson.put(
						PARAM_LOGIN_PASSWORD,
						(new DesSecurity(loginPassword)
								.encrypt(loginPassword)));
				localLoginJson.put(PARAM_PWD_TYPE, 1);
			} else {
				localLoginJson.put(PARAM_PWD_TYPE, 2);
			}
			setLocalLoginInfo(localLoginJson);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getIsLastLogin() {
		if (localLoginJson != null && localLoginJson.has(PARAM_IS_LAST_LOGIN)) {
			try {
				return localLoginJson.getInt(PARAM_IS_LAST_LOGIN);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public void setIsLastLogin(int isLastLogin) {
		try {
			localLoginJson.put(PARAM_IS_LAST_LOGIN, isLastLogin);
			setLocalLoginInfo(localLoginJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setPwdType(Integer pwdType){
		try {
			localLoginJson.put(PARAM_PWD_TYPE,pwdType);
			setLocalLoginInfo(localLoginJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Accepts the type stored either as a string, converted with StringUtil.StringToInt, or as an
	 * integer; a missing key makes get throw JSONException, which is caught and yields 0.
	 */
	public Integer getPwdType(){
		Integer pt = 0;
		try {
			if(localLoginJson.get(PARAM_PWD_TYPE) instanceof String){
				String s= (String) localLoginJson.get(PARAM_PWD_TYPE);
				pt = StringUtil.StringToInt(s);
			}else
				pt = (Integer) localLoginJson.get(PARAM_PWD_TYPE);

			return pt;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Encrypts the deadline keyed on the login name, so setLoginName must run first; without a
	 * login name get throws and nothing is stored.
	 */
	public void setDeadLine(String dl){
		try {
			String pt = (String)localLoginJson.get(PARAM_LOGIN_NAME);
			localLoginJson.put(PARAM_DEAD_LINE,new DesSecurity(pt).encrypt(dl));
			setLocalLoginInfo(localLoginJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Decrypts with the current login name, so renaming after setDeadLine changes the key; a
	 * missing deadline or any failure returns the current time.
	 */
	public Date getDeadLine(){
		try {
			if (localLoginJson.has(PARAM_DEAD_LINE)) {
				String pt = (String)localLoginJson.get(PARAM_DEAD_LINE);
				String loginName = (String)localLoginJson.get(PARAM_LOGIN_NAME);
				Date date =StringUtil.parseDate(
						new DesSecurity(loginName).decrypt(pt, "UTF-8"),
						3);
				return date;
			}
			else return new Date();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return new Date();
	}
}
