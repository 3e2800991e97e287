/*
 * A popup that inflates a filter layout, sizes itself to its content, plays the bottom animation
 * style and draws over a fully transparent background. Both constructors wire the caller's click
 * listener to the filter_ll view; the three-argument one inflates filter_popup2 instead of
 * filter_popup.
 */
package com.obbedor.app.core.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.tongyi.zhangguibaoshouyin.report.R;

public class FilterPopupWindow extends PopupWindow{
	private View mMenuView = null;
	
	@SuppressLint("InlinedApi")
	public FilterPopupWindow(Activity context,View.OnClickListener onClickListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       
		mMenuView = inflater.inflate(R.layout.filter_popup, null);
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		
		setAnimationStyle(R.style.AnimBottom);
		// Colour 0x00000000 has zero alpha, so the popup adds no visible background of its own
		// around the layout.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		
		// Only filter_ll gets the caller's listener; no other view in the layout gets click
		// handling here.
		mMenuView.findViewById(R.id.filter_ll).setOnClickListener(onClickListener);
	}

	public FilterPopupWindow(Activity context,View.OnClickListener onClickListener,String flag) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       
		mMenuView = inflater.inflate(R.layout.filter_popup2, null);
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		
		setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		
		mMenuView.findViewById(R.id.filter_ll).setOnClickListener(onClickListener);
	}
	

}
