/*
 * Shows a seven-day sales summary: three bar charts for amount, profit and count, plus today's
 * figures and change-rate badges. initBarChart first calls setSaleList, which parses the JSON rows
 * into the BarData fields and start-at-zero flags and fills the today views. initBarChart then
 * styles each chart from that shared state and hands it its data. The one-argument constructor
 * loads the typeface and inflates the layout that every findViewById call depends on.
 */
package com.android.tongyi.zhangguibaoshouyin.report.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessStateChart extends RelativeLayout {

	private Context context = null;
	private Typeface mTf;
	/**
	 * X-axis labels taken from each row's SaleDate, in row order, and shared by all three BarData
	 * sets.
	 */
	private ArrayList<String> monthList = null;
	/**
	 * Built by setSaleList and read by initBarChart, so they hold whatever the last non-null list
	 * produced.
	 */
	private BarData saleAmtBarData = null;
	private BarData saleProfitBarData = null;
	private BarData saleCountBarData = null;
	/**
	 * True when BusiUtil.isContainPositiveAndNagtive returned false for the matching series; each
	 * chart uses its flag to choose its axis and grid style.
	 */
	private boolean isSaleAmtStartAtZero = false;
	private boolean isSaleProfitStartAtZero = false;
	private boolean isSaleCountStartAtZero = false;

	public BusinessStateChart(Context context) {
		super(context);
		this.context = context;
		// The OpenSans font from assets is used for the axis labels of all three charts.
		mTf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
		LayoutInflater.from(context).inflate(R.layout.business_state_chart, this, true);
        ((TextView)findViewById(R.id.sale_amt_label)).setText("今日销售额");
	}

	/**
	 * Neither inflates the layout nor loads mTf, so initBarChart and setSaleList need a view built
	 * with the one-argument constructor.
	 */
	public BusinessStateChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	//初始化图表
	public void initBarChart(JSONArray saleList) {
		// Must run first, because the flags and BarData read below are only set here.
		setSaleList(saleList);
        
		BarChart barChart = (BarChart) findViewById(R.id.bar_chart);
		barChart.setGridBackgroundPaintColor(context.getResources().getColor(R.color.no_color));
		barChart.setBackgroundColor(context.getResources().getColor(R.color.title_bg));
		barChart.setDrawYValues(false);
		barChart.setRoundedCornerSize(6f);
		barChart.setDescription("");

		if(isSaleAmtStartAtZero){
			barChart.setStartAtZero(true);
		}else{
			barChart.setStartAtZero(false);
		}
		
		barChart.setDrawVerticalGrid(false);
		
		barChart.setHighlightEnabled(false);
		barChart.setBorderColor(context.getResources().getColor(R.color.text_color_four));
		barChart.setDrawBorder(true);

		// Animates the bars along the x axis over 1000 ms.
		barChart.animateX(1000);

		barChart.setDrawBarShadow(false);
        barChart.setDrawLegend(false);
        barChart.setGridColor(context.getResources().getColor(R.color.BarChart_light_gray));
        
		barChart.setData(saleAmtBarData);

		// The amount chart is the only one whose axis labels are drawn, in white with the asset
		// font.
		XLabels xl = barChart.getXLabels();
		xl.setCenterXLabelText(true);
        xl.setTextColor(context.getResources().getColor(R.color.white));
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
		xl.setTypeface(mTf);

		YLabels yl = barChart.getYLabels();
		yl.setTypeface(mTf);
		yl.setLabelCount(5);
        yl.setTextColor(context.getResources().getColor(R.color.white));
		yl.setSeparateThousands(false);
		
		// The profit and count charts hide both axis labels, yet their label styles are still set
		// further down.
		BarChart barChartProfit = (BarChart) findViewById(R.id.bar_chart_profit);
        barChartProfit.setBorderColor(context.getResources().getColor(R.color.BarChart_light_gray));
        barChart.setGridColor(context.getResources().getColor(R.color.BarChart_light_gray));
		barChartProfit.setGridBackgroundPaintColor(context.getResources().getColor(R.color.no_color));
		barChartProfit.setDrawYValues(false);
		barChartProfit.setDescription("");
		barChartProfit.setDrawVerticalGrid(false);
		barChartProfit.setHighlightEnabled(false);
		barChartProfit.setDrawBorder(false);
		barChartProfit.animateX(1000);
		barChartProfit.setDrawXLabels(false);
		barChartProfit.setDrawYLabels(false);
		
		// With a single-sign series the chart starts at zero and shows a border without horizontal
		// grid lines. With mixed signs it lets the axis go below zero and draws only the zero grid
		// line as a baseline.
		if(isSaleProfitStartAtZero){
			barChartProfit.setStartAtZero(true);
			barChartProfit.setIsOnlyDrawZeroYGrid(false);
			barChartProfit.setDrawBorder(true);
			barChartProfit.setDrawHorizontalGrid(false);
		}else{
			barChartProfit.setStartAtZero(false);
			barChartProfit.setIsOnlyDrawZeroYGrid(true);
			barChartProfit.setDrawBorder(false);
			barChartProfit.setDrawHorizontalGrid(true);
		}
		
		barChartProfit.setDrawBarShadow(false);
		barChartProfit.setRoundedCornerSize(4f);
		barChartProfit.setDrawLegend(false);
		barChartProfit.setData(saleProfitBarData);
		
		XLabels xLabelsProfit = barChartProfit.getXLabels();
		xLabelsProfit.setCenterXLabelText(true);
		xLabelsProfit.setTextColor(context.getResources().getColor(R.color.white));
		xLabelsProfit.setPosition(XLabels.XLabelPosition.BOTTOM);
		xLabelsProfit.setTypeface(mTf);
		
		YLabels yLabelsProfit = barChartProfit.getYLabels();
		yLabelsProfit.setTypeface(mTf);
		yLabelsProfit.setLabelCount(5);
		yLabelsProfit.setTextColor(context.getResources().getColor(R.color.white));
		yLabelsProfit.setSeparateThousands(false);
		
		BarChart barChartCount = (BarChart) findViewById(R.id.bar_chart_count);
        // This call also targets the amount chart, and because it comes last it overrides the gray
        // set earlier, leaving that chart's grid white.
        barChart.setGridColor(context.getResources().getColor(R.color.white));
        barChartCount.setBorderColor(context.getResources().getColor(R.color.BarChart_light_gray));
		barChartCount.setGridBackgroundPaintColor(context.getResources().getColor(R.color.no_color));
		barChartCount.setDrawYValues(false);
		barChartCount.setDescription("");
		barChartCount.setDrawVerticalGrid(false);
		barChartCount.setHighlightEnabled(false);
		barChartCount.setDrawBorder(false);
		barChartCount.animateX(1000);
		barChartCount.setDrawXLabels(false);
		barChartCount.setDrawYLabels(false);
		
		// Same zero-baseline rule as the profit chart, driven by the count flag.
		if(isSaleCountStartAtZero){
			barChartCount.setStartAtZero(true);
			barChartCount.setIsOnlyDrawZeroYGrid(false);
			barChartCount.setDrawBorder(true);
			barChartCount.setDrawHorizontalGrid(false);
		}else{
			barChartCount.setStartAtZero(false);
			barChartCount.setIsOnlyDrawZeroYGrid(true);
			barChartCount.setDrawBorder(false);
			barChartCount.setDrawHorizontalGrid(true);
		}
		
		barChartCount.setDrawBarShadow(false);
		barChartCount.setRoundedCornerSize(4f);
		barChartCount.setDrawLegend(false);
		barChartCount.setData(saleCountBarData);
		
		XLabels xLabelsCount = barChartCount.getXLabels();
		xLabelsCount.setCenterXLabelText(true);
		xLabelsCount.setTextColor(context.getResources().getColor(R.color.white));
		xLabelsCount.setPosition(XLabels.XLabelPosition.BOTTOM);
		xLabelsCount.setTypeface(mTf);
		
		YLabels yLabelsCount = barChartCount.getYLabels();
		yLabelsCount.setTypeface(mTf);
		yLabelsCount.setLabelCount(5);
		yLabelsCount.setTextColor(context.getResources().getColor(R.color.white));
		yLabelsCount.setSeparateThousands(false);
	}

	public void setSaleList(JSONArray saleList) {
		// Reset on every call, even a null one, while the BarData fields and flags keep their
		// earlier values when saleList is null.
		monthList = new ArrayList<String>();
		if(saleList != null){
			List<Float> saleAmtList = new ArrayList<Float>();
			List<Float> saleProfitList = new ArrayList<Float>();
			List<Integer> saleCountList = new ArrayList<Integer>();

			// Reads at most seven rows. An index the array lacks makes getJSONObject throw
			// JSONException, which is caught, so that row is skipped and the lists can be shorter
			// than seven.
			for (int i = 0; i < 7; i++) {

				try {
					JSONObject obj = saleList.getJSONObject(i);
					String SaleDate = BusiUtil.getValue(obj, "SaleDate");
					// Money fields pass through StringUtil.parseMoneyEdit before Float.parseFloat.
					// Only JSONException is caught, so a parse failure here leaves the method.
					float saleAmt = Float.parseFloat(StringUtil.parseMoneyEdit(BusiUtil.getValue(obj, "SaleAmt")));
					float saleProfit = Float.parseFloat(StringUtil.parseMoneyEdit(BusiUtil.getValue(obj, "SaleProfitAmt")));
					int saleTotalCount = StringUtil.StringToInt(BusiUtil.getValue(obj, "SaleCount"));

					monthList.add(SaleDate);
					saleAmtList.add(saleAmt);
					saleProfitList.add(saleProfit);
					saleCountList.add(saleTotalCount);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// The flags are computed before the bar data so that initBarChart can read them
			// together.
			isSaleAmtStartAtZero = !BusiUtil.isContainPositiveAndNagtive(saleAmtList);
			isSaleProfitStartAtZero = !BusiUtil.isContainPositiveAndNagtive(saleProfitList);
			isSaleCountStartAtZero = !BusiUtil.isContainPositiveAndNagtiveInte(saleCountList);

			// Each series is sized by its own list and labelled by monthList. The amount bars use
			// the highlight colour and the other two use title_bg, and the count series goes in
			// the integer slot with the float slot null.
			saleAmtBarData = BusiUtil.generateDataBar(saleAmtList.size(), context, R.color.highlight_bar_bg_color, 45f, saleAmtList, null, monthList);
			saleProfitBarData = BusiUtil.generateDataBar(saleProfitList.size(), context, R.color.title_bg, 45f, saleProfitList, null, monthList);
			saleCountBarData = BusiUtil.generateDataBar(saleCountList.size(), context, R.color.title_bg, 45f, null, saleCountList, monthList);
			
			//获取到最后一天的销售额
			float saleAmtToday = saleAmtList.get(saleAmtList.size() - 1);
			// Today's figures are the last parsed row of each list, which is index 6 when seven or
			// more rows parse.
			float saleProfitToday = saleProfitList.get(saleProfitList.size() - 1);
			int saleCountToday = saleCountList.get(saleCountList.size() - 1);
			
			try {
				// Rates come from the array's last element. For an array of ten rows this is index
				// 9, while today's figures come from index 6, so the two match only when the array
				// has at most seven entries.
				JSONObject rateObj = saleList.getJSONObject(saleList.length() - 1);
				boolean isShowAmtRate = false;
				// A badge is shown only when its key exists and its value is a non-empty string.
				// The same value is read again below and passed along.
				if(rateObj.has("RelateAmtRate")){
					if(StringUtil.isStringNotEmpty(BusiUtil.getValue(rateObj, "RelateAmtRate"))){
						isShowAmtRate = true;
					}
				}
				boolean isShowProfitRate = false;
				if(rateObj.has("RelateProfitRate")){
					if(StringUtil.isStringNotEmpty(BusiUtil.getValue(rateObj, "RelateProfitRate"))){
						isShowProfitRate = true;
					}
				}
				boolean isShowCountRate = false;
				if(rateObj.has("RelateCountRate")){
					if(StringUtil.isStringNotEmpty(BusiUtil.getValue(rateObj, "RelateCountRate"))){
						isShowCountRate = true;
					}
				}
				
				String RelateCountRate = BusiUtil.getValue(rateObj, "RelateCountRate");
				String RelateProfitRate = BusiUtil.getValue(rateObj, "RelateProfitRate");
				String RelateAmtRate = BusiUtil.getValue(rateObj, "RelateAmtRate");
				setSaleAmtAndRate(saleAmtToday, RelateAmtRate, isShowAmtRate);
				setSaleProfitRate(saleProfitToday, RelateProfitRate, isShowProfitRate);
				setSaleCountRate(saleCountToday, RelateCountRate, isShowCountRate);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Formats the amount through parseMoneyEdit and shows it in white in the AmtView, then sets
	 * the rate badge from the sign of the rate.
	 */
	private void setSaleAmtAndRate(float saleAmt, String rateStr, boolean isShowRate) {
		String saleAmtStr = StringUtil.parseMoneyEdit(saleAmt + "");
		AmtView saleAmtView = (AmtView) findViewById(R.id.sale_amt);
		saleAmtView.setAmt(saleAmtStr, context.getResources().getColor(R.color.white));

		ImageView saleAmtRateImg = (ImageView) findViewById(R.id.sale_amt_rate_img);
		TextView saleAmtRate = (TextView) findViewById(R.id.sale_amt_rate);

		if (isShowRate) {
			float rate = 0.0f;
			if(StringUtil.isStringNotEmpty(rateStr))
				rate = Float.parseFloat(rateStr);
			// A negative rate shows a down arrow with its magnitude, so "-3.5" gives a down arrow
			// and floatToString(3.5) plus "%". Zero counts as a rise.
			if (rate >= 0.0f) {
				saleAmtRateImg.setImageResource(R.drawable.arrow_up_black);
				saleAmtRate.setText(StringUtil.floatToString(rate) + "%");
				findViewById(R.id.sale_amt_rate_ll).setVisibility(View.VISIBLE);
			} else if (rate < 0.0f) {
				saleAmtRateImg.setImageResource(R.drawable.arrow_down_black);
				saleAmtRate.setText(StringUtil.floatToString(-rate) + "%");
				findViewById(R.id.sale_amt_rate_ll).setVisibility(View.VISIBLE);
			}
		} else {
			// INVISIBLE keeps the badge's space in the layout, unlike GONE.
			findViewById(R.id.sale_amt_rate_ll).setVisibility(View.INVISIBLE);
		}
	}

	private void setSaleProfitRate(float saleProfit, String rateStr, boolean isShowRate) {
		String saleProfitStr = StringUtil.parseMoneyEdit(saleProfit + "");
		AmtView saleProfitView = (AmtView) findViewById(R.id.sale_profit);
		// Without the cost-price permission the profit shows as "-". Since "-" has no point,
		// setAmt adds ".00", which setNoPerm then hides along with the symbol.
		if(BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice))
			saleProfitView.setAmt(saleProfitStr, context.getResources().getColor(R.color.text_color_two));
		else{
			saleProfitView.setAmt("-", context.getResources().getColor(R.color.text_color_two));
			saleProfitView.setNoPerm();
		}

		ImageView saleProfitRateImg = (ImageView) findViewById(R.id.sale_profit_rate_img);
		TextView saleProfitRate = (TextView) findViewById(R.id.sale_profit_rate);

		if (isShowRate) {
			float rate = 0.0f;
			if(StringUtil.isStringNotEmpty(rateStr))
				rate = Float.parseFloat(rateStr);
			if (rate >= 0.0f) {
				saleProfitRateImg.setImageResource(R.drawable.arrow_up_white);
				saleProfitRate.setText(StringUtil.floatToString(rate) + "%");
				findViewById(R.id.sale_profit_rate_ll).setVisibility(View.VISIBLE);
			} else if (rate < 0.0f) { //利润率为负数时，显示橙色背景
				saleProfitRateImg.setImageResource(R.drawable.arrow_down_white);
				saleProfitRate.setText(StringUtil.floatToString(-rate) + "%");
				// The positive branch never restores the background, so once a negative profit
				// rate is shown the orange stays for later calls on this view.
				findViewById(R.id.sale_profit_rate_ll).setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_bg));
				findViewById(R.id.sale_profit_rate_ll).setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.sale_profit_rate_ll).setVisibility(View.INVISIBLE);
		}
	}

	private void setSaleCountRate(int saleCount, String rateStr, boolean isShowRate) {
		// Converting the int to a string and back yields the same value.
		int saleCountInt = Integer.parseInt(saleCount + "");
		TextView saleCountBeforePoint = (TextView) findViewById(R.id.sale_count_before_point);
		saleCountBeforePoint.setText(saleCountInt + "");

		ImageView saleCountRateImg = (ImageView) findViewById(R.id.sale_count_rate_img);
		TextView saleCountRate = (TextView) findViewById(R.id.sale_count_rate);

		if (isShowRate) {
			float rate = 0.0f;
			if(StringUtil.isStringNotEmpty(rateStr))
				rate = Float.parseFloat(rateStr);
			if (rate >= 0.0f) {
				saleCountRateImg.setImageResource(R.drawable.arrow_up_white);
				saleCountRate.setText(StringUtil.floatToString(rate) + "%");
				// Only a rise sets the green background, and a later fall keeps it because the
				// negative branch does not reset it.
				findViewById(R.id.sale_count_rate_ll).setBackgroundDrawable(getResources().getDrawable(R.drawable.green_bg));
				findViewById(R.id.sale_count_rate_ll).setVisibility(View.VISIBLE);
			} else if (rate < 0.0f) {
				saleCountRateImg.setImageResource(R.drawable.arrow_down_white);
				saleCountRate.setText(StringUtil.floatToString(-rate) + "%");
				findViewById(R.id.sale_count_rate_ll).setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.sale_count_rate_ll).setVisibility(View.INVISIBLE);
		}
	}
}
