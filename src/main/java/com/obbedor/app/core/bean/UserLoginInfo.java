/*
 * Holds the logged-in user's session as one JSONObject inside a lazily created singleton, with
 * typed getters that each read one key and fall back to a fixed default when the key is missing or
 * the JSON lookup throws. Writes go through setLoginInfo, which saves the whole object as a string
 * under "LastLoginInfo" in the app's private SharedPreferences, reached through
 * BaseActivity.baseAct, and then makes it the in-memory object. Most setters put one key and then
 * re-save the whole object this way. clean() and setLoginInfoEmpty() both null the object, and
 * clean() also removes the stored entries; getters that check for null then return their defaults.
 */
package com.obbedor.app.core.bean;

import android.content.SharedPreferences;

import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginInfo {
	/**
	 * Keys into the login JSON. They are static but not final, so reassigning one changes the key
	 * used by every getter and setter that refers to it.
	 */
	public static String PARAM_Token = "Token";
	public static String PARAM_UserId = "UserId";
	public static String PARAM_UserName = "UserName";
	public static String PARAM_ContactId = "ContactId";
	public static String PARAM_ContactLogo = "ContactLogo";
	public static String PARAM_ContactName = "ContactName";
	public static String PARAM_UserLoginName = "UserLoginName";
	public static String PARAM_UserPassword = "UserPassword";
	public static String PARAM_SOBId = "SOBId"; // 账套ID
	public static String PARAM_MerchantId = "MerchantId";
	public static String PARAM_SobState = "SOBState"; // 账套状态
	public static String PARAM_IsActive = "IsActive";
	public static String PARAM_IsInWhiteList = "IsInWhiteList"; // 是否在白名单内
	public static String PARAM_DeadLineDate = "DeadLineDateStr"; // 到期时间
	public static String PARAM_LOGIN_FLAG = "login_flag";
	public static String PARAM_AllowEmpCount = "AllowEmpCount"; // 允许的员工数量
	public static String PARAM_BranchId = "BranchId"; // 门店ID
	public static String PARAM_BranchName = "BranchName"; // 门店名称
	public static String PARAM_BusiTel1 = "BusiTel1"; // 门店电话
	public static String PARAM_ContactCode = "ContactCode"; // 填写的企业代码
	public static String PARAM_VersionEn = "VersionEn";  // 当前版本
	public static String PARAM_PriceDecimalDigits = "PriceDecimalDigits"; // 小数位数
	public static String PARAM_ServiceNumber = "ServiceNumber"; //服务码
	public static String PARAM_IsMemberStore = "IsMemberStore";   //微店是否开启
	public static String PARAM_IsAlipay = "IsAlipay";
	public static String PARAM_IsWXpay = "IsWXpay";
    public static String PARAM_ServiceStaffName = "ServiceStaffName";  //客服名称
    public static String PARAM_ServiceRemainDay = "ServiceRemainDay";  //服务剩余天数
    public static String PARAM_ServicePhone = "ServicePhone";  //客服电话
	public static String PARAM_ServiceEndDate = "ServiceEndDate";  //服务期至
	public static String PARAM_IsAdmin = "IsAdmin";//是否为管理员
	public static String PARAM_IsPay = "IsPay";
	public static String PARAM_IsRoot = "IsRoot";
    public static String PARAM_Note = "Note";
	public static String PARAM_UserPerm = "UserPerm";
	public static String PARAM_CorpType = "CorpType";

	public static String PARAM_PermFlag = "PermFlag";

	/**
	 * Returns the live field, so a caller's edits show up in every getter at once, but they are
	 * stored only when some setter next calls setLoginInfo.
	 */
	public JSONObject getLoginData(){
		return loginJson;
	}
	
	/**
	 * Gives 0 when the key is absent. getInt also accepts a numeric string such as "1". A
	 * non-numeric value throws JSONException, which is printed, and 0 is kept.
	 */
	public int getIsOpenWXpay() {
		int isopenalipay = 0;
		try {
			if(loginJson.has(PARAM_IsWXpay)){
				isopenalipay = loginJson.getInt(PARAM_IsWXpay);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isopenalipay;	
	}
	
	public int getIsOpenAlipay() {
		int isopenalipay = 0;
		try {
			if(loginJson.has(PARAM_IsAlipay)){
				isopenalipay = loginJson.getInt(PARAM_IsAlipay);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isopenalipay;	
	}
	
	/**
	 * Same pattern as the payment flags: 0 when absent or unreadable.
	 */
	public int getIsMemberStore() {
		int isopen = 0;
		try {
			if(loginJson.has(PARAM_IsMemberStore)){
				isopen = loginJson.getInt(PARAM_IsMemberStore);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isopen;	
	}
	
	/**
	 * Returns "" when there is no object, the key is missing, or getString throws.
	 */
	public String getServiceNumber() {
		if (loginJson != null && loginJson.has(PARAM_ServiceNumber)) {
			try {
				return loginJson.getString(PARAM_ServiceNumber);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * The single shared instance, created by getInstances().
	 */
	private static UserLoginInfo loginfo;
	/**
	 * Starts with an empty object so getters that skip the null check still have something to read
	 * before any login is set.
	 */
	private UserLoginInfo(){
		loginJson = new JSONObject();
	}
	
	public JSONObject loginJson ;
	
	/**
	 * Creates the instance on the first call and hands back the same one afterwards. clean()
	 * clears only its JSON, never the instance itself.
	 */
	public static UserLoginInfo getInstances(){
		if(loginfo==null)
			loginfo = new UserLoginInfo();
		return loginfo;
	}
	
	/**
	 * A session counts as empty when getUserId() yields nothing usable. After clean() or
	 * setLoginInfoEmpty() that method returns "".
	 */
	public boolean isEmpty(){
		return StringUtil.isStringEmpty(getUserId());
	}
	
	public void clean(){
		// Needs BaseActivity.baseAct to be set, since the preferences come from that context. Mode
		// 0 is Context.MODE_PRIVATE.
		SharedPreferences settings = BaseActivity.baseAct
				.getSharedPreferences(APPConstants.SharedPreferences_URL, 0);
		settings.edit().remove("LastLoginInfo").commit();
		// Each removal gets its own editor and synchronous commit. "LastLocalLoginInfo" is removed
		// here but never written by this class.
		settings.edit().remove("LastLocalLoginInfo").commit();
		loginJson = null;
	}
	
	public void setLoginInfo(JSONObject loginRpJson) {
		SharedPreferences settings = BaseActivity.baseAct
				.getSharedPreferences(APPConstants.SharedPreferences_URL, 0);
		// Saves before replacing the field, so the stored copy matches the object last passed in.
		// loginRpJson must be non-null because toString() is called on it.
		settings.edit().putString("LastLoginInfo", loginRpJson.toString()).commit();
		loginJson = loginRpJson;
	}
	/**
	 * Unlike clean(), this leaves the stored "LastLoginInfo" in place and only drops the in-memory
	 * object.
	 */
	public void setLoginInfoEmpty(){
		loginJson = null;
	}

	public int getPriceDecimalDigits() {
		// Falls back to 2 decimal digits when the login data does not specify a precision.
		int number = 2;
		try {
			if(loginJson.has(PARAM_PriceDecimalDigits)){
				number = loginJson.getInt(PARAM_PriceDecimalDigits);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return number;
	}
	public JSONArray getLoginUserPerm(){
		// Returns null rather than an empty array when the key is absent or the value is not an
		// array, so callers must check for null.
		JSONArray UserPerm = null;
		try {
			if(loginJson.has(PARAM_UserPerm)){
				UserPerm = loginJson.getJSONArray(PARAM_UserPerm);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return UserPerm;
	}

	public String getPermFlag(){
		// Null when the key is absent, unlike the string getters that return "".
		String permFlag = null;
		try {
			if(loginJson.has(PARAM_PermFlag)){
				permFlag = loginJson.getString(PARAM_PermFlag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return permFlag;
	}
	
	public void setLoginFlag(boolean flag) {
		try {
			// Adds the flag to the current object and re-saves all of it. loginJson must be
			// non-null here, since this setter does not create one.
			loginJson.put(PARAM_LOGIN_FLAG,flag);
			setLoginInfo(loginJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public boolean getLoginFlag() {
		boolean flag = false;
		try {
			if(loginJson.has(PARAM_LOGIN_FLAG)){
				flag = loginJson.getBoolean(PARAM_LOGIN_FLAG);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;	
	} 

	public boolean getIsAdmin() {
		boolean flag = false;
		try {
			if(loginJson.has(PARAM_IsAdmin)){
				flag = loginJson.getBoolean(PARAM_IsAdmin);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	public boolean isOpenManyStores(){
		// True only when CorpType reads as the string "2". For example, "2" gives true and "1" or
		// a missing value gives false.
		String cortType = BusiUtil.getValue(loginJson,PARAM_CorpType);
		boolean flag = "2".equals(cortType);
		return flag;
	}

	public boolean getIsPay() {
		boolean flag = false;
		try {
			if(loginJson.has(PARAM_IsPay)){
				flag = loginJson.getBoolean(PARAM_IsPay);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	public boolean getIsSysBranch() {
		boolean flag = false;
		try {
			if(loginJson.has(PARAM_IsRoot)){
				// getString turns a stored number 1 into "1", so both 1 and "1" give true, while
				// true or "yes" give false.
				String isRoot = loginJson.getString(PARAM_IsRoot);
				if("1".equals(isRoot))
					flag = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	public String getNote() {
		if (loginJson != null && loginJson.has(PARAM_Note)) {
			try {
				return loginJson.getString(PARAM_Note);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public String getToken() {
		if (loginJson != null && loginJson.has(PARAM_Token)) {
			try {
				return loginJson.getString(PARAM_Token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	public int getIsActive() {
		if (loginJson != null && loginJson.has(PARAM_IsActive)) {
			try {
				// Parses the string form of IsActive. A value such as "7" returns 7. A non-integer
				// such as "yes" raises NumberFormatException, which is not caught here, so it
				// reaches the caller. The default when absent is 2.
				return Integer.parseInt(loginJson.getString(PARAM_IsActive));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 2;
	}
		
	/** 登录信息中的账套状态 */
	public int getLoginSobState() {
		if (loginJson != null && loginJson.has(PARAM_SobState)) {
			try {
				return Integer.parseInt(loginJson.getString(PARAM_SobState));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/** 登录信息中的账套状态 */
	public void setLoginSobState(int sobState) {
		try {
			// Stores the state as an int, then re-saves the whole object.
			loginJson.put(PARAM_SobState, sobState);
			setLoginInfo(loginJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Defaults to true when the key is absent or unreadable, so missing data counts as being in
	 * the list.
	 */
	public boolean IsInWhiteList() {
		if (loginJson != null && loginJson.has(PARAM_IsInWhiteList)) {
			try {
				return loginJson.getBoolean(PARAM_IsInWhiteList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	public String getUserId() {
		if (loginJson != null && loginJson.has(PARAM_UserId)) {
			try {
				return loginJson.getString(PARAM_UserId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	public String getAllowEmpCount() {
		if (loginJson != null && loginJson.has(PARAM_AllowEmpCount)) {
			try {
				return loginJson.getString(PARAM_AllowEmpCount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	public void setUserLoginName(String loginName) {
		try {
			// Puts the name and then saves the whole object, including any password already set in
			// memory.
			loginJson.put(PARAM_UserLoginName, loginName);
			setLoginInfo(loginJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** Kept in memory: unlike the other setters, this one does not store the login info. */
	public void setUserPassword(String password) {
		try {
			// The value stays only in the in-memory object until another setter calls
			// setLoginInfo, which then writes the whole object, password included.
			loginJson.put(PARAM_UserPassword, password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getUserPassword() {
		if (loginJson != null && loginJson.has(PARAM_UserPassword)) {
			try {
				return loginJson.getString(PARAM_UserPassword);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	public String getUserLoginName() {
		if (loginJson != null && loginJson.has(PARAM_UserLoginName)) {
			try {
				return loginJson.getString(PARAM_UserLoginName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	public String getBusiTel() {
		if (loginJson != null && loginJson.has(PARAM_BusiTel1)) {
			try {
				return loginJson.getString(PARAM_BusiTel1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	public String getContactCode() {
		if (loginJson != null && loginJson.has(PARAM_ContactCode)) {
			try {
				return loginJson.getString(PARAM_ContactCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/** 门店ID */
	public String getBranchId() {
		if (loginJson != null && loginJson.has(PARAM_BranchId)) {
			try {
				return loginJson.getString(PARAM_BranchId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/** 门店名称 */
	public String getBranchName() {
		if (loginJson != null && loginJson.has(PARAM_BranchName)) {
			try {
				return loginJson.getString(PARAM_BranchName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/** 到期时间 */
	public String getDeadLineDate() {
		if (loginJson != null && loginJson.has(PARAM_DeadLineDate)) {
			try {
				return loginJson.getString(PARAM_DeadLineDate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	public String getUserName() {
		if (loginJson != null && loginJson.has(PARAM_UserName)) {
			try {
				return loginJson.getString(PARAM_UserName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public String getContactLogo() {
		if (loginJson != null && loginJson.has(PARAM_ContactLogo)) {
			try {
				return loginJson.getString(PARAM_ContactLogo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public String getMerchantId() {
		if (loginJson != null && loginJson.has(PARAM_MerchantId)) {
			try {
				return loginJson.getString(PARAM_MerchantId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	public String getContactId() {
		if (loginJson != null && loginJson.has(PARAM_ContactId)) {
			try {
				return loginJson.getString(PARAM_ContactId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public String getContactName() {
		if (loginJson != null && loginJson.has(PARAM_ContactName)) {
			try {
				return loginJson.getString(PARAM_ContactName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public String getSobId() {
		if (loginJson != null && loginJson.has(PARAM_SOBId)) {
			try {
				return loginJson.getString(PARAM_SOBId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public void setSobId(String sobId) {
		// This is the only setter that creates the object when it is null, so it still works after
		// clean() or setLoginInfoEmpty(). It then saves the object.
		if(loginJson==null)
			loginJson = new JSONObject();
		try {
			loginJson.put(PARAM_SOBId, sobId);
			setLoginInfo(loginJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getVersionEn() {
		if (loginJson != null && loginJson.has(PARAM_VersionEn)) {
			try {
				return loginJson.getString(PARAM_VersionEn);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Defaults to "2" when no version is present.
		return "2";
	}
	
	/** 账套状态 */
	public int getSobState() {
		if (loginJson != null && loginJson.has(PARAM_SobState)) {
			try {
				// getInt accepts either a number or a numeric string. When the key is absent or
				// unreadable, the method falls back to BaseActivity.state.
				return loginJson.getInt(PARAM_SobState);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return BaseActivity.state;
	}
	
	/** 客服名称 */
	public String getServiceStaffName() {
		if (loginJson != null && loginJson.has(PARAM_ServiceStaffName)) {
			try {
				return loginJson.getString(PARAM_ServiceStaffName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	/** 客服电话 */
	public String getServicePhone() {
		if (loginJson != null && loginJson.has(PARAM_ServicePhone)) {
			try {
				return loginJson.getString(PARAM_ServicePhone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	/** 服务期至 */
	public String getServiceEndDate() {
		if (loginJson != null && loginJson.has(PARAM_ServiceEndDate)) {
			try {
				return loginJson.getString(PARAM_ServiceEndDate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	/** 服务剩余天数 */
	public String getServiceRemainDay() {
		if (loginJson != null && loginJson.has(PARAM_ServiceRemainDay)) {
			try {
				return loginJson.getString(PARAM_ServiceRemainDay);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
}
