/*
 * Custom layout that shows a member (client) sales summary, a per-client list and a pie chart
 * drawn from one JSON object. initPieChart passes the JSON to setDataList. That method fills the
 * summary text views, adds one VipInfoItem row per client and, only when isCanDrawChart accepts
 * the amounts, stores the pie data and returns true. Only then does initPieChart configure the
 * PieChart from that stored data. Each failure path swaps the have_data_ll panel for the no_data
 * view.
 */
package com.android.tongyi.zhangguibaoshouyin.report.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.utils.Legend;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.views.VipInfoItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员销售的饼状图 使用MPAChartLib
 */
public class VipSaleChart extends RelativeLayout{

	/**
	 * vipNameList is rebuilt on every setDataList call. vipSalePieData is replaced only on a
	 * successful call and read only when that call returns true.
	 */
	private Context context = null;
	private ArrayList<String> vipNameList = null;
	private PieData vipSalePieData = null;
	private ReportDateChart reportDateChart=null;
	/**
	 * Loaded from the OpenSans-Regular.ttf asset in both constructors and applied to the chart's
	 * values and center text.
	 */
	private Typeface mTf;
	
	/**
	 * Inflates with attachToRoot true, so the layout's children become this view's children and
	 * the findViewById calls throughout the class resolve against them.
	 */
	public VipSaleChart(Context context) {
		super(context);
		this.context = context;
		mTf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
		LayoutInflater.from(context).inflate(R.layout.vip_sale_chart, this,
				true);
		reportDateChart =  (ReportDateChart)findViewById(R.id.report_date);
	}
	
	public VipSaleChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mTf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
		LayoutInflater.from(context).inflate(R.layout.vip_sale_chart, this,
				true);
		reportDateChart =  (ReportDateChart)findViewById(R.id.report_date);
	}
	
	/**
	 * Makes the chart container visible first, even if the data then turns out empty. Several
	 * setters are called twice below, and the later call is the one that holds; for example, the
	 * hole radius ends up at 5.
	 */
	public void initPieChart(JSONObject data){
		
		findViewById(R.id.vip_sale_chart_ll).setVisibility(View.VISIBLE);
		
		boolean isHasData = setDataList(data);
		
		if(isHasData)
		{
			PieChart pieChart = (PieChart) findViewById(R.id.pie_chart);
	  		pieChart.setValueTypeface(mTf);
	  		pieChart.setDescription("");
	  		pieChart.setHoleRadius(0);
	        pieChart.setHoleColor(getResources().getColor(R.color.transparent));
	        pieChart.setTransparentCircleRadius(65f);
	        pieChart.setCenterText("");
	        pieChart.setCenterTextTypeface(mTf);
	        pieChart.setCenterTextSize(18f);
	  		pieChart.setUsePercentValues(true);
	  		
	  		pieChart.setData(vipSalePieData);
	  		
	  		Legend l = pieChart.getLegend();
	  		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
	  		
	  		pieChart.animateXY(900, 900);
	  		
	  		pieChart.setBackgroundColor(context.getResources().getColor(R.color.title_bg));
	  		pieChart.setHoleRadius(5);
	  		pieChart.setDrawXValues(false);
	  		pieChart.setDrawYValues(true);
	  		pieChart.setDescription("");
	  		pieChart.setHighlightEnabled(true);
	  		pieChart.animateX(1000);
	  		pieChart.setDrawLegend(false);
	  		
	  		// With percent values on, "#.00" renders 12.5 as "12.50" and 0.5 as ".50".
	  		DecimalFormat df = new DecimalFormat("#.00");
			pieChart.setValueFormatter(df);
		}
	}
	
	/**
	 * Returns true only when pie data was built. Null input, a missing ClientCount, an absent or
	 * empty ClientList, or amounts rejected by isCanDrawChart all show no_data and return false.
	 */
	public boolean setDataList(JSONObject data){
		
		vipNameList = new ArrayList<String>();
		
		if(data != null)
		{
			List<Float> saleAmtList = new ArrayList<Float>();
			if(data.has("ClientCount"))
			{
				findViewById(R.id.have_data_ll).setVisibility(View.VISIBLE);
				findViewById(R.id.no_data).setVisibility(View.GONE);
				// A JSONException here skips the remaining summary text fields, but ClientList is
				// still processed afterwards.
				try {
					
					JSONObject ClientCount = data.getJSONObject("ClientCount");
					
					String SaleAmt = StringUtil.parseMoneyView(BusiUtil.getValue(ClientCount, "SaleAmt"));
					
					String SaleProfitAmt = StringUtil.parseMoneyView(BusiUtil.getValue(ClientCount, "SaleProfitAmt"));
					String SaleCount = StringUtil.getStockCount(BusiUtil.getValue(ClientCount, "SaleCount"));
					
					
					TextView saleAmtView = (TextView)findViewById(R.id.sale_amt);
					saleAmtView.setText(SaleAmt);
					
					// Profit is shown only when the base permission Perm_CBPrice is granted;
					// otherwise the text is "-".
					TextView saleProfitView = (TextView)findViewById(R.id.sale_profit);
					//根据是否有毛利权限，进行操作
					if(BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice)){
						saleProfitView.setText(SaleProfitAmt);
					}else{
						saleProfitView.setText("-");
					}
					
					TextView saleCountView = (TextView)findViewById(R.id.sale_count);
					saleCountView.setText(StringUtil.replaceNullStr(SaleCount, "0"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				JSONArray ClientList = null;
				// A missing ClientList throws here, leaving it null, which leads to the no-data
				// branch below.
				try {
					ClientList = data.getJSONArray("ClientList");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				if(ClientList != null && ClientList.length() > 0)
				{
					LinearLayout listView = (LinearLayout)findViewById(R.id.list_view);
					// Clears rows from any earlier call so the list is not duplicated.
					listView.removeAllViews();
					
					// Row i takes the i-th of six dot drawables, which follow the same color order
					// as the chart colors built below.
					List<Integer> ClientIndexRes = getClientIndexRes();
					
					try {
						for(int i=0;i< ClientList.length();i++)
						{
							JSONObject obj = ClientList.getJSONObject(i);
							String purSaleAmt = BusiUtil.getValue(obj, "SaleAmt");
							
							String ClientName = BusiUtil.getValue(obj, "ClientName");
							vipNameList.add(ClientName);
							
							// A blank SaleAmt counts as 0 in the chart, while the row still shows
							// the raw string.
							float purSaleAmtF = 0.0f;
							
							if(StringUtil.isStringNotEmpty(purSaleAmt))
								purSaleAmtF = Float.parseFloat(purSaleAmt);
							
							saleAmtList.add(purSaleAmtF);
							
							VipInfoItem vipInfoItem = new VipInfoItem(context);
				
							vipInfoItem.setAllData(ClientIndexRes.get(i), ClientName, purSaleAmt);
							listView.addView(vipInfoItem);
						}
						
						ArrayList<Integer> colors = new ArrayList<Integer>();
				        colors.add(context.getResources().getColor(R.color.light_gray));
				        colors.add(context.getResources().getColor(R.color.blue));
				        colors.add(context.getResources().getColor(R.color.yellow));
				        colors.add(context.getResources().getColor(R.color.violet));
				        colors.add(context.getResources().getColor(R.color.light_red));
				        colors.add(context.getResources().getColor(R.color.light_blue));
						
				        // Even when the chart is rejected, the rows already added remain in
				        // list_view, only hidden with have_data_ll.
				        boolean isCanDrawChart = isCanDrawChart(saleAmtList);
				        if(isCanDrawChart)
				        {
				        	vipSalePieData = BusiUtil.generateDataPie(context,saleAmtList,vipNameList,5f,colors);
				        	return true;
				        }
				        else
				        {
				        	findViewById(R.id.have_data_ll).setVisibility(View.GONE);
							findViewById(R.id.no_data).setVisibility(View.VISIBLE);	
				        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					findViewById(R.id.have_data_ll).setVisibility(View.GONE);
					findViewById(R.id.no_data).setVisibility(View.VISIBLE);
				}
			}
			else
			{
				findViewById(R.id.have_data_ll).setVisibility(View.GONE);
				findViewById(R.id.no_data).setVisibility(View.VISIBLE);
			}
		}
		else
		{
			findViewById(R.id.have_data_ll).setVisibility(View.GONE);
			findViewById(R.id.no_data).setVisibility(View.VISIBLE);
		}
		return false;
	}
	
	/**
	 * Rejects null or empty lists, all-zero lists and any negative amount. For example, [0, 0]
	 * gives false, [10, -2] gives false and [10, 0] gives true.
	 */
	private boolean isCanDrawChart(List<Float> saleAmtList){
		
		boolean isAllSaleAmtZero = true;
		boolean isHasNegtive = false;
		if(saleAmtList != null)
		{
			for(int i = 0; i < saleAmtList.size(); i ++)
			{
				float saleAmt = saleAmtList.get(i);
				if(saleAmt != 0)
					isAllSaleAmtZero = false;
				if(saleAmt < 0)
					isHasNegtive = true;
			}
		}
		if(isAllSaleAmtZero)
			return false;
		else if(isHasNegtive)
			return false;
		else 
			return true;
	}

	/**
	 * 获得客户列表各项的颜色标识图片
	 */
	public List<Integer> getClientIndexRes(){

		// Six entries in the same order as the colors in setDataList: light gray, blue, yellow,
		// violet, light red, light blue.
		List<Integer> ClientIndexRes = new ArrayList<Integer>();
		ClientIndexRes.add(R.drawable.light_gray_dot);
		ClientIndexRes.add(R.drawable.blue_dot);
		ClientIndexRes.add(R.drawable.yellow_dot);
		ClientIndexRes.add(R.drawable.violet_dot);
		ClientIndexRes.add(R.drawable.light_red_dot);
		ClientIndexRes.add(R.drawable.light_blue_dot);
		
		return ClientIndexRes;
	}
	
	/**
	 * The date header found at construction in the inflated layout.
	 */
	public ReportDateChart getReportDateChart() {
		return this.reportDateChart;
	}
}
