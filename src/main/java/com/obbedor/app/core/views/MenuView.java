/*
 * Builds a menu-style row with a label, a tips text, an arrow area, a required marker and a
 * divider. Both constructors inflate the same layout and find the same child views. The
 * one-argument constructor uses fixed defaults, while the attrs constructor reads the required
 * flag, divider and label from XML. Callers then change the label colour, arrow, tips and divider
 * through the setters.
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

public class MenuView extends RelativeLayout {
	TextView txtLabel = null;
	TextView txtTips = null;
	ImageView mustInput = null;	
	private LinearLayout arrowLL = null;
	private Context context;
	private AttributeSet attrs;
	/**
	 * Code-created rows hide the required marker, show the divider and give the tips area fixed
	 * side margins.
	 */
	public MenuView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.form_menu, this, true);
		txtLabel = (TextView) findViewById(R.id.txtLabel);
		mustInput = (ImageView) findViewById(R.id.mustInput);
		arrowLL = (LinearLayout)findViewById(R.id.arrow_ll);
		txtTips = (TextView)findViewById(R.id.txt_tips);
		
		mustInput.setVisibility(View.INVISIBLE);
		
		LinearLayout ll_line = (LinearLayout)findViewById(R.id.line);
		ll_line.setVisibility(View.VISIBLE);
		RelativeLayout txt_tips_rl = (RelativeLayout)findViewById(R.id.txt_tips_rl);
		// The cast assumes the tips container sits inside a LinearLayout in the layout.
		LinearLayout.LayoutParams  rl = (LinearLayout.LayoutParams)txt_tips_rl.getLayoutParams();  
		// Margins are in pixels: 5 on the left and 12 on the right.
		rl.setMargins(5, 0, 12, 0);
		txt_tips_rl.setLayoutParams(rl);
	}

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		this.attrs = attrs;
		LayoutInflater.from(context).inflate(R.layout.form_menu, this, true);
		txtLabel = (TextView) findViewById(R.id.txtLabel);
		mustInput = (ImageView) findViewById(R.id.mustInput);
		arrowLL = (LinearLayout)findViewById(R.id.arrow_ll);
		txtTips = (TextView)findViewById(R.id.txt_tips);
		context.obtainStyledAttributes(attrs, R.styleable.Form);
		
		
		Boolean mustinput = StyleableUtil.getBoolean(attrs,FormStyleable.mustinput,false);
		
		if(!mustinput){
			mustInput.setVisibility(View.INVISIBLE);
		}
		else{
			mustInput.setVisibility(View.VISIBLE);
		}
		
		LinearLayout ll_line = (LinearLayout)findViewById(R.id.line);
		Boolean showline = StyleableUtil.getBoolean(attrs,FormStyleable.showline,true);
		if(showline)
			ll_line.setVisibility(View.VISIBLE);
		else
			ll_line.setVisibility(View.GONE);
		
		String label = StyleableUtil.getString(attrs,FormStyleable.label);
		txtLabel.setText(label);
	}
	
	/**
	 * In edit mode the marker is shown only when must_input is true, and otherwise keeps its
	 * current visibility; read-only mode always hides it and dims the label.
	 */
	public void setState(boolean isEdit,boolean must_input)
	{
		if(isEdit)
		{
			if(must_input)
				mustInput.setVisibility(View.VISIBLE);
			txtLabel.setTextColor(getResources().getColor(R.color.form_label));
		}
		else
		{	
			mustInput.setVisibility(View.INVISIBLE);
			txtLabel.setTextColor(getResources().getColor(R.color.detail_label));
		}
	}
	
	public void setLabel(String label)
	{
		txtLabel.setText(label);
	}
	
	public void isShowArrow(boolean isShowArrow){
		if(isShowArrow){
			arrowLL.setVisibility(View.VISIBLE);
		}else{
			arrowLL.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the tips view each time, with the colour given as a colour value rather than a
	 * resource id.
	 */
	public void setTips(String tips, int color){
		txtTips.setVisibility(View.VISIBLE);
		txtTips.setText(tips);
		txtTips.setTextColor(color);
	}
	/**
	 * Expects a View visibility constant such as View.GONE.
	 */
	public void setLineVisiable(int isVisiable){
		LinearLayout ll_line = (LinearLayout)findViewById(R.id.line);
		ll_line.setVisibility(isVisiable);
	}
}
