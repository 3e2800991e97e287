/*
 * Builds a row with a dot image, a text label and an amount, inflated from
 * one_day_report_pay_amt_view by the attribute constructor. setView fills all three children and
 * has AmtView draw the amount in white.
 */
package com.obbedor.app.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.views.AmtView;

public class OneDayReportPayAmtView extends LinearLayout{
	
	private Context context = null;
	public OneDayReportPayAmtView(Context context) {
		super(context);
		this.context = context;
	}
	public OneDayReportPayAmtView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.one_day_report_pay_amt_view,this, true); 
	}
	/**
	 * imageid must be a drawable resource id, and amt goes to AmtView.setAmt as the same string.
	 */
	public void setView(int imageid,String textlable,String amt){
		ImageView dotimage=(ImageView)this.findViewById(R.id.dot_image);
		TextView label=(TextView)this.findViewById(R.id.text_lable);
		AmtView amtView=(AmtView)this.findViewById(R.id.amt_view);
		dotimage.setImageDrawable(getResources().getDrawable(imageid));
		label.setText(textlable);
		amtView.setAmt(amt,context.getResources().getColor(R.color.white));
	}

}
