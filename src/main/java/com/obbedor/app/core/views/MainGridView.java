package com.obbedor.app.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * The report tab's menu grid: as tall as all its rows, so the page scrolls as a whole.
 */
public class MainGridView extends GridView {

	public MainGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size makes the grid measure all its rows; >> 2 keeps the size inside
		// the spec's size bits.
		super.onMeasure(widthMeasureSpec,
				View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
