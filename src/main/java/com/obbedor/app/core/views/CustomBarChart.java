package com.obbedor.app.core.views;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;

/**
 * The bar chart of the layout business_state_sale_chart; it draws as BarChart does.
 */
public class CustomBarChart extends BarChart {

	/**
	 * The constructor the layout inflater calls for the chart declared in XML.
	 */
	public CustomBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
