/*
 * Shows one sales-amount bar chart over any number of time points, together with total amount,
 * profit and count text and a caption for the period. initBarChart calls setSaleList to build the
 * bar data and start-at-zero flag, then styles the CustomBarChart and gives it that data.
 * setTotalData and setChartDescription fill the text views on their own, and both constructors
 * load the font and inflate the layout they rely on.
 */
package com.android.tongyi.zhangguibaoshouyin.report.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.views.CustomBarChart;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessStateSaleChart extends RelativeLayout {

	private Context context = null;
	private Typeface mTf;
	private ArrayList<String> timeList = null;
	private BarData saleAmtBarData = null;
	private boolean isSaleAmtStartAtZero = false;
	public BusinessStateSaleChart(Context context) {
		super(context);
		this.context = context;
		mTf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
		LayoutInflater.from(context).inflate(R.layout.business_state_sale_chart, this, true);
	}

	public BusinessStateSaleChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mTf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
		LayoutInflater.from(context).inflate(R.layout.business_state_sale_chart, this, true);
	}

	//初始化图表
	public void initBarChart(JSONArray saleList) {
		// Must precede the chart setup because it sets saleAmtBarData and isSaleAmtStartAtZero.
		setSaleList(saleList);
        
		CustomBarChart barChart = (CustomBarChart) findViewById(R.id.bar_chart);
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

		barChart.animateX(1000);

		barChart.setDrawBarShadow(false);
        barChart.setDrawLegend(false);
        barChart.setGridColor(context.getResources().getColor(R.color.text_color_four));
        
		barChart.setData(saleAmtBarData);

		XLabels xl = barChart.getXLabels();
		xl.setCenterXLabelText(true);
        xl.setTextColor(context.getResources().getColor(R.color.white));
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
		xl.setTypeface(mTf);
		// Shifts the first and last X labels inward so they are not cut off at the chart edges,
		// which matters with the longer variable-length label lists here.
		xl.setAvoidFirstLastClipping(true);

		YLabels yl = barChart.getYLabels();
		yl.setSeparateThousands(false);
		yl.setTypeface(mTf);
		yl.setLabelCount(4);
        yl.setTextColor(context.getResources().getColor(R.color.white));
	}

	public void setSaleList(JSONArray saleList) {
		timeList = new ArrayList<String>();
		if(saleList != null){
			List<Float> saleAmtList = new ArrayList<Float>();
			// Unlike the seven-day chart, this loop walks every row; a row whose getJSONObject
			// throws JSONException is skipped.
			for (int i = 0; i < saleList.length(); i++) {

				try {
					JSONObject obj = saleList.getJSONObject(i);
					String SaleDate = BusiUtil.getValue(obj, "datestring");
					float saleAmt = Float.parseFloat(StringUtil.parseMoneyEdit(BusiUtil.getValue(obj, "saleamt")));

					timeList.add(SaleDate);
					saleAmtList.add(saleAmt);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// True when BusiUtil.isContainPositiveAndNagtive returns false for the series.
			isSaleAmtStartAtZero = !BusiUtil.isContainPositiveAndNagtive(saleAmtList);
			
			// The bar count passed is the array length, not saleAmtList.size(), so the two differ
			// whenever a row was skipped.
			saleAmtBarData = BusiUtil.generateDataBar(saleList.length(), context, 
					R.color.highlight_bar_bg_color, 45f, saleAmtList, null, timeList);
		}
	}

	public void setTotalData(JSONObject resultData){
		// The amount and profit pass through parseMoneyView, while the count is shown exactly as
		// received.
		String saleAmt = StringUtil.parseMoneyView(BusiUtil.getValue(resultData, "SaleAmt"));
		String SaleProfit = StringUtil.parseMoneyView(BusiUtil.getValue(resultData, "SaleProfit"));
		String SaleCount = BusiUtil.getValue(resultData, "SaleCount");

		TextView sale_amt = (TextView) findViewById(R.id.sale_amt);
		TextView sale_profit = (TextView) findViewById(R.id.sale_profit);
		TextView sale_count = (TextView) findViewById(R.id.sale_count);
		
		// Without the cost-price permission the profit reads "-" in white.
		if(BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice)){
			sale_profit.setText(SaleProfit);
		}else{
			sale_profit.setText("-");
			sale_profit.setTextColor(getResources().getColor(R.color.white));
		}
		
		sale_amt.setText(saleAmt);
		sale_count.setText(SaleCount);
	}
	
	//reportType：0 近7日，1 按月，2 按年
	public void setChartDescription(int reportType, String startDate){
		// The startDate is split on "-" for every type, so it must be non-null even for type 0,
		// which does not use the parts. Type 1 needs at least two parts, giving the first part,
		// then 年, the second part, then 月; type 2 uses the first part only. Any other type leaves
		// the caption unchanged.
		TextView bar_chart_description = (TextView) findViewById(R.id.bar_chart_description);
		String[] startDateStrs = startDate.split("-");
		if(reportType == 0)
			bar_chart_description.setText("近7日销售额走势");
		else if(reportType == 1)
			bar_chart_description.setText(startDateStrs[0] + "年" + startDateStrs[1] + "月销售额走势");
		else if(reportType == 2)
			bar_chart_description.setText(startDateStrs[0] + "年销售额走势");
	}
	
}
