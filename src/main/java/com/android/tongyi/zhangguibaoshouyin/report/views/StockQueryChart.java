package com.android.tongyi.zhangguibaoshouyin.report.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.android.tongyi.zhangguibaoshouyin.report.R;

/**
 * The stock query card of the report tab (chart type "3"): it shows no data, only the way into
 * the stock search, which the tap on its container opens.
 */
public class StockQueryChart extends RelativeLayout {

    public StockQueryChart(Context context) {
        super(context);
        // With attachToRoot set, the inflated layout becomes this view's child, so the constructor
        // alone builds the card.
        LayoutInflater.from(context).inflate(R.layout.stock_query_chart, this, true);
    }
}
