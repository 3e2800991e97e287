/*
 * Binds a list of row maps to list rows that show a rank badge, a name, a sale count and a sale
 * amount. The list is handed to ArrayAdapter, which supplies getItem by position. getView reads
 * three keys from each map through BusiUtil.getValueFromMap and formats the count and amount with
 * StringUtil before setting the TextViews.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.List;
import java.util.Map;

public class VipSaleListAdapter extends ArrayAdapter<Map<String, Object>>{
	
	/**
	 * Map keys looked up in each row map; getView reads only the sale count, client name and sale
	 * amount keys. They are static and not final, so reassigning one changes the lookups for every
	 * instance.
	 */
	public static String PARAM_salecount = "saleitems";
	public static String PARAM_saleamt = "saleamt";
	public static String PARAM_clientname = "clientname";
	public static String PARAM_clientid = "clientid";
	public static String PARAM_returnamt = "returnamt";
	public static String PARAM_clientcode = "clientcode";
	public static String PARAM_salegrossprofit = "salegrossprofit";
	public static String PARAM_busitype = "busitype";
	public static String PARAM_salegrossprofitmargin = "salegrossprofitmargin";
	
	Activity activity = null;
	
	public VipSaleListAdapter(Activity activity,
			List<Map<String, Object>> fileInfoist) {
		// Resource id 0 is passed because getView inflates its own layout rather than letting
		// ArrayAdapter do it.
		super(activity, 0, fileInfoist);
		this.activity = activity;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		try{
			// The context is cast to Activity to reach its inflater, which relies on the
			// constructor having passed an Activity to super. A fresh row is inflated on each
			// call.
			rowView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.vip_sale_list_item, null);
			Map<String, Object> map = getItem(position);
			
			LinearLayout order_numb_ll = (LinearLayout)rowView.findViewById(R.id.order_numb_ll);
			TextView order_numb = (TextView)rowView.findViewById(R.id.order_numb);
			TextView vip_name = (TextView)rowView.findViewById(R.id.vip_name);
			TextView sale_amt = (TextView)rowView.findViewById(R.id.sale_amt);
			TextView sale_count =(TextView)rowView.findViewById(R.id.sale_count);
			
			String count = StringUtil.getStockCount(BusiUtil.getValueFromMap(map, PARAM_salecount));
			String vipName = BusiUtil.getValueFromMap(map, PARAM_clientname);
			String saleamt = BusiUtil.getValueFromMap(map, PARAM_saleamt);
			// Rank badge by position: 0, 1 and 2 each get their own background, 3 to 19 share one
			// with the label position + 1 (position 7 shows "8"), and from 20 on the badge is
			// hidden with GONE.
			if(position == 0)
			{
				order_numb_ll.setVisibility(View.VISIBLE);
				order_numb.setText("1");
				order_numb_ll.setBackgroundResource(R.drawable.numb1);
			}
			else if(position == 1)
			{
				order_numb_ll.setVisibility(View.VISIBLE);
				order_numb.setText("2");
				order_numb_ll.setBackgroundResource(R.drawable.numb2);
			}
			else if(position == 2)
			{
				order_numb_ll.setVisibility(View.VISIBLE);
				order_numb.setText("3");
				order_numb_ll.setBackgroundResource(R.drawable.numb3);
			}
			else if(position >=3 && position <= 19)
			{
				order_numb_ll.setVisibility(View.VISIBLE);
				order_numb.setText((position+1)+"");
				order_numb_ll.setBackgroundResource(R.drawable.numb4);
			}
			else
			{
				order_numb_ll.setVisibility(View.GONE);
			}
			
			vip_name.setText(vipName);
			sale_count.setText(StringUtil.replaceNullStr(count, "0"));
			sale_amt.setText(StringUtil.parseMoneyView(saleamt));
		}catch(Exception ex){
			ex.printStackTrace();	
		}
		return rowView;
	}
	
	
}
