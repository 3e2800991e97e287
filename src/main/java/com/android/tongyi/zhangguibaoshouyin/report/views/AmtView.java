/*
 * Shows a money amount in three inflated text views: a currency symbol, the digits before the
 * decimal point, and the point with its fraction. setAmt splits the amount and colours all three
 * parts, and setNoPerm hides the symbol and the fraction. Only the two-argument constructor
 * inflates the layout and caches the views that the other methods use.
 */
package com.android.tongyi.zhangguibaoshouyin.report.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;

public class AmtView extends LinearLayout{
	private Context context = null;
	private TextView amtBeforePoint = null;
	private TextView amtAfterPoint = null;
	private TextView amtSymbol = null;

	public AmtView(Context context) {
		super(context);
		this.context = context;
	}

	public AmtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.amt_view, this, true);
		amtBeforePoint = (TextView) findViewById(R.id.amt_before_point);
		amtAfterPoint = (TextView) findViewById(R.id.amt_after_point);
		amtSymbol = (TextView) findViewById(R.id.amt_symbol);
	}
	
	public void setAmt(String amtStr, int textColor){	
		findViewById(R.id.amt_symbol).setVisibility(View.VISIBLE);
		// Splits at the first point: "123.45" gives "123" and ".45", while "88" has no point and
		// gets "88" and ".00".
		if(amtStr.indexOf(".") > -1){
			int indexOfPoint = amtStr.indexOf(".");
			amtBeforePoint.setText(amtStr.substring(0, indexOfPoint));
			amtAfterPoint.setText(amtStr.substring(indexOfPoint, amtStr.length()));
		}else{
			amtBeforePoint.setText(amtStr+"");
			amtAfterPoint.setText(".00");
		}
		
		amtSymbol.setTextColor(textColor);
		amtBeforePoint.setTextColor(textColor);
		amtAfterPoint.setTextColor(textColor);
	}
	
	public void setAmtTextSize(int textSize){
		amtBeforePoint.setTextSize(textSize);
	}
	
	/**
	 * setAmt makes the symbol visible again but not the fraction, so the fraction stays hidden
	 * after this call.
	 */
	public void setNoPerm(){
		amtSymbol.setVisibility(View.GONE);
		amtAfterPoint.setVisibility(View.GONE);
	}
}
