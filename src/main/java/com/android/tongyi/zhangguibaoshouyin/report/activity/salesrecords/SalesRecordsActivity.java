/*
 * Shows a two-tab list of sales records and sales-return records, with keyword search and a
 * date-range filter. The field type ("1" or "2") decides which tab's list, page index and views
 * each overridden list hook uses, so button clicks and page swipes both set it before any load.
 * query sends type, search key, page, page size and the static start and end date strings to
 * ArrearsBusiness. handle takes the "RecordsList" array out of a successful reply and passes it to
 * addData. The date popup, opened from a floating filter window that appears when the window first
 * gains focus, rewrites the date strings and reloads.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.salesrecords;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.SaleRecordsAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ArrearsBusiness;
import com.obbedor.app.core.activity.BaseTabListActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.FilterPopupWindow;
import com.obbedor.app.core.views.ObservableScrollView;
import com.obbedor.app.core.views.SelectStartEndTimePopup;
import com.obbedor.app.core.views.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesRecordsActivity extends BaseTabListActivity implements View.OnClickListener,ObservableScrollView.ScrollViewListener{

	private TitleBarView tilteBar;
	/**
	 * Filled from the title bar's search field on the second press of the search button and sent
	 * with every later query.
	 */
	private String search_key = "";
	/**
	 * Must stay paired with curentTabIndex: tab 0 goes with "1" and tab 1 with "2". onClick and
	 * onPageSelected always set both together.
	 */
	private String type = "1";//1-销售 2-销售退货
	private ArrearsBusiness arrearsBusiness = null;
	private FilterPopupWindow filterPopupWindow = null;
	private ViewPager mPager;// 页卡内容
	private LinearLayout linear_main;
	
	/**
	 * Static, so the range outlives this screen. onCreate clears both strings before the first
	 * query, but isAllTime is not cleared there.
	 */
	static String startTimeStr="";
	static String endTimeStr="";
	public static String isAllTime = "0";
	
	private ImageView product_select;
	private ImageView supplier_select;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared before query() runs, so a range chosen on an earlier visit to this screen does
        // not filter the first load.
        startTimeStr="";
        endTimeStr="";
        // init must run first because query() calls arrearsBusiness, which init creates.
        init();
        query();
    }
    
    @Override
    public int getLayout(){
    	return R.layout.collection_and_payment;
    }
    
	private void init(){
		linear_main = (LinearLayout)findViewById(R.id.main);
		product_select = (ImageView)findViewById(R.id.product_select);
		supplier_select = (ImageView)findViewById(R.id.supplier_select);
		product_select.setVisibility(View.VISIBLE);
		supplier_select.setVisibility(View.INVISIBLE);
		// Starts on tab 0, matching the default type "1".
		setCurrentTabIndex(0);
		
		tilteBar = (TitleBarView)findViewById(R.id.titleBar);
		
		// The "Duration" intent extra becomes a prefix of the title.
		String title = BusiUtil.getValueFromIntent(getIntent(), "Duration");
		tilteBar.setTitle(title+"销售记录");
		
		tilteBar.setBtnRightFirst(R.drawable.title_search_btn, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
            	boolean isShow = tilteBar.getSearchIsShow();
			    // Search takes two presses. The first press only shows the field, with the same
			    // hint on both tabs. A press while the field is visible reads the text into
			    // search_key and reloads.
			    if(isShow){
			    	search_key = tilteBar.getSearchValue();
			    	reLoad();
			    }else{
        			if("1".equals(type)){
        				tilteBar.showSearchCondition(true,"名称、单号、商品");
        			}else if("2".equals(type)){
        				tilteBar.showSearchCondition(true,"名称、单号、商品");
        			}
			    }
			}
		},"搜索");
		
		
		Button  product_btn = (Button)this.findViewById(R.id.product_btn);
		product_btn.setOnClickListener(this);
		
		Button  supplier_btn = (Button)this.findViewById(R.id.supplier_btn);
		supplier_btn.setOnClickListener(this);
		
		arrearsBusiness = new ArrearsBusiness(SalesRecordsActivity.this);
		
		product_btn.setText("销售记录");
		supplier_btn.setText("销售退货记录");
	}
    
    @Override
	public void InitViewPager() {
		setCurrentTabIndex(0);
		mPager = (ViewPager) findViewById(R.id.vPager);
		LayoutInflater mInflater = getLayoutInflater();
		tabList.add(mInflater.inflate(R.layout.buy_record_inner_list, null));
		tabList.add(mInflater.inflate(R.layout.buy_record_inner_list, null));
		mPager.setAdapter(new TabPagerAdapter(tabList));
		mPager.setCurrentItem(curentTabIndex);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
    
    public void setCurrentTabIndex(int index){
    	curentTabIndex = index;
    }
	
	@Override
	public void setNoData(boolean noData){
		if(noData)
		{
			if("1".equals(type))
			{
				mPullDownView_one.setVisibility(View.GONE);
				llNoDataRoot_one.setVisibility(View.VISIBLE);
			}
			else
			{
				mPullDownView_two.setVisibility(View.GONE);
				llNoDataRoot_two.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if("1".equals(type))
			{
				mPullDownView_one.setVisibility(View.VISIBLE);
				llNoDataRoot_one.setVisibility(View.GONE);
			}
			else{
				mPullDownView_two.setVisibility(View.VISIBLE);
				llNoDataRoot_two.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Sets type and the index first, then moves the pager. Because ViewPager reports a changed
		// item to onPageSelected, that listener loads a tab that has not been loaded yet.
		case R.id.product_btn:
			curentTabIndex = 0;
            type = "1";
            product_select.setVisibility(View.VISIBLE);
            supplier_select.setVisibility(View.INVISIBLE);
			this.setCurrentTabIndex(0);
			mPager.setCurrentItem(curentTabIndex);
			break;
		case R.id.supplier_btn:
			curentTabIndex = 1;
            type = "2";
            product_select.setVisibility(View.INVISIBLE);
            supplier_select.setVisibility(View.VISIBLE);
			this.setCurrentTabIndex(1);
			mPager.setCurrentItem(curentTabIndex);
			break;
		default:
			break;
		}
	}
	
	@Override 
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		try{
			// Taps are ignored while a refresh is running.
			if(getIsRefreshing()){
				return;
			}
			
			Intent intent = new Intent();
			String busiId = "";
			//"1"销售 "2"销售退货
			if("1".equals(type)){
				busiId = BusiUtil.getValueFromMap(listData_one.get(position), SaleRecordsAdapter.PARAM_BusinessId);
				intent.setAction(WiseActions.SaleDetail_Action);
			}else{
				busiId = BusiUtil.getValueFromMap(listData_two.get(position), SaleRecordsAdapter.PARAM_BusinessId);
				intent.setAction(WiseActions.SaleReturnDetail_Action);
			}
			intent.putExtra("BusiId", busiId);
			startActivity(intent);
		}catch(Exception e){}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back first closes an open search field. Only a second Back reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			if(tilteBar.getSearchIsShow()){
				tilteBar.hideSearch();
				return true;
			}else{
				return super.onKeyDown(keyCode, event);					
			}
        }
		else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void initListItemKey(){
		// Both tabs register the same keys. Each list is cleared first so repeated calls do not
		// add the keys twice.
		if("1".equals(type)){
			listItemKey_one.clear();
			listItemKey_one.add(SaleRecordsAdapter.PARAM_ObjCount);
			listItemKey_one.add(SaleRecordsAdapter.PARAM_RecordsList);
			
			listItemKey_one.add(SaleRecordsAdapter.PARAM_ReturnFlag);
			listItemKey_one.add(SaleRecordsAdapter.PARAM_RealpayAmt);
			listItemKey_one.add(SaleRecordsAdapter.PARAM_ProductName);
			listItemKey_one.add(SaleRecordsAdapter.PARAM_ClientName);
			listItemKey_one.add(SaleRecordsAdapter.PARAM_BusinessNo);
			listItemKey_one.add(SaleRecordsAdapter.PARAM_BusinessId);
			listItemKey_one.add(SaleRecordsAdapter.PARAM_BusinessDate);
		}else{
			listItemKey_two.clear();
			listItemKey_two.add(SaleRecordsAdapter.PARAM_ObjCount);
			listItemKey_two.add(SaleRecordsAdapter.PARAM_RecordsList);
			
			listItemKey_two.add(SaleRecordsAdapter.PARAM_ReturnFlag);
			listItemKey_two.add(SaleRecordsAdapter.PARAM_RealpayAmt);
			listItemKey_two.add(SaleRecordsAdapter.PARAM_ProductName);
			listItemKey_two.add(SaleRecordsAdapter.PARAM_ClientName);
			listItemKey_two.add(SaleRecordsAdapter.PARAM_BusinessNo);
			listItemKey_two.add(SaleRecordsAdapter.PARAM_BusinessId);
			listItemKey_two.add(SaleRecordsAdapter.PARAM_BusinessDate);
		}
	}
	
	@Override
	public ArrayAdapter<Map<String, Object>> getListDataAdapter(){
		// The adapter is bound to the list of whichever tab type names at the moment of the call.
		if("1".equals(type)){
			return new SaleRecordsAdapter(SalesRecordsActivity.this,listData_one);
		}
		else{
			return new SaleRecordsAdapter(SalesRecordsActivity.this,listData_two);
		}
	}
	
	@Override
	public void query(){
		try {
			// Each tab keeps its own page index, so paging one tab does not move the other. A
			// JSONException is only logged, and super.query() still runs.
			if("1".equals(type)){
			   arrearsBusiness.querySaleListRecordsData(type,search_key,curPageIndex_one,APPConstants.PageSize,startTimeStr, endTimeStr);
			}
			else{
				arrearsBusiness.querySaleListRecordsData(type,search_key,curPageIndex_two,APPConstants.PageSize,startTimeStr, endTimeStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.query();
	}
	
	/**
	 * Resets the base list state, then reloads for the current type.
	 */
	private void changeProductSupplier(){
		initBaseList();
		reLoad();
	}
	
	@Override
	public void handle(Object data,MessageType messageType){
		try{
			if(data instanceof BusinessData){
				BusinessData busiData = (BusinessData)data;
				// Only a successful "ACT_querySaleListRecords" reply is unpacked. The array under
				// "Data"/"RecordsList" is put under PARAM_DATA, which addData reads, with
				// PARAM_BusinessDate as its date key. Successful replies for other actions skip
				// addData but still reach super.handle.
				if(busiData.getData().getBoolean(BusinessData.RP_IsSuccess)){
					if("ACT_querySaleListRecords".equals(busiData.getActionName())){
						JSONObject obj = busiData.getData().getJSONObject("Data");
						if("1".equals(type)){
							JSONArray ProductList = obj.getJSONArray("RecordsList");
							
							busiData.getData().put(BusinessData.PARAM_DATA, ProductList);
						}else{
							JSONArray SupplierList = obj.getJSONArray("RecordsList");
							
							busiData.getData().put(BusinessData.PARAM_DATA, SupplierList);
						}
						addData(busiData,SaleRecordsAdapter.PARAM_BusinessDate);
					}
				}else{
					// A failed request goes through addData's failure branch (server message in a
					// dialog, paging unlocked), whatever the action.
					addData(busiData,SaleRecordsAdapter.PARAM_BusinessDate);
				}
			}
			
		}catch(JSONException e){
			e.printStackTrace();
		}
		// Runs for every message, including after a JSONException.
		super.handle(data, messageType);
	}
	
	/**
	 * 图页切换Listener
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				type = "1";
				setCurrentTabIndex(0);
				product_select.setVisibility(View.VISIBLE);
				supplier_select.setVisibility(View.INVISIBLE);
				if(!already_load_tab_one){
					changeProductSupplier();
				}
				tilteBar.setSearchHint("名称、单号、商品");
				break;
			case 1:
				type = "2";
				setCurrentTabIndex(1);
				product_select.setVisibility(View.INVISIBLE);
				supplier_select.setVisibility(View.VISIBLE);
				if(!already_load_tab_two){
					changeProductSupplier();
				}
				tilteBar.setSearchHint("名称、单号、商品");
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	/**
	 * 时间选择
	 */
	SelectStartEndTimePopup selectStartEndTimePopup = null;
	/**
	 * Replaced with fresh calendars on each time-button click. They are set to the popup's values
	 * only when a custom range passes the start-not-after-end check.
	 */
	private Calendar startTime = Calendar.getInstance(); 
	private Calendar endTime = Calendar.getInstance();
	private int timeType = 0;//0-天 1-月 2-任意
	/**
	 * The date popup is built once, with the current time as both its start and end. Its six
	 * buttons are wired to codes 1–6 of setTimeSelectBtnClickLis. Later clicks show the same
	 * instance again.
	 */
	View.OnClickListener filterOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
        	Calendar c=Calendar.getInstance();
        	if(selectStartEndTimePopup == null){
        		selectStartEndTimePopup = new SelectStartEndTimePopup(SalesRecordsActivity.this, c, c);
        		
        		selectStartEndTimePopup.mMenuView.findViewById(R.id.today_btn).setOnClickListener(setTimeSelectBtnClickLis(1));
        		selectStartEndTimePopup.mMenuView.findViewById(R.id.yestoday_btn).setOnClickListener(setTimeSelectBtnClickLis(2));
        		selectStartEndTimePopup.mMenuView.findViewById(R.id.this_month_btn).setOnClickListener(setTimeSelectBtnClickLis(3));
        		selectStartEndTimePopup.mMenuView.findViewById(R.id.last_month_btn).setOnClickListener(setTimeSelectBtnClickLis(4));
        		selectStartEndTimePopup.mMenuView.findViewById(R.id.all_btn).setOnClickListener(setTimeSelectBtnClickLis(5));
            	
        		selectStartEndTimePopup.mMenuView.findViewById(R.id.finish_btn).setOnClickListener(setTimeSelectBtnClickLis(6));
        	}
        	
        	selectStartEndTimePopup.showAtLocation((View) findViewById(R.id.main), Gravity.TOP, 0, -20);
        }
    };
    
    /**
     * Message 0 shows the filter window at the bottom right of the main layout, creating it first
     * if it is still null.
     */
    private Handler popupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                if (filterPopupWindow == null) {
                    filterPopupWindow = new FilterPopupWindow(SalesRecordsActivity.this, filterOnClickListener);
                    filterPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
                filterPopupWindow.showAtLocation(linear_main, Gravity.BOTTOM|Gravity.RIGHT, -10, -10);
                filterPopupWindow.setOutsideTouchable(false);
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * 时间段按钮点击监听
     */
    private View.OnClickListener setTimeSelectBtnClickLis(final int btnType){
		// Each button gets its own listener, capturing its code. A click sets the date strings,
		// then dismisses the popup and reloads. The one exception is a rejected custom range.
		View.OnClickListener timeSelectFinish = new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Fresh calendars on every click, so today, yesterday and month buttons always
				// count from the current time and not from an earlier choice.
				// a rejected range puts these back
				final Calendar lastStart = startTime, lastEnd = endTime; final String lastAllTime = isAllTime, lastStartStr = startTimeStr, lastEndStr = endTimeStr;
				startTime = Calendar.getInstance(); 
				endTime =  Calendar.getInstance();
				// The fixed-width, zero-padded yyyy-MM-dd form makes plain string comparison
				// follow date order, which the custom-range check depends on.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				switch(btnType){
				case 1://今天
					timeType = 0;
					isAllTime="0";
					Date nowDate = new Date(startTime.getTimeInMillis());
					startTimeStr = dateFormat.format(nowDate);
					endTimeStr = dateFormat.format(nowDate);
					break;
				case 2://昨天
					timeType = 0;
					isAllTime="0";
					// Calendar.add rolls across month and year ends. Only startTime is formatted,
					// and the same string goes to both ends.
					startTime.add(Calendar.DATE, -1);
					endTime.add(Calendar.DATE, -1);
					Date yestodayDate = new Date(startTime.getTimeInMillis());
					startTimeStr = dateFormat.format(yestodayDate);
					endTimeStr = dateFormat.format(yestodayDate);
					break;
				case 3://本月
					timeType = 1;
					isAllTime="0";
					// The minimum day is 1, and the maximum follows the current month. In a 30-day
					// month the range runs from day 1 to day 30. The time of day is left as is
					// because only the date is formatted.
					int begin = startTime.getActualMinimum(Calendar.DAY_OF_MONTH);
					int end = endTime.getActualMaximum(Calendar.DAY_OF_MONTH);
					startTime.set(Calendar.DAY_OF_MONTH, begin);
					endTime.set(Calendar.DAY_OF_MONTH, end);
					Date startData = new Date(startTime.getTimeInMillis());
					Date endData = new Date(endTime.getTimeInMillis());
					startTimeStr = dateFormat.format(startData);
					endTimeStr = dateFormat.format(endData);
					break;
				case 4://上个月
					timeType = 1;
					isAllTime="0";
					// The month is moved back before the last day is read, so the maximum belongs
					// to the previous month. add also clamps the day: from day 31 into a 30-day
					// month it lands on day 30, which set then overwrites anyway.
					startTime.add(Calendar.MONTH, -1);
					endTime.add(Calendar.MONTH, -1);
					int lastMonthbegin = startTime.getActualMinimum(Calendar.DAY_OF_MONTH);
					int lastMonthend = endTime.getActualMaximum(Calendar.DAY_OF_MONTH);
					startTime.set(Calendar.DAY_OF_MONTH, lastMonthbegin);
					endTime.set(Calendar.DAY_OF_MONTH, lastMonthend);
					Date startMonthDate = new Date(startTime.getTimeInMillis());
					Date endMonthDate = new Date(endTime.getTimeInMillis());
					startTimeStr = dateFormat.format(startMonthDate);
					endTimeStr = dateFormat.format(endMonthDate);
					break;
				case 5://全部取消筛选条件
					timeType = 2;
					// Both strings become empty, so the query carries no date bounds, and
					// isAllTime becomes "1".
					isAllTime = "1";
					startTimeStr = "";
					endTimeStr = "";
					break;
				case 6://完成
					isAllTime="0";
					// The custom range is read from the popup's pickers.
					Calendar newStartTime = selectStartEndTimePopup.getStartTime();
					Calendar newEndTime= selectStartEndTimePopup.getEndTime();
					Date startDate = new Date(newStartTime.getTimeInMillis());
					Date endDate = new Date(newEndTime.getTimeInMillis());
					startTimeStr = dateFormat.format(startDate);
					endTimeStr = dateFormat.format(endDate);
					if(StringUtil.isStringNotEmpty(startTimeStr) && StringUtil.isStringNotEmpty(endTimeStr)){
						// For equal-length digit strings, compareTo is positive only when the
						// start date is later. An equal start and end passes. On rejection the
						// earlier state is restored, and the popup stays open with no reload.
						if(startTimeStr.compareTo(endTimeStr)>=1){
							AndroidUtil.showToastMessage(SalesRecordsActivity.this,"起始时间不能大于结束时间",Toast.LENGTH_LONG);
							startTime = lastStart; endTime = lastEnd; isAllTime = lastAllTime; startTimeStr = lastStartStr; endTimeStr = lastEndStr;
							return;
						}
					}
					startTime = newStartTime;
					endTime = newEndTime;
					// An equal start and end counts as a single day (0). Any other range counts as
					// arbitrary (2).
					if(startTimeStr.equals(endTimeStr)){
						timeType = 0;
					}else{
						timeType = 2;
					}
					break;
				}
				
				// Reached by every case except a rejected custom range.
				selectStartEndTimePopup.dismiss();
				reLoad();
			}
		};
		return timeSelectFinish;
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && this.filterPopupWindow == null) {
        	this.filterPopupWindow = new FilterPopupWindow(this,filterOnClickListener);
	        filterPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	        filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	        filterPopupWindow.showAtLocation((View) this.findViewById(R.id.main), Gravity.BOTTOM|Gravity.RIGHT , -10,-10);
	        filterPopupWindow.setOutsideTouchable(false);
        }
    }
}
