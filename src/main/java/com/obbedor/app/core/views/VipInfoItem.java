/*
 * Row showing a dot image, a member name and a sales amount. Both constructors inflate
 * vip_info_item into this view, and setAllData fills the three child views, passing the amount
 * through StringUtil.parseMoneyView before display.
 */
package com.obbedor.app.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.common.StringUtil;

public class VipInfoItem extends RelativeLayout {

	private Context context = null;
	public VipInfoItem(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.vip_info_item,this, true);     
	}
	
	/**
	 * The XML path also inflates vip_info_item, so setAllData finds its views.
	 */
	public VipInfoItem(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.context = context;
	    LayoutInflater.from(context).inflate(R.layout.vip_info_item,this, true);
	}
	
	public void setAllData(int imgResource,String vip_name,String vip_sale_amt){
		
		ImageView img = (ImageView)this.findViewById(R.id.dot);
		// imgResource must be a drawable resource id, because it is passed directly to
		// setImageResource.
		img.setImageResource(imgResource);
		
		TextView vip_name_view = (TextView)this.findViewById(R.id.vip_name);
		vip_name_view.setText(vip_name);
		
		TextView sale_amt_view = (TextView)this.findViewById(R.id.vip_sale_amt);
		// The amount arrives as a string and is shown in the form parseMoneyView returns, not as
		// given.
		sale_amt_view.setText(StringUtil.parseMoneyView(vip_sale_amt));
	}
}
