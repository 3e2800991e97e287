/*
 * Shows one step of a product-class breadcrumb, a name followed by an arrow. create builds it
 * through the two-argument constructor, which inflates the layout and finds txtName and imgArrow,
 * and then calls setRes to set the text and the arrow style.
 */
package com.android.tongyi.zhangguibaoshouyin.report.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;

public class ProductClassListGuideView extends LinearLayout{
	
	private String name;
	private String id;
	private TextView txtName = null;
	private ImageView imgArrow = null;
    Context context;
	
	public ProductClassListGuideView(Context context) {
		super(context);
        this.context = context;
	}
	
	public ProductClassListGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.product_class_list_guide_view,this,true);
		txtName = (TextView)findViewById(R.id.txtName);
		imgArrow = (ImageView)findViewById(R.id.imgArrow);
	}
	
	/**
	 * Style 0 hides the arrow. Style 2 swaps in the end arrow and text_color_six for the text. Any
	 * other value leaves the layout defaults. The name and id are stored as given.
	 */
	public void setRes(String name,String id,int style){
		this.name = name;
		this.id = id;
		txtName.setText(name);
		
		if(style == 0)
		{
			imgArrow.setVisibility(View.GONE);
		}
		else if(style == 2)//最后一个
		{
			imgArrow.setImageResource(R.drawable.product_class_guide_arrow_end);
			txtName.setTextColor(context.getResources().getColor(R.color.text_color_six));
		}
	}
	
	/**
	 * Null attrs are passed so that the inflating constructor runs; the one-argument constructor
	 * leaves txtName and imgArrow null, and setRes needs both.
	 */
	public static ProductClassListGuideView create(Context ctx,String name,String id,int style){
		ProductClassListGuideView subView = new ProductClassListGuideView(ctx,null);
		subView.setRes(name,id,style);
		return subView;
	}
}
