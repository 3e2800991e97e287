package com.obbedor.app.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 自定义滚动组件: a ScrollView that reports its vertical scroll position on every change.
 */
public class CustomScrollView extends ScrollView {

	private OnScrollListener onScrollListener;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The scroll view's own handling runs before the listener hears of the change.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// Only the new vertical position is passed on; the horizontal and old positions are
			// dropped.
			onScrollListener.onScroll(t);
		}
	}

	public interface OnScrollListener {
		/**
		 * @param scrollY how far the content is scrolled up, in pixels
		 */
		void onScroll(int scrollY);
	}
}
