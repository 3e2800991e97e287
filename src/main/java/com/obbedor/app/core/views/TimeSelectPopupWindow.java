/*
 * Bottom popup for picking one date on wheels run by WheelTime, with today, yesterday and confirm
 * buttons whose listeners the caller supplies. The constructor seeds the wheels from the given
 * Calendar, and getTime reads the date the wheels currently show.
 */
package com.obbedor.app.core.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.views.WheelTime;
import com.obbedor.app.core.common.AndroidUtil;

import java.util.Calendar;

/** 
 * 选择时间弹窗 
 */  
public class TimeSelectPopupWindow extends PopupWindow {

    private View mMenuView;  
  
    WheelTime wheelTime;
    Activity activity;
    
    public TimeSelectPopupWindow(Activity activity ,View.OnClickListener yesClickLis,
    		View.OnClickListener todayClickLis,View.OnClickListener yestodayClickLis,
    		Calendar calendar) {
        super(activity);  
        
        LayoutInflater inflater = (LayoutInflater) activity  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        mMenuView = inflater.inflate(R.layout.timepicker, null);  
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
        // WRAP_CONTENT height makes the popup cover only the picker, unlike the full-height
        // start/end popup.
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
        this.setAnimationStyle(R.style.AnimBottom);

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);  
        this.setBackgroundDrawable(dw);  

        // activity must be set before setSelectTimeView, which reads it for the screen height.
        this.activity = activity;
        
        int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is passed to initDateTimePicker unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

        // setSelectTimeView creates wheelTime, so it must run before initDateTimePicker or that
        // call would hit a null field.
        setSelectTimeView();
        wheelTime.initDateTimePicker(year,month,day);
        
        // The buttons get only the caller's listeners; no code here dismisses the popup on these
        // clicks.
        mMenuView.findViewById(R.id.today_btn).setOnClickListener(todayClickLis);
        mMenuView.findViewById(R.id.yestoday_btn).setOnClickListener(yestodayClickLis);
        mMenuView.findViewById(R.id.yes).setOnClickListener(yesClickLis);

    }
    
	private void setSelectTimeView() {
		wheelTime = new WheelTime(mMenuView);
		wheelTime.screenheight = AndroidUtil.getScreenHeight(activity);
	}
    
    /**
     * Delegates to wheelTime, returning the date built from the current wheel positions.
     */
    public Calendar getTime(){
    	Calendar time = wheelTime.getTime();
    	return time;
    }
}
