/*
 * Asks the server to create an online-ordering bill of one of four kinds from an existing business
 * record. The four public methods build the same JSON body and differ only in the APPUrl path and
 * the action tag they hand to the inherited requestServer. Apart from busiId, every field is read
 * from the UserLoginInfo singleton at call time, so the body reflects whoever is logged in when
 * the method runs.
 */
package com.android.tongyi.zhangguibaoshouyin.report.business;

import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.business.BaseBusiness;
import com.obbedor.app.core.common.APPUrl;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareBusiness extends BaseBusiness {
	
	/**
	 * Action tags, one per bill kind, each passed together with its matching URL constant.
	 */
	public static String ACT_Create_Web_Bill_For_Sale = "ShareBusiness.createWebBillForSale";
	public static String ACT_Create_Web_Bill_For_Buy = "ShareBusiness.createWebBillForBuy";
	public static String ACT_Create_Web_Bill_For_Buy_Return = "ShareBusiness.createWebBillForBuyReturn";
	public static String ACT_Create_Web_Bill_For_Sale_Return = "ShareBusiness.createWebBillForSaleReturn";
	
	public ShareBusiness(BaseActivity baseAct) {
		super(baseAct);
	}
	
	// 创建网络订货销售单
	public void ceareWebBillForSale(String busiId) throws JSONException{
		
		JSONObject rqJson = new JSONObject();
		
		rqJson.put("DSId", UUID.randomUUID());
		rqJson.put("BusiId", busiId);
		rqJson.put("IsManyStore", UserLoginInfo.getInstances().isOpenManyStores());
		rqJson.put("IsSysBranch", UserLoginInfo.getInstances().getIsSysBranch());
		rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		rqJson.put("UserId", UserLoginInfo.getInstances().getUserId());
		rqJson.put("ContactName", UserLoginInfo.getInstances().getContactName());
		rqJson.put("ContactLogo", UserLoginInfo.getInstances().getContactLogo());
		// Sends to URL_Create_Web_Bill_For_Sale with the sale tag. The three sibling methods copy
		// this body, so any change to the shared fields must be repeated in each of them.
		requestServer(rqJson, APPUrl.getTransPath(APPUrl.URL_Create_Web_Bill_For_Sale), ACT_Create_Web_Bill_For_Sale);
	}
	
	// 创建网络订货进货单
	public void ceareWebBillForBuy(String busiId) throws JSONException{
	
		// The body is identical to ceareWebBillForSale; only the purchase path and tag differ.
		JSONObject rqJson = new JSONObject();
		rqJson.put("DSId", UUID.randomUUID());
		rqJson.put("BusiId", busiId);
		rqJson.put("IsManyStore", UserLoginInfo.getInstances().isOpenManyStores());
		rqJson.put("IsSysBranch", UserLoginInfo.getInstances().getIsSysBranch());
		rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		rqJson.put("UserId", UserLoginInfo.getInstances().getUserId());
		rqJson.put("ContactName", UserLoginInfo.getInstances().getContactName());
		rqJson.put("ContactLogo", UserLoginInfo.getInstances().getContactLogo());
		requestServer(rqJson, APPUrl.getTransPath(APPUrl.URL_Create_Web_Bill_For_Buy), ACT_Create_Web_Bill_For_Buy);
	}
	
	// 创建网络订货进货退货单
	public void ceareWebBillForBuyReturn(String busiId) throws JSONException{
		
		// Same body again, sent to the purchase-return path with its own tag.
		JSONObject rqJson = new JSONObject();
		rqJson.put("DSId", UUID.randomUUID());
		rqJson.put("BusiId", busiId);
		rqJson.put("IsManyStore", UserLoginInfo.getInstances().isOpenManyStores());
		rqJson.put("IsSysBranch", UserLoginInfo.getInstances().getIsSysBranch());
		rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		rqJson.put("UserId", UserLoginInfo.getInstances().getUserId());
		rqJson.put("ContactName", UserLoginInfo.getInstances().getContactName());
		rqJson.put("ContactLogo", UserLoginInfo.getInstances().getContactLogo());
		requestServer(rqJson, APPUrl.getTransPath(APPUrl.URL_Create_Web_Bill_For_Buy_Return), ACT_Create_Web_Bill_For_Buy_Return);
	}

	
	// 创建网络订货销售退货单
	public void ceareWebBillForSaleReturn(String busiId) throws JSONException{
		
		// Same body, sent to the sale-return path; keep its fields in step with the other three.
		JSONObject rqJson = new JSONObject();
		rqJson.put("DSId", UUID.randomUUID());
		rqJson.put("BusiId", busiId);
		rqJson.put("IsManyStore", UserLoginInfo.getInstances().isOpenManyStores());
		rqJson.put("IsSysBranch", UserLoginInfo.getInstances().getIsSysBranch());
		rqJson.put("ContactId", UserLoginInfo.getInstances().getContactId());
		rqJson.put("SOBId", UserLoginInfo.getInstances().getSobId());
		rqJson.put("UserId", UserLoginInfo.getInstances().getUserId());
		rqJson.put("ContactName", UserLoginInfo.getInstances().getContactName());
		rqJson.put("ContactLogo", UserLoginInfo.getInstances().getContactLogo());
		requestServer(rqJson, APPUrl.getTransPath(APPUrl.URL_Create_Web_Bill_For_Sale_Return), ACT_Create_Web_Bill_For_Sale_Return);
	}
}
