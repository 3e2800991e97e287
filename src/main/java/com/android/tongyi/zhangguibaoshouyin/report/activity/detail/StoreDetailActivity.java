/*
 * Shows one bill's details as read-only fields. initData reads the bill id from the intent and
 * starts a query through ReportBusiness. The reply later arrives in handle, and on success with
 * the bill-detail action setFormData copies the returned fields into the form and header views.
 * Until then the views keep their layout defaults.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.detail;

import android.os.Bundle;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.views.CustomScrollView;
import com.obbedor.app.core.views.FormEditText;
import com.obbedor.app.core.views.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scroll callback is implemented but does nothing here.
 */
public class StoreDetailActivity extends BaseActivity implements CustomScrollView.OnScrollListener {

	/**
	 * Built in initData with this activity as its argument. Replies to its query are processed in
	 * handle, not returned from the call.
	 */
	ReportBusiness business = null;

	/**
	 * Taken from the "BusiId" extra and passed to the query. getStringExtra yields null when that
	 * extra is absent.
	 */
	String BillId = "";
	private String sobId = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_detail);
		initData();
	}

	private void initData() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titleBar);
		titleBarView.setTitle("储值单详细");
		sobId = BusiUtil.getValueFromIntent(getIntent(), "SOBId");
		business = new ReportBusiness(this);

		BillId = getIntent().getStringExtra("BusiId");

		try {
			// The first argument is an empty string. The call only starts the query, and the data
			// comes back later through handle.
			business.queryStoreDetaiData("", BillId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handle(Object result, MessageType msgType) {
		try {
			if (result instanceof BusinessData) {
				BusinessData busiData = (BusinessData) result;
				// A missing success flag throws JSONException, which is caught below. super.handle
				// still runs afterwards.
				if (busiData.getData().getBoolean(BusinessData.RP_IsSuccess)) {
					// Only a successful reply with this action name fills the form. Other
					// successful results go straight on to super.handle.
					if ("ACT_queryBillDetail".equals(busiData
							.getActionName())) {
						setFormData(busiData);
					}
				}else{
					// On failure the server message is shown in a dialog, and no field is touched.
					sendMessageToActivity(busiData.getData().getString(BusinessData.RP_Message),MessageType.SHOW_DIALOG);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs for every result: successes, failures, and replies whose parsing threw.
		super.handle(result, msgType);
	}

	private void setFormData(BusinessData busiData) throws JSONException {
		JSONObject resultData = busiData.getData().getJSONObject(
				BusinessData.PARAM_DATA);

		String receiveno = BusiUtil.getValue(resultData,"receiveno");
		String busidate = BusiUtil.getValue(resultData,"busidatestring");
		String clientno = BusiUtil.getValue(resultData,"clientcode");
		String clientname = BusiUtil.getValue(resultData,"clientname");
		String amtcurreceive = BusiUtil.getValue(resultData,"amtcurreceive");
		String favamt = BusiUtil.getValue(resultData,"favamt");
		String amtreceivables = BusiUtil.getValue(resultData,"amtreceivables");
		String oper = BusiUtil.getValue(resultData,"busiuser");
		String createdateforprint = BusiUtil.getValue(resultData,"createdateforprint");
		String accountname = BusiUtil.getValue(resultData,"accountname");
		
		FormEditText busiNo = (FormEditText) findViewById(R.id.busi_no);
		FormEditText busiDate = (FormEditText) findViewById(R.id.busi_date);
		FormEditText vip_no = (FormEditText) findViewById(R.id.vip_no);
		FormEditText vip_name = (FormEditText) findViewById(R.id.vip_name);
		FormEditText store_amt = (FormEditText) findViewById(R.id.store_amt);
		FormEditText gift_amt = (FormEditText) findViewById(R.id.gift_amt);
		FormEditText realtimebalance_amt = (FormEditText) findViewById(R.id.realtimebalance_amt);
		FormEditText operateUserName = (FormEditText) findViewById(R.id.operUser);
		FormEditText createDate = (FormEditText) findViewById(R.id.createDate);
		TextView accountNames = (TextView) findViewById(R.id.payLable);
		TextView runtxtvalue = (TextView) findViewById(R.id.runtxtvalue);
		
		// Picks the gray bar drawable only for this exact account-name literal and the blue bar
		// for any other name.
		if(accountname.equals("现金")){
			accountNames.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bar));
		}else{
			accountNames.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_bar));
		}
		accountNames.setText(accountname);
		// The received amount appears twice, in the headline text and in store_amt, both formatted
		// by parseMoneyView.
		runtxtvalue.setText(StringUtil.parseMoneyView(amtcurreceive));
		
		busiNo.setText(receiveno);
		busiDate.setText(busidate);
		vip_no.setText(clientno);
		vip_name.setText(clientname);
		store_amt.setText(StringUtil.parseMoneyView(amtcurreceive));
		gift_amt.setText(StringUtil.parseMoneyView(favamt));
		realtimebalance_amt.setText(StringUtil.parseMoneyView(amtreceivables));
		operateUserName.setText(oper);
		createDate.setText(createdateforprint);
	}

	@Override
	public void onScroll(int y) {

	}

}
