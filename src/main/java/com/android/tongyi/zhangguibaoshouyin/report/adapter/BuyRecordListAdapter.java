/*
 * Renders a ranked purchase list where each map is either a product (type "1") or a supplier (type
 * "2"), chosen once per adapter by the constructor argument. getView fills name, count with unit
 * and amount, puts a rank badge on the first twenty rows by position, and greys the row with a
 * stop icon when the product or supplier state is "0". The amount is formatted as money only when
 * BusiUtil grants the purchase-price permission, otherwise it shows " -".
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.List;
import java.util.Map;

public class BuyRecordListAdapter extends ArrayAdapter<Map<String,Object>>{
	
	/**
	 * type picks which map key supplies the name and which count label is shown; a null type makes
	 * type.equals throw inside getView, which is caught and yields a null row.
	 */
	public BuyRecordListAdapter(Activity context, List<Map<String,Object>> fileInfoist,String type) {
		super(context, 0, fileInfoist);
		activity = context;
		this.type = type;
		
	}
	
	Activity activity = null;
	/**
	 * The default "1" is always overwritten by the constructor, since field initialisers run
	 * before its body.
	 */
	String type = "1";
	
	public static String PARAM_buycount = "buycountstr";
	public static String PARAM_barcode = "barcode";
	public static String PARAM_buyamt = "buyamtstr";
	public static String PARAM_productname = "productname";
	public static String PARAM_productimg = "productimg";
	public static String PARAM_productid = "productid";
	public static String PARAM_unitname = "unitname";
	public static String PARAM_supplierid = "supplierid";
	public static String PARAM_buyaverageamt = "buyaverageamt";
	public static String PARAM_returncount = "returncount";
	public static String PARAM_returnamt = "returnamt";
	public static String PARAM_suppliername = "suppliername";
	public static String PARAM_contactid = "contactid";
	
	/**
	 * State flags read from each map; "0" in the one matching the adapter type greys the row.
	 */
	public static String PARAM_supplierstate = "supplierstate";
	public static String PARAM_productstate = "productstate";

	/**
	 * Each call inflates a new buy_record_list_item and ignores convertView.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = null;
		
		try
		{
			
			LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
			rowView = inflater.inflate(R.layout.buy_record_list_item, null);

			Map<String,Object> map = this.getItem(position);
		
			LinearLayout order_numb_ll = (LinearLayout) rowView.findViewById(R.id.order_numb_ll);
			TextView order_numb = (TextView) rowView.findViewById(R.id.order_numb);
			TextView nameView = (TextView) rowView.findViewById(R.id.name);
			TextView amtView = (TextView) rowView.findViewById(R.id.amt);
			TextView amt_labelView = (TextView) rowView.findViewById(R.id.amt_label);
			TextView countView = (TextView) rowView.findViewById(R.id.count);
			TextView countLabelView = (TextView) rowView.findViewById(R.id.count_label);
			ImageView disable_imgView = (ImageView) rowView.findViewById(R.id.disable_img);
			String count = BusiUtil.getValueFromMap(map, PARAM_buycount);
			count = StringUtil.getStockCount(count);
			String name = "";
			String amt = BusiUtil.getValueFromMap(map, PARAM_buyamt);
			String unitName = BusiUtil.getValueFromMap(map, PARAM_unitname);
			
			String supplierstate = BusiUtil.getValueFromMap(map, PARAM_supplierstate);
			String productstate = BusiUtil.getValueFromMap(map, PARAM_productstate);
			
			// A type other than "1" or "2" leaves name empty and the count label as the layout
			// defines it.
			if(type.equals("1")){
				name = BusiUtil.getValueFromMap(map, PARAM_productname);
				countLabelView.setText("进货量：");
			}else if("2".equals(type)){
				countLabelView.setText("进货笔数：");
				name = BusiUtil.getValueFromMap(map, PARAM_suppliername);
			}
			
			// The rank comes from the list position, so the list must already be sorted; positions
			// 0 to 2 get their own badges numb1 to numb3.
			if (position == 0) {
				order_numb_ll.setVisibility(View.VISIBLE);
				order_numb.setText("1");
				order_numb_ll.setBackgroundResource(R.drawable.numb1);
			} else if (position == 1) {
				order_numb_ll.setVisibility(View.VISIBLE);
				order_numb.setText("2");
				order_numb_ll.setBackgroundResource(R.drawable.numb2);
			} else if (position == 2) {
				order_numb_ll.setVisibility(View.VISIBLE);
				order_numb.setText("3");
				order_numb_ll.setBackgroundResource(R.drawable.numb3);
			} else if (position >= 3 && position <=19) {
				order_numb_ll.setVisibility(View.VISIBLE);
				order_numb.setText(""+(position+1));
				order_numb_ll.setBackgroundResource(R.drawable.numb4);
			}else {
				order_numb_ll.setVisibility(View.GONE);
			}
			
			nameView.setText(name);
			// count already went through getStockCount when it was read, and is passed through it
			// again here before the unit is appended.
			countView.setText(StringUtil.getStockCount(count)+unitName);
			
			if(BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice)){
				amtView.setText(StringUtil.parseMoneyView(amt));
			}else{
				amtView.setText(" -");
				amtView.setTextColor(activity.getResources().getColor(R.color.form_label));
			}
			
			// && binds tighter than ||, so this is (type "1" and product stopped) or (type "2" and
			// supplier stopped); a stopped supplier does not grey a product row.
			if(type.equals("1")&&"0".equals(productstate) || type.equals("2")&&"0".equals(supplierstate)){
				
				disable_imgView.setImageResource(R.drawable.stop_icon);
				disable_imgView.setVisibility(View.VISIBLE);
				
				// These colours overwrite the form_label colour set on amtView above in the
				// no-permission case.
				countView.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
				countLabelView.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
				amtView.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
				amt_labelView.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
				nameView.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
			}else{
				
				// The normal state sets every colour explicitly, values in form_label and labels
				// in form_hint_value.
				disable_imgView.setVisibility(View.GONE);
				nameView.setTextColor(activity.getResources().getColor(R.color.form_label));
				countView.setTextColor(activity.getResources().getColor(R.color.form_label));
				countLabelView.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
				amtView.setTextColor(activity.getResources().getColor(R.color.form_label));
				amt_labelView.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
			}
			
		}catch(Exception ex){
			
			ex.printStackTrace();
			
		}
		
		return rowView;
		
	}

}
