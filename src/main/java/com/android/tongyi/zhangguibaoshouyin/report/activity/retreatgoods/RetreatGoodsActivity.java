/*
 * Shows a screen with two swipeable tabs of purchase records (type "3") and return records (type
 * "4"), each filled page by page through ArrearsBusiness and filtered by a search key and a date
 * range. The two tab buttons and the pager all route through the field type, which
 * initListItemKey, getListDataAdapter, query, setNoData, handle and onItemClick read to pick the
 * first or second inherited list. handle moves the RecordsList array of a reply into the generic
 * data slot before addData. A floating filter button appears a second after creation and opens a
 * date popup whose preset and confirm buttons set the static date strings and reload the list.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.retreatgoods;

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

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.RetreatGoodsAdapter;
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
import com.obbedor.app.core.views.SelectStartEndTimePopup;
import com.obbedor.app.core.views.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetreatGoodsActivity extends BaseTabListActivity implements View.OnClickListener
{
	private ViewPager mPager;
	/**
	 * Cleared only by the search bar's confirm press; every later query of either tab sends it.
	 */
	private String search_key = "";
	/**
	 * "3" selects the purchase tab and its _one lists, "4" the return tab and its _two lists; it
	 * must be set before any list method runs, since they all branch on it.
	 */
	private String type = "3";
	private ArrearsBusiness arrearsBusiness = null;
	private FilterPopupWindow filterPopupWindow = null;
	SelectStartEndTimePopup selectStartEndTimePopup = null;
	private  Calendar startTime = Calendar.getInstance();
	private  Calendar endTime = Calendar.getInstance();
	private int timeType = 0;
	/**
	 * Static, so the range outlives the activity; onCreate clears both so a new screen starts
	 * unfiltered, and empty strings go to the server as no date limit.
	 */
	static String startTimeStr = "";
	static String endTimeStr = "";
	/**
	 * "1" only after the All preset, "0" after every other date choice.
	 */
	public static String isAllTime = "0";
	private ImageView product_select;
	private ImageView supplier_select;
	private TitleBarView tilteBar;
	private LinearLayout linear_main;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must precede query below, or a range left over from an earlier instance would filter the
		// first load.
		startTimeStr = "";
		endTimeStr = "";
		
		// init creates arrearsBusiness, which query uses at once, so this order is required.
		init();
		query();
		// The one-second delay lets the activity window attach first, since a PopupWindow anchored
		// to linear_main cannot be shown during onCreate.
		popupHandler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public int getLayout() {
		return R.layout.collection_and_payment;
	}
	private void init()
	{
		linear_main = (LinearLayout)findViewById(R.id.main);
		product_select = (ImageView) findViewById(R.id.product_select);
		supplier_select = (ImageView) findViewById(R.id.supplier_select);
		product_select.setVisibility(View.VISIBLE);
		supplier_select.setVisibility(View.INVISIBLE);

		setCurrentTabIndex(0);

		tilteBar = (TitleBarView)findViewById(R.id.titleBar);
		String titleStr = BusiUtil.getValueFromIntent(this.getIntent(), "Duration");
		tilteBar.setTitle(titleStr+"进退货记录");
		// The same button toggles: the first press opens the search bar with a hint, a press while
		// it is open takes its text and reloads the current tab.
		tilteBar.setBtnRightFirst(R.drawable.title_search_btn, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					if(tilteBar.getSearchIsShow())
					{
						search_key = tilteBar.getSearchValue();
						reLoad();
					}
					else
					{
						// Both branches show the same hint; any other type opens nothing.
						if("3".equals(type)){
							tilteBar.showSearchCondition(true,"单号、供应商、商品名称");
						}else if("4".equals(type)){
							tilteBar.showSearchCondition(true,"单号、供应商、商品名称");
						}
					}
				
			}

		}, "搜索");
		
		
		Button product_btn = (Button)findViewById(R.id.product_btn);
		product_btn.setOnClickListener(this);
		
		Button supplier_btn = (Button)findViewById(R.id.supplier_btn);
		supplier_btn.setOnClickListener(this);
		
		arrearsBusiness = new ArrearsBusiness(this);
		
		product_btn.setText("进货记录");
		supplier_btn.setText("退货记录");
	}
	
	/**
	 * Builds two pages from the same layout; page 0 is purchases and page 1 is returns, matching
	 * type "3" and "4".
	 */
	@Override
	public void InitViewPager() {
		setCurrentTabIndex(0);
		mPager = (ViewPager)findViewById(R.id.vPager);
		
		LayoutInflater mInflater = getLayoutInflater();
		
		tabList.add(mInflater.inflate(R.layout.buy_record_inner_list, null));
		tabList.add(mInflater.inflate(R.layout.buy_record_inner_list, null));
		
		mPager.setAdapter(new TabPagerAdapter(tabList));
		mPager.setCurrentItem(curentTabIndex);
		// The listener keeps type and the tab markers in step when the user swipes rather than
		// taps a tab button.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	public void setCurrentTabIndex(int index)
	{
		curentTabIndex = index;
	}
	
	/**
	 * Toggles only the current tab's views, chosen by type: with no data the pull-down list is
	 * hidden and the empty view shown, otherwise the reverse.
	 */
	@Override
	public void setNoData(boolean isNoData)
	{
		if(isNoData)
		{
			if("3".equals(type))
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
			if("3".equals(type))
			{
				mPullDownView_one.setVisibility(View.VISIBLE);
				llNoDataRoot_one.setVisibility(View.GONE);
			}
			else
			{
				mPullDownView_two.setVisibility(View.VISIBLE);
				llNoDataRoot_two.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_btn:
			curentTabIndex = 0;
			type="3";
			product_select.setVisibility(View.VISIBLE);
			supplier_select.setVisibility(View.INVISIBLE);
			setCurrentTabIndex(0);
			// setCurrentItem fires onPageSelected only if the page actually changes, and that
			// callback is where an unloaded tab gets its first query.
			mPager.setCurrentItem(curentTabIndex);
			break;
			
		case R.id.supplier_btn:
			curentTabIndex = 1;
			type = "4";
			product_select.setVisibility(View.INVISIBLE);
			supplier_select.setVisibility(View.VISIBLE);
			setCurrentTabIndex(1);
			mPager.setCurrentItem(curentTabIndex);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try{
			// Taps during a refresh are ignored, so the row index is not read while the list may
			// be changing.
			if(!getIsRefreshing())
			{
				Intent intent = new Intent();
				String buyId = "";
				// The position indexes the current tab's list, so a purchase row opens the
				// purchase detail action and a return row the return detail action, both with the
				// row's business id as "BusiId".
				if("3".equals(type))
				{
					buyId = BusiUtil.getValueFromMap(listData_one.get(position), RetreatGoodsAdapter.PARAM_BusinessId);
					intent.setAction(WiseActions.BuyDetail_Action);
				}
				else
				{
					buyId = BusiUtil.getValueFromMap(listData_two.get(position), RetreatGoodsAdapter.PARAM_BusinessId);
					intent.setAction(WiseActions.BuyReturnDetail_Action);
				}
				intent.putExtra("BusiId", buyId);
				startActivity(intent);
			}
		}catch(Exception e){
			
		}
		
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open search bar and consumes the key; only a second press
			// reaches the default handling.
			if (tilteBar.getSearchIsShow()) {
				tilteBar.hideSearch();
				returnValue = true;
			} else {
				returnValue = super.onKeyDown(keyCode, event);
			}
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		
		@Override
		public void onPageScrollStateChanged(int state) {}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		
		/**
		 * Each tab is queried only on its first visit, checked through the inherited
		 * already_load_tab flags, so switching back keeps its loaded rows and page.
		 */
		public void onPageSelected(int index)
		{
			switch (index) {
			case 0:
				type = "3";
				setCurrentTabIndex(0);
				product_select.setVisibility(View.VISIBLE);
				supplier_select.setVisibility(View.INVISIBLE);
				if(already_load_tab_one == false){
					changeProductSupplier();
				}
				tilteBar.setSearchHint("单号、供应商、商品名称");
				break;
			case 1:
				type = "4";
				setCurrentTabIndex(1);
				product_select.setVisibility(View.INVISIBLE);
				supplier_select.setVisibility(View.VISIBLE);
				if(already_load_tab_two == false)
				{
					changeProductSupplier();
				}
				tilteBar.setSearchHint("单号、供应商、商品名称");
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Rebuilds the key list of the current tab only; the two key sets are the same, so both tabs
	 * read the same fields from each record.
	 */
	@Override
	public void initListItemKey() {
		if("3".equals(type))
		{
			listItemKey_one.clear();
			listItemKey_one.add(RetreatGoodsAdapter.PARAM_ObjCount);
			listItemKey_one.add(RetreatGoodsAdapter.PARAM_RecordsList);
			
			listItemKey_one.add(RetreatGoodsAdapter.PARAM_SupplierName);
			listItemKey_one.add(RetreatGoodsAdapter.PARAM_RealpayAmt);
			listItemKey_one.add(RetreatGoodsAdapter.PARAM_ProductName);
			listItemKey_one.add(RetreatGoodsAdapter.PARAM_BusinessNo);
			listItemKey_one.add(RetreatGoodsAdapter.PARAM_BusinessId);
			listItemKey_one.add(RetreatGoodsAdapter.PARAM_BusinessDate);
		}
		else
		{
			listItemKey_two.clear();
			listItemKey_two.add(RetreatGoodsAdapter.PARAM_ObjCount);
			listItemKey_two.add(RetreatGoodsAdapter.PARAM_RecordsList);
			
			listItemKey_two.add(RetreatGoodsAdapter.PARAM_SupplierName);
			listItemKey_two.add(RetreatGoodsAdapter.PARAM_RealpayAmt);
			listItemKey_two.add(RetreatGoodsAdapter.PARAM_ProductName);
			listItemKey_two.add(RetreatGoodsAdapter.PARAM_BusinessNo);
			listItemKey_two.add(RetreatGoodsAdapter.PARAM_BusinessId);
			listItemKey_two.add(RetreatGoodsAdapter.PARAM_BusinessDate);
		}
	}

	/**
	 * Binds a new adapter to the current tab's list and passes the matching type so the adapter
	 * can tell the tabs apart.
	 */
	@Override
	public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
		if("3".equals(type))
			return new RetreatGoodsAdapter(RetreatGoodsActivity.this,listData_one,"3");
		else
			return new RetreatGoodsAdapter(RetreatGoodsActivity.this,listData_two,"4");
	}

	@Override
	public void query() {
		try{
			// Each tab keeps its own page counter, so paging one tab does not move the other.
			if("3".equals(type)){
				arrearsBusiness.queryBuyListRecordsData(type,search_key,curPageIndex_one,APPConstants.PageSize,startTimeStr,endTimeStr);
				
			}else{
				arrearsBusiness.queryBuyListRecordsData(type,search_key,curPageIndex_two,APPConstants.PageSize,startTimeStr,endTimeStr);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}

		// Runs even when building the request threw, so the base class still does its query step.
		super.query();
	}
	@Override
	public void handle(final Object data, MessageType messageType) {
		try{
			if(data instanceof BusinessData){
				BusinessData businessData = (BusinessData) data;
				// Branches are chosen by type at reply time, so a reply that arrives after a tab
				// switch is read as the newer tab's data.
				if (businessData.getData().getBoolean(BusinessData.RP_IsSuccess)){
					// On success only this action is handled here; the records sit in
					// Data.RecordsList and are copied to PARAM_DATA because addData reads them
					// from there, with the business date as its sort or group key.
					if("ACT_queryBuyListRecords".equals(businessData.getActionName()))
					{ 
						JSONObject obj = businessData.getData().getJSONObject("Data");
						if("3".equals(type))
						{
							JSONArray ProductList = obj.getJSONArray("RecordsList");
							businessData.getData().put(BusinessData.PARAM_DATA, ProductList);
						}
						else
						{
							JSONArray SupplierList = obj.getJSONArray("RecordsList");
							businessData.getData().put(BusinessData.PARAM_DATA, SupplierList);
						}
						addData(businessData,RetreatGoodsAdapter.PARAM_BusinessDate);
					}
				}else{
					// A failed response goes through addData's failure branch: the server message is
					// shown in a dialog, no rows are added, and paging is unlocked.
					addData(businessData,RetreatGoodsAdapter.PARAM_BusinessDate);
				}
			}
			
		}catch(JSONException e){
			e.printStackTrace();
		}
		// Called on every reply, including ones this method skipped.
		super.handle(data, messageType);
	}
	
	/**
	 * initBaseList comes before reLoad so the list set up for the current type is ready before its
	 * first page is requested.
	 */
	private void changeProductSupplier(){
		initBaseList();
		reLoad();
	}
	
	/**
	 * Creates the date popup once with today as both start and end, wires its six buttons to
	 * setTimeSelectBtnClickLis codes 1 to 6, and reuses it on later opens.
	 */
	View.OnClickListener filterOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar calendar = Calendar.getInstance();
			if(selectStartEndTimePopup == null){
				selectStartEndTimePopup = new SelectStartEndTimePopup(RetreatGoodsActivity.this,calendar,calendar);
				
				selectStartEndTimePopup.mMenuView.findViewById(R.id.today_btn).setOnClickListener(setTimeSelectBtnClickLis(1));
				selectStartEndTimePopup.mMenuView.findViewById(R.id.yestoday_btn).setOnClickListener(setTimeSelectBtnClickLis(2));
				selectStartEndTimePopup.mMenuView.findViewById(R.id.this_month_btn).setOnClickListener(setTimeSelectBtnClickLis(3));
				selectStartEndTimePopup.mMenuView.findViewById(R.id.last_month_btn).setOnClickListener(setTimeSelectBtnClickLis(4));
				selectStartEndTimePopup.mMenuView.findViewById(R.id.all_btn).setOnClickListener(setTimeSelectBtnClickLis(5));
				selectStartEndTimePopup.mMenuView.findViewById(R.id.finish_btn).setOnClickListener(setTimeSelectBtnClickLis(6));
			}
			selectStartEndTimePopup.showAtLocation((View) findViewById(R.id.main),  Gravity.TOP, 0, -20);
		}
	};
	/**
	 * Codes: 1 today, 2 yesterday, 3 this month, 4 last month, 5 all time, 6 the popup's custom
	 * range; every path except a rejected custom range closes the popup and reloads.
	 */
	private android.view.View.OnClickListener setTimeSelectBtnClickLis(
			final int btnType) {
		View.OnClickListener timeSelectFinish = new View.OnClickListener() {
			public void onClick(View v) {
				
				// Fresh instances each press, so earlier shifts by the presets never carry over.
				startTime = Calendar.getInstance();
				endTime = Calendar.getInstance();
				
				// Zero-padded yyyy-MM-dd text sorts the same way as the dates it holds, which the
				// start-after-end check in case 6 relies on.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				
				switch (btnType) {
				case 1:
				{//今天
					timeType = 0;
					isAllTime =  "0";
					
					Date nowDate = new Date(startTime
							.getTimeInMillis());
					
					startTimeStr =  dateFormat.format(nowDate);
					endTimeStr =  dateFormat.format(nowDate);
					break;
				}
				case 2: {//昨天
					timeType = 0;
					isAllTime =  "0";
					
					// Both calendars step back one day, but only startTime is formatted, so both
					// strings are the same day.
					startTime.add(Calendar.DATE, -1);
					endTime.add(Calendar.DATE, -1);
					
					Date yestodayDate = new Date(startTime.getTimeInMillis());
					startTimeStr =   dateFormat.format(yestodayDate);
					endTimeStr =  dateFormat.format(yestodayDate);
					break;
				}
				case 3: {//本月
					timeType = 1;
					isAllTime =  "0";
					 //本月第一天
					 int begin = startTime.getActualMinimum(Calendar.DAY_OF_MONTH); 
					 
	                 // DAY_OF_MONTH runs from 1 to the month's length, so the range is day 1 to
	                 // day 28, 29, 30 or 31.
	                 int end = endTime.getActualMaximum(Calendar.DAY_OF_MONTH); 
	                 startTime.set(Calendar.DAY_OF_MONTH, begin); 
	                 endTime.set(Calendar.DAY_OF_MONTH, end); 
					
					Date startData = new Date(startTime.getTimeInMillis());
					Date endData = new Date(endTime.getTimeInMillis());
					startTimeStr =   dateFormat.format(startData);
					endTimeStr =  dateFormat.format(endData);
					break;
				}
				case 4:
				{//上一个月
					timeType = 1;
					isAllTime =  "0";
					
					// Month is stepped back before the day is clamped: on day 31 of a month whose
					// previous month has 30 days, add gives day 30, then the range is set to days
					// 1 and 30 of that month.
					startTime.add(Calendar.MONTH,-1);
					endTime.add(Calendar.MONTH,-1);
					//上个月第一天
					int lastMonthbegin = startTime.getActualMinimum(Calendar.DAY_OF_MONTH); 
					//上个月最后一天
	                int lastMonthend = endTime.getActualMaximum(Calendar.DAY_OF_MONTH); 
	                startTime.set(Calendar.DAY_OF_MONTH, lastMonthbegin); 
	                endTime.set(Calendar.DAY_OF_MONTH, lastMonthend); 
					
					Date startMonthDate = new Date(startTime.getTimeInMillis());
					Date endMonthDate = new Date(endTime.getTimeInMillis());
					startTimeStr =   dateFormat.format(startMonthDate);
					endTimeStr =  dateFormat.format(endMonthDate);
					break;
				}
				case 5: {//全部
					// Empty strings reach the server as an unbounded range.
					timeType = 2;
					isAllTime = "1";
					startTimeStr =  "";
					endTimeStr =  "";
					break;
				}
				case 6: {//确定
					isAllTime = "0";
					
					// The popup's own pickers give the custom range.
					Calendar newStartTime = selectStartEndTimePopup.getStartTime();
					Calendar newEndTime = selectStartEndTimePopup.getEndTime();
					
					Date startDate = new Date(newStartTime.getTimeInMillis());
					Date endDate = new Date(newEndTime.getTimeInMillis());
					String newStartStr =  dateFormat.format(startDate);
					String newEndStr =  dateFormat.format(endDate);
					
					// With both strings filled, compareTo of one or more means the start sorts
					// after the end.
					if (StringUtil.isStringNotEmpty(newStartStr) && StringUtil.isStringNotEmpty(newEndStr)) {
						// A start after the end shows a toast and returns early: the popup stays
						// open, nothing reloads and the range in use stays as it was.
						if (newStartStr.compareTo(newEndStr) >= 1) {
							AndroidUtil.showToastMessage(RetreatGoodsActivity.this, "起始时间不能大于结束时间", 1);
							return;
						}
					}
					// The new range is kept only after the check passes.
					startTimeStr = newStartStr;
					endTimeStr = newEndStr;
					
					startTime = newStartTime;
					endTime = newEndTime;
					
					// A range of one day counts as day mode, timeType 0; any longer range is 2,
					// the same as all time.
					if (startTimeStr.equals(endTimeStr)) {
						timeType = 0;// 自定义条件如果选择的同一天，则会变成当前统计条件为按天统计
					}else {
						timeType = 2;
					}
					break;
				}
				default:
					break;
				}
				
				// Closes the popup before the reload, so the list refreshes under the new range.
				selectStartEndTimePopup.dismiss();
				reLoad();
			}
		};
		return timeSelectFinish;
	}

	@Override
	public void onDestroy() {
		// Drops a pending show message, so the filter popup is not shown for an activity that is
		// going away; open popups are closed before the base teardown.
		popupHandler.removeMessages(0);
		if (filterPopupWindow != null) {
			filterPopupWindow.dismiss();
		}
		if (selectStartEndTimePopup != null) {
			selectStartEndTimePopup.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Message 0, sent once from onCreate, builds the filter popup on first use and shows it at the
	 * bottom right of the main layout.
	 */
	private Handler popupHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 0:
				if (filterPopupWindow == null) {
					filterPopupWindow = new FilterPopupWindow(RetreatGoodsActivity.this, filterOnClickListener);
					filterPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
					filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				}
				// The popup opens with INPUT_METHOD_NEEDED and ADJUST_PAN, so a shown keyboard
				// pans the window rather than covering it.
				filterPopupWindow.showAtLocation(linear_main, Gravity.BOTTOM|Gravity.RIGHT, -10, -10);
				filterPopupWindow.setOutsideTouchable(false);
				break;
			default:
				break;
			}
    	};
	};
}
