/*
 * Shows a purchase summary card. The constructors inflate the buy_chart layout into this
 * RelativeLayout and keep the embedded ReportDateChart, which callers reach through
 * getReportDateChart. setData then fills the card from a JSON object: it formats the BuyCount and
 * BuyAmt values, and it shows a dash in place of the amount when the price permission check fails.
 */
package com.android.tongyi.zhangguibaoshouyin.report.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import org.json.JSONObject;

public class BuyChart extends RelativeLayout {
	private Context context = null;
	private ReportDateChart reportDateChart = null;
	
	public BuyChart(Context context){
		super(context);
		this.context = context;
		
		LayoutInflater.from(this.context).inflate(R.layout.buy_chart,this,true);
		reportDateChart = (ReportDateChart)findViewById(R.id.report_date);
		// When BusiUtil.isOpenManyStores() is true, the count background and the dot icon are
		// swapped for their blue drawables; otherwise the drawables from the layout stay.
		if(BusiUtil.isOpenManyStores()){
			findViewById(R.id.buy_countLL).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));
			((ImageView)findViewById(R.id.yellow_dotLL)).setImageDrawable(getResources().getDrawable(R.drawable.blue_dot));
		}
	}
	/**
	 * This constructor inflates the layout and looks up the date chart, as the one above does.
	 */
	public BuyChart(Context context,AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		
		LayoutInflater.from(this.context).inflate(R.layout.buy_chart,this,true);
		reportDateChart = (ReportDateChart)findViewById(R.id.report_date);
		if(BusiUtil.isOpenManyStores()){
			findViewById(R.id.buy_countLL).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));
			((ImageView)findViewById(R.id.yellow_dotLL)).setImageDrawable(getResources().getDrawable(R.drawable.blue_dot));
		}
	}
	
	public ReportDateChart getReportDateChart(){
		return reportDateChart;
	}
	
	/**
	 * Works only on a constructed view, because it looks up views in the inflated layout; it is
	 * also what makes buy_chart_ll visible.
	 */
	public void setData(JSONObject obj){
		findViewById(R.id.buy_chart_ll).setVisibility(View.VISIBLE);
		String BuyTotalCount = StringUtil.getStockCount(BusiUtil.getValue(obj, "BuyCount"));
		String buyAmt = StringUtil.parseMoneyEdit(BusiUtil.getValue(obj,"BuyAmt"));
		
		AmtView buyAmtView = (AmtView)findViewById(R.id.buy_amt);
		// The amount is shown only when the Perm_JHPrice base permission is granted. Without it
		// the view gets "-" and setNoPerm, while the count below is still filled in.
		if(BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice)){
			buyAmtView.setAmt(buyAmt, context.getResources().getColor(R.color.white));
		}else{
			buyAmtView.setAmt("-", context.getResources().getColor(R.color.white));
			buyAmtView.setNoPerm();
		}
		TextView buyCount = (TextView)findViewById(R.id.buy_count);
		buyCount.setText(BuyTotalCount);
	}
}
