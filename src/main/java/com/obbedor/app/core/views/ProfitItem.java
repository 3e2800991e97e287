/*
 * Draws one row of a profit breakdown: a label, a percentage, an amount and a bar whose width is
 * that fraction of the screen width minus 50 pixels. setAllData fills the percent row with a
 * plain-text amount and blue or yellow/orange bars chosen by isIn. setBusiStateDate hides the
 * percent text and plain amount, shows an AmtView, and shows the bar only on request. Both take
 * the screen width from BaseActivity.baseAct.
 */
package com.obbedor.app.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.views.AmtView;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.StringUtil;

public class ProfitItem extends RelativeLayout{
	
	private Context context = null;
	/**
	 * Both constructors inflate profit_item so the setters find their children.
	 */
	public ProfitItem(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.profit_item, this,
				true);
	}
	public ProfitItem(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.profit_item, this,
				true);
	}
	/**
	 * percent is a fraction string, so "0.25" shows 25% and a quarter-width bar. When
	 * StringUtil.isStringNotEmpty rejects it, the value stays 0, giving 0% and a zero-width bar.
	 */
	public void setAllData(String label,String percent,String amt,boolean isIn,boolean isFirst,boolean isNotShowPercent){
		TextView balelView = (TextView) this.findViewById(R.id.label);
		TextView percentView = (TextView)this.findViewById(R.id.percent);
		TextView amtView = (TextView)this.findViewById(R.id.amt);
		ImageView percentImg = (ImageView)this.findViewById(R.id.percent_img);
		
		balelView.setText(label);
		double percentD = 0d;
		if(StringUtil.isStringNotEmpty(percent)){
			percentD = StringUtil.doubleStrToDouble(percent);
		}
		// For "0.25", StringUtil.mul gives 25, doubleStrToStr formats it, and % is appended.
		percentView.setText(StringUtil.doubleStrToStr(String.valueOf(StringUtil.mul(percentD, 100d)))+"%");
		
		amtView.setText(StringUtil.parseMoneyView(amt));
		
		int screenWith = AndroidUtil.getScreenWidth(BaseActivity.baseAct);
		RelativeLayout.LayoutParams percentImgParam = (RelativeLayout.LayoutParams)percentImg.getLayoutParams();
		// Example: on a 1080-pixel screen with 0.25, (1080 - 50) × 0.25 = 257.5, which is cast to
		// 257 pixels.
		percentImgParam.width = (int) ((screenWith - 50)*percentD);
		percentImg.setLayoutParams(percentImgParam);		
		
		if(isIn){
			// Only an exact 1.0 gets the plain full bar; any partial bar gets the drawable with
			// just its left end rounded.
			if(percentD == 1d){
				percentImg.setBackgroundResource(R.drawable.blue_bar);
			}else{
				percentImg.setBackgroundResource(R.drawable.blue_bar_left_round);
			}
			
		}else{
			if(percentD == 1d){
				percentImg.setBackgroundResource(R.drawable.orange_bg);
			}else{
				percentImg.setBackgroundResource(R.drawable.yellow_bar_left_round);
			}
		}
		LinearLayout firstLine = ((LinearLayout)this.findViewById(R.id.first_line));
		// The first row hides the first_line view and later rows show it.
		if(isFirst){
			firstLine.setVisibility(View.GONE);
		}
		else{
			firstLine.setVisibility(View.VISIBLE);
		}
		
		if(isNotShowPercent){
			percentView.setVisibility(View.GONE);
			this.findViewById(R.id.percent_img_ll).setVisibility(View.GONE);
		}
	}
	/**
	 * For this variant the label turns light gray, and the percent text, plain amount and
	 * first_line are hidden. The white amount is drawn by the account_amt AmtView at text size 18.
	 */
	public void setBusiStateDate(String label,String percent,String amt,boolean ShowPercent){
		TextView balelView = (TextView) this.findViewById(R.id.label);
		balelView.setTextColor(getResources().getColor(R.color.BarChart_light_gray));
		TextView percentView = (TextView)this.findViewById(R.id.percent);
		percentView.setVisibility(View.GONE);
		
		TextView amtView = (TextView)this.findViewById(R.id.amt);
		AmtView accountAmt = (AmtView) this.findViewById(R.id.account_amt);
		accountAmt.setAmtTextSize(18);
		
		amtView.setVisibility(View.GONE);
		ImageView percentImg = (ImageView)this.findViewById(R.id.percent_img);
		
		balelView.setText(label);
		((LinearLayout)this.findViewById(R.id.first_line)).setVisibility(View.GONE);
		double percentD = 0d;
		if(StringUtil.isStringNotEmpty(percent)){
			percentD = StringUtil.doubleStrToDouble(percent);
		}
		
		accountAmt.setAmt(amt,getResources().getColor(R.color.white));
		
		RelativeLayout  percent_img_ll = (RelativeLayout)this.findViewById(R.id.percent_img_ll);
		// The bar uses the same width formula as setAllData and always the blue drawables; without
		// ShowPercent its whole container is hidden.
		if(ShowPercent)
		{
			percent_img_ll.setVisibility(View.VISIBLE);
			int screenWith = AndroidUtil.getScreenWidth(BaseActivity.baseAct);
			RelativeLayout.LayoutParams percentImgParam = (RelativeLayout.LayoutParams)percentImg.getLayoutParams();
			percentImgParam.width = (int) ((screenWith - 50)*percentD);
			percentImg.setLayoutParams(percentImgParam);		
			
				if(percentD == 1d){
					percentImg.setBackgroundResource(R.drawable.blue_bar);
				}else{
					percentImg.setBackgroundResource(R.drawable.blue_bar_left_round);
				}
			
		}
		else
		{
			percent_img_ll.setVisibility(View.GONE);
		}
	}
}
