/*
 * Plain holder pairing a row View with a stored visibility int and a checked flag, kept in the
 * static lists of BaseContainsSubViewListAdapter.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.view.View;

public class BaseContainsSubViewListAdapterItemView {
	private View view;
	/**
	 * Starts at -1000, which matches none of View's visibility constants, so a caller can tell
	 * whether a value has been set.
	 */
	private int visibility=-1000;
	private boolean isCheck = false;

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public void setIsCheck(boolean check){
		isCheck = check;
	}
	
	public boolean getisCheck(){
		return isCheck;
	}
	
}
