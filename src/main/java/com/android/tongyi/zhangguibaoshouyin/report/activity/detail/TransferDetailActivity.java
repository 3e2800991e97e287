/*
 * Shows one transfer bill with its product lines. initData requests the bill, and handle passes a
 * successful detail reply to setFormData. setFormData fills the header fields, appends every bill
 * line to listData and renders the first page of rows. The load-more button appends further pages,
 * using curPageIndex and Page_Size to pick each slice of listData. While the list is scrolled past
 * its title block, a copy of that title floats as a panel window at the top of the scroll view.
 * Its view and layout parameters live in static fields, so they are shared by every instance of
 * this activity.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.LogUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.CustomScrollView;
import com.obbedor.app.core.views.FormEditText;
import com.obbedor.app.core.views.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferDetailActivity extends BaseActivity implements
		View.OnClickListener, CustomScrollView.OnScrollListener {
	/**
	 * Rows rendered per page by setProductListView.
	 */
	public static final int Page_Size = 15;
	ReportBusiness business = null;

	List<View> merchandiseViewList = null;
	/**
	 * Each bill line as a key-to-value map copied from the reply. Lines are appended on every
	 * successful detail reply.
	 */
	public List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

	String transferId = "";
	private LinearLayout blockTitleLayout;
	private CustomScrollView customScrollView;
	private int blockTitleLayoutTop;
	private int blockTitleLayoutHeight;
	private int customScrollViewTop;
	/**
	 * Set by onPause when it removed a visible floating header, so onRestart knows to add it back.
	 */
	private boolean isShowingBlock = false;
	/**
	 * True when listData holds rows past the last rendered page. It controls whether the load-more
	 * button is visible.
	 */
	public boolean hasNext = false;
	LinearLayout listView = null;
	/**
	 * Pages rendered so far. It is 0 until setFormData draws the first page.
	 */
	int curPageIndex = 0;
	private WindowManager mWindowManager;
	private int screenWidth;
	private static WindowManager.LayoutParams suspendLayoutParams;
	/**
	 * Null means no panel is attached. Every show/remove decision tests this field.
	 */
	private static View suspendView = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_detail);
		initData();
	}

	private void initData() {
		final TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titleBar);
		titleBarView.setTitle("调拨单详细");
		// Without the extra, transferId stays "" and is sent as is.
		if (getIntent().hasExtra("BusiId")) {
			transferId = getIntent().getStringExtra("BusiId");
		}
		business = new ReportBusiness(this);

		try {
			// Only starts the query; the reply is processed later in handle.
			business.queryBillDetaiData("5", transferId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		listView = (LinearLayout) findViewById(R.id.listView);
		merchandiseViewList = new ArrayList<View>();
		listView.removeAllViews();
		findViewById(R.id.load_more).setOnClickListener(this);

		customScrollView = (CustomScrollView) findViewById(R.id.scrollView);
		customScrollView.setOnScrollListener(this);
		blockTitleLayout = (LinearLayout) findViewById(R.id.product_block_title);
		((TextView) blockTitleLayout.findViewById(R.id.block_title))
				.setText("调拨商品");
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = AndroidUtil.getScreenWidth(this);
		// The back button removes the floating panel before finishing, so its window does not
		// outlive the activity.
		titleBarView.setBtnLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeSuspend();
				TransferDetailActivity.this.finish();
			}
		});
	}

	@Override
	public void handle(Object result, MessageType msgType) {
		try {
			if (result instanceof BusinessData) {
				BusinessData busiData = (BusinessData) result;
				if (busiData.getData().getBoolean(BusinessData.RP_IsSuccess)) {
					if ("ACT_queryBillDetail".equals(busiData
							.getActionName())) {
						setFormData(busiData);
					}
				} else {
					sendMessageToActivity(busiData.getData().getString(
							BusinessData.RP_Message), MessageType.SHOW_DIALOG);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs for every result, including failures and replies whose parsing threw.
		super.handle(result, msgType);
	}

	public void setFormData(BusinessData busiData) throws JSONException {
		JSONObject resultData = busiData.getData().getJSONObject(
				BusinessData.PARAM_DATA);
		String outcontactname = BusiUtil.getValue(resultData, "outcontactname");
		String incontactname = BusiUtil.getValue(resultData, "incontactname");
		// Only trandate goes through formatDateTimeStr; createdate is shown as received.
		String trandate = StringUtil.formatDateTimeStr(BusiUtil.getValue(resultData, "trandate"));
		String tranno = BusiUtil.getValue(resultData, "tranno");
		String tranusername = BusiUtil.getValue(resultData, "tranusername");
		String otherfee = BusiUtil.getValue(resultData, "otherfee");
		String createusername = BusiUtil.getValue(resultData, "createusername");
		String tranremark = BusiUtil.getValue(resultData, "tranremark");
		String accountname = BusiUtil.getValue(resultData, "accountname");
		String createdate = BusiUtil.getValue(resultData, "createdate");

		// A reply without "billdetail" throws here. handle then swallows the exception, and no
		// header field or row is set.
		JSONArray billDetail = resultData.getJSONArray("billdetail");
		for (int i = 0; i < billDetail.length(); i++) {
			JSONObject obj = billDetail.getJSONObject(i);
			Map<String, Object> itemData = new HashMap<String, Object>();
			// Copies every key with its value unchanged, so the row code below looks fields up by
			// the reply's own names.
			Iterator<String> mykeys = obj.keys();
			while (mykeys.hasNext()) {
				String key = mykeys.next();
				itemData.put(key, obj.get(key));
			}
			listData.add(itemData);
		}

		FormEditText busiNo = (FormEditText) findViewById(R.id.busi_no);
		FormEditText outBranchName = (FormEditText) findViewById(R.id.out_branch);
		FormEditText inBranchName = (FormEditText) findViewById(R.id.in_branch);
		FormEditText busiDate = (FormEditText) findViewById(R.id.busi_date);
		TextView remark = (TextView) findViewById(R.id.remark);
		FormEditText operateUserName = (FormEditText) findViewById(R.id.operUser);
		FormEditText createUserName = (FormEditText) findViewById(R.id.createUserName);
		FormEditText createDate = (FormEditText) findViewById(R.id.createDate);
		TextView accountName = (TextView) findViewById(R.id.account_name);
		FormEditText otherFee = (FormEditText) findViewById(R.id.other_fee);

		busiNo.setText(tranno);
		outBranchName.setText(outcontactname);
		inBranchName.setText(incontactname);
		busiDate.setText(trandate);
		otherFee.setText(otherfee);
		operateUserName.setText(tranusername);
		createUserName.setText(createusername);
		createDate.setText(createdate);

		LogUtil.e("other_fee", "otherfee===" + otherfee);
		// The other-fee rows and the account name appear only when otherfee is non-empty.
		// Otherwise both rows are hidden and the account name stays unset.
		if (StringUtil.isStringNotEmpty(otherfee)) {
			accountName.setText(accountname);
			findViewById(R.id.other_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.other_fee_magin_ll).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.other_ll).setVisibility(View.GONE);
			findViewById(R.id.other_fee_magin_ll).setVisibility(View.GONE);
		}

		//初始化调拨商品列表
		setProductListView();
		remark.setText("备注：" + StringUtil.replaceNullStr(tranremark));
	}

	private void setLoadMoreBtn() {
		if (hasNext) {
			findViewById(R.id.load_more).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.load_more).setVisibility(View.GONE);
		}
	}

	private void setProductListView() {
		// Example with 32 lines: page 1 draws rows 0-14 with hasNext true, and page 2 draws rows
		// 15-29. Page 3 clamps endIndex from 45 to 32, draws rows 30-31 and hides load-more.
		curPageIndex++;
		int endIndex = Page_Size * curPageIndex;
		int total = listData.size();

		if (total <= endIndex) {
			hasNext = false;
			endIndex = total;
		} else
			hasNext = true;
		setLoadMoreBtn();
		int startIndex = Page_Size * (curPageIndex - 1);
		for (int i = startIndex; i < endIndex; i++) {
			View productItem = getLayoutInflater().inflate(
					R.layout.bill_product_list_item, null);
			productItem.findViewById(R.id.multiplication_sign).setVisibility(
					View.GONE);

			merchandiseViewList.add(productItem);
			// Captured as final so each row's click handler opens that row's own data.
			final Map itemData = listData.get(i);

			TextView productName = (TextView) productItem
					.findViewById(R.id.productName);
			productName.setText(BusiUtil.getValueFromMap(itemData, "productname"));

			TextView price = ((TextView) productItem.findViewById(R.id.price));
			price.setText("调拨数量：");

			// The double is appended by Java string conversion, so a whole count of 3 shows as
			// "3.0" before the unit name.
			double countNum = StringUtil.strToDouble(StringUtil
					.getStockCount(BusiUtil.getValueFromMap(itemData, "trancount")));
			
			//调拨单不显示退货标示
			productItem.findViewById(R.id.return_icon).setVisibility(View.GONE);

			((TextView) productItem.findViewById(R.id.count)).setText(countNum
					+ StringUtil.replaceNullStr(BusiUtil.getValueFromMap(itemData,
					"unitname")));
			productItem.findViewById(R.id.item_main).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("ProductName", BusiUtil
									.getValueFromMap(itemData, "productname"));
							intent.putExtra("Barcode", BusiUtil
									.getValueFromMap(itemData, "barcode"));
							intent.putExtra("ProductImg", BusiUtil
									.getValueFromMap(itemData, "productimg"));
							intent.putExtra("count", BusiUtil
									.getValueFromMap(itemData, "trancount"));
							intent.putExtra("price", BusiUtil
									.getValueFromMap(itemData, "tranprice"));
							intent.putExtra("amt", BusiUtil
									.getValueFromMap(itemData, "tranamt"));
							intent.putExtra("unitname", BusiUtil
									.getValueFromMap(itemData, "unitname"));
							intent.putExtra("remark", BusiUtil
									.getValueFromMap(itemData, "tranremark"));
							// Every row opens the product detail with BillType 4.
							intent.putExtra("BillType",
									4);
							intent.setAction(WiseActions.BillProductDetail_Action);
							startActivity(intent);
						}
					});

			listView.addView(productItem);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Sizes are read on focus because views report 0 before layout. showSuspend uses them
			// for the panel's height and y offset.
			blockTitleLayoutHeight = blockTitleLayout.getHeight();
			blockTitleLayoutTop = blockTitleLayout.getTop();
			customScrollViewTop = customScrollView.getTop();
		}
	}

	private void showSuspend() {
		if (suspendView == null) {
			suspendView = LayoutInflater.from(this).inflate(
					R.layout.bill_detail_product_block_title, null);
			((TextView) suspendView.findViewById(R.id.block_title))
					.setText("调拨商品");
			// The parameters are built once and then reused. Their width, height and y therefore
			// come from the first build.
			if (suspendLayoutParams == null) {
				suspendLayoutParams = new WindowManager.LayoutParams();
				suspendLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
				suspendLayoutParams.format = PixelFormat.RGBA_8888;
				// Not focusable and not touch-modal, so touches outside the panel still reach the
				// activity.
				suspendLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;// 其他地方点击不消失
				suspendLayoutParams.gravity = Gravity.TOP;
				suspendLayoutParams.width = screenWidth;
				suspendLayoutParams.height = blockTitleLayoutHeight;
				suspendLayoutParams.x = 0;
				suspendLayoutParams.y = customScrollViewTop;
			}
		}
		// TYPE_APPLICATION_PANEL needs an application window token, so the current decor view's
		// token is set on every show.
		suspendLayoutParams.token = getWindow().getDecorView().getWindowToken();
		// Adds the panel on every call. onScroll calls this only when suspendView is null, and
		// onRestart only after onPause has removed it.
		mWindowManager.addView(suspendView, suspendLayoutParams);
	}

	private void removeSuspend() {
		if (suspendView != null) {
			mWindowManager.removeView(suspendView);
			// Cleared so the next show inflates a fresh view and onScroll sees the panel as gone.
			suspendView = null;
		}
	}

	@Override
	public void onScroll(int y) {
		// Example with top 300 and height 40: y 320 shows the panel. y 290 fails the first test,
		// passes the second and removes it.
		if (y >= blockTitleLayoutTop) {
			if (suspendView == null) {
				showSuspend();
			}
		} else if (y <= blockTitleLayoutTop + blockTitleLayoutHeight) {
			if (suspendView != null) {
				removeSuspend();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The panel is removed before the default back handling, which may finish the
			// activity.
			removeSuspend();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// The panel is removed whenever the activity pauses, and isShowingBlock remembers to
		// restore it.
		if (suspendView != null) {
			isShowingBlock = true;
			removeSuspend();
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		if (isShowingBlock) {
			isShowingBlock = false;
			// Re-adds the panel with a fresh token, since onPause removed it.
			showSuspend();
		}
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each click appends the next page from listData below the rows already shown.
		case R.id.load_more:
			setProductListView();
			break;
		}
	}
}
