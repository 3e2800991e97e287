/*
 * Builds a bottom popup for product filtering that is full width, uses the AnimBottom animation
 * and has a transparent background. Its is_stop DropDownView starts with the caller's value. The
 * caller's listener handles the finish button and reads the choice back through getIsShowStop.
 */
package com.obbedor.app.core.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.android.tongyi.zhangguibaoshouyin.report.R;

public class ProductFilterSearchPopup extends PopupWindow {

	private View mMenuView;
	
	DropDownView isShowStopImg = null;
	
	@SuppressWarnings("deprecation")
	public ProductFilterSearchPopup(Activity context,
			View.OnClickListener onClickListener, String is_stop) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.product_filter_search_popup,
				null);

		this.setContentView(mMenuView);
		// 设置宽度
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置高度
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.AnimBottom);
		// Alpha 0 makes the popup background fully transparent, so only the layout's own drawing
		// shows.
		final ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		
		isShowStopImg = (DropDownView)mMenuView.findViewById(R.id.is_stop);
		isShowStopImg.setText(is_stop);
		
		mMenuView.findViewById(R.id.finish_btn).setOnClickListener(
				onClickListener);
	}
	
	/**
	 * Returns the DropDownView's current text, which starts as the is_stop value passed to the
	 * constructor.
	 */
	public String getIsShowStop() {
		return isShowStopImg.getText();
	}
}
