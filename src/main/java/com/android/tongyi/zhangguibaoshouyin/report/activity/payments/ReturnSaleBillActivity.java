/*
 * Shows the detail of one sale-return bill, paged product rows and a floating copy of the product
 * block title. initData reads the BusiId and BusinessType extras and asks ReportBusiness for the
 * bill. The reply comes back through handle, which on success calls setFormData; setFormData fills
 * the header fields, copies each billdetail entry into listData, then renders the first page of
 * rows. While scrolled past the product block title, a copy of that title is attached straight to
 * the WindowManager. suspendView and its layout params are static, so every instance shares them,
 * and they must be removed on back, the title back button and pause.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.payments;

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
import android.widget.Toast;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.detail.SaleReturnDetailActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.login.LoginActivity;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.BusiUtil;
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

/**
 * Implements CustomScrollView.OnScrollListener so onScroll receives the scroll offset that decides
 * whether the floating title is shown.
 */
public class ReturnSaleBillActivity extends BaseActivity implements CustomScrollView.OnScrollListener {
	/**
	 * Rows added per page: after n calls to setProductListView, up to n*15 rows are shown.
	 */
	public static final int Page_Size = 15;
	
	ReportBusiness business = null;
	List<View> merchandiseViewList = null;
	/**
	 * One map per billdetail entry, keyed by the JSON field names with values kept as the JSON
	 * types; setFormData appends to it and never clears it.
	 */
	public List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();
	String returnId = "";
	String businessType = "";
	/**
	 * Null means no floating title is attached; showSuspend sets it and removeSuspend clears it,
	 * and onScroll uses that null check to avoid adding it twice.
	 */
	private static View suspendView = null;
	private WindowManager mWindowManager;
	/**
	 * Built once on the first showSuspend, so the width, height and y taken then are reused for
	 * every later display.
	 */
	private static WindowManager.LayoutParams suspendLayoutParams;
	/**
	 * Remembers across onPause that the floating title was visible, so onRestart can add it back.
	 */
	private boolean isShowingBlock = false;
	String clientName = "";
	private int screenWidth;

	String returnNo = "";
	/**
	 * True when listData holds rows past the current page; setLoadMoreBtn uses it to show or hide
	 * the load_more button.
	 */
	public boolean hasNext = false;
	LinearLayout listView = null;
    /**
     * Number of pages rendered so far; starts at 0 and is incremented before each page's row range
     * is computed.
     */
    int curPageIndex = 0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initData, whose findViewById calls need this layout.
		setContentView(R.layout.sale_return_detail);
												
		initData();
	}
	
	private void initData() {
		listView = (LinearLayout)findViewById(R.id.listView);        
		merchandiseViewList = new ArrayList<View>();

		listView.removeAllViews();
        
        // Each tap appends the next page of rows below the ones already shown.
        findViewById(R.id.load_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setProductListView();
			}
		});
		
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitle("销售退货单详细");
		
		titleBar.setBtnRightFirst(R.drawable.title_share_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Demo-account logins are refused sharing with a toast and no intent is sent.
				if(LoginActivity.is_show_account_login){
					AndroidUtil.showToastMessage(ReturnSaleBillActivity.this, "当前为演示帐号，不能分享单据",Toast.LENGTH_LONG);
					return;
				}
				
				Intent intent = new Intent();
				intent.setAction(WiseActions.SendBill_Action);
				intent.putExtra("BusiId", returnId);
				intent.putExtra("ClientName", clientName);
				intent.putExtra("ReturnNo", returnNo);
				intent.putExtra("classType", SaleReturnDetailActivity.class.getName());
				startActivity(intent);
			}
		},"分享");
		
		// When an extra is absent the field keeps its empty-string default and that value is still
		// passed to the query.
		if(getIntent().hasExtra("BusiId"))
			returnId = getIntent().getStringExtra("BusiId");
		
		if(getIntent().hasExtra("BusinessType"))
			businessType = getIntent().getStringExtra("BusinessType");

		business = new ReportBusiness(this);
		
		try {
			// The reply is delivered to handle under the action name ACT_queryBillDetail; a
			// JSONException here is only printed, leaving the form unfilled.
			business.queryBillDetaiData(businessType,returnId);
		} catch (JSONException e) {
			e.printStackTrace();		
		}
		
		customScrollView = (CustomScrollView)findViewById(R.id.scrollView);
		customScrollView.setOnScrollListener(this);
		
		blockTitleLayout = (LinearLayout) findViewById(R.id.product_block_title);
		((TextView)blockTitleLayout.findViewById(R.id.block_title)).setText("退货商品");

		// Used by showSuspend and removeSuspend to attach the floating title outside the
		// activity's own layout.
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = AndroidUtil.getScreenWidth(this);
		
		titleBar.setBtnLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The floating title lives in the WindowManager, not the activity's layout, so it
				// is removed before finishing.
				removeSuspend();
				finish();
			}
		});
	} 
	
	@Override
	public void handle(Object data, MessageType messageType) {
		try {
			if (data instanceof BusinessData) {
				BusinessData businessData = (BusinessData) data;
				if (businessData.getData().getBoolean(BusinessData.RP_IsSuccess)) {
					if("ACT_queryBillDetail".equals(businessData.getActionName())){
						setFormData(businessData);
					}
				}else{
					sendMessageToActivity(businessData.getData().getString(BusinessData.RP_Message),MessageType.SHOW_DIALOG);				
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		super.handle(data, messageType);
	}
	
	public void setFormData(BusinessData businessData) throws JSONException{
		// getJSONArray below throws JSONException if billdetail is missing, which stops the form
		// and row rendering and is thrown up to handle.
		JSONObject saleDetail = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);
		String bankamt = BusiUtil.getValue(saleDetail, "bankamt");
		String cashamt = BusiUtil.getValue(saleDetail, "cashamt");
		String preamt = BusiUtil.getValue(saleDetail, "preamt");
		String clientcode = BusiUtil.getValue(saleDetail, "clientcode");
		clientName = BusiUtil.getValue(saleDetail, "clientname");
		String createdate = BusiUtil.getValue(saleDetail, "createdate");
		String fareceamt = BusiUtil.getValue(saleDetail, "fareceamt");
		String receamt = BusiUtil.getValue(saleDetail, "receamt");
		String returndate = BusiUtil.getValue(saleDetail, "returndate");
		returndate = StringUtil.formatDateTimeStr(returndate);
		returnNo = BusiUtil.getValue(saleDetail, "returnno");
		String saleno = BusiUtil.getValue(saleDetail, "saleno");
		String saleusername = BusiUtil.getValue(saleDetail, "saleusername");
		String totalpoints = BusiUtil.getValue(saleDetail, "totalpoints");
		String fractionamt = BusiUtil.getValue(saleDetail, "fractionamt");
		
		JSONArray arrays = saleDetail.getJSONArray("billdetail");
		JSONObject obj = null;
		Map<String,Object> itemData;
		Iterator<String> iterator ;
		String name = "";
		// Copies every key of each row object, so fields not read here are still available to the
		// row click handler.
		for(int i = 0 ;i<arrays.length();i++){
			obj = arrays.getJSONObject(i);
			itemData =new HashMap<String, Object>();
			 iterator = obj.keys();
			while(iterator.hasNext()){
				name = iterator.next();
				itemData.put(name, obj.get(name));
			}
			listData.add(itemData);
		}
		
		FormEditText busiNo = (FormEditText)findViewById(R.id.busi_no);
		FormEditText busiDate = (FormEditText)findViewById(R.id.busi_date);
		FormEditText relatedno = (FormEditText)findViewById(R.id.related_no);
		FormEditText vipNo = (FormEditText)findViewById(R.id.vip_no);
		FormEditText vipName = (FormEditText)findViewById(R.id.vip_name);
		FormEditText curScore = (FormEditText)findViewById(R.id.cur_score);
		TextView fareceAmt = (TextView)findViewById(R.id.fareceAmt);
		FormEditText realAmt = (FormEditText)findViewById(R.id.real_amt);
		FormEditText operateUserName = (FormEditText)findViewById(R.id.operUser);
		FormEditText createDate = (FormEditText)findViewById(R.id.createDate);
		TextView cashAccountAmt = (TextView)findViewById(R.id.cash_account_amt);
		TextView bankAccountAmt = (TextView)findViewById(R.id.bank_account_amt);
		TextView storecardAccountAmt = (TextView)findViewById(R.id.storecard_account_amt);
 
		busiNo.setText(returnNo);
		busiDate.setText(returndate);
		// A return with no source sale number shows the "not linked" label.
		if(StringUtil.isStringEmpty(saleno))
			relatedno.setText("未关联");
		else
			relatedno.setText(saleno);
		// The member block is shown only when the bill has a client name; otherwise it is hidden
		// along with code and points.
		if(StringUtil.isStringNotEmpty(clientName)){
			findViewById(R.id.vip_info_ll).setVisibility(View.VISIBLE);
			vipName.setText(clientName);
			vipNo.setText(clientcode);
			curScore.setText(StringUtil.doubleStrToIntStr(totalpoints));
		}else
			findViewById(R.id.vip_info_ll).setVisibility(View.GONE);

		fareceAmt.setText(StringUtil.parseMoneyView(fareceamt));
		realAmt.setText(receamt);
		operateUserName.setText(saleusername);
		createDate.setText(createdate);
		
		// The rounding amount row appears only when its parsed value is non-zero, for example
		// "0.00" keeps it hidden.
		if(StringUtil.strToDouble(fractionamt).doubleValue()!=0){
			findViewById(R.id.fraction_amt_ll).setVisibility(View.VISIBLE);
			TextView fractionAmt = (TextView)findViewById(R.id.fractionamt);
			fractionAmt.setText(StringUtil.parseMoneyView(fractionamt));
		} else{
			findViewById(R.id.fraction_amt_ll).setVisibility(View.GONE);
		}
		
		cashAccountAmt.setText(StringUtil.parseMoneyView(cashamt));
		bankAccountAmt.setText(StringUtil.parseMoneyView(bankamt));
		storecardAccountAmt.setText(StringUtil.parseMoneyView(preamt));
		
		// These payment rows are only ever made visible here, never hidden, so a zero amount
		// leaves the layout's default visibility.
		if(StringUtil.StringToInt(cashamt) != 0){
			findViewById(R.id.cash_account_amtLL).setVisibility(View.VISIBLE);
		}
		
		if(StringUtil.StringToInt(bankamt) != 0){
			findViewById(R.id.bank_account_amtLL).setVisibility(View.VISIBLE);
		}
		
		if(StringUtil.StringToInt(preamt) != 0) {
			findViewById(R.id.storecard_account_amtLL).setVisibility(View.VISIBLE);
		}
		
		// Renders the first page, moving curPageIndex from 0 to 1.
		setProductListView();
	}
	
	private LinearLayout blockTitleLayout;
	/**
	 * These three measurements are filled in onWindowFocusChanged and read by showSuspend and
	 * onScroll.
	 */
	private int blockTitleLayoutHeight;
	private int blockTitleLayoutTop;
	private CustomScrollView customScrollView;
	private int customScrollViewTop;
	
	private void setLoadMoreBtn(){
		if(hasNext){
			findViewById(R.id.load_more).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.load_more).setVisibility(View.GONE);
		}
	}
	
	/**
	 * With 40 rows: first call shows rows 0-14 (hasNext true), second rows 15-29, third computes
	 * 45, so endPos is 40, rows 30-39 are added and the button hides. An empty list adds nothing
	 * and hides the button.
	 */
	private void setProductListView() {
		curPageIndex++;
		int pageSize = curPageIndex*Page_Size;
		int endPos= 0;
		int pageSizeTemp = listData.size();
		if(pageSizeTemp <= pageSize) {
			hasNext = false;
			endPos = listData.size();
		}else {
			hasNext = true;
			endPos = pageSize;
		}

		setLoadMoreBtn();
		
		for(int i = (curPageIndex-1)*Page_Size ; i < endPos ; i ++) {
			LayoutInflater inflater =getLayoutInflater();
			View itemView = inflater.inflate(R.layout.bill_product_list_item, null);
			merchandiseViewList.add(itemView);
			final Map<String,Object> map = listData.get(i);
			TextView productName = (TextView)itemView.findViewById(R.id.productName);
			String productname = BusiUtil.getValueFromMap(map, "productname");
			productName.setText(productname);
			
			TextView returnAmtItem = (TextView)itemView.findViewById(R.id.totalAmt);		
			String retruenAmt = BusiUtil.getValueFromMap(map, "returnamt");
			retruenAmt = StringUtil.parseMoneySplitView(retruenAmt);
			returnAmtItem.setText(retruenAmt);
			
			TextView returnPriceItem = (TextView)itemView.findViewById(R.id.price);  
			String returnprice = BusiUtil.getValueFromMap(map, "returnprice");
			returnprice = StringUtil.parseMoneySplitView(returnprice);
			returnPriceItem.setText(returnprice);
			
			// The count is normalised by getStockCount, then held as a double, so concatenation
			// prints Java's double text, for example 2 becomes "2.0" before the unit name.
			String returncount = StringUtil.getStockCount(BusiUtil.getValueFromMap(map, "returncount"));
			double count = StringUtil.strToDouble(returncount);

			itemView.findViewById(R.id.return_icon).setVisibility(View.GONE);
			
			TextView countItem = (TextView)itemView.findViewById(R.id.count);
			String unitname = BusiUtil.getValueFromMap(map, "unitname");
			countItem.setText(count+unitname);
			
			// The map is captured per row, so each tap opens the product detail with that row's
			// raw, unformatted values.
			itemView.findViewById(R.id.item_main).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("ProductName", BusiUtil.getValueFromMap(map, "productname"));
					intent.putExtra("Barcode", BusiUtil.getValueFromMap(map, "barcode"));
					intent.putExtra("ProductImg", BusiUtil.getValueFromMap(map, "productimg"));
					intent.putExtra("count", BusiUtil.getValueFromMap(map, "returncount"));
					intent.putExtra("price", BusiUtil.getValueFromMap(map, "returnprice"));
					intent.putExtra("amt", BusiUtil.getValueFromMap(map, "returnamt"));
					intent.putExtra("unitname", BusiUtil.getValueFromMap(map, "unitname"));
					intent.putExtra("remark", BusiUtil.getValueFromMap(map, "returnremark"));
					
					intent.putExtra("BillType", 1);
					
					intent.setAction(WiseActions.BillProductDetail_Action);
					startActivity(intent);
				}
			});
			
			listView.addView(itemView);

		}
	}
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus) {
			blockTitleLayoutHeight = blockTitleLayout.getHeight();
			blockTitleLayoutTop = blockTitleLayout.getTop();
			customScrollViewTop = customScrollView.getTop();
		}
	}

	/**
	 * Inflation and the layout params are created only when no floating title exists; its height
	 * matches the measured block title and y places it at the scroll view's top.
	 */
	private void showSuspend() {  
		if(suspendView == null) {
		    suspendView = LayoutInflater.from(this) .inflate(R.layout.bill_detail_product_block_title, null); 
		    ((TextView)suspendView.findViewById(R.id.block_title)).setText("退货商品");
		    
	        if(suspendLayoutParams == null) {
				suspendLayoutParams = new WindowManager.LayoutParams();
				suspendLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL; 
				suspendLayoutParams.format = PixelFormat.RGBA_8888;
				suspendLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				suspendLayoutParams.gravity = Gravity.TOP;
				suspendLayoutParams.width = screenWidth;
				suspendLayoutParams.height = blockTitleLayoutHeight;
				suspendLayoutParams.x = 0;
				suspendLayoutParams.y = customScrollViewTop;
			}
		}

	    // A panel window needs the parent window's token, so it is set on every display from this
	    // activity's current window.
	    suspendLayoutParams.token = getWindow().getDecorView().getWindowToken();
	    mWindowManager.addView(suspendView, suspendLayoutParams);  
	}  

	/**
	 * The null check makes repeat calls harmless, for example the back key followed by finish.
	 */
	private void removeSuspend() {  
		if(suspendView != null) {
			mWindowManager.removeView(suspendView);  
			suspendView = null;
		}
	}  

	@Override
	public void onScroll(int top) {
		if(top >= blockTitleLayoutTop) {
			if(suspendView == null)
				showSuspend();
		} else if(top <= (blockTitleLayoutTop + blockTitleLayoutHeight)) {
			if(suspendView != null) {
				removeSuspend();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Removes the floating title before the default back handling finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	removeSuspend();
        } 
        
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		// The floating view is attached to the window manager, so it is detached while paused and
		// flagged for restoring.
		if(suspendView != null) {
			isShowingBlock = true;
			removeSuspend();
		}
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		// onRestart runs only after the activity was stopped, so a pause without a stop does not
		// restore the floating title.
		if(isShowingBlock) {
			isShowingBlock = false;
			showSuspend();
		}
		super.onRestart();
	}
}
