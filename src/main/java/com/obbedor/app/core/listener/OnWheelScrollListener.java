package com.obbedor.app.core.listener;

import com.obbedor.app.core.views.WheelView;

/**
 * Called in pairs around a scroll: first when the wheel starts scrolling, then when it finishes.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
