/*
 * Builds the business-status report screen, where the user picks a report span (day, month or
 * year), a date and, when several stores are open, a branch, and then opens the detailed report.
 * The fields curDate, reportType, dateStr, contactId, sobId, branchName, contactLogo and isAll are
 * shared state. The click handlers, the date popup's finish listener and onActivityResult all
 * write to them. setReportTypeView turns curDate and reportType into the highlighted button and
 * dateStr. The detail click reads all of this state and sends it on, along with the span's start
 * and end in milliseconds.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.busistate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.CommonSelectActivity;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.BusiStateTimeSelectPopup;
import com.obbedor.app.core.views.DropDownView;
import com.obbedor.app.core.views.MenuView;
import com.obbedor.app.core.views.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BusiStateReportActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Selected date shared by every handler. A span button replaces it with the current time, the
	 * popup's finish button replaces it with the picked time, and getStartTimeOrEndTimeInMilli
	 * moves its day in place.
	 */
	private Calendar curDate = Calendar.getInstance();
	private BusiStateTimeSelectPopup timeSelectPopupWindow = null; 
	ImageView grayBg = null;
	private DropDownView branchDropDownView = null;
	private String contactId = "";
	private String sobId = "";
	private String branchName = "全部门店";
	
	private String isAll = "0";//0:选择门店,1:查看全部门店  默认为0
	private int reportType = 1;//0:日,1：月,2：年,默认为月报表
	
	String dateStr = "";//日 月 年 日期格式
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busi_state_report);
		initData();
	}
	
	/**
	 * Starts as the login's logo and is replaced by the logo returned from the branch picker.
	 */
	String contactLogo = "";
	
	private void initData(){
		((TitleBarView)findViewById(R.id.titleBar)).setTitle("经营状况报告");
		
		grayBg = (ImageView)findViewById(R.id.gray_bg);
		grayBg.setOnClickListener(this);
		
		branchDropDownView = (DropDownView) findViewById(R.id.branch);
		
		// The branch row is shown only when the account has many stores open; otherwise the branch
		// picker cannot be reached.
		if(UserLoginInfo.getInstances().isOpenManyStores()){
			findViewById(R.id.branch_ll).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.branch_ll).setVisibility(View.GONE);
		}
		
		branchDropDownView.setSelectBranchUI();
		
		branchDropDownView.setLabel(branchName);
		
		branchDropDownView.setOnClickListener(this);
		
		findViewById(R.id.date).setOnClickListener(this);
		findViewById(R.id.month).setOnClickListener(this);
		findViewById(R.id.year).setOnClickListener(this);
		
		findViewById(R.id.select_date).setOnClickListener(this);
		
		findViewById(R.id.detail).setOnClickListener(this);
		
		setReportTypeView(curDate);
		
		// Only a system branch under many stores starts in all-stores mode; every other login
		// keeps "0" until a branch pick changes it.
		if(UserLoginInfo.getInstances().isOpenManyStores() && UserLoginInfo.getInstances().getIsSysBranch()){
			isAll = "1";
		}
		
		contactLogo = UserLoginInfo.getInstances().getContactLogo();
	}
	
	/**
	 * 设置背景渐变事件
	 */
	private void setGrayBgAlphaAnimation(boolean isIn){
		// Fades the gray overlay in or out over 200 ms; setPopupDismiss relies on this length.
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = null;

		if(isIn)
			alphaAnimation = new AlphaAnimation(0f, 1f);
		else
			alphaAnimation = new AlphaAnimation(1f, 0f);
			
		alphaAnimation.setDuration(200);
		animationSet.addAnimation(alphaAnimation);
		grayBg.startAnimation(animationSet);
	}
	
	/**
	 * 日期控件 完成按钮 点击事件
	 */
	private View.OnClickListener setTimeSelectBtnClickLis(){
		View.OnClickListener timeSelectFinish = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the popup's chosen time as the new curDate and redraws the labels before
				// starting the close.
				curDate = timeSelectPopupWindow.getTime();
				setReportTypeView(curDate);
				setPopupDismiss();
			}
		};
		
		return timeSelectFinish;
	}
	
    private void setPopupDismiss(){
    	setGrayBgAlphaAnimation(false);
    	// Waiting 200 ms, the fade's length, lets the overlay finish fading before timeHandler
    	// hides it and dismisses the popup on message 1.
    	timeHandler.sendEmptyMessageDelayed(1, 200);
    }
    
	Handler timeHandler = new Handler(){
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			
			if(msg.what==1){
				grayBg.setVisibility(View.GONE);
				timeSelectPopupWindow.dismiss();
			}
			
		}
	};
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result;
		// Back while the date popup is showing only closes the popup and consumes the key, so the
		// activity stays open.
		if(keyCode == KeyEvent.KEYCODE_BACK && timeSelectPopupWindow!=null
				&& timeSelectPopupWindow.isShowing()){
    		setPopupDismiss();
    		result = true;
    	}else
    		result = super.onKeyDown(keyCode, event);
    	
    	return result;
    }
	
	/**
	 * Highlights the button for reportType and formats the calendar into dateStr at the matching
	 * precision, which the detail intent later sends. Any type other than 0 to 2 leaves both the
	 * highlight and dateStr unchanged.
	 */
	private void setReportTypeView(Calendar calendar){
		LinearLayout dateLL = (LinearLayout) findViewById(R.id.date);
		LinearLayout monthLL = (LinearLayout) findViewById(R.id.month);
		LinearLayout yearLL = (LinearLayout) findViewById(R.id.year);
		MenuView selectDate = (MenuView) findViewById(R.id.select_date);
		
		curDate = calendar;
		Date date = new Date(curDate.getTimeInMillis());
		
		switch (reportType) {
		case 0:
			dateLL.setBackgroundResource(R.drawable.blue_circle);
			monthLL.setBackgroundResource(R.drawable.light_gray_circle);
			yearLL.setBackgroundResource(R.drawable.light_gray_circle);
			// A day report gives full year-month-day text; the month case below keeps only
			// year-month and the year case only the year.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	        dateStr = sDateFormat.format(date);  
			selectDate.setTips(dateStr , getResources().getColor(R.color.form_hint_value));  
			break;
		case 1:
			dateLL.setBackgroundResource(R.drawable.light_gray_circle);
			monthLL.setBackgroundResource(R.drawable.blue_circle);
			yearLL.setBackgroundResource(R.drawable.light_gray_circle);
			
			sDateFormat = new SimpleDateFormat("yyyy-MM");  
	        dateStr = sDateFormat.format(date); 
			selectDate.setTips(dateStr, getResources().getColor(R.color.form_hint_value));  
			break;
		case 2:
			dateLL.setBackgroundResource(R.drawable.light_gray_circle);
			monthLL.setBackgroundResource(R.drawable.light_gray_circle);
			yearLL.setBackgroundResource(R.drawable.blue_circle);
			
			sDateFormat = new SimpleDateFormat("yyyy");  
	        dateStr = sDateFormat.format(date);  
			
			selectDate.setTips(dateStr, getResources().getColor(R.color.form_hint_value));  
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// A fresh calendar at the current time, so picking a span button drops any date chosen
		// earlier.
		Calendar calendar = Calendar.getInstance();
		
		switch (v.getId()) {
		case R.id.branch:
			Intent intent = new Intent();
        	intent.putExtra("SelectedId", contactId);
        	intent.putExtra("Name", branchName);
    		intent.putExtra("ClassType", CommonSelectActivity.SELECT_BRANCH);
	        intent.setAction(WiseActions.CommonSelect_Action);    		
	        // Request code 2 is the only one that onActivityResult handles.
	        startActivityForResult(intent, 2); 
			break;
		case R.id.date:
			reportType = 0;
			setReportTypeView(calendar);
			break;
		case R.id.month:
			reportType = 1;
			setReportTypeView(calendar);
			break;
		case R.id.year:
			reportType = 2;
			setReportTypeView(calendar);
			break;
		case R.id.select_date:
			// A new popup is built on each tap and seeded with the current span and date; its
			// finish button runs the listener from setTimeSelectBtnClickLis.
			timeSelectPopupWindow = new BusiStateTimeSelectPopup(this,
					setTimeSelectBtnClickLis(),reportType,curDate);
			timeSelectPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL,-10, -10);
			grayBg.setVisibility(View.VISIBLE);
			setGrayBgAlphaAnimation(true);
			break;
		case R.id.detail:
			Intent intentToDetail = new Intent();
			intentToDetail.setAction(WiseActions.BusiStatePagerReport_Action);
			// StartDate and EndDate both carry the same dateStr; the span itself travels as
			// ReportType and the millisecond bounds.
			intentToDetail.putExtra("StartDate", dateStr);
			intentToDetail.putExtra("ContactId", contactId);
			intentToDetail.putExtra("SOBId", sobId);
			
			// The chosen branch name is sent only for a system branch under many stores; every
			// other case sends the login's own contact name.
			if(UserLoginInfo.getInstances().isOpenManyStores()){
        		if(UserLoginInfo.getInstances().getIsSysBranch()){
        			intentToDetail.putExtra("ContactName", branchName);
        		}else{
        			intentToDetail.putExtra("ContactName", UserLoginInfo.getInstances().getContactName());
        		}
			}else{
				intentToDetail.putExtra("ContactName", UserLoginInfo.getInstances().getContactName());
			}
			
			intentToDetail.putExtra("EndDate", dateStr);
			intentToDetail.putExtra("ReportType", reportType);
			intentToDetail.putExtra("ContactLogo", contactLogo);
			intentToDetail.putExtra("IsAll", isAll);
			
			// Order matters for the month span: the start call moves curDate to the first day, and
			// the end call then moves it to the last day, so curDate is left on the month's last
			// day.
			long startTimeLong = getStartTimeOrEndTimeInMilli(true);
			long endTimeLong = getStartTimeOrEndTimeInMilli(false);
			
			intentToDetail.putExtra("StartTimeInMilli", startTimeLong);
			intentToDetail.putExtra("EndTimeInMilli", endTimeLong);
			
			startActivity(intentToDetail);
			break;
		case R.id.gray_bg:
			if(timeSelectPopupWindow!=null && timeSelectPopupWindow.isShowing()){
        		setPopupDismiss();
        	}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns one bound of the span holding curDate. A day span uses curDate's own instant for
	 * both bounds. A month span sets curDate's day to the month's first or last day, keeping its
	 * time of day. A year span asks AndroidUtil for the year's first or last instant.
	 */
	private long getStartTimeOrEndTimeInMilli(boolean isStartTime){
		int start;
		int end;
		int year;
		
		long startTimeLong = 0;
		long endTimeLong = 0;
		
		if(isStartTime){
			if (reportType == 0) {
				startTimeLong = curDate.getTimeInMillis();
			}else if(reportType == 1){
				start = curDate.getActualMinimum(Calendar.DAY_OF_MONTH);
				curDate.set(Calendar.DAY_OF_MONTH,start);
				
				startTimeLong = curDate.getTimeInMillis();
			}else{
				year = curDate.get(Calendar.YEAR);
				startTimeLong = AndroidUtil.getYearFirst(year);
			}
		}else{
			if (reportType == 0) {
				endTimeLong = curDate.getTimeInMillis();
			}else if(reportType == 1){
				// The actual maximum depends on the month and year; for February in a leap year it
				// is 29.
				end = curDate.getActualMaximum(Calendar.DAY_OF_MONTH);
				curDate.set(Calendar.DAY_OF_MONTH,end);
				
				endTimeLong = curDate.getTimeInMillis();
			}else{
				year = curDate.get(Calendar.YEAR);
				endTimeLong = AndroidUtil.getYearLast(year);
			}
		}
		
		if(isStartTime){
			return startTimeLong;
		}else{
			return endTimeLong;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null) {    		
    		// Only a result code of 1 from the branch picker updates state; other codes are
    		// ignored but still passed to the superclass.
    		if(requestCode == 2 && resultCode == 1){
    			contactId = BusiUtil.getValueFromIntent(data, "SelectedId");
    			branchName = BusiUtil.getValueFromIntent(data, "Name");
    			sobId = BusiUtil.getValueFromIntent(data, "SOBId");
    			contactLogo = BusiUtil.getValueFromIntent(data, "ContactLogo");
    			
    			branchDropDownView.setLabel(branchName);
    			
    			// An empty selected id switches to all-stores mode ("1"); any chosen branch
    			// switches back to a single store ("0").
    			if(StringUtil.isStringEmpty(contactId))
    				isAll = "1";
    			else
    				isAll = "0";
    		}
		}
			
        super.onActivityResult(requestCode, resultCode, data);
    }
}
