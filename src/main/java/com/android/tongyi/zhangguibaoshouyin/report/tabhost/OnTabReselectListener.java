package com.android.tongyi.zhangguibaoshouyin.report.tabhost;

/**
 * Listens for tab reselected events.
 */
public interface OnTabReselectListener {
  /** Called when the currently selected tab is re-selected. */
  void onTabReselect();
}
