/*
 * Full-screen popup for choosing a start date and an end date on two wheel groups run by
 * TwoWheelTime. The constructor inflates the layout, sets a transparent background and bottom
 * animation, seeds the wheels from the two Calendars, and wires the title bar's left button to
 * dismiss. getStartTime and getEndTime both delegate to that same TwoWheelTime, so they report the
 * wheels' current positions.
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
import com.android.tongyi.zhangguibaoshouyin.report.views.TwoWheelTime;
import com.obbedor.app.core.common.AndroidUtil;

import java.util.Calendar;

/** 
 * 选择起始结束时间弹窗 
 */  
public class SelectStartEndTimePopup extends PopupWindow {

    /**
     * Root of the inflated layout; TwoWheelTime is built on it to find the wheel views.
     */
    public View mMenuView;  
  
    TwoWheelTime twoWheelTime = null;
    
    Activity activity;
    
    public SelectStartEndTimePopup(Activity activity,Calendar startTime,Calendar endTime) {  
        super(activity);  
        LayoutInflater inflater = (LayoutInflater) activity  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // Inflated with no parent because the PopupWindow is the container, and its size comes
        // from setWidth and setHeight below.
        mMenuView = inflater.inflate(R.layout.select_start_end_time_popup, null);  
        this.setContentView(mMenuView);  
        
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);  
        this.setAnimationStyle(R.style.AnimBottom);

        // A transparent background lets the layout's own backgrounds show through.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);  
        this.setBackgroundDrawable(dw);  

        TitleBarView popup_title = (TitleBarView)mMenuView.findViewById(R.id.titleBar);
        popup_title.setTitle("筛选日期");
        popup_title.setTitleBackBG(R.drawable.title_close);
        
        // activity must be set before setSelectTimeView, which reads it to get the screen height.
        this.activity = activity;
        setSelectTimeView(startTime,endTime);
        
        popup_title.setBtnLeftOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 dismiss();  
			}
		});
    }
    
	private void setSelectTimeView(Calendar startTime,Calendar endTime) {

    	int startYear = startTime.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, for example March gives 2, and the value is passed to
		// initDateTimePicker unchanged.
		int startMonth = startTime.get(Calendar.MONTH);
		int startDay = startTime.get(Calendar.DAY_OF_MONTH);
		
		int endYear = endTime.get(Calendar.YEAR);
		int endMonth = endTime.get(Calendar.MONTH);
		int endDay = endTime.get(Calendar.DAY_OF_MONTH);

		twoWheelTime = new TwoWheelTime(mMenuView);
		// Assigned before initDateTimePicker is called on the same object.
		twoWheelTime.screenheight = AndroidUtil.getScreenHeight(activity);
		twoWheelTime.initDateTimePicker(startYear,startMonth,startDay,
										endYear,endMonth,endDay); //设置默认年月日
	}
    
    /**
     * Returns the Calendar that TwoWheelTime builds from the wheels; no copy is made here.
     */
    public Calendar getStartTime(){
    	Calendar time = twoWheelTime.getStartTime();
    	return time;
    }
    
    public Calendar getEndTime(){
    	Calendar time = twoWheelTime.getEndTime();
    	return time;
    }

}
