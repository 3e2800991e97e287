/*
 * Displays a per-employee sales bar chart under three header figures. initBarChart first calls
 * setData, which writes the three header values and reads up to five StaffList entries into
 * employeeNameList and a list of amounts. setData then builds saleAmtBarData through
 * BusiUtil.generateDataBar. Only when setData returns true does initBarChart style the BarChart
 * and attach that data. The names, the bar data and the start-at-zero flag are fields shared by
 * the two methods, so setData must run before the chart is configured, and initBarChart keeps that
 * order.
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

public class EmployeeSaleChart extends RelativeLayout{
	private Context context = null;
	private ArrayList<String> employeeNameList = null;
	private BarData saleAmtBarData = null;
	/**
	 * Holds the negation of BusiUtil.isContainPositiveAndNagtive over the five amounts; it is set
	 * in setData's StaffList branch and passed to setStartAtZero in initBarChart.
	 */
	private boolean isSaleAmtStartAtZero = false;
	/**
	 * 字体样式
	 */
	private Typeface mTf;
	
	public EmployeeSaleChart(Context context){
		super(context);
		this.context = context;
		mTf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
		LayoutInflater.from(this.context).inflate(R.layout.employee_sale_chart,this,true);
	}
	
	public EmployeeSaleChart(Context context,AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		mTf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
		LayoutInflater.from(this.context).inflate(R.layout.employee_sale_chart,this,true);
	}

	/**
	 * Accepts null. In that case setData shows no_data and returns false, so none of the chart
	 * styling below runs. The Y axis is given five labels, and the X labels are centred at the
	 * bottom.
	 */
	public void initBarChart(JSONObject saleList){
		boolean isHaveData = setData(saleList);
		if(isHaveData){
			BarChart barChart = (BarChart) findViewById(R.id.bar_chart);
			
			barChart.setGridBackgroundPaintColor(context.getResources().getColor(R.color.no_color));
			barChart.setBackgroundColor(context.getResources().getColor(R.color.title_bg));
			barChart.setDrawYValues(false); 
			barChart.setDescription("");
			barChart.setRoundedCornerSize(6);
			barChart.setDrawVerticalGrid(false); 
			barChart.setHighlightEnabled(false);
			if(isSaleAmtStartAtZero)
				barChart.setStartAtZero(true); 
			else
				barChart.setStartAtZero(false); 
			
			barChart.setBorderColor(context.getResources().getColor(R.color.text_color_four));
			barChart.setDrawBorder(true);
			barChart.animateX(1000);
			barChart.setDrawBarShadow(false);
			barChart.setDrawLegend(false);
			barChart.setDrawXLabels(true);
			barChart.setGridColor(context.getResources().getColor(R.color.text_color_four));

			// If StaffList was absent or a JSONException was caught, setData still returns true,
			// and saleAmtBarData keeps whatever it held before (null on first use).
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
	
	/**
	 * These header values persist across calls. When setData gets null, it redisplays the values
	 * stored by the last non-null call, or these initial values.
	 */
	String SaleAmt = "";
	String SaleProfitAmt ="";
	String SaleCount ="0";
	
	public void setTitle(String text1,String text2,String text3){
		TextView tv_1 = (TextView)findViewById(R.id.tv_1);
		TextView tv_2 = (TextView)findViewById(R.id.tv_2);
		TextView tv_3 = (TextView)findViewById(R.id.tv_3);
		
		tv_1.setText(text1);
		tv_2.setText(text2);
		tv_3.setText(text3);
	}
	
	public boolean setData(JSONObject obj){
		boolean result = false;
		// A new list is made on every call, so names never accumulate across refreshes;
		// saleAmtBarData is replaced only inside the StaffList branch.
		employeeNameList =  new ArrayList<String>();
		if(obj != null){
			this.findViewById(R.id.bar_chart).setVisibility(View.VISIBLE);
			this.findViewById(R.id.no_data).setVisibility(View.GONE);
			
			SaleAmt = StringUtil.getStockCount(BusiUtil.getValue(obj, "ShiftCount"));
			SaleProfitAmt = StringUtil.getStockCount(BusiUtil.getValue(obj, "ClientCount"));
			SaleCount = StringUtil.getStockCount(BusiUtil.getValue(obj, "SupplierCount"));
			
			if(obj.has("StaffList")){
				List<Float> saleAmtList = new ArrayList<Float>();
				try {
					int length;
					JSONArray StaffList = obj.getJSONArray("StaffList");
					length = StaffList.length();
					String purSaleAmt = "";
					String UserName = ""; 
					
					// Always yields exactly five bars. Staff past the fifth are ignored, and
					// missing slots get an empty name and amount "0". For example, two entries A
					// and B give names [A, B, "", "", ""] and amounts [a, b, 0, 0, 0].
					for(int i= 0 ; i < 5;i++){
						purSaleAmt = "0";
						UserName = "";
						if(length > i ){
							JSONObject obj1 = StaffList.getJSONObject(i);
							purSaleAmt = BusiUtil.getValue(obj1, "saleamt");
							UserName = BusiUtil.getValue(obj1, "employename");
						 
						}
						employeeNameList.add(UserName);
						// Float.parseFloat throws NumberFormatException on a non-numeric saleamt,
						// and that exception is not caught by the JSONException handler below.
						saleAmtList.add(Float.parseFloat(purSaleAmt));
					}
					isSaleAmtStartAtZero = !BusiUtil.isContainPositiveAndNagtive(saleAmtList);
					
					ArrayList<Integer> colors = new ArrayList<Integer>();
					colors.add(context.getResources().getColor(R.color.light_gray));
					colors.add(context.getResources().getColor(R.color.blue));
					colors.add(context.getResources().getColor(R.color.yellow));
					colors.add(context.getResources().getColor(R.color.violet));
					colors.add(context.getResources().getColor(R.color.light_red));
					// Passes 5 as the bar count, the highlight colour resource and 60, with the
					// amounts as values and the matching employee names as labels.
					saleAmtBarData = BusiUtil.generateDataBar(5,context,R.color.highlight_bar_bg_color,60,saleAmtList,null,employeeNameList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			TextView saleAmtView = (TextView)findViewById(R.id.sale_amt);
			saleAmtView.setText(SaleAmt);
			
			TextView saleProfitView = (TextView)findViewById(R.id.sale_profit);
			saleProfitView.setText(SaleProfitAmt);
			
			TextView saleCountView = (TextView)findViewById(R.id.sale_count);
			saleCountView.setText(SaleCount);
			result = true;
			
		}else{
			// On null input the bar chart is hidden and no_data is shown. result stays false, so
			// initBarChart skips chart setup.
			this.findViewById(R.id.bar_chart).setVisibility(View.GONE);
			this.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
			
			TextView saleAmtView = (TextView)findViewById(R.id.sale_amt);
			saleAmtView.setText(SaleAmt);
			
			TextView saleProfitView = (TextView)findViewById(R.id.sale_profit);
			saleProfitView.setText(SaleProfitAmt);
			
			TextView saleCountView = (TextView)findViewById(R.id.sale_count);
			saleCountView.setText(SaleCount);
		}
		return result;
	}
}
