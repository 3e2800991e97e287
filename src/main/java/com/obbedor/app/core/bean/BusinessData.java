/*
 * Holds an action name with a JSON payload, and publishes the string keys used to read and write
 * fields of such JSON objects; the keys are mutable statics, so any reassignment is seen by every
 * caller.
 */
package com.obbedor.app.core.bean;

import org.json.JSONObject;

public class BusinessData {
	public static String RP_IsSuccess = "IsSuccess";
	public static String RP_Code = "Code";
	public static String RequstState = "RequstState";
	public static String PARAM_UserName = "UserName";
	public static String PARAM_SOBId = "SOBId";
	public static String PARAM_CreateUserId = "CreateUserId";
	public static String PARAM_ContactId = "ContactId";
	public static String PARAM_CreateUserName = "CreateUserName";
	public static String PARAM_CreateDate = "CreateDate";
	public static String RP_Message = "Message";
	public static String PARAM_DATA = "Data";
	public static String PARAM_BillNo = "BillNo";
	public static String PARAM_JSONOBJECT = "jsonObject";
	public static String PARAM_UserId = "UserId";
	public static String PARAM_SupplierName = "SupplierName";
	public static String PARAM_SupplierId = "SupplierId";
	public static String PARAM_ShowHead = "ShowHead";
	/**
	 * Starts empty rather than null, so getActionName returns an empty string before any set.
	 */
	String actionName = "";
	/**
	 * Stays null until setData is called; getData hands back this same object, not a copy.
	 */
	JSONObject data = null;
	public String getActionName() {
		return actionName;
	}
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	public JSONObject getData() {
		return data;
	}
	public void setData(JSONObject data) {
		this.data = data;
	}
	
}
