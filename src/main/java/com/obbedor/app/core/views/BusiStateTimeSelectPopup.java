/*
 * Bottom-anchored popup holding a wheel date picker whose visible columns depend on the report
 * type. The constructor inflates the picker layout and seeds the wheels from the given calendar.
 * It then wires the caller's listener to the confirm button and hides columns. getTime reads the
 * wheels' current selection back as a Calendar.
 */
package com.obbedor.app.core.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.views.WheelTime;
import com.obbedor.app.core.common.AndroidUtil;

import java.util.Calendar;

public class BusiStateTimeSelectPopup extends PopupWindow {

	private View mMenuView;
	Activity activity;
	WheelTime wheelTime;
	
	public BusiStateTimeSelectPopup(Activity context, View.OnClickListener yesClickLis,int reportType,Calendar calendar) {
		
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.busi_state_time_picker, null);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);

		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		this.activity = context;
		// Calendar.MONTH is zero-based and is passed to the picker unchanged.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		
		// Must come before initDateTimePicker, which uses the wheelTime created here.
		setSelectTimeView();
		
		wheelTime.initDateTimePicker(year, month, day);

		mMenuView.findViewById(R.id.yes).setOnClickListener(yesClickLis);
		
		// 0 shows day, month and year; 1 hides the day column; 2 leaves only the year. Any other
		// value keeps the layout's own visibility.
		switch(reportType){
			case 0:
				mMenuView.findViewById(R.id.day).setVisibility(View.VISIBLE);
				mMenuView.findViewById(R.id.month).setVisibility(View.VISIBLE);
				mMenuView.findViewById(R.id.year).setVisibility(View.VISIBLE);
				break;
			case 1:
				mMenuView.findViewById(R.id.day).setVisibility(View.GONE);
				mMenuView.findViewById(R.id.month).setVisibility(View.VISIBLE);
				mMenuView.findViewById(R.id.year).setVisibility(View.VISIBLE);
				break;
			case 2: 
				mMenuView.findViewById(R.id.day).setVisibility(View.GONE);
				mMenuView.findViewById(R.id.month).setVisibility(View.GONE);
				mMenuView.findViewById(R.id.year).setVisibility(View.VISIBLE);
				break;
		}

	}
	
	private void setSelectTimeView(){
		
		wheelTime = new WheelTime(mMenuView);
		// The picker is given the screen height of the hosting activity.
		wheelTime.screenheight = AndroidUtil.getScreenHeight(activity);
	}
	
	public Calendar getTime(){
		
		// Returns whatever the wheels currently show, not the calendar passed to the constructor.
		Calendar time = wheelTime.getTime();

		return time;
	}
	
}
