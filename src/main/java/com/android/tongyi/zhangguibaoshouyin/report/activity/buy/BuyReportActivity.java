/*
 * Shows a purchase report screen: a chart with purchase count and amount, plus the top supplier
 * and top product with their amounts, for a period and store the user picks. The period lives in
 * startTime and endTime, with timeType (0 one day, 1 one month, 2 a range or all time) and the
 * static isAllTime flag. Each change to the period or the store ends in getBuyData, which formats
 * the dates and calls ReportBusiness. The reply comes back through handle and is drawn by setData.
 * A floating filter popup opens the start/end time picker, whose buttons are wired by
 * setTimeSelectBtnClickLis, and the store is picked in a separate selection activity.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.buy;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.CommonSelectActivity;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.android.tongyi.zhangguibaoshouyin.report.views.BuyChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.ReportDateChart;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.DropDownView;
import com.obbedor.app.core.views.FilterPopupWindow;
import com.obbedor.app.core.views.ObservableScrollView;
import com.obbedor.app.core.views.SelectStartEndTimePopup;
import com.obbedor.app.core.views.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyReportActivity extends BaseActivity implements ObservableScrollView.ScrollViewListener,
		OnClickListener{

	/**
	 * "1" means no date bounds, so getBuyData sends empty start and end strings. It is static, so
	 * it is shared by every instance of this screen, and initData resets it to "0" on each
	 * creation.
	 */
	public static String isAllTime = "0";
	
	BuyChart buyChart = null;
	SelectStartEndTimePopup selectStartEndTimePopup = null;
	private FilterPopupWindow filterPopupWindow = null;
	private Calendar startTime = Calendar.getInstance();
	private Calendar endTime = Calendar.getInstance();
	private ReportDateChart reportDateChart = null;
	private ReportBusiness reportBusiness = null;
	private ObservableScrollView scrollView = null;
	/**
	 * isMoveing is set while a finger drags the scroll view, and isHiding is set once that drag
	 * has scrolled down and hidden the filter popup. On finger up the popup is shown again and
	 * both flags are cleared.
	 */
	boolean isMoveing = false;
	boolean isHiding = false;
	
	private DropDownView branchDropDownView = null;
	/**
	 * An empty contactId stands for all stores; onActivityResult derives isAll from it ("1" when
	 * empty, "0" otherwise).
	 */
	private String contactId = "";//门店ID
	private String sobId = "";//门店账套ID
	private String branchName = "全部门店";
	private String isAll = "1";
	/**
	 * timeType decides what the previous and next arrows do: 0 steps one day, 1 steps one month,
	 * and 2 changes no date but still reloads the same period.
	 */
	private int timeType = 0;
	private String startTimeStr = "",endTimeStr = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_report);
        
        initData();
	}

	private void initData(){
		TitleBarView titleBar = (TitleBarView)findViewById(R.id.titleBar);
		LinearLayout chartView = (LinearLayout)findViewById(R.id.chart_view);
		
		titleBar.setTitle("进货报表");
		
		branchDropDownView = (DropDownView)findViewById(R.id.branch);
		if(UserLoginInfo.getInstances().isOpenManyStores()) findViewById(R.id.branch_ll).setVisibility(View.VISIBLE);
		else findViewById(R.id.branch_ll).setVisibility(View.GONE);
		branchDropDownView.setSelectBranchUI();
		branchDropDownView.setLabel(branchName);
		branchDropDownView.setOnClickListener(this);
		
		buyChart = new BuyChart(this);
		reportDateChart = buyChart.getReportDateChart();
		
		LinearLayout previewsDateView = reportDateChart.getPreviewsDateView();
		LinearLayout nextDateView = reportDateChart.getNextDateView();
		
		previewsDateView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(timeType == 0){
					// In day mode endTime is made the same Calendar object as startTime, so later
					// day steps move both at once. The preset buttons replace both with fresh
					// instances, which breaks this link again.
					startTime.add(Calendar.DAY_OF_MONTH, -1);
					endTime = startTime;
				}else if(timeType == 1){
					// Shifting the month and then forcing the day bounds keeps a whole month. For
					// example, the 1st to the 31st of a 31-day month goes back to a 28-day month:
					// add clamps the end to the 28th, and getActualMaximum then sets the 28th
					// explicitly.
					startTime.add(Calendar.MONTH, -1);
					endTime.add(Calendar.MONTH, -1);
					int lastMonthbegin = startTime.getActualMinimum(Calendar.DATE);
					int lastMonthend = endTime.getActualMaximum(Calendar.DATE);
					startTime.set(Calendar.DAY_OF_MONTH, lastMonthbegin);
					endTime.set(Calendar.DAY_OF_MONTH, lastMonthend);
				}
				// Only startTime is passed, and the chart shows it as a day or a month label
				// according to timeType.
				reportDateChart.setCurDate(startTime,timeType);
				getBuyData();
			}
		});
		
		nextDateView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(timeType == 0){
					startTime.add(Calendar.DAY_OF_MONTH, 1);
					endTime = startTime;
				}else if(timeType == 1){
					startTime.add(Calendar.MONTH, 1);
					endTime.add(Calendar.MONTH, 1);
					int lastMonthbegin = startTime.getActualMinimum(Calendar.DATE);
					int lastMonthend = endTime.getActualMaximum(Calendar.DATE);
					startTime.set(Calendar.DAY_OF_MONTH, lastMonthbegin);
					endTime.set(Calendar.DAY_OF_MONTH, lastMonthend);
				}
				reportDateChart.setCurDate(startTime,timeType);
				getBuyData();
			}
		});
		
		chartView.addView(buyChart);
		
		scrollView = (ObservableScrollView)findViewById(R.id.scroll_view);
		scrollView.setScrollViewListener(this);
		scrollView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false at the end lets the scroll view still handle the touch itself,
				// so scrolling keeps working.
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					isMoveing = true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					if(isHiding){
						// The popup is created here as well, because the finger may come up before
						// onWindowFocusChanged has built it.
						if(filterPopupWindow == null){
							filterPopupWindow = new FilterPopupWindow(BuyReportActivity.this, filterOnClickListener);
							filterPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
							filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
						}
						filterPopupWindow.showAtLocation((View) findViewById(R.id.main), 
								Gravity.BOTTOM|Gravity.RIGHT, -10, -10);
						filterPopupWindow.setOutsideTouchable(false);
					}
					isHiding = false;
					isMoveing = false;
				}
				return false;
			}
		});
		
		findViewById(R.id.buy_detail).setOnClickListener(this);
		
		reportBusiness = new ReportBusiness(this);
		
		// The first load covers the whole current month. Both calendars start at the current time,
		// and the start moves to the 1st while the end moves to the month's last day, for example
		// the 1st to the 30th of a 30-day month.
		timeType = 1;
		isAllTime = "0";
		
		int begin = startTime.getActualMinimum(Calendar.DATE);
		int end = endTime.getActualMaximum(Calendar.DATE);
		startTime.set(Calendar.DAY_OF_MONTH, begin);
		endTime.set(Calendar.DAY_OF_MONTH, end);
		reportDateChart.setCurDate(startTime,timeType);
		reportDateChart.setVisibility(View.VISIBLE);
		
		getBuyData();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The filter popup is first shown once the window has focus, because a PopupWindow cannot
		// be shown before the activity window is attached. It is created only once.
		if(hasFocus&&filterPopupWindow==null){
			if(filterPopupWindow == null){
				filterPopupWindow = new FilterPopupWindow(this, filterOnClickListener);
				filterPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
			filterPopupWindow.showAtLocation((View) findViewById(R.id.main), 
					Gravity.BOTTOM|Gravity.RIGHT, -10, -10);
			filterPopupWindow.setOutsideTouchable(false);
		}
	}
	
	/**
	 * Builds the time picker on first use, with both pickers at the current time. It maps its six
	 * buttons to codes 1 to 6 of setTimeSelectBtnClickLis and then shows it near the top.
	 */
	View.OnClickListener filterOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Calendar calendar = Calendar.getInstance();
			if(selectStartEndTimePopup == null){
				selectStartEndTimePopup = new SelectStartEndTimePopup(BuyReportActivity.this, calendar, calendar);
				
				selectStartEndTimePopup.mMenuView.findViewById(R.id.today_btn)
				.setOnClickListener(setTimeSelectBtnClickLis(1));
				
				selectStartEndTimePopup.mMenuView.findViewById(R.id.yestoday_btn)
				.setOnClickListener(setTimeSelectBtnClickLis(2));
				
				selectStartEndTimePopup.mMenuView.findViewById(R.id.this_month_btn)
				.setOnClickListener(setTimeSelectBtnClickLis(3));
				
				selectStartEndTimePopup.mMenuView.findViewById(R.id.last_month_btn)
				.setOnClickListener(setTimeSelectBtnClickLis(4));
				
				selectStartEndTimePopup.mMenuView.findViewById(R.id.all_btn)
				.setOnClickListener(setTimeSelectBtnClickLis(5));

				selectStartEndTimePopup.mMenuView.findViewById(R.id.finish_btn)
				.setOnClickListener(setTimeSelectBtnClickLis(6));
			}
			
			selectStartEndTimePopup.showAtLocation((View) BuyReportActivity.this.findViewById(R.id.main), 
					Gravity.TOP, 0, -20);
		}
	};
	
	/**
	 * Returns a listener bound to one preset: 1 today, 2 yesterday, 3 this month, 4 last month, 5
	 * all time, 6 the custom range from the pickers. An accepted choice dismisses the picker and
	 * reloads.
	 */
	private OnClickListener setTimeSelectBtnClickLis(int btnType){
		final int type = btnType;
		OnClickListener timeSelectFinish = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Every preset starts again from the current time, which also separates endTime
				// from startTime if they were shared by day stepping.
				// a rejected range puts these back
				final Calendar lastStart = startTime, lastEnd = endTime; final String lastAllTime = isAllTime;
				startTime = Calendar.getInstance();
				endTime = Calendar.getInstance();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				switch(type){
				case 1:		
					timeType = 0;
					isAllTime = "0";
					Date nowDate = new Date(startTime .getTimeInMillis());
					dateFormat.format(nowDate);
					reportDateChart.setCurDate(startTime, timeType);
					break;
				case 2:
					timeType = 0;
					isAllTime = "0";
					startTime.add(Calendar.DAY_OF_MONTH, +(-1));
					endTime.add(Calendar.DAY_OF_MONTH, +(-1));
					Date yestodayDate = new Date(startTime .getTimeInMillis());
					dateFormat.format(yestodayDate);
					reportDateChart.setCurDate(startTime, timeType);
					break;
				case 3:
					timeType = 1;
					isAllTime = "0";
					// This month runs from the 1st to the actual last day of the current month, so
					// it includes days still to come.
					int begin = startTime.getActualMinimum(Calendar.DATE);
					int end = endTime.getActualMaximum(Calendar.DATE);
					startTime.set(Calendar.DAY_OF_MONTH, begin);
					endTime.set(Calendar.DAY_OF_MONTH, end);
					reportDateChart.setCurDate(startTime, timeType);
					break;
				case 4:
					timeType = 1;
					isAllTime = "0";
					// Calendar.add rolls the year too, so in the first month of a year this gives
					// the last month of the year before.
					startTime.add(Calendar.MONTH, -1);
					endTime.add(Calendar.MONTH, -1);
					int lastMonthbegin = startTime.getActualMinimum(Calendar.DATE);
					int lastMonthend = endTime.getActualMaximum(Calendar.DATE);
					startTime.set(Calendar.DAY_OF_MONTH, lastMonthbegin);
					endTime.set(Calendar.DAY_OF_MONTH, lastMonthend);		
					SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM");
					Date lastMonthDate = new Date(startTime .getTimeInMillis());
					dateFormat3.format(lastMonthDate);
					reportDateChart.setCurDate(startTime, timeType);
					
					break;
				case 5:
					timeType = 2;		
					isAllTime = "1";					
					// All time drops the date bounds; the chart label shows the literal text
					// instead of a date.
					reportDateChart.setStartEndDate("全部");
					break;
				case 6:
					isAllTime = "0";
					Calendar newStartTime = selectStartEndTimePopup.getStartTime();
					Calendar newEndTime = selectStartEndTimePopup.getEndTime();
					Date startDate = new Date(newStartTime .getTimeInMillis());
					Date endDate = new Date(newEndTime.getTimeInMillis());
					// Both strings are zero-padded yyyy-MM-dd, so comparing them as text matches
					// date order. A positive result means the start day is after the end day, and
					// only the day is compared, not the time.
					String startTimeStr = dateFormat.format(startDate);
					String endTimeStr = dateFormat.format(endDate);
					if(StringUtil.isStringNotEmpty(startTimeStr) && StringUtil.isStringNotEmpty(endTimeStr)){
						if(startTimeStr.compareTo(endTimeStr)>=1){
							AndroidUtil.showToastMessage(BuyReportActivity.this, "起始时间不能大于结束时间", Toast.LENGTH_LONG);
							// Returning here skips the dismiss and reload, so the picker stays
							// open with the previous period restored.
							startTime = lastStart; endTime = lastEnd; isAllTime = lastAllTime;
							return;
						}					
					}
					startTime = newStartTime;
					endTime = newEndTime;
					// A range of a single day is shown as a normal day, which also turns the
					// arrows back on for day stepping. Any longer range uses the "start~end" label
					// and timeType 2.
					if(startTimeStr.equals(endTimeStr)){
						timeType = 0;
						reportDateChart.setCurDate(startTime, timeType);
					}else{
						timeType = 2;	
						reportDateChart.setStartEndDate(startTimeStr + "~" + endTimeStr);
					}
					
					break;
				}
				
				selectStartEndTimePopup.dismiss();
				getBuyData();
			}
		};
		return timeSelectFinish;
	}
	
	/**
	 * Formats the current period as yyyy-MM-dd and keeps the strings in fields, because the detail
	 * screen reuses them. In all-time mode both strings are empty. A JSONException while building
	 * the request is only printed, so no request is sent and the screen keeps its old data.
	 */
	private void getBuyData(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date startDate = new Date(startTime .getTimeInMillis());
		Date endDate = new Date(endTime.getTimeInMillis());

		if(isAllTime.equals("0")){
			this.startTimeStr = dateFormat.format(startDate);
			this.endTimeStr = dateFormat.format(endDate);
		} else {
			this.startTimeStr = "";
			this.endTimeStr = "";
		}
		
		try {
			reportBusiness.queryBuyReportData(this.startTimeStr,	this.endTimeStr, this.isAll,this.contactId,this.sobId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only BusinessData replies are handled here. A successful reply for the purchase report
	 * action goes to setData, and a failed reply for any action shows its message in a dialog.
	 * super.handle runs in every case, including after a JSON error.
	 */
	@Override
	public void handle(Object data,MessageType messageType){
		try {
			if(data instanceof BusinessData){
				BusinessData businessData = (BusinessData)data;
				if(businessData.getData().getBoolean(BusinessData.RP_IsSuccess)){
					if("ACT_ProductBuyReport".equals(businessData.getActionName())){
						JSONObject resultData = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);
						setData(resultData);
					}
				}else{
					sendMessageToActivity(businessData.getData().getString(BusinessData.RP_Message), MessageType.SHOW_DIALOG);
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		super.handle(data,messageType);
	}
	
	/**
	 * Reads the BuyObj object from the reply. The count goes through getStockCount and the amount
	 * is passed raw to the chart. An empty product name is taken to mean there were no purchases
	 * in the period, and then both amount views are hidden.
	 */
	private void setData(JSONObject resultData){
		try {
			JSONObject buyObj = resultData.getJSONObject("BuyObj");
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("BuyCount", StringUtil.getStockCount(BusiUtil.getValue(buyObj, "buycountstr")));
			jsonObject.put("BuyAmt", BusiUtil.getValue(buyObj, "buyamt"));
			buyChart.setData(jsonObject);
			
			String supplierName = BusiUtil.getValue(buyObj, "suppliername");
			String productname = BusiUtil.getValue(buyObj, "productname");
			String buyamtbysupp = BusiUtil.getValue(buyObj, "buyamtbysupp");
			String buyamtbypro = BusiUtil.getValue(buyObj, "buyamtbypro");
			
			TextView top_supplier_name = (TextView)findViewById(R.id.top_supplier_name);
			TextView top_supplier_amt = (TextView)findViewById(R.id.top_supplier_amt);
			TextView top_product_name = (TextView)findViewById(R.id.top_product_name);
			TextView top_product_amt = (TextView)findViewById(R.id.top_product_amt);
			if(StringUtil.isStringEmpty(productname)){
				top_supplier_amt.setVisibility(View.GONE);
				top_product_amt.setVisibility(View.GONE);
				top_supplier_name.setText("未发生进货");
				top_product_name.setText("未发生进货");
			}else{
				top_supplier_amt.setVisibility(View.VISIBLE);
				top_product_amt.setVisibility(View.VISIBLE);
				top_supplier_name.setText(supplierName);
				top_product_name.setText(productname);
				// Without the purchase price permission the amounts are masked with a dash and
				// shown in the label color.
				if(BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice)){
					top_supplier_amt.setText(StringUtil.parseMoneyView(buyamtbysupp));
					top_product_amt.setText(StringUtil.parseMoneyView(buyamtbypro));
				}else{
					top_supplier_amt.setText(" - ");
					top_supplier_amt.setTextColor(getResources().getColor(R.color.form_label));
					top_product_amt.setText(" - ");
					top_product_amt.setTextColor(getResources().getColor(R.color.form_label));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		scrollView.scrollTo(x, y);
		// The popup is hidden only while a finger is dragging and the content moves down (y
		// grows). isHiding keeps it from being dismissed again on every later scroll step.
		if(isMoveing && oldy<y && !isHiding){
			isHiding  = true;
			filterPopupWindow.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean doDefault = true;
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (selectStartEndTimePopup != null && selectStartEndTimePopup.isShowing()){
				selectStartEndTimePopup.dismiss();
				doDefault = false;
			}
		}
		
		if(doDefault){
			doDefault = super.onKeyDown(keyCode, event);
		}
		
		return doDefault;
	}
	
	@Override
	public void onClick(View v) {
		// Request code 2 must match the branch case in onActivityResult. The current selection is
		// passed so the list can mark it.
		if(v.getId() == R.id.branch){
			Intent intent = new Intent();
	        intent.putExtra("SelectedId", contactId);
	        intent.putExtra("Name", branchName);
	        intent.putExtra("ClassType", CommonSelectActivity.SELECT_BRANCH);
	        intent.setAction(WiseActions.CommonSelect_Action);
	        this.startActivityForResult(intent, 2);
		}else if(v.getId() == R.id.buy_detail){
			Intent intent = new Intent();
			intent.setAction(WiseActions.BuyReportList_Action);
			
			// The detail list gets the same period, store and sob id as the query, plus the
			// chart's period label as its duration.
			if(isAllTime.equals("1")){
				intent.putExtra("StartDate", "");
				intent.putExtra("EndDate", "");
			}else{
				intent.putExtra("StartDate", startTimeStr);
				intent.putExtra("EndDate", endTimeStr);
			}

			intent.putExtra("ContactId", contactId);
			intent.putExtra("ContactName", branchName);
			intent.putExtra("SOBId", sobId);
			intent.putExtra("IsAll", isAll);
			
			String duration = reportDateChart.getCurTime(false);
			intent.putExtra("Duration", duration);
			startActivity(intent);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without an Intent is ignored, and for a branch selection only resultCode 1 is
		// applied. Any other code keeps the current store and does not reload.
		if(data!=null){
			switch(requestCode){
				// branch selection
				case 2:{
					if(resultCode == 1){
						contactId = BusiUtil.getValueFromIntent(data, "SelectedId");
						sobId = BusiUtil.getValueFromIntent(data, "SOBId");
						branchName = BusiUtil.getValueFromIntent(data, "Name");
						// Choosing the all-stores entry returns an empty id, which switches the
						// query back to all stores.
						isAll = StringUtil.isStringEmpty(contactId) ? "1" : "0";
						branchDropDownView.setLabel(branchName);
						getBuyData();
					}
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
