/*
 * Renders the documents of a shift record from maps keyed by saleno, clientname, receamt, products
 * and busitype, showing number, client, amount and products. A busitype of "5" shows the list icon
 * and colours the amount red, and any other type hides the icon and uses orange. Each call
 * inflates a fresh row; on an exception the trace is printed and the partly built row, or null, is
 * returned.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.List;
import java.util.Map;

public class ShiftRecordDetailDataAdapter extends ArrayAdapter<Map<String, Object>> {
	
	Activity activity = null;
	
	public ShiftRecordDetailDataAdapter(Activity a,List<Map<String, Object>> fileInfoist) {
		super(a, 0, fileInfoist);
		activity = a;
	}
	
	public View getView(int position, View convertView,ViewGroup parent) {
		View rowView = null;
		
		try {
			LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
			rowView = (inflater).inflate(R.layout.shift_record_detail_list_item, null);
			
			Map<String,Object> map = getItem(position);
			
			TextView busi_no = (TextView)rowView.findViewById(R.id.busi_no);
			TextView vip_name = (TextView)rowView.findViewById(R.id.vip_name);
			TextView total_amt = (TextView)rowView.findViewById(R.id.total_amt);
			TextView busi_product = (TextView)rowView.findViewById(R.id.busi_product);
			ImageView list_icon  = (ImageView)rowView.findViewById(R.id.list_icon);
			
			// Keys are literal strings here rather than PARAM_* constants, so they must match the
			// data maps exactly.
			String saleno = BusiUtil.getValueFromMap(map, "saleno");
			String clientname = BusiUtil.getValueFromMap(map, "clientname");
			String receamt = BusiUtil.getValueFromMap(map, "receamt");
			String products = BusiUtil.getValueFromMap(map, "products");
			String busitype = BusiUtil.getValueFromMap(map, "busitype");
			
			busi_no.setText(saleno); 
			// An empty client name is shown as 非会员.
			clientname = StringUtil.replaceNullStr(clientname,"非会员");
			vip_name.setText(clientname);
			total_amt.setText(StringUtil.parseMoneyView(receamt));
			
			busi_product.setText(products);
			
			// Only the exact string "5" selects the icon and red amount; null or any other value
			// falls to the orange branch.
			if("5".equals(busitype)){
				list_icon.setVisibility(View.VISIBLE);
				
				total_amt.setTextColor(activity.getResources().getColor(R.color.red));
			}else{
				list_icon.setVisibility(View.GONE);
				
				total_amt.setTextColor(activity.getResources().getColor(R.color.orange));
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return rowView;
	}

}
