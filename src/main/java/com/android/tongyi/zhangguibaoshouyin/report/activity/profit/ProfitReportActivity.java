/*
 * Shows a profit report for a date range and an optional branch: a SaleProfitChart with a
 * previous/next date navigator on top, then lists of income and cost entries. The selected period
 * lives in the startTime/endTime Calendars, in timeType (0 one day, 1 a calendar month, 2 a custom
 * range or all time) and in the static isAllTime flag. Every change (arrow step, time preset,
 * custom range, branch pick) updates that state and calls queryProfitReportData, which hands
 * yyyy-MM-dd strings to ReportBusiness. The reply arrives in handle, which feeds the chart totals
 * and rebuilds both lists. A floating filter button opens the time picker; it hides while
 * scrolling down and comes back when the finger lifts.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.profit;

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
import android.widget.Toast;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.CommonSelectActivity;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.android.tongyi.zhangguibaoshouyin.report.views.ReportDateChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.SaleProfitChart;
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
import com.obbedor.app.core.views.ProfitItem;
import com.obbedor.app.core.views.SelectStartEndTimePopup;
import com.obbedor.app.core.views.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfitReportActivity extends BaseActivity implements ObservableScrollView.ScrollViewListener,OnClickListener{
	public static int SELECT_BRANCH_INTENT = 3;
	/**
	 * "0" sends the formatted start and end dates; any other value sends empty strings, which the
	 * query uses for the whole period. Being static, one value is shared by every instance of this
	 * screen, and initData sets it to "0" on each creation.
	 */
	public static String isAllTime = "1";
	SaleProfitChart saleProfitChart = null;
	SelectStartEndTimePopup selectStartEndTimePopup = null;

	/**
	 * Period bounds. Only their date part reaches the query, so the time of day they carry does
	 * not matter.
	 */
	private Calendar startTime = Calendar.getInstance();
	private Calendar endTime=Calendar.getInstance();
	private ReportDateChart reportDateChart = null;	
	private ReportBusiness reportBusiness = null;
	private FilterPopupWindow filterPopupWindow = null;
	private ObservableScrollView scrollView = null;
	/**
	 * Scroll gesture state: isMoveing is true between ACTION_MOVE and ACTION_UP, and isHiding is
	 * true once a downward scroll has dismissed the filter popup during that gesture.
	 */
	boolean isMoveing = false;
	boolean isHiding = false;
	private DropDownView branchDropDownView = null;
	/**
	 * Empty contactId and sobId, together with the default branch label, select all stores; a
	 * branch pick or the launching intent replaces all three together.
	 */
	private String contactId = "";
	private String sobId = "";
	private String branchName = "全部门店";
	/**
	 * 0 is a single day, 1 is a whole calendar month and 2 is a free range or all time. The value
	 * decides how the arrows step and how the date header is drawn.
	 */
	private int timeType = 0;

    /**
     * Set by isHasNegtive before each list rebuild and passed to every ProfitItem of the matching
     * side.
     */
    private boolean isInHasNegtive = false;
    private boolean isOutHasNegtive = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profit_report);
        initData();
    }
    
    private void initData(){
    	TitleBarView titleBarView = (TitleBarView)findViewById(R.id.titleBar);
		titleBarView.setTitle("利润报表");
    	
    	branchDropDownView = (DropDownView)findViewById(R.id.branch);
    	
    	// The branch selector row is shown only when multiple stores are enabled for the logged-in
    	// user.
    	if(UserLoginInfo.getInstances().isOpenManyStores())
    		findViewById(R.id.branch_ll).setVisibility(View.VISIBLE);
    	else
    		findViewById(R.id.branch_ll).setVisibility(View.GONE);
		branchDropDownView.setSelectBranchUI();
    	
		// A caller may preselect a branch; ContactName and SOBId are read only when ContactId is
		// present.
		if(getIntent().hasExtra("ContactId")){
			contactId = getIntent().getStringExtra("ContactId");
			branchName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
			sobId = BusiUtil.getValueFromIntent(getIntent(),"SOBId");
		}
    	
    	branchDropDownView.setLabel(branchName);
    	branchDropDownView.setOnClickListener(this);    	
		
    	saleProfitChart = new SaleProfitChart(this);
    	LinearLayout chartView = (LinearLayout)findViewById(R.id.chart_view);    	
    	reportDateChart = saleProfitChart.getReportDateChart();
    	LinearLayout previewsDateView = reportDateChart.getPreviewsDateView();
    	LinearLayout nextDateView = reportDateChart.getNextDateView();
    	previewsDateView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// In day mode the range is one day. After endTime = startTime both fields refer to
				// the same Calendar, so later moves of startTime also move endTime.
				if(timeType == 0){
					startTime.add(Calendar.DATE, -1);
					endTime = startTime;
				}else if(timeType == 1){
					//切换到上个月
					startTime.add(Calendar.MONTH, -1);
					endTime.add(Calendar.MONTH, -1);
					// The month is re-clamped after the shift. For example, Mar 31 minus one month
					// gives Feb 28; setting both ends to the first and last day yields Feb 1 to
					// Feb 28. Stepping forward again gives Mar 28, which the maximum resets to Mar
					// 31.
					int lastMonthbegin = startTime.getActualMinimum(Calendar.DAY_OF_MONTH);
					int lastMonthend = endTime.getActualMaximum(Calendar.DAY_OF_MONTH);
					startTime.set(Calendar.DAY_OF_MONTH, lastMonthbegin);
					endTime.set(Calendar.DAY_OF_MONTH, lastMonthend);									
				}
				
				// The header is redrawn from startTime before the query. Arrows do nothing to the
				// range in mode 2, so they re-run the same query.
				reportDateChart.setCurDate(startTime, timeType);
				queryProfitReportData();
			}
		});
    	nextDateView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(timeType == 0){
					startTime.add(Calendar.DATE, 1);
					endTime = startTime;
				}else if(timeType == 1){
					//切换到下个月
					startTime.add(Calendar.MONTH, 1);
					endTime.add(Calendar.MONTH, 1);
					int lastMonthbegin = startTime.getActualMinimum(Calendar.DAY_OF_MONTH);
					int lastMonthend = endTime.getActualMaximum(Calendar.DAY_OF_MONTH);
					startTime.set(Calendar.DAY_OF_MONTH, lastMonthbegin);
					endTime.set(Calendar.DAY_OF_MONTH, lastMonthend);									
				}
				
				reportDateChart.setCurDate(startTime, timeType);
				queryProfitReportData();
			}
		});
    	
    	chartView.addView(saleProfitChart);
    	
    	scrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
    	scrollView.setScrollViewListener(this);
    	scrollView.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The popup is rebuilt on ACTION_UP only if a scroll in this gesture hid it.
				// Returning false lets the scroll view still handle the touch.
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					isMoveing = true;
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					if(isHiding){
						filterPopupWindow = new FilterPopupWindow(ProfitReportActivity.this, filterOnClickListener);
						filterPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
						filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
						filterPopupWindow.showAtLocation((View) findViewById(R.id.main),
	                            Gravity.BOTTOM|Gravity.RIGHT, -10, -10);
						filterPopupWindow.setOutsideTouchable(false);
					}
					isHiding= false;
					isMoveing = false;
				}
				return false;
			}
		});
    	// Defaults are month mode with dated queries, and they are applied before the intent
    	// extras are read so that a caller's ReportType can override them.
    	timeType  = 1;
    	isAllTime = "0";
    	if(getIntent().hasExtra("StartTimeInMilli")){
    		// If StartTimeInMilli is present but EndTimeInMilli is absent, the end falls back to 0
    		// milliseconds, the epoch.
    		long startTimeLong = getIntent().getLongExtra("StartTimeInMilli",0);
    		startTime.setTimeInMillis(startTimeLong);
    		long endTimeLong = getIntent().getLongExtra("EndTimeInMilli", 0);
    		endTime.setTimeInMillis(endTimeLong);	
    		// ReportType 0 and 1 map straight to day and month modes. Type 2 shows the start~end
    		// text instead of a single date. Any other value keeps month mode with the given times
    		// and leaves the header untouched.
    		int reportType = getIntent().getIntExtra("ReportType", 0);
    		if(reportType == 0){
    			timeType = 0;
    			reportDateChart.setCurDate(startTime, timeType);
    		}else if(reportType == 1){
    			timeType = 1;
    			reportDateChart.setCurDate(startTime, timeType);
    		}else if(reportType == 2){
    			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    			Date startDate = new Date(startTimeLong);			
    			Date endDate = new Date(endTimeLong);
    			String startTimeStr = dateFormat.format(startDate);
    			String endTimeStr = dateFormat.format(endDate);
    			timeType = 2;
    			reportDateChart.setStartEndDate(startTimeStr+"~"+endTimeStr);						
    		}				
    	}else{
    		//设置默认选中本月
    		int begin = startTime.getActualMinimum(Calendar.DAY_OF_MONTH);
			int end = endTime.getActualMaximum(Calendar.DAY_OF_MONTH);			
			startTime.set(Calendar.DAY_OF_MONTH, begin);
			endTime.set(Calendar.DAY_OF_MONTH, end);
			reportDateChart.setCurDate(startTime, timeType);
    	}
		reportDateChart.setVisibility(View.VISIBLE);
    	// ReportBusiness must exist before the first query below, because the arrow listeners and
    	// onActivityResult reuse this same instance.
    	reportBusiness = new ReportBusiness(this);
    	queryProfitReportData();		
    }
    
    private void queryProfitReportData(){
		String startTimeStr = "";
		String endTimeStr = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date startDate = new Date(startTime.getTimeInMillis());			
		Date endDate = new Date(endTime.getTimeInMillis());						
		// Example: month mode for March sends "yyyy-03-01" and "yyyy-03-31"; after the "all"
		// preset both strings stay empty.
		if(isAllTime.equals("0")){
			startTimeStr = dateFormat.format(startDate);
			endTimeStr = dateFormat.format(endDate);			
		}
		try {
			// The call only starts the request; its result comes back later through handle.
			reportBusiness.queryProfitReportData(contactId,startTimeStr,endTimeStr,sobId);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
    }
    
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // filterPopupWindow is null only until the first focus, so the floating filter is created
        // automatically once. After that it is recreated only by the touch listener.
        if(hasFocus && filterPopupWindow==null){//界面onCreate时默认显示过滤面板
    		filterPopupWindow = new FilterPopupWindow(ProfitReportActivity.this, filterOnClickListener);
    		filterPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    		filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			filterPopupWindow.showAtLocation((View) findViewById(R.id.main),
                    Gravity.BOTTOM|Gravity.RIGHT, -10, -10);
			filterPopupWindow.setOutsideTouchable(false);
        }
    }
    
    View.OnClickListener filterOnClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The picker is built once, seeded with the Calendars current at that moment, and its
			// six buttons are bound then. Later clicks reuse the same popup.
			if(selectStartEndTimePopup==null){
				//创建时间选择弹窗并绑定各按钮
				selectStartEndTimePopup = new SelectStartEndTimePopup(ProfitReportActivity.this, startTime, endTime);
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
     * Builds the click handler for one picker button: 1 today, 2 yesterday, 3 this month, 4 last
     * month, 5 all, 6 finish with the picker's own start and end. Each branch sets timeType,
     * isAllTime and the header; then the popup closes and the report reloads.
     */
    private View.OnClickListener setTimeSelectBtnClickLis(final int btnType){
		View.OnClickListener timeSelectFinish = new OnClickListener(){
			@Override
			public void onClick(View v){
				// Every preset starts from fresh Calendars, so presets never compound with the
				// previous selection.
				// a rejected range puts these back
				final Calendar lastStart = startTime, lastEnd = endTime; final String lastAllTime = isAllTime;
				startTime = Calendar.getInstance();
				endTime = Calendar.getInstance();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	            switch(btnType){
		            case 1://今天
		            	timeType = 0;
		            	isAllTime = "0";
		            	Date nowDate = new Date(startTime.getTimeInMillis());		            	
		            	dateFormat.format(nowDate);
		            	reportDateChart.setCurDate(startTime, timeType);
		            	break;
		            case 2://昨天
		            	timeType = 0;
		            	isAllTime = "0";
		            	// Both ends are moved back one day so the query covers only yesterday.
		            	startTime.add(Calendar.DATE, -1);
		            	endTime.add(Calendar.DATE, -1);
		            	Date yestodayDate = new Date(startTime.getTimeInMillis());		            	
		            	dateFormat.format(yestodayDate);		            	
		            	reportDateChart.setCurDate(startTime, timeType);
		            	break;
		            case 3://本月
		            	timeType = 1;
		            	isAllTime = "0";
		            	int begin = startTime.getActualMinimum(Calendar.DAY_OF_MONTH);
		    			int end = endTime.getActualMaximum(Calendar.DAY_OF_MONTH);			
		    			startTime.set(Calendar.DAY_OF_MONTH, begin);
		    			endTime.set(Calendar.DAY_OF_MONTH, end);
		    			
		                reportDateChart.setCurDate(startTime, timeType);
		            	break;
		            case 4://上月		            	
		            	timeType = 1;
		            	isAllTime = "0";
		    			//切换到上个月
		    			startTime.add(Calendar.MONTH, -1);
		    			endTime.add(Calendar.MONTH, -1);
		    			int lastMonthbegin = startTime.getActualMinimum(Calendar.DAY_OF_MONTH);
		    			int lastMonthend = endTime.getActualMaximum(Calendar.DAY_OF_MONTH);
		    			startTime.set(Calendar.DAY_OF_MONTH, lastMonthbegin);
		    			endTime.set(Calendar.DAY_OF_MONTH, lastMonthend);									
		    			SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM");
		            	Date lastMonthDate = new Date(startTime.getTimeInMillis());		            	
		            	dateFormat3.format(lastMonthDate);
		            	reportDateChart.setCurDate(startTime, timeType);
		                break;
		            case 5://全部
		            	// Mode 2 with isAllTime "1" makes queryProfitReportData send empty dates;
		            	// startTime and endTime keep today's values.
		            	timeType = 2;
		            	isAllTime = "1";	
		            	reportDateChart.setStartEndDate("全部");
		            	break;
		            case 6://完成
		            	isAllTime = "0";
		            	// The finish button takes the range entered in the picker rather than a
		            	// preset.
		            	Calendar newStartTime = selectStartEndTimePopup.getStartTime();
		        		Calendar newEndTime = selectStartEndTimePopup.getEndTime();	
		        		
		        		Date startDate = new Date(newStartTime.getTimeInMillis());
		        		Date endDate = new Date(newEndTime.getTimeInMillis());
		        		String startTimeStr = dateFormat.format(startDate);
		        		String endTimeStr = dateFormat.format(endDate);	        		
		        		//将起始时间和结束时间判断
		        		if(StringUtil.isStringNotEmpty(startTimeStr)
		        				&& StringUtil.isStringNotEmpty(endTimeStr)){
		        			// yyyy-MM-dd strings sort like the dates they encode, so a positive
		        			// compareTo means the start day is after the end day. Equal days pass
		        			// the check.
		        			if(startTimeStr.compareTo(endTimeStr)>=1){
		        				AndroidUtil.showToastMessage(ProfitReportActivity.this,"起始时间不能大于结束时间",Toast.LENGTH_LONG);
		        				startTime = lastStart; endTime = lastEnd; isAllTime = lastAllTime;
		        				// After an invalid range the popup stays open and no query is
		        				// sent.
		        				return;
		        			}
		        		}
		        		startTime = newStartTime;
		        		endTime = newEndTime;		        		
		        		
		    			// A one-day range is shown as a single day (mode 0); anything longer is
		    			// shown as "start~end" text (mode 2).
		    			if(startTimeStr.equals(endTimeStr)){
		    				timeType = 0;
		    				reportDateChart.setCurDate(startTime, timeType);
		    			}else{	
		    				timeType = 2;		    				
		    				reportDateChart.setStartEndDate(startTimeStr+"~"+endTimeStr);										
		            	}	
		        		break;
	            }
	            // Every branch that reaches here closes the picker and reloads, including the
	            // presets.
	            selectStartEndTimePopup.dismiss();
	            queryProfitReportData();
			}
		};
		return timeSelectFinish;
	}
    
    /**
     * Only a successful reply whose action is ACT_queryProfitReportData updates the screen. A
     * failed reply shows its message in a dialog, and the base class handles every message
     * afterward.
     */
    public void handle(Object data,MessageType messageType){
		try {
			if(data instanceof BusinessData)
			{
				BusinessData businessData = (BusinessData)data;				
				if(businessData.getData().getBoolean(BusinessData.RP_IsSuccess))
				{					
					if("ACT_queryProfitReportData".equals(businessData.getActionName()))
					{	
						JSONObject resultData = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);		
						// Maps the reply's fields onto the chart's keys: ProfitAmt becomes
						// AccountAmt, while InAmt and OutAmt keep their names.
						JSONObject chartData = new JSONObject();
						chartData.put("AccountAmt",  BusiUtil.getValue(resultData,"ProfitAmt"));//利润
						chartData.put("InAmt",  BusiUtil.getValue(resultData,"InAmt"));//收入
						chartData.put("OutAmt",BusiUtil.getValue(resultData,"OutAmt"));//成本
						saleProfitChart.setData(chartData);
						JSONArray DataList = resultData.getJSONArray("DataList");
						// Must run before setProfitItem because the items read the negative flags
						// it sets.
						isHasNegtive(DataList);
						setProfitItem(DataList);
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

    /**
     * Clears both lists and refills them from DataList. busitype up to 6 goes to the income list
     * and higher values go to the cost list. Entries may be hidden by the user's permissions or
     * store type.
     */
    private void setProfitItem(JSONArray DataList){
		LinearLayout inList = (LinearLayout) findViewById(R.id.in_list);
		inList.removeAllViews();
		LinearLayout outList = (LinearLayout) findViewById(R.id.out_list);
		outList.removeAllViews();

		if(DataList!=null){
			// The first visible item of each list gets the "first" flag, counted after filtering.
			// For example, with types 1 and 2 and no Perm_CBPrice, type 1 is hidden and type 2 is
			// marked first.
			boolean isInFirst = true;
			boolean isOutFirst = true;
			for(int i=0;i<DataList.length();i++){
				ProfitItem profitItem = new ProfitItem(this);
				try {
					JSONObject obj = DataList.getJSONObject(i);
					int busiType = StringUtil.StringToInt(BusiUtil.getValue(obj,"busitype"));
					String businame = BusiUtil.getValue(obj,"businame");
					String percent = BusiUtil.getValue(obj,"saleProportions");
					String busiamt = BusiUtil.getValue(obj,"busiamt");
					if(busiType<=6){
						// Without Perm_CBPrice, income types 1 and 3 are hidden; with it, every
						// income entry shows.
						boolean showAble = ( BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice)||
								(BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice)==false&&busiType!=1&&busiType!=3));
						if(showAble){
							if(isInFirst){
								isInFirst = false;
								profitItem.setAllData(businame,percent,busiamt, true, true,isInHasNegtive);
							}else{
								profitItem.setAllData(businame,percent,busiamt, true, false,isInHasNegtive);
							}
							inList.addView(profitItem);
						}
					}else{
						// A cost entry shows only if all three hold: type 8 needs Perm_CBPrice,
						// type 10 needs a member store (getIsMemberStore() == 1), and type 12
						// needs Perm_JHPrice.
						boolean showAble =
								((BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice)||
										(BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice)==false&&busiType!=8))&&
								 (1 == UserLoginInfo.getInstances().getIsMemberStore()||
										 (UserLoginInfo.getInstances().getIsMemberStore() != 1 &&busiType!=10))&&
										 (BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice)||
												 (BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice)==false&&busiType!=12)));

						if(showAble){
							if(isOutFirst){
								isOutFirst = false;
								profitItem.setAllData(businame,percent,busiamt, false, true,isOutHasNegtive);
							}else{
								profitItem.setAllData(businame,percent,busiamt, false, false,isOutHasNegtive);
							}

							outList.addView(profitItem);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Recomputes both flags from scratch, so a previous report's negatives do not carry over. An
	 * empty or null list leaves both false.
	 */
	private void isHasNegtive(JSONArray DataList){
		isInHasNegtive = false;
		isOutHasNegtive = false;
		if(DataList!=null&&DataList.length()>0){
				for(int i=0;i<DataList.length();i++){
							try {
								JSONObject obj = DataList.getJSONObject(i);
								int busiType = StringUtil.StringToInt(BusiUtil.getValue(obj,"busitype"));
								String busiamt = BusiUtil.getValue(obj,"busiamt");
								// An empty amount is skipped; a negative amount flags the side its
								// busitype belongs to, using the same split at 6 as setProfitItem.
								if(StringUtil.isStringNotEmpty(busiamt)&&Float.parseFloat(busiamt)<0){
									if(busiType<=6){
										isInHasNegtive = true;
									}else{
										isOutHasNegtive = true;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
				}
		}
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// The first downward scroll of a touch gesture, when y grows, dismisses the filter popup
		// once; isHiding stops repeat dismissals until ACTION_UP resets it.
		scrollView.scrollTo(x, y);
		if(isMoveing && oldy<y){
			if(!isHiding){
				isHiding = true;
				filterPopupWindow.dismiss();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the time picker first and consumes the key; only when no picker is showing
		// does it reach the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(selectStartEndTimePopup!=null && selectStartEndTimePopup.isShowing()){	
				selectStartEndTimePopup.dismiss();				
			}else{
				return super.onKeyDown(keyCode, event); 
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event); 
	}

	@Override
	public void onClick(View v) {
		// Opens the shared selector in branch mode with the current choice. Request code 2 is what
		// onActivityResult checks.
		if(v.getId() == R.id.branch){
			Intent intent = new Intent();
			intent.putExtra("SelectedId", contactId);
			intent.putExtra("Name", branchName);
			intent.putExtra("ClassType", CommonSelectActivity.SELECT_BRANCH);					
			intent.setAction(WiseActions.CommonSelect_Action);
			startActivityForResult(intent,2);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null){
			// Only result code 1 from request 2 counts as a selection. The new branch replaces id,
			// set-of-books id and label together, then the report reloads with the current dates.
			if(requestCode == 2 && resultCode == 1){
				contactId = BusiUtil.getValueFromIntent(data, "SelectedId");		
				sobId = BusiUtil.getValueFromIntent(data, "SOBId");	
				branchName = BusiUtil.getValueFromIntent(data, "Name");
				branchDropDownView.setLabel(branchName);

				queryProfitReportData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
