/*
 * Binds a member's sales history, where header rows and detail rows share one list. An item that
 * contains BusinessData.PARAM_ShowHead becomes a date header showing its businessdate. Any other
 * item becomes a sale or return row with bill number, products, amounts, an optional contact and a
 * status icon. A new view is inflated on each call. The row's label, icon and colours come from
 * businesstype ("0" for sale, "1" for return) and from writeback, which marks a reversed bill when
 * it is non-empty and not "0".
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
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.AsyncImageLoader;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.List;
import java.util.Map;

public class VipSaleDetailListAdapter extends ArrayAdapter<Map<String,Object>>{
	/**
	 * Map keys for each row; the sale amount key is "abc_saleamt".
	 */
	public static String PARAM_productnames = "productnames";
	public static String PARAM_saleamt = "abc_saleamt";
	public static String PARAM_salegrossprofit = "salegrossprofit";
	public static String PARAM_discountamt = "discountamt";
	public static String PARAM_businesstype = "businesstype";
	public static String PARAM_businessno = "businessno";
	public static String PARAM_businessid = "businessid";
	public static String PARAM_businessdate = "businessdate";
	public static String PARAM_writeback = "writeback";
	public static String PARAM_contactname = "contactname";
	Activity activity = null;
	AsyncImageLoader asyncImageLoader = null;
	
	public VipSaleDetailListAdapter(Activity activity,List<Map<String,Object>> fileInfoist){
		super(activity, 0, fileInfoist);
		this.activity = activity;
		asyncImageLoader = new AsyncImageLoader(activity);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView=null;  
		Map<String,Object> map = getItem(position);
		try { 
			// The date is read for every item, but only header rows display it.
			String now_date = map.get(PARAM_businessdate).toString();
			// Only the presence of the PARAM_ShowHead key matters, not its value.
			if(map.containsKey(BusinessData.PARAM_ShowHead)){
				LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
		        // Header rows use the shared common_header layout, so the list mixes two row
		        // layouts.
		        rowView = inflater.inflate(R.layout.common_header, null);
		        TextView Head_Name = (TextView)rowView.findViewById(R.id.Head_Name);
		        Head_Name.setText(now_date);
			}else{
		       	LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
		        rowView = inflater.inflate(R.layout.vip_sale_detail_list_item, null);  
		        
		        // All views are looked up on a freshly inflated row, so no holder is kept.
		        TextView busi_no = (TextView)rowView.findViewById(R.id.busi_no);
		        TextView product_label = (TextView)rowView.findViewById(R.id.product_label);
		        TextView product_name = (TextView)rowView.findViewById(R.id.product_name);
		        TextView sale_amt_label = (TextView)rowView.findViewById(R.id.sale_amt_label);
		        TextView sale_amt = (TextView)rowView.findViewById(R.id.sale_amt);
		        TextView sale_profit_label = (TextView)rowView.findViewById(R.id.sale_profit_label);
		        TextView sale_profit = (TextView)rowView.findViewById(R.id.sale_profit);
		        TextView discount_amt_label = (TextView)rowView.findViewById(R.id.discount_amt_label);
		        TextView discount_amt = (TextView)rowView.findViewById(R.id.discount_amt);
		        
		        TextView contact_name = (TextView)rowView.findViewById(R.id.contact_name);
		        LinearLayout contact_name_ll = (LinearLayout)rowView.findViewById(R.id.contact_name_ll);
		        
		        LinearLayout discount_ll = (LinearLayout)rowView.findViewById(R.id.discount_ll);
		        
		        TextView contact_name_label = (TextView)rowView.findViewById(R.id.contact_name_label);
		        // These values come through BusiUtil.getValueFromMap, unlike the date read above.
		        String busino = BusiUtil.getValueFromMap(map, PARAM_businessno);
		        String writeback = BusiUtil.getValueFromMap(map, PARAM_writeback);
		        String productNames = BusiUtil.getValueFromMap(map, PARAM_productnames);
		        String saleAmt = BusiUtil.getValueFromMap(map, PARAM_saleamt);
		        String saleProfit = BusiUtil.getValueFromMap(map, PARAM_salegrossprofit);
		        String discountAmt = BusiUtil.getValueFromMap(map, PARAM_discountamt);
		        String busiType = BusiUtil.getValueFromMap(map, PARAM_businesstype);
		        String contactName = BusiUtil.getValueFromMap(map, PARAM_contactname);
		        
		        busi_no.setText(busino);
		        product_name.setText(productNames);
		        // Sale and discount amounts are always formatted as money; the profit depends on
		        // the cost-price permission below.
		        sale_amt.setText(StringUtil.parseMoneyView(saleAmt));
		        discount_amt.setText(StringUtil.parseMoneyView(discountAmt));
		        
		        if(BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice))
		        {
		        	sale_profit.setText(StringUtil.parseMoneyView(saleProfit));
		        }else
		        {
		        	// Without Perm_CBPrice the profit shows " -" instead of the value.
		        	sale_profit.setText(" -");
		        }
		    
		        //总部账号且开启多门店时才显示联系人
		        if(UserLoginInfo.getInstances().isOpenManyStores() && UserLoginInfo.getInstances().getIsSysBranch())
		        {
		        	contact_name_ll.setVisibility(View.VISIBLE);
		        	contact_name.setText(contactName);
		        }
		        else
		        {
		        	// GONE removes the whole contact line from the layout when the condition
		        	// fails, not only its text.
		        	contact_name_ll.setVisibility(View.GONE);
		        }
		        
		        // Business types other than "0" and "1" keep the layout's default amount label.
		        if("0".equals(busiType))
		        {
		        	sale_amt_label.setText("销售额：");
		        }
		        else if ("1".equals(busiType))
	        	{
		        	sale_amt_label.setText("退货额：");
	        	}
		        
		        // disable_img serves as a general status icon: hidden, the return icon or the
		        // disable icon.
		        ImageView list_icon = (ImageView)rowView.findViewById(R.id.disable_img);
		        //销售单状态
				//返回的字段内容为 null 或者 0 时，为正常状态;非空时，为红冲状态
		        if("0".equals(writeback)||StringUtil.isStringEmpty(writeback)){
		        	// For normal bills, sales hide the status icon, while any non-sale type shows
		        	// the return icon and hides the discount line, so a return row shows no
		        	// discount figure.
		        	if("0".equals(busiType))
			        {
		        		list_icon.setVisibility(View.GONE);
			        }else{
			        	list_icon.setImageResource(R.drawable.return_icon);
			        	list_icon.setVisibility(View.VISIBLE);
			        	discount_ll.setVisibility(View.GONE);
			        }
		        	
		        	// Normal bills use form_hint_value for labels and form_label for values.
		        	busi_no.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
			        product_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
			        product_name.setTextColor(activity.getResources().getColor(R.color.form_label));
			        
			        sale_amt_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
			        sale_amt.setTextColor(activity.getResources().getColor(R.color.form_label));
			        
			        sale_profit_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
			        sale_profit.setTextColor(activity.getResources().getColor(R.color.form_label));
			        
			        discount_amt_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
			        discount_amt.setTextColor(activity.getResources().getColor(R.color.form_label));
			        
			        contact_name_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
			        contact_name.setTextColor(activity.getResources().getColor(R.color.form_label));
		        }else{
		        	// Reversed bills get the disable icon and all labels and values in
		        	// text_color_eight, whatever the business type; the discount line stays
		        	// visible.
		        	list_icon.setImageResource(R.drawable.disable_icon);
		        	list_icon.setVisibility(View.VISIBLE);
		        	
		        	busi_no.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
			        product_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
			        product_name.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
			        
			        sale_amt_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
			        sale_amt.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
			        
			        sale_profit_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
			        sale_profit.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
			        
			        discount_amt_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
			        discount_amt.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
			        
			        contact_name_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
			        contact_name.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
		        }
			}
		} catch (Exception ex) { 
			// Errors while binding are printed and not rethrown; the method then returns rowView
			// in whatever state it reached.
			ex.printStackTrace(); 
		} 
		return rowView;  
	}

}
