/*
 * Shows a five-bar chart of product SaleCount values plus three summary numbers. The constructors
 * inflate employee_sale_chart and load an asset typeface. initBarChart calls setData, which fills
 * the summary TextViews and builds saleAmtBarData and isSaleAmtStartAtZero from ProductList.
 * initBarChart then styles the BarChart and attaches that data only when setData reports the input
 * was non-null. The summary fields persist between calls, so a null input redisplays the values
 * from the previous call.
 */
package com.android.tongyi.zhangguibaoshouyin.report.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * 销售热卖商品TOP5 - 销售情况柱状图
 *
 */
public class SaleTopSaleChart extends RelativeLayout{

	private Context context = null;
	private ArrayList<String> employeeNameList = null;
	/**
	 * Built in setData and consumed by initBarChart; it is rebuilt only when the input contains
	 * ProductList, and otherwise keeps its earlier value.
	 */
	private BarData saleAmtBarData = null;
	/**
	 * Set by setData from the bar values and read by initBarChart to choose the y-axis start.
	 */
	private boolean isSaleAmtStartAtZero = false;
	private Typeface mTf;

	/**
	 * These three strings are shown in the summary views and keep their last values across setData
	 * calls.
	 */
	String SaleAmt = "";
	String SaleProfitAmt = "";
	String SaleCount = "0";

	public SaleTopSaleChart(Context context){
		super(context);
		this.context = context;
		// The typeface is applied to both axis label sets in initBarChart.
		mTf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
		LayoutInflater.from(context).inflate(R.layout.employee_sale_chart, this, true);
	}

	public SaleTopSaleChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mTf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
		LayoutInflater.from(context).inflate(R.layout.employee_sale_chart, this, true);
	}

	public void initBarChart(JSONObject saleList){

		// setData must run first, because it fills saleAmtBarData and isSaleAmtStartAtZero, which
		// the styling below reads.
		boolean isHaveData = setData(saleList);
		if(isHaveData) {
			BarChart barChart = (BarChart) findViewById(R.id.bar_chart);
			barChart.setGridBackgroundPaintColor(context.getResources().getColor(R.color.no_color));
			barChart.setBackgroundColor(context.getResources().getColor(R.color.title_bg));
			barChart.setDrawYValues(false);
			barChart.setDescription("");
			barChart.setRoundedCornerSize(6);

			barChart.setDrawVerticalGrid(false);
			barChart.setHighlightEnabled(false);
			// Starts the y-axis at zero unless BusiUtil.isContainPositiveAndNagtive reported the
			// bar values as mixed.
			if (isSaleAmtStartAtZero)
				barChart.setStartAtZero(true);
			else
				barChart.setStartAtZero(false);

			barChart.setBorderColor(context.getResources().getColor(R.color.text_color_four));
			barChart.setDrawBorder(true);

			barChart.animateX(1000);
			barChart.setDrawBarShadow(false);
			barChart.setDrawLegend(false);
			barChart.setDrawXLabels(true);//显示x坐标轴上的文本
			barChart.setGridColor(context.getResources().getColor(R.color.text_color_four));
			barChart.setData(saleAmtBarData);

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
		}

	}

	public void setTitle(String title, String text1, String text2, String text3){
		TextView tv_1 = (TextView) findViewById(R.id.tv_1);
		TextView tv_2 = (TextView) findViewById(R.id.tv_2);
		TextView tv_3 = (TextView) findViewById(R.id.tv_3);
		TextView tv_t = (TextView) findViewById(R.id.tv_title);
		tv_t.setText(title);
		tv_1.setText(text1);
		tv_2.setText(text2);
		tv_3.setText(text3);
	}

	/**
	 * Returns false only when data is null; in that case the bar chart is hidden and no_data is
	 * shown.
	 */
	public boolean setData(JSONObject data){
		boolean isHaveData = true;
		employeeNameList = new ArrayList<String>();

		if(data != null) {
			findViewById(R.id.bar_chart).setVisibility(View.VISIBLE);
			findViewById(R.id.no_data).setVisibility(View.GONE);

			try {
				// If either getInt throws, SaleAmt and SaleProfitAmt are already updated but
				// SaleCount keeps its old value. For example, HighInventoryNumber 3 and
				// LowerInventoryNumber 4 give "7".
				SaleAmt = StringUtil.getStockCount(BusiUtil.getValue(data,"Stockcount"));
				SaleProfitAmt = StringUtil.getStockCount(BusiUtil.getValue(data,"ProductCount"));
				int num1 = data.getInt("HighInventoryNumber");
				int num2 = data.getInt("LowerInventoryNumber");
				int sum = num1 + num2;
				SaleCount = sum+"";

			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (data.has("ProductList")) {
				List<Float> saleAmtList = new ArrayList<Float>();
				try {
					JSONArray StaffList = data.getJSONArray("ProductList");
					int length = StaffList.length();
					// Always fills exactly five slots. A list shorter than five is padded with an
					// empty name and a value of "0", and entries after the fifth are ignored.
					for (int i = 0; i < 5; i++) {

						String purSaleAmt = "0";
						String UserName = "";

						if (length > i) {
							JSONObject obj = StaffList.getJSONObject(i);
							purSaleAmt = BusiUtil.getValue(obj, "SaleCount");//销售数量
							UserName = BusiUtil.getValue(obj, "ProductName");//商品名称
							// Spaces are removed and the first four characters kept, followed by
							// "...". For example, "Green Tea Cup" becomes "GreenTeaCup" and then
							// "Gree...".
							if (UserName.length() > 4) {
								UserName = UserName.replace(" ", "");
								UserName = UserName.substring(0, Math.min(4, UserName.length())) + "...";
							}
						}

						employeeNameList.add(UserName);
						// SaleCount must parse as a float, or NumberFormatException escapes this
						// method, since only JSONException is caught.
						saleAmtList.add(Float.parseFloat(purSaleAmt));
					}

					isSaleAmtStartAtZero = !BusiUtil.isContainPositiveAndNagtive(saleAmtList);
					ArrayList<Integer> colors = new ArrayList<Integer>();
					colors.add(context.getResources().getColor(R.color.light_gray));
					colors.add(context.getResources().getColor(R.color.blue));
					colors.add(context.getResources().getColor(R.color.yellow));
					colors.add(context.getResources().getColor(R.color.violet));
					colors.add(context.getResources().getColor(R.color.light_red));

					saleAmtBarData = BusiUtil.generateDataBar(5, context, R.color.highlight_bar_bg_color, 60, saleAmtList, null, employeeNameList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			TextView sale_amt = (TextView) findViewById(R.id.sale_amt);
			sale_amt.setText(SaleAmt);

			TextView sale_profit = (TextView) findViewById(R.id.sale_profit);
			sale_profit.setText(SaleProfitAmt);

			TextView sale_count = (TextView) findViewById(R.id.sale_count);
			sale_count.setText(SaleCount);

		}else{
			// The summary views are refilled with whatever the fields held from the last call, or
			// the initial "", "" and "0".
			isHaveData = false;
			findViewById(R.id.bar_chart).setVisibility(View.GONE);
			findViewById(R.id.no_data).setVisibility(View.VISIBLE);

			TextView sale_amt = (TextView) findViewById(R.id.sale_amt);
			sale_amt.setText(SaleAmt);

			TextView sale_profit = (TextView) findViewById(R.id.sale_profit);
			sale_profit.setText(SaleProfitAmt);

			TextView sale_count = (TextView) findViewById(R.id.sale_count);
			sale_count.setText(SaleCount);
		}

		return isHaveData;
	}
}
