package com.obbedor.app.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView for use inside a scroll view: it is as tall as all its rows, so it never scrolls
 * itself.
 */
public class CustomListView extends ListView {

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets the list measure every row; the >> 2 keeps the size inside
		// the bits MeasureSpec leaves for it.
		super.onMeasure(widthMeasureSpec,
				View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
