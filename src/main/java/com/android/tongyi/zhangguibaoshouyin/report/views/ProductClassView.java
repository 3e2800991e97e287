/*
 * Renders one product-class row with a name, a selection check icon, a next-level arrow and a
 * divider line. The two-argument constructor inflates the layout and keeps the child references
 * that setRes and the setters use. The one-argument constructor inflates nothing, so those members
 * need the two-argument form. Click and long-click listeners are passed on to the name text and
 * the llRoot container.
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

public class ProductClassView extends LinearLayout{
	
	private String name;
	private String id;
	private TextView txtName = null;
	private ImageView selectIconView = null;//选择选中，不选中图标时使用
	private LinearLayout arrowLL = null;//下一级箭头
	private LinearLayout line = null;
	private LinearLayout selectLL = null;
    Context context;
	
	public ProductClassView(Context context) {
		super(context);
        this.context = context;
	}
	
	public ProductClassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.product_class_view,this,true);
		txtName = (TextView)findViewById(R.id.txtName);
		selectIconView = (ImageView)findViewById(R.id.select_icon);
		arrowLL = (LinearLayout)findViewById(R.id.arrow_ll);
		line = (LinearLayout)findViewById(R.id.line);
		selectLL = (LinearLayout)findViewById(R.id.select_icon_ll);
	}
	
	public void setRes(String name,String id){
		this.name = name;
		this.id = id;
		txtName.setText(name);
	}

	/**
	 * Attaching the listener to both txtName and llRoot means a tap on either area reaches the
	 * same listener; this view's own click handling is never set.
	 */
	@Override
	public void setOnClickListener(android.view.View.OnClickListener ocl){
		txtName.setOnClickListener(ocl);
		findViewById(R.id.llRoot).setOnClickListener(ocl);
	}
	
	@Override
	public void setOnLongClickListener(android.view.View.OnLongClickListener ocl){
		txtName.setOnLongClickListener(ocl);
		findViewById(R.id.llRoot).setOnLongClickListener(ocl);
	}
	
	/**
	 * Only swaps between the checked_s and checked_n icons; the selected state itself is not
	 * stored here.
	 */
	public void setIsSelected(boolean isSelected){
		if(isSelected)
			selectIconView.setImageResource(R.drawable.checked_s);
		else
			selectIconView.setImageResource(R.drawable.checked_n);
	}
	
	public ImageView getSelectImage(){
		return selectIconView;
	}
	
	public LinearLayout getSelectLL(){
		return selectLL;
	}
	
	/**
	 * Visible shows the arrow and false uses GONE, so a hidden arrow takes no space in the row.
	 */
	public void setArrowVisible(boolean isVisible){
		if(isVisible)
			arrowLL.setVisibility(View.VISIBLE);
		else
			arrowLL.setVisibility(View.GONE);
	}
	
	public void setLineVisible(boolean isVisible){
		if(isVisible)
			line.setVisibility(View.VISIBLE);
		else
			line.setVisibility(View.GONE);
	}
}
