/*
 * Presents a paged stock list that the user narrows by typed keyword, scanned barcode, product
 * class and a show-stopped flag, and opens a detail screen for a tapped product. The current
 * filter lives in fields (searchKey, classId, mIsShowStop, contactId, sobId). Each filter change
 * writes one of these fields and then calls reLoad. query sends all of them, with the page index,
 * to ReportBusiness. The reply arrives in handle, which unwraps the product array before addData
 * fills listData for StockQueryListAdapter. The filter popup and the gray backdrop share one
 * fade-out, then delayed dismiss, sequence.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.stockquery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.StockQueryListAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseListActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.ProductFilterSearchPopup;
import com.obbedor.app.core.views.TitleBarView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class StockQuerySearchActivity extends BaseListActivity implements OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell the class picker's reply from the scanner's
	 * reply.
	 */
	public static int SELECT_PRODUCT_CLASS_INTENT = 2;
	public static int SCAN_INTENT = 3;
	ReportBusiness business = null;
	ProductFilterSearchPopup prodcutFilterSearchPopup = null;
	/**
	 * Show-stopped flag sent with every query. It starts as "0" unless the starting intent carries
	 * IsShowStop, and afterwards it changes only through the filter popup.
	 */
	String mIsShowStop = "0";
	ImageView grayBg = null;
	private String searchKey = "";
	private EditText searchEditText = null;
	private String classId = "";
	private String contactId="";
	private String sobId="";
	/**
	 * Store label forwarded to the detail screen. It is replaced by the ContactName extra or, in
	 * multi-store mode, by the logged-in user's contact name.
	 */
	private String branchName="全部门店";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads the intent, wires every control and issues the first query.
		initDate();
	}

	@Override
	public void reLoad() {
		super.reLoad();
	}

	private void initDate() {

		TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitle("返回");
		contactId= BusiUtil.getValueFromIntent(this.getIntent(),"ContactId");
		sobId= BusiUtil.getValueFromIntent(this.getIntent(),"SOBId");
		if(getIntent().hasExtra("ContactName"))
			branchName=getIntent().getStringExtra("ContactName");
		// For a system-branch user with several stores enabled, an intent without ContactId falls
		// back to the user's own contact, overriding both the label and contactId. An explicit
		// ContactId extra always wins.
		if(UserLoginInfo.getInstances().isOpenManyStores()&&UserLoginInfo.getInstances().getIsSysBranch()){
			if(!getIntent().hasExtra("ContactId")){
				branchName=UserLoginInfo.getInstances().getContactName();
				contactId =UserLoginInfo.getInstances().getContactId();
			}
		}
		grayBg = (ImageView) findViewById(R.id.gray_bg);
		grayBg.setOnClickListener(this);
		searchEditText = (EditText) findViewById(R.id.search_text);
		final LinearLayout btnClear = (LinearLayout) findViewById(R.id.clear_btn);
		btnClear.setVisibility(View.GONE);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Emptying the box swaps the clear button for the barcode button and forgets the
				// key, but does not reload. The list keeps the old results until a search or clear
				// is triggered.
				if (StringUtil.isStringEmpty(searchEditText.getText().toString())) {
					findViewById(R.id.barcode_btn).setVisibility(View.VISIBLE);
					btnClear.setVisibility(View.GONE);
					searchKey = "";

				} else {
					findViewById(R.id.barcode_btn).setVisibility(View.GONE);
					btnClear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// UNSPECIFIED is accepted too, so an Enter key press can also start the search.
				// Returning false leaves the default editor handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED
						|| actionId == EditorInfo.IME_ACTION_GO) {
					// isSearching blocks a second query from repeated IME actions until handle()
					// receives the list result. A failed or unparsable response also clears it, so
					// further keyboard searches work after an error.
					if(!isSearching){
						searchKey = searchEditText.getText().toString();
						reLoad();
						isSearching = true;
					}
				}
				return false;
			}
		});

		btnClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike clearing the text by hand, this button also reloads, so the unfiltered
				// list returns at once.
				searchEditText.setText("");
				searchKey = "";
				reLoad();
			}
		});
		titleBar.setBtnRightFirst(R.drawable.title_class_btn,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker receives the current class id, the displayed class name,
						// contactId and sobId. Its reply is read in onActivityResult, where it
						// counts only with result code 1.
						Intent intent = new Intent();
						intent.setAction(WiseActions.ProductClassSelect_Action);
						intent.putExtra("ClassId", classId);
						intent.putExtra("ClassName", ((TextView) findViewById(R.id.class_name)).getText().toString());
						intent.putExtra("ContactId",contactId);
						intent.putExtra("SOBId",sobId);
						startActivityForResult(
								intent,
								SELECT_PRODUCT_CLASS_INTENT);
					}
				}, "商品分类");

		titleBar.setBtnRightSecond(R.drawable.title_filter_btn, new OnClickListener() {
			public void onClick(View v) {

				// The popup is built once and reused, so mIsShowStop is passed in only at
				// creation. Later openings keep the popup's own state.
				if (prodcutFilterSearchPopup == null) {
					prodcutFilterSearchPopup = new ProductFilterSearchPopup(
							StockQuerySearchActivity.this, finishBtnListener, mIsShowStop);
				}
				prodcutFilterSearchPopup.showAtLocation((View) findViewById(R.id.titleBar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
						-10, -10);

				// The gray backdrop fades in over 200 ms behind the popup and closes it when
				// tapped.
				grayBg.setVisibility(View.VISIBLE);
				setGrayBgAlphaAnimation(true);
			}
		}, "筛选条件");

		titleBar.setBtnLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				StockQuerySearchActivity.this.overridePendingTransition(R.anim.out_to_right,
						R.anim.in_from_left);
			}
		});

		findViewById(R.id.barcode_btn).setOnClickListener(this);

		String className = "全部";
		if (getIntent().hasExtra("ClassName"))
			className = getIntent().getStringExtra("ClassName");

		BusiUtil.getValueFromIntent(getIntent(), "ClassName");
		TextView class_name = (TextView) findViewById(R.id.class_name);
		class_name.setText(className);

		if (getIntent().hasExtra("ClassId"))
			classId = getIntent().getStringExtra("ClassId");

		if (getIntent().hasExtra("IsShowStop"))
			mIsShowStop = getIntent().getStringExtra("IsShowStop");

		business = new ReportBusiness(this);

		// A SearchKey extra fills the box. Setting the text also runs the watcher, which shows the
		// clear button.
		if (getIntent().hasExtra("SearchKey")) {
			searchKey = getIntent().getStringExtra("SearchKey");
			searchEditText.setText(searchKey);
		}

		// First page request, made only after every filter field above has been set from the
		// intent.
		query();
	}

	public int getLayout() {
		return R.layout.stock_query_search;
	}

	@Override
	public void query() {
		try {
			// All filter fields go out on each call, so every page matches the current
			// combination. A JSONException while building the request is only logged, and
			// super.query still runs.
			business.stockQueryData(curPageIndex, APPConstants.PageSize, classId, mIsShowStop,
					searchKey,contactId,sobId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.query();
	}

	OnClickListener finishBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String newIsShowStop = prodcutFilterSearchPopup.getIsShowStop();
			// Reload only when the flag really changed. Either way the popup is closed with the
			// fade-out.
			if (!mIsShowStop.equals(newIsShowStop)) {
				mIsShowStop = newIsShowStop;
				reLoad();
			}
			setPopupDismiss();
		}
	};

	@Override
	public void handle(Object data, MessageType messageType) {
		try {
			if (data instanceof BusinessData) {
				final BusinessData busiData = (BusinessData) data;

				// When RP_IsSuccess is false, isSearching is cleared and addData's failure branch
				// shows the server message in a dialog and unlocks paging.
				if (busiData.getData().getBoolean(BusinessData.RP_IsSuccess)) {
					if ("ACT_queryMainReportData"
							.equals(busiData.getActionName())) {

						// The rows arrive nested as ProductList inside PARAM_DATA. Replacing
						// PARAM_DATA with that array lets the shared addData read it like any
						// other list reply. Successful replies with any other action name are
						// ignored and leave isSearching set.
						JSONArray ProductList = busiData.getData().getJSONObject(BusinessData.PARAM_DATA)
								.getJSONArray("ProductList");
						busiData.getData().put(BusinessData.PARAM_DATA, ProductList);
						this.addData(busiData, "");
						isSearching = false;
					}
				} else {
					isSearching = false;
					this.addData(busiData, "");
				}
			}
		} catch (JSONException e) {
			isSearching = false;
			e.printStackTrace();
		}

	}

	@Override
	public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
		return new StockQueryListAdapter(StockQuerySearchActivity.this, listData);
	}

	/**
	 * Row keys registered for the list. onItemClick reads every one of them back except
	 * ProductState.
	 */
	@Override
	public void initListItemKey() {
		listItemKey.add(StockQueryListAdapter.PARAM_Barcode);
		listItemKey.add(StockQueryListAdapter.PARAM_MainSalePrice);
		listItemKey.add(StockQueryListAdapter.PARAM_ProductImg);
		listItemKey.add(StockQueryListAdapter.PARAM_ProductName);
		listItemKey.add(StockQueryListAdapter.PARAM_StockCount);
		listItemKey.add(StockQueryListAdapter.PARAM_ProductState);
		listItemKey.add(StockQueryListAdapter.PARAM_ProductId);
		listItemKey.add(StockQueryListAdapter.PARAM_UnitName);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored while a refresh runs and on positions at or past listData.size(), so
		// listData.get never goes out of range.
		if(!getIsRefreshing()&&position<listData.size()){
		String productName = BusiUtil.getValueFromMap(listData.get(position),
				StockQueryListAdapter.PARAM_ProductName);
		String productId = BusiUtil.getValueFromMap(listData.get(position),
				StockQueryListAdapter.PARAM_ProductId);
		String barcode = BusiUtil.getValueFromMap(listData.get(position), StockQueryListAdapter.PARAM_Barcode);
		// Stock count is reformatted by StringUtil.getStockCount before it is sent. The other
		// values pass through as stored.
		String stockCount = StringUtil.getStockCount(BusiUtil.getValueFromMap(listData.get(position), StockQueryListAdapter.PARAM_StockCount));// 库存

		String salePrice = BusiUtil.getValueFromMap(listData.get(position),
				StockQueryListAdapter.PARAM_MainSalePrice);// 单价
		String unitName=BusiUtil.getValueFromMap(listData.get(position),
				StockQueryListAdapter.PARAM_UnitName);
		String productImg=BusiUtil.getValueFromMap(listData.get(position),
				StockQueryListAdapter.PARAM_ProductImg);	
		Intent intent=new Intent();
		intent.putExtra("ProductId", productId);
		intent.putExtra("Barcode", barcode);
		intent.putExtra("StockCount", stockCount);
		intent.putExtra("SalePrice", salePrice);
		intent.putExtra("ProductName", productName);
		intent.putExtra("ProductImg", productImg);
		intent.putExtra("UnitName", unitName);
		// contactId, branchName and sobId travel along, so the detail screen receives the same
		// store context as this list.
		intent.putExtra("ContactId",contactId);
		intent.putExtra("ContactName", branchName);
		intent.putExtra("SOBId",sobId);
		intent.setAction(WiseActions.StockQueryDetail_Action);
		startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returns true, consuming the long press, while refreshing or on a data row. Only a long
		// press past the data, when no refresh is running, falls through.
		return getIsRefreshing() || position < listData.size();
	}

	private void setGrayBgAlphaAnimation(boolean isIn) {
		AnimationSet animationSet = new AnimationSet(true);

		AlphaAnimation alphaAnimation = null;
		// Fades 0 to 1 when showing the backdrop and 1 to 0 when hiding it. The 200 ms duration
		// matches the delay in setPopupDismiss.
		if (isIn) {
			alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		} else {
			alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		}

		alphaAnimation.setDuration(200);

		animationSet.addAnimation(alphaAnimation);

		grayBg.startAnimation(animationSet);
	}

	@Override
	public void setNoData(boolean isNoData) {
		// Swaps the pull-down list for the empty-state views, or back again.
		if (isNoData) {
			mPullDownView.setVisibility(View.GONE);
			llNoDataRoot.setVisibility(View.VISIBLE);
			findViewById(R.id.no_data_text).setVisibility(View.VISIBLE);
		} else {
			mPullDownView.setVisibility(View.VISIBLE);
			llNoDataRoot.setVisibility(View.GONE);
			findViewById(R.id.no_data_text).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gray_bg:
			// Tapping the backdrop closes the popup only when it is actually showing.
			if (prodcutFilterSearchPopup != null && prodcutFilterSearchPopup.isShowing()) {
				setPopupDismiss();
			}
			break;
		case R.id.barcode_btn:
			// The scanner's result comes back under SCAN_INTENT and becomes the search key.
			Intent intent = new Intent();
			intent.setAction(WiseActions.Scan_Action);
			startActivityForResult(intent, SCAN_INTENT);
			break;
		default:
			break;
		}
	}

	Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs 200 ms after setPopupDismiss, once the fade-out has ended, so the backdrop is
			// hidden and the popup removed only after the animation finishes.
			if (msg.what == 1) {
				grayBg.setVisibility(View.GONE);
				prodcutFilterSearchPopup.dismiss();
			}
		};
	};

	private void setPopupDismiss() {
		setGrayBgAlphaAnimation(false);
		timeHandler.sendEmptyMessageDelayed(1, 200);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open filter popup and consumes the key. Otherwise the activity
			// finishes with the slide animation, and the event still reaches super.onKeyDown.
			if (prodcutFilterSearchPopup != null && prodcutFilterSearchPopup.isShowing()) {
				setPopupDismiss();
				return true;
			}

			finish();
			StockQuerySearchActivity.this.overridePendingTransition(R.anim.out_to_right,
					R.anim.in_from_left);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	};

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Replies without an intent change nothing. The class picker signals success with result
		// code 1, not RESULT_OK, so the two branches check different codes.
		if (intent != null) {
			if (SELECT_PRODUCT_CLASS_INTENT == requestCode && resultCode == 1) {
				classId = intent.getStringExtra("ClassId");
				String className = intent.getStringExtra("ClassName");
				TextView class_name = (TextView) findViewById(R.id.class_name);
				class_name.setText(className);
				reLoad();
			} else if (SCAN_INTENT == requestCode && resultCode == Activity.RESULT_OK) {
				// The scanned code replaces both the search key and the box text, then the list
				// reloads with it.
				searchKey = intent.getStringExtra("SCAN_RESULT");
				searchEditText.setText(searchKey);
				reLoad();
			}
		}

	};
}
