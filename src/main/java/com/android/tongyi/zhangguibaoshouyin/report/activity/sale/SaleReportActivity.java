/*
 * Shows a product sales report for one period and one branch or all branches, with totals in a
 * chart and the top-selling product below it. The period fields (startTime, endTime, timeType,
 * isAllTime) and branch fields (contactId, sobId, isAll) hold the current query. The date arrows,
 * the time-choice popup and the branch picker's result each change those fields and then call
 * getSaleData. getSaleData sends the request through ReportBusiness, and the reply comes back
 * through handle to setData. A floating filter popup opens the time popup; scrolling down hides it
 * and lifting the finger shows it again.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.CommonSelectActivity;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.android.tongyi.zhangguibaoshouyin.report.views.ReportDateChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.SaleChart;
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

/**
 * 商品销售报表
 */
public class SaleReportActivity extends BaseActivity implements ObservableScrollView.ScrollViewListener, View.OnClickListener{
	
	/**
	 * Chart view placed inside chart_view; its ReportDateChart supplies the date label and the
	 * previous and next arrow views used below.
	 */
	SaleChart saleChart = null;
	/**
	 * Created on the first filter click and then reused, so later openings show the same popup
	 * instance.
	 */
	SelectStartEndTimePopup selectStartEndTimePopup = null;
	private FilterPopupWindow filterPopupWindow = null;
	
	/**
	 * The time buttons replace these objects with new instances, so handlers must read the fields
	 * each time instead of keeping an earlier reference.
	 */
	private Calendar startTime = Calendar.getInstance();
	private Calendar endTime = Calendar.getInstance();
	/**
	 * Static, so one value is shared by every instance of this activity; "1" means no date limits
	 * and empty date strings are sent.
	 */
	public static String isAllTime = "0";
	
	private ReportDateChart reportDateChart = null;
	
	private ReportBusiness reportBusiness = null;
	
	private ObservableScrollView scrollView = null;
	/**
	 * isMoveing is set by a touch move; isHiding is set when a downward scroll hides the filter
	 * popup. The touch-up handler clears both.
	 */
	boolean isMoveing = false;
	boolean isHiding = false;
	private DropDownView branchDropDownView = null;
	
	/**
	 * An empty contactId stands for all branches; the intent or the branch picker fills these
	 * three fields.
	 */
	private String contactId = "";
	private String sobId = "";
	private String branchName = "全部门店";
	
	/**
	 * Sent as the query's isAll argument; onActivityResult sets it to "0" or "1" depending on
	 * whether contactId is empty.
	 */
	private String isAll = "1";//是否全部门店
	private int timeType = 0;//时间维度 0日、1月、2 自定义
	private String startTimeStr = "";//开始时间
	private String endTimeStr = "";//结束时间
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    setContentView(R.layout.sale_report);
		
		initData();
	}
	
	
	
	 /**
	 * 初始化数据
	 */
	private void initData()
	{
		// The field is static and may still hold "1" from an earlier instance, so it is reset
		// before any query.
		isAllTime = "0";
		
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
		LinearLayout chartView = (LinearLayout) findViewById(R.id.chart_view);
		
		titleBar.setTitle("商品销售报表");
		
		branchDropDownView = (DropDownView) findViewById(R.id.branch);
		// The branch row is shown only when the login has multiple stores enabled.
		if(UserLoginInfo.getInstances().isOpenManyStores()){
			findViewById(R.id.branch_ll).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.branch_ll).setVisibility(View.GONE);
		}
		branchDropDownView.setSelectBranchUI();
		// A caller that names a branch narrows the report to it, which is why isAll switches to
		// "0".
		if(getIntent().hasExtra("ContactId")){
			contactId = getIntent().getStringExtra("ContactId");
			branchName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
			sobId = BusiUtil.getValueFromIntent(getIntent(),"SOBId");
			isAll = "0";
		}
		branchDropDownView.setLabel(branchName);
		branchDropDownView.setOnClickListener(this);
		
		saleChart = new SaleChart(this);
		reportDateChart = saleChart.getReportDateChart();
		// A caller may preset the period: ReportType 0 shows a day and 1 a month, both labelled by
		// the start. 2 shows "start~end". Any other value keeps timeType 0 with the loaded times.
		if(getIntent().hasExtra("StartTimeInMilli")){
			long startTimeLong = getIntent().getLongExtra("StartTimeInMilli", 0);
			startTime.setTimeInMillis(startTimeLong);
			long endTimeLong = getIntent().getLongExtra("EndTimeInMilli", 0);
			endTime.setTimeInMillis(endTimeLong);
			int reportType = getIntent().getIntExtra("ReportType", 0);
			if(reportType == 0){
				timeType = 0;
				reportDateChart.setCurDate(startTime,timeType);
			}else if(reportType == 1){
				timeType = 1;
				reportDateChart.setCurDate(startTime,timeType);
			}else if(reportType == 2){
				SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
				Date startDate = new Date(startTimeLong);
				Date endDate = new Date(endTimeLong);
				startTimeStr = sdf3.format(startDate);
				endTimeStr = sdf3.format(endDate);
				timeType = 2;
				reportDateChart.setStartEndDate(startTimeStr+"~"+endTimeStr);
			}
		}
		
		//前一天按钮点击事件
		LinearLayout previewsDateView = reportDateChart.getPreviewsDateView();
		LinearLayout nextDateView = reportDateChart.getNextDateView();
		previewsDateView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Day mode: endTime then points to the same Calendar object as startTime, so both
				// give the same day.
				if(timeType == 0){//日
					startTime.add(Calendar.DAY_OF_MONTH,-1);
					endTime = startTime;
				}else if(timeType == 1){//月
					startTime.add(Calendar.MONTH, -1);
					endTime.add(Calendar.MONTH, -1);
					// Month mode example: from the 15th of a 31-day month, one month back lands on
					// the 15th of a 30-day month. Start is then set to the 1st and end to the
					// 30th. In custom mode (2) neither branch runs, but the label and the query
					// are still refreshed.
					int lastMonthbegin = startTime.getActualMinimum(Calendar.DAY_OF_MONTH); 
			    int lastMonthend = endTime.getActualMaximum(Calendar.DAY_OF_MONTH);
			    
			    startTime.set(Calendar.DAY_OF_MONTH,lastMonthbegin);
			    endTime.set(Calendar.DAY_OF_MONTH, lastMonthend);
				}
				reportDateChart.setCurDate(startTime,timeType);
				
				getSaleData();
			}
		});
		
		//后一天按钮点击事件
		nextDateView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Mirrors the previous-date handler, moving one day or one month forward instead.
				if(timeType == 0){//日
					startTime.add(Calendar.DAY_OF_MONTH,1);
					endTime = startTime;
				}else if(timeType == 1){//月
					startTime.add(Calendar.MONTH, 1);
					endTime.add(Calendar.MONTH, 1);
					int lastMonthbegin = startTime.getActualMinimum(Calendar.DAY_OF_MONTH); 
			    int lastMonthend = endTime.getActualMaximum(Calendar.DAY_OF_MONTH);
			    
			    startTime.set(Calendar.DAY_OF_MONTH,lastMonthbegin);
			    endTime.set(Calendar.DAY_OF_MONTH, lastMonthend);
				}
				reportDateChart.setCurDate(startTime,timeType);
				
				getSaleData();
			}
		});
		
		
		chartView.addView(saleChart);
		
		scrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
		scrollView.setScrollViewListener(this);
		// Together with onScrollChanged, this hides the filter popup while the user drags downward
		// and shows it again when the finger lifts.
		scrollView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					isMoveing = true;
				}else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					// Shows the popup again only if this drag had hidden it; creates it here too
					// in case focus handling has not created it yet.
					if(isHiding){
						/**弹框，选择筛选条件*/
						if(filterPopupWindow == null)
						{
							filterPopupWindow = new FilterPopupWindow(SaleReportActivity.this,filterOnClickListener);
							filterPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
							filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
						}
						filterPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.RIGHT, -10, -10);
						filterPopupWindow.setOutsideTouchable(false);
					}
					isHiding = false;
					isMoveing = false;
				}
				// Returning false lets the scroll view still handle the touch and scroll.
				return false;
			}
		});
		
		findViewById(R.id.sale_detail).setOnClickListener(this);
		
		// Must exist before the first getSaleData call, which uses it.
		reportBusiness = new ReportBusiness(this);
		
		getSaleData();
	}
	/**筛选弹框点击事件*/
	View.OnClickListener filterOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Both popup times start at the current moment; the same Calendar instance is passed
			// for start and end.
			Calendar calendar = Calendar.getInstance();
			if(selectStartEndTimePopup == null )
			{
				// Button codes 1 to 6 match the cases in setTimeSelectBtnClickLis.
				selectStartEndTimePopup = new SelectStartEndTimePopup(SaleReportActivity.this,calendar,calendar);
				selectStartEndTimePopup.mMenuView.findViewById(R.id.today_btn).setOnClickListener(setTimeSelectBtnClickLis(1));
				selectStartEndTimePopup.mMenuView.findViewById(R.id.yestoday_btn).setOnClickListener(setTimeSelectBtnClickLis(2));
				selectStartEndTimePopup.mMenuView.findViewById(R.id.this_month_btn).setOnClickListener(setTimeSelectBtnClickLis(3));
				selectStartEndTimePopup.mMenuView.findViewById(R.id.last_month_btn).setOnClickListener(setTimeSelectBtnClickLis(4));
				selectStartEndTimePopup.mMenuView.findViewById(R.id.all_btn).setOnClickListener(setTimeSelectBtnClickLis(5));
				selectStartEndTimePopup.mMenuView.findViewById(R.id.finish_btn).setOnClickListener(setTimeSelectBtnClickLis(6));
			}
			selectStartEndTimePopup.showAtLocation((View) findViewById(R.id.main), Gravity.TOP,0,-20);
		}
	};
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Shows the floating filter popup the first time the window gains focus; once it exists,
		// later focus changes leave it alone.
		if(hasFocus && filterPopupWindow == null){
			//选择筛选条件
			if(filterPopupWindow == null)
			{
				filterPopupWindow = new FilterPopupWindow(SaleReportActivity.this,filterOnClickListener);
				filterPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
			filterPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.RIGHT, -10, -10);
			filterPopupWindow.setOutsideTouchable(false);
		}
	}
	
	
	
	 /**
	 * 时间选择按钮点击事件
	 */
	private View.OnClickListener setTimeSelectBtnClickLis(final int btnType)
	{
		View.OnClickListener timeSelectFinish = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Every button starts from the current moment; only the custom "finish" choice
				// reads dates from the popup.
				// a rejected range puts these back
				final Calendar lastStart = startTime, lastEnd = endTime; final String lastAllTime = isAllTime;
				startTime = Calendar.getInstance();
				endTime = Calendar.getInstance();
				SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
				// 1 today, 2 yesterday, 3 this month, 4 last month, 5 all time, 6 a custom range
				// from the popup.
				switch (btnType)
				{
					case 1://今天
						timeType = 0;
						isAllTime = "0";
						Date nowDate = new Date(startTime.getTimeInMillis()); 
						sdf3.format(nowDate);
						reportDateChart.setCurDate(startTime,timeType);
						break;
					case 2://昨天
						timeType = 0;
						isAllTime = "0";
						startTime.add(Calendar.DAY_OF_MONTH,-1);
						endTime.add(Calendar.DAY_OF_MONTH, -1);
						
						Date yestodayDate = new Date(startTime.getTimeInMillis()); 
						sdf3.format(yestodayDate);
						reportDateChart.setCurDate(startTime,timeType);
						break;
					case 3://本月
						timeType = 1;
						isAllTime = "0";
						//获取本月第一天
						int begin = startTime.getActualMinimum(Calendar.DAY_OF_MONTH);
						// Example: on the 15th of a 30-day month, start becomes the 1st and end
						// the 30th.
						int end = endTime.getActualMaximum(Calendar.DAY_OF_MONTH);  
						startTime.set(Calendar.DAY_OF_MONTH,begin);
						endTime.set(Calendar.DAY_OF_MONTH, end);
						reportDateChart.setCurDate(startTime,timeType);
						break;
					case 4://上月
						timeType = 1;
						isAllTime = "0";
						//开始时间为上月开始时间
						startTime.add(Calendar.MONTH, -1);
						endTime.add(Calendar.MONTH, -1);
						// Same month arithmetic as the previous-date arrow: step one month back,
						// then stretch to that month's first and last days.
						int lastMonthbegin = startTime.getActualMinimum(Calendar.DAY_OF_MONTH); 
				    int lastMonthend = endTime.getActualMaximum(Calendar.DAY_OF_MONTH);
				    
				    startTime.set(Calendar.DAY_OF_MONTH,lastMonthbegin);
				    endTime.set(Calendar.DAY_OF_MONTH, lastMonthend);
						
						SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy-MM");
						Date lastMonthDate = new Date(startTime.getTimeInMillis()); 
						sdf5.format(lastMonthDate);
						reportDateChart.setCurDate(startTime,timeType);
						break;
					case 5://全部
						timeType = 2;
						// Only the label changes here; getSaleData sees isAllTime "1" and sends
						// empty dates, and the detail screen gets empty dates too.
						isAllTime = "1";
						reportDateChart.setStartEndDate("全部");
						break;
					case 6://完成
						isAllTime = "0";
						
						Calendar sTime = selectStartEndTimePopup.getStartTime();
						Calendar eTime = selectStartEndTimePopup.getEndTime();
						
					  Date startDate = new Date(sTime.getTimeInMillis()); 
					  Date endDate = new Date(eTime.getTimeInMillis()); 
						
						// These locals hide the fields of the same name; the fields are set later
						// by getSaleData from startTime and endTime.
						String startTimeStr = sdf3.format(startDate);
						String endTimeStr = sdf3.format(endDate);
						
						// Fixed-width zero-padded yyyy-MM-dd strings sort like the dates they
						// represent, so a positive compareTo means start is after end.
						if(StringUtil.isStringNotEmpty(startTimeStr) && StringUtil.isStringNotEmpty(endTimeStr) 
								&& startTimeStr.compareTo(endTimeStr) >= 1 ){
							AndroidUtil.showToastMessage(SaleReportActivity.this, "起始时间不能大于结束时间", Toast.LENGTH_LONG);
							// Restores the earlier period and returns before dismiss and query, so
							// the popup stays open for another choice.
							startTime = lastStart; endTime = lastEnd; isAllTime = lastAllTime;
							return;
						}
						startTime = sTime;
						endTime = eTime;
						
						// A range within one day is shown in day mode, so the arrows then step day
						// by day.
						if(startTimeStr.equals(endTimeStr)){//一天
							timeType = 0;
							reportDateChart.setCurDate(startTime,timeType);
						}else{
							timeType = 2;
							reportDateChart.setStartEndDate(startTimeStr+"~"+endTimeStr);
						}
						break;
				}
				// Reached by every case except a rejected custom range.
				selectStartEndTimePopup.dismiss();
				getSaleData();
			}
		};
		return timeSelectFinish;
	}
	
	 /**
	 * 获取销售报表数据
	 */
	private void getSaleData()
	{
		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
		Date startDate = new Date(startTime.getTimeInMillis()); 
		Date endDate = new Date(endTime.getTimeInMillis()); 
		
		// Any value other than "0" is treated as all time.
		if(isAllTime.equals("0"))
		{
			// These fields also feed the sale_detail intent, so that screen reuses the last
			// queried strings.
			startTimeStr = sdf3.format(startDate);
			endTimeStr = sdf3.format(endDate);
		}else
		{
			startTimeStr = "";
			endTimeStr = "";
		}
		try
		{
			// The reply arrives asynchronously through handle; a JSON error while building the
			// request is only logged.
			reportBusiness.querySaleReportData(startTimeStr, endTimeStr,isAll,contactId,sobId);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void handle(Object data, MessageType messageType)
	{
		try
		{
			if(data instanceof BusinessData)
			{
				BusinessData businessData = (BusinessData) data;
				// Only an ACT_ProductSaleReport reply updates the screen; other successful actions
				// are ignored here.
				if (businessData.getData().getBoolean(BusinessData.RP_IsSuccess))
				{ // 业务处理返回成功
					if ("ACT_ProductSaleReport".equals(businessData.getActionName()))//查询销售报表数据
					{
						JSONObject resultData = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);
						setData(resultData);
					}
				} else
				{ // 业务处理返回错误
					// Any failed reply shows its server message in a dialog, whatever the action.
					sendMessageToActivity(businessData.getData().getString(BusinessData.RP_Message), MessageType.SHOW_DIALOG);
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Runs for every message, including non-BusinessData ones and after a JSON error, so the
		// base class still sees it.
		super.handle(data, messageType);
	}



	/**
	 * 设置数据
	 */
	private void setData(JSONObject resultData){
		try{
			// A reply without SaleObj throws and is only logged, leaving the chart and top product
			// unchanged.
			JSONObject saleObj = resultData.getJSONObject("SaleObj");
			JSONObject chartData = new JSONObject();
			// Count and amount are formatted before charting, while gross profit is passed on as
			// received.
			chartData.put("SaleCount", StringUtil.getStockCount(BusiUtil.getValue(saleObj,"saleitems")));
			chartData.put("SaleAmt", StringUtil.parseMoneySplitEdit(BusiUtil.getValue(saleObj, "saleamt")));
			chartData.put("SaleProfitAmt",BusiUtil.getValue(saleObj, "salegrossprofit"));
			saleChart.setData(chartData);
			String productname = BusiUtil.getValue(saleObj, "productname");
			String topamt = BusiUtil.getValue(saleObj, "topamt");
			
			TextView top_product_name = ((TextView) findViewById(R.id.top_product_name));
			TextView top_product_amt = ((TextView) findViewById(R.id.top_product_amt));
			// An empty product name means nothing sold in the period, so the amount is hidden and
			// a no-sales text shows.
			if(StringUtil.isStringEmpty(productname)){
				top_product_amt.setVisibility(View.GONE);
				top_product_name.setText("未发生销售");
			}else{
				top_product_amt.setVisibility(View.VISIBLE);
				top_product_name.setText(productname);
				top_product_amt.setText(StringUtil.parseMoneyView(topamt));
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	


	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x,
			int y, int oldx, int oldy)
	{
		scrollView.scrollTo(x, y);
		// Hides the popup once per drag: only while a touch move is in progress, only when
		// scrolling down (y grows), and only if not already hidden.
		if(isMoveing && oldy<y && !isHiding){
			//隐藏弹框
			isHiding = true;
			filterPopupWindow.dismiss();
		}
	}
	
	
	/** 返回键处理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		// Back first closes an open time popup and consumes the key; otherwise the activity
		// handles it normally.
		if(keyCode == KeyEvent.KEYCODE_BACK && selectStartEndTimePopup != null && selectStartEndTimePopup.isShowing()){
			selectStartEndTimePopup.dismiss();
			result = true;
		}else{
			result =  super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.branch){
			Intent intent = new Intent();
			intent.putExtra("SelectedId",contactId);
			intent.putExtra("Name",branchName);
			// Passes the current branch so the picker can mark it, and asks it to leave out the
			// system branch.
			intent.putExtra("NotNeedSysBranch",true);
			intent.putExtra("ClassType",CommonSelectActivity.SELECT_BRANCH);
			intent.setAction(WiseActions.CommonSelect_Action);
			// Request code 2 is the one onActivityResult checks for.
			startActivityForResult(intent, 2);
		}else if(v.getId() == R.id.sale_detail){
			Intent intent = new Intent();
			intent.setAction(WiseActions.SaleReportList_Action);
			
			// All-time mode sends empty dates even if older strings remain in the fields.
			if(isAllTime.equals("1")){
				intent.putExtra("StartDate","");
				intent.putExtra("EndDate","");
			}else{
				intent.putExtra("StartDate",startTimeStr);
				intent.putExtra("EndDate",endTimeStr);
			}
			intent.putExtra("ContactId", contactId);
			intent.putExtra("ContactName", branchName);
			intent.putExtra("SOBId",sobId);
			intent.putExtra("IsAll",isAll);
			String duration = reportDateChart.getCurTime(false);
			intent.putExtra("Duration",duration);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a result code of 1 with data counts as a branch choice; any other return keeps the
		// current filter.
		if(data != null && requestCode == 2 && resultCode == 1)
		{//门店
			contactId = BusiUtil.getValueFromIntent(data,"SelectedId");
			branchName = BusiUtil.getValueFromIntent(data,"Name");
			sobId = BusiUtil.getValueFromIntent(data,"SOBId");
			branchDropDownView.setLabel(branchName);
			// An empty id back from the picker means all branches.
			if(StringUtil.isStringEmpty(contactId)){
				isAll = "1";
			}else{
				isAll = "0";
			}
			getSaleData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
