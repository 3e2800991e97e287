/*
 * Shows a send-bill screen for one sale, sale return, purchase or purchase return document, asks
 * ShareBusiness to create a web bill for it, and fills the screen once the reply reaches handle.
 * initData picks the request from the "classType" extra. handle routes a successful reply by its
 * action name to the matching buildBillContentFor method, which writes the texts, link and
 * password both to the views and to public static fields. Those static fields and the static
 * remark view can be read from other classes, and isSuccess gates the link click. Share results
 * come back through ShareHandler, which is handed to the title bar and ends in a dialog whose
 * confirmation finishes the activity.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.business.ShareBusiness;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.views.FormRemarkEditText;
import com.obbedor.app.core.views.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class SendBillActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static, so it points at the remark editor of the most recently created screen and outlives
	 * this activity; initUI assigns it.
	 */
	public static FormRemarkEditText remarkContentView = null;

	/**
	 * These four static texts are written only by the buildBillContentFor methods. linkStrForSelf
	 * holds GenLink, which the link click opens. The other three hold pieces for sharing: the bill
	 * text without the trailing prompt, the prompt plus ViewUrl, and the password line without the
	 * leading space used on screen.
	 */
	public static String linkStrForSelf = "";
	public static String linkStrForOther = "";
	public static String viewPasswordStr = "";
	public static String billContentStr = "";
	public static String remarkStr = "";
	public static String contactNameStr = "";
	/**
	 * Set true in handle before a successful reply is built, and false on a failed reply or a new
	 * onCreate; onClick ignores link taps while it is false.
	 */
	public static boolean isSuccess = false;

	private TitleBarView titleBar = null;
	private ImageView addRemarkImg = null;
	private TextView startDateView = null;
	private TextView endDateView = null;
	private TextView billContentView = null;
	private TextView linkView = null;
	private TextView viewPassword = null;
	private TextView clientNameView = null;
	/**
	 * Tracks the remark checkbox; setIsAddRemark is its only writer.
	 */
	private boolean isAddRemark = false;
	/**
	 * The fully qualified class name of the detail screen that opened this one, compared in
	 * initData to choose which bill to request.
	 */
	private String classType = "";
	private LinearLayout dateLL = null;

	private TextView saleNoView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initUI, because every findViewById there looks up a
		// view inside it.
		setContentView(R.layout.send_bill);
		// the static texts still hold an earlier screen's bill until this screen's build
		isSuccess = false;

		// initUI must run before initData, which writes to the views it finds.
		initUI();
		initData();
	}

	private void initUI() {
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		addRemarkImg = (ImageView) findViewById(R.id.add_remark);
		startDateView = (TextView) findViewById(R.id.start_date);
		endDateView = (TextView) findViewById(R.id.end_date);
		billContentView = (TextView) findViewById(R.id.bill_content);
		viewPassword = (TextView) findViewById(R.id.view_password);
		clientNameView = (TextView) findViewById(R.id.username);
		linkView = (TextView) findViewById(R.id.link);
		remarkContentView = (FormRemarkEditText) findViewById(R.id.remark);
		dateLL = (LinearLayout) findViewById(R.id.date);
		saleNoView = (TextView) findViewById(R.id.sale_no);

		// Only the link and the remark row are routed to onClick; other taps on the screen do
		// nothing here.
		linkView.setOnClickListener(this);
		findViewById(R.id.add_remark_ll).setOnClickListener(this);
	}

	private void initData() {
		// 添加右上角按钮。
		titleBar.setBtnRightFirst(R.drawable.title_share_btn,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}, "分享账单/销售单");

		// Created on the main thread in onCreate, so the no-argument constructor binds it to the
		// main looper and handleMessage can touch views and show dialogs.
		ShareHandler shareHandler = new ShareHandler();
		titleBar.setShareHandler(shareHandler);
		titleBar.initShareMenu();
		
		// The extra is required: without it classType is null and the equals calls below cannot
		// run.
		classType = (String) this.getIntent().getStringExtra("classType");
		String clientName = this.getIntent().getStringExtra("ClientName");

		clientNameView.setText(StringUtil.replaceNullStr(clientName, "非会员"));

		ShareBusiness shareBusiness = new ShareBusiness(this);
		// Each branch hides the date row, shows the document number and sends one create request
		// by BusiId. The number comes from a different extra: SaleNo for a sale, ReturnNo for both
		// return types, BuyNo for a purchase. If classType matches no branch, no request is made
		// and the screen keeps its layout texts.
		if (classType.equals(SaleDetailActivity.class.getName())) {
			dateLL.setVisibility(View.GONE);
			saleNoView.setVisibility(View.VISIBLE);
			titleBar.setTitle("发送单据");
			String busiId = this.getIntent().getStringExtra("BusiId");
			String saleNo = this.getIntent().getStringExtra("SaleNo");
			saleNoView.setText(saleNo);
			try {
				// A JSONException is only printed, so the screen stays without a bill text and the
				// link stays inactive unless a reply arrives.
				shareBusiness.ceareWebBillForSale(busiId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (classType.equals(SaleReturnDetailActivity.class.getName())) {
			dateLL.setVisibility(View.GONE);
			saleNoView.setVisibility(View.VISIBLE);
			titleBar.setTitle("发送单据");
			String busiId = this.getIntent().getStringExtra("BusiId");
			String ReturnNo = this.getIntent().getStringExtra("ReturnNo");
			saleNoView.setText(ReturnNo);
			try {
				shareBusiness.ceareWebBillForSaleReturn(busiId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (classType.equals(BuyDetailActivity.class.getName())) {
			dateLL.setVisibility(View.GONE);
			saleNoView.setVisibility(View.VISIBLE);
			titleBar.setTitle("发送单据");
			String busiId = this.getIntent().getStringExtra("BusiId");
			String ReturnNo = this.getIntent().getStringExtra("BuyNo");
			saleNoView.setText(ReturnNo);
			try {
				shareBusiness.ceareWebBillForBuy(busiId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (classType.equals(BuyReturnDetailActivity.class.getName())) {
			dateLL.setVisibility(View.GONE);
			saleNoView.setVisibility(View.VISIBLE);
			titleBar.setTitle("发送单据");
			String busiId = this.getIntent().getStringExtra("BusiId");
			String ReturnNo = this.getIntent().getStringExtra("ReturnNo");
			saleNoView.setText(ReturnNo);
			try {
				shareBusiness.ceareWebBillForBuyReturn(busiId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Flips isAddRemark together with the checkbox image, the remark editor and the separator
	 * line, which is shown only while the remark is hidden. Example: starting unchecked, the first
	 * tap sets the flag to true, shows the editor and hides the line; the second tap restores all
	 * three.
	 */
	private void setIsAddRemark() {
		if (isAddRemark) { // 勾选
			isAddRemark = false;
			addRemarkImg.setImageDrawable(this.getResources().getDrawable(
					 R.drawable.unchecked));
			remarkContentView.setVisibility(View.GONE);
			findViewById(R.id.line).setVisibility(View.VISIBLE);
		} else { // 未勾选
			isAddRemark = true;
			addRemarkImg.setImageDrawable(this.getResources().getDrawable(
					 R.drawable.checked));
			remarkContentView.setVisibility(View.VISIBLE);
			findViewById(R.id.line).setVisibility(View.GONE);
		}
	}

	@Override
	public void handle(Object data, MessageType messageType) {
		try {
			if (data instanceof BusinessData) {
				BusinessData businessData = (BusinessData) data;

				if (businessData.getData().getBoolean(BusinessData.RP_IsSuccess)) { // 服务器返回成功
					isSuccess = true;
					if (ShareBusiness.ACT_Create_Web_Bill_For_Sale
							.equals(businessData.getActionName())) {
						buildBillContentForSale(businessData);
					} else if (ShareBusiness.ACT_Create_Web_Bill_For_Sale_Return
							.equals(businessData.getActionName())) {
						buildBillContentForSaleReturn(businessData);
					} else if (ShareBusiness.ACT_Create_Web_Bill_For_Buy
							.equals(businessData.getActionName())) {
						buildBillContentForBuy(businessData);
					} else if (ShareBusiness.ACT_Create_Web_Bill_For_Buy_Return
							.equals(businessData.getActionName())) {
						buildBillContentForBuyReturn(businessData);
					}
				} else {
					isSuccess = false;
					// On failure the bill text is replaced with an error line, and the server's
					// own message is shown as a dialog.
					billContentView.setText("获取服务器数据失败！");
					sendMessageToActivity(businessData.getData().getString(
							BusinessData.RP_Message), MessageType.SHOW_DIALOG);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.link:
			// This opens linkStrForSelf in a browser, once this screen's bill is built.
			if (!isSuccess)
				break;
			// Opens GenLink, while linkView displays ViewUrl, so the shown and opened addresses
			// can differ.
			Uri uri = Uri.parse(linkStrForSelf);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.add_remark_ll:
			setIsAddRemark();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Stops the sharing SDK before the base class tears down the activity.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	/**
	 * 对账单
	 * 
	 * @param businessData
	 */
	public void buildBillContentForPay(BusinessData businessData) {
		// Checks the success flag again because the method is public and may be given any reply.
		// RadType 1, also the default when the extra is missing, gives the cumulative-debt
		// sentence. Any other value inserts the StartDate~EndDate range from the extras, for
		// example "2020-01-01~2020-01-31".
		StringBuffer billContent = new StringBuffer();
		JSONObject rpData = businessData.getData();
		try {
			if (rpData.getBoolean(BusinessData.RP_IsSuccess)) {
				JSONObject data = rpData.getJSONObject("Data");
				String GenLink = data.getString("GenLink");
				String GenPassword = data.getString("GenPassword");
				String BusiAmt = data.getString("BusiAmt");
				String viewUrl = data.getString("ViewUrl");

				billContent.append("【"
						+ UserLoginInfo.getInstances().getContactName()
						+ "电子对账单】");
				if (this.getIntent().getIntExtra("RadType", 1) == 1) {
					billContent.append("尊敬的客户：到目前为止您累计欠款￥"
							+ StringUtil.parseMoneyEdit(BusiAmt));
				} else {
					String startDateStr = this.getIntent().getStringExtra(
							"StartDate");
					String endDateStr = this.getIntent().getStringExtra(
							"EndDate");
					billContent.append("尊敬的客户：您在");
					billContent.append(startDateStr + "~" + endDateStr);
					billContent.append("期间累积欠款￥"
							+ StringUtil.parseMoneyEdit(BusiAmt));
				}
				// Every getString above runs before this first setText, so a missing key throws
				// first and leaves both the views and the static fields as they were.
				billContentView.setText(billContent.toString() + "。详细请点击链接查看：");
				linkView.setText(viewUrl);
				viewPassword.setText(" 查看密码：" + GenPassword);
				linkStrForSelf = GenLink;
				linkStrForOther = "。详细请点击链接查看：" + viewUrl;
				billContentStr = billContent.toString();
				viewPasswordStr = "查看密码：" + GenPassword;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 销售单
	 * 
	 * @param businessData
	 */
	public void buildBillContentForSale(BusinessData businessData) {
		// Builds "【<contact>电子单据】销售单编号：<BusiNo>,业务日期: <formatted BusiDate>,单据总金额： ￥<amount>". The
		// screen adds the "click the link" suffix, while billContentStr stores the text without
		// it. So billContentStr plus linkStrForOther gives the on-screen text followed by ViewUrl.
		StringBuffer billContent = new StringBuffer();
		JSONObject rpData = businessData.getData();
		try {
			if (rpData.getBoolean(BusinessData.RP_IsSuccess)) {
				JSONObject data = rpData.getJSONObject("Data");

				String GenLink = data.getString("GenLink");
				String GenPassword = data.getString("GenPassword");
				String BusiAmt = data.getString("BusiAmt");
				String BusiNo = data.getString("BusiNo");
				String BusiDate = data.getString("BusiDate");
				String viewUrl = data.getString("ViewUrl");
				BusiDate = StringUtil.formatDateTimeStr(BusiDate);
				
				billContent.append("【"
						+ UserLoginInfo.getInstances().getContactName()
						+ "电子单据】");
				billContent.append("销售单编号：" + BusiNo + ",业务日期: "
						+ BusiDate);
				billContent.append(",单据总金额： " + "￥" + StringUtil.parseMoneyEdit(BusiAmt));
				billContentView.setText(
						billContent.toString() + "。详细请点击链接查看：");
				linkView.setText(viewUrl);
				viewPassword.setText(" 查看密码：" + GenPassword);
				linkStrForSelf = GenLink;
				linkStrForOther = "。详细请点击链接查看：" + viewUrl;
				billContentStr = billContent.toString();
				viewPasswordStr = "查看密码：" + GenPassword;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 进货单
	 * 
	 * @param businessData
	 */
	public void buildBillContentForBuy(BusinessData businessData) {
		// Like the sale bill, but the amount depends on the Perm_CBPrice permission. With it,
		// BusiAmt is read and formatted. Without it, the amount shows "-" and BusiAmt is never
		// read, so a reply lacking that key still succeeds.
		StringBuffer billContent = new StringBuffer();
		JSONObject rpData = businessData.getData();
		try {
			if (rpData.getBoolean(BusinessData.RP_IsSuccess)) {
				JSONObject data = rpData.getJSONObject("Data");

				String GenLink = data.getString("GenLink");
				String GenPassword = data.getString("GenPassword");
				String BusiNo = data.getString("BusiNo");
				String BusiDate = data.getString("BusiDate");
				String viewUrl = data.getString("ViewUrl");
				BusiDate = StringUtil.formatDateTimeStr(BusiDate);

				billContent.append("【"
						+ UserLoginInfo.getInstances().getContactName()
						+ "电子单据】");
				billContent.append("进货单编号：" + BusiNo + ",业务日期: "
						+ BusiDate);
				
				if(BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice)) {
					String BusiAmt = data.getString("BusiAmt");
					billContent.append(",单据总金额： " + "￥" + StringUtil.parseMoneyEdit(BusiAmt));
				}else {
					billContent.append(",单据总金额： " + "-");
				}
				
				billContentView.setText(
						billContent.toString() + "。详细请点击链接查看：");
				linkView.setText(viewUrl);
				viewPassword.setText(" 查看密码：" + GenPassword);
				linkStrForSelf = GenLink;
				linkStrForOther = "。详细请点击链接查看：" + viewUrl;
				billContentStr = billContent.toString();
				viewPasswordStr = "查看密码：" + GenPassword;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 进货退货单
	 * 
	 * @param businessData
	 */
	public void buildBillContentForBuyReturn(BusinessData businessData) {
		// Same as the purchase bill, including the Perm_CBPrice check on the amount, only with the
		// purchase-return label before the number.
		StringBuffer billContent = new StringBuffer();
		JSONObject rpData = businessData.getData();
		try {
			if (rpData.getBoolean(BusinessData.RP_IsSuccess)) {
				JSONObject data = rpData.getJSONObject("Data");

				String GenLink = data.getString("GenLink");
				String GenPassword = data.getString("GenPassword");
				String BusiNo = data.getString("BusiNo");
				String BusiDate = data.getString("BusiDate");
				String viewUrl = data.getString("ViewUrl");
				BusiDate = StringUtil.formatDateTimeStr(BusiDate);

				billContent.append("【"
						+ UserLoginInfo.getInstances().getContactName()
						+ "电子单据】");
				billContent.append("进货退货单编号：" + BusiNo + ",业务日期: "
						+ BusiDate);
				
				if(BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice)) {
					String BusiAmt = data.getString("BusiAmt");
					billContent.append(",单据总金额： " + "￥" + StringUtil.parseMoneyEdit(BusiAmt));
				}else {
					billContent.append(",单据总金额： " + "-");
				}
				
				billContentView.setText(
						billContent.toString() + "。详细请点击链接查看：");
				linkView.setText(viewUrl);
				viewPassword.setText(" 查看密码：" + GenPassword);
				linkStrForSelf = GenLink;
				linkStrForOther = "。详细请点击链接查看：" + viewUrl;
				billContentStr = billContent.toString();
				viewPasswordStr = "查看密码：" + GenPassword;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 销售退货单
	 * 
	 * @param businessData
	 */
	public void buildBillContentForSaleReturn(BusinessData businessData) {
		// Same as the sale bill except for the label. The amount is always shown, with no
		// permission check.
		StringBuffer billContent = new StringBuffer();
		JSONObject rpData = businessData.getData();
		try {
			if (rpData.getBoolean(BusinessData.RP_IsSuccess)) {
				JSONObject data = rpData.getJSONObject("Data");

				String GenLink = data.getString("GenLink");
				String GenPassword = data.getString("GenPassword");
				String BusiAmt = data.getString("BusiAmt");
				String BusiNo = data.getString("BusiNo");
				String BusiDate = data.getString("BusiDate");
				String viewUrl = data.getString("ViewUrl");
				BusiDate = StringUtil.formatDateTimeStr(BusiDate);

				billContent.append("【"
						+ UserLoginInfo.getInstances().getContactName()
						+ "电子单据】");
				billContent.append("销售退货单编号：" + BusiNo + ",业务日期: "
						+ BusiDate);
				billContent.append(",单据总金额： " + "￥" + StringUtil.parseMoneyEdit(BusiAmt));
				billContentView.setText(
						billContent.toString() + "。详细请点击链接查看：");
				linkView.setText(viewUrl);
				viewPassword.setText(" 查看密码：" + GenPassword);
				linkStrForSelf = GenLink;
				linkStrForOther = "。详细请点击链接查看：" + viewUrl;
				billContentStr = billContent.toString();
				viewPasswordStr = "查看密码：" + GenPassword;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles share results posted through the title bar. It closes the progress bar, then shows
	 * the message two seconds later. Confirming the dialog finishes the
	 * activity, so every share result ends this screen.
	 */
	class ShareHandler extends Handler {
		private Object alert;

		public ShareHandler() {
			super();
		}

		/**
		 * Allows binding to another looper; initData uses only the no-argument form.
		 */
		public ShareHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The result text travels in the message bundle under "msg"; it is captured as final
			// so the delayed runnable can use it.
			final String msg_str = msg.getData().getString("msg");
			// The progress bar is closed first; the alert is posted two seconds later, so the UI
			// thread keeps running meanwhile.
			sendMessageToActivity("", MessageType.CLOSE_PROGRESS_BAR);
			// The delay is posted on this same handler, so the runnable runs on its looper after
			// 2000 ms.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// the screen may have been left meanwhile
					if (!isFinishing())
						alert(msg_str, "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Finishing happens only from the dialog's confirm button, after
								// the user has read the share result.
								SendBillActivity.this.finish();
							}
						});
				}
			}, 2 * 1000);
		}
	}
}
