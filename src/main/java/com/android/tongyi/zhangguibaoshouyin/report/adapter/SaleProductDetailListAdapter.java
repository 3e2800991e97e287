/*
 * Renders each row of a sales-detail list from a map of field values. A map that carries the
 * BusinessData.PARAM_ShowHead key becomes a date header, and any other map becomes a full document
 * row. Document rows read the PARAM_* keys through BusiUtil.getValueFromMap and format money with
 * StringUtil.parseMoneyView. Labels, icon and text colours then follow two flags: writeback for
 * voided documents and businesstype for sale versus return. The profit figure and the contact row
 * also depend on the global permission and login state, and every call inflates a new row, so
 * nothing carries over between positions.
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

public class SaleProductDetailListAdapter extends ArrayAdapter<Map<String, Object>> {
	
	/**
	 * Used for resource lookups when colouring text; layout inflation goes through getContext cast
	 * to Activity, which holds because the constructor only accepts an Activity.
	 */
	Activity activity = null;
	
	AsyncImageLoader asyncImageLoader = null;
	
	/**
	 * Map keys read by getView; a writeback value that is neither empty nor "0" marks the row as
	 * voided, and a businesstype of "0" marks a sale while any other value is treated as a return.
	 */
	public static String PARAM_writeback = "writeback"; //是否作废
	public static String PARAM_businesstype = "businesstype"; //当前业务类型
	public static String PARAM_businessid = "businessid"; //业务Id
	public static String PARAM_businessdate = "businessdate"; //日期
	
	/*销售数据明细字段*/
	public static String PARAM_businessno = "businessno"; //单号
	public static String PARAM_unitname = "unitname"; //单位名称
	public static String PARAM_clientname = "clientname"; //客户名称
	/**
	 * The amount and count keys carry an abc_ prefix here, unlike the plain saleamt and salecount
	 * keys of SaleReportListAdapter, so data for this list must use these exact names.
	 */
	public static String PARAM_saleamt = "abc_saleamt";
	public static String PARAM_salecount = "abc_salecount";
	public static String PARAM_discountamt = "discountamt";
	public static String PARAM_salegrossprofit = "salegrossprofit";
	public static String PARAM_contactname = "contactname";//开单人
	
	
	public SaleProductDetailListAdapter(Activity a,List<Map<String, Object>> fileInfoist) {
		super(a, 0, fileInfoist);
		activity = a;
		asyncImageLoader = new AsyncImageLoader(activity);
	}
	
	/**
	 * Builds the view for one position, ignoring convertView and inflating a fresh layout each
	 * time. If anything throws, for example a map without a businessdate entry making toString
	 * fail, the stack trace is printed and the method returns null if no layout was inflated yet,
	 * or the partly filled row otherwise.
	 */
	public View getView(int position, View convertView,ViewGroup parent) {
		View rowView = null;
		Map<String,Object> map = getItem(position);
		
		try {			
				String now_date = map.get(PARAM_businessdate).toString();
				
				// Only the presence of the header key matters, not its value; a header row shows
				// nothing but the date string.
				if(map.containsKey(BusinessData.PARAM_ShowHead)){
					LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
					rowView = (inflater).inflate(R.layout.common_header, null);  
					TextView Head_Name =(TextView)rowView.findViewById(R.id.Head_Name);
					Head_Name.setText(now_date);
				}else{
					LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
					rowView = (inflater).inflate(R.layout.sale_product_detail_list_item, null);
					
					TextView busi_no = (TextView)rowView.findViewById(R.id.busi_no);
					TextView client_name_label = (TextView)rowView.findViewById(R.id.client_name_label);
					TextView client_name = (TextView)rowView.findViewById(R.id.client_name);
					TextView count_label = (TextView)rowView.findViewById(R.id.count_lablel);
					TextView count = (TextView)rowView.findViewById(R.id.count);
					TextView amt_label = (TextView)rowView.findViewById(R.id.amt_label);
					TextView amt = (TextView)rowView.findViewById(R.id.amt);
					TextView discount_amt_lablel = (TextView)rowView.findViewById(R.id.discount_amt_lablel);
					TextView discount_amt = (TextView)rowView.findViewById(R.id.discount_amt);
					TextView sale_profit_label = (TextView)rowView.findViewById(R.id.sale_profit_label);
					TextView sale_profit = (TextView)rowView.findViewById(R.id.sale_profit);
					TextView contact_name = (TextView) rowView.findViewById(R.id.contact_name);
					LinearLayout contact_name_ll = (LinearLayout) rowView.findViewById(R.id.contact_name_ll);
					LinearLayout discount_amt_ll = (LinearLayout) rowView.findViewById(R.id.discount_amt_ll);
					
					TextView contact_name_label = (TextView) rowView.findViewById(R.id.contact_name_label);
					
					String writeback = BusiUtil.getValueFromMap(map, PARAM_writeback);
					String buyNo = BusiUtil.getValueFromMap(map, PARAM_businessno);
					String clientName = BusiUtil.getValueFromMap(map, PARAM_clientname);
					// Count text is the formatted count followed directly by the unit name with no
					// separator.
					String countStr = StringUtil.getStockCount(BusiUtil.getValueFromMap(map, PARAM_salecount));
					
					String amtStr = BusiUtil.getValueFromMap(map, PARAM_saleamt);
					String discountamtStr = BusiUtil.getValueFromMap(map, PARAM_discountamt);
					String saleProfit = BusiUtil.getValueFromMap(map, PARAM_salegrossprofit);
					String unitName = BusiUtil.getValueFromMap(map, PARAM_unitname);
					String businesstype = BusiUtil.getValueFromMap(map, PARAM_businesstype); 
					String contactName = BusiUtil.getValueFromMap(map, PARAM_contactname); 
					
					busi_no.setText(buyNo);
					// An empty client name is shown as 非会员 through replaceNullStr.
					client_name.setText(StringUtil.replaceNullStr(clientName, "非会员"));
					count.setText(countStr+unitName);
					amt.setText(StringUtil.parseMoneyView(amtStr));
					discount_amt.setText(StringUtil.parseMoneyView(discountamtStr));
					sale_profit.setText(StringUtil.parseMoneyView(saleProfit));
					// Gross profit is masked as " -" when the user lacks the Perm_CBPrice base
					// permission, replacing the value formatted just above.
					if(!BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice)){
						sale_profit.setText(" -");
					}else{
						sale_profit.setText(StringUtil.parseMoneyView(saleProfit));
					}
					
					/*开单人显示*/
					if (UserLoginInfo.getInstances().isOpenManyStores()&&UserLoginInfo.getInstances().getIsSysBranch()) {
						// The biller row shows only when multi-store mode is on and the login is
						// the system branch; otherwise it is removed from layout with GONE.
						contact_name_ll.setVisibility(View.VISIBLE);
						
						contact_name.setText(contactName);
					}else {
						contact_name_ll.setVisibility(View.GONE);
					}
					
					// The same businesstype test is repeated below to choose the icon, so both
					// places must agree on "0" meaning sale.
					if("0".equals(businesstype)){
						count_label.setText("销售量：");
						amt_label.setText("销售额：");						
					}else{
						count_label.setText("退货量：");
						amt_label.setText("退货额：");
					}
					
					ImageView list_icon  = (ImageView)rowView.findViewById(R.id.disable_img);
					
					// Voided rows take precedence over the sale/return split: they get the disable
					// icon and every label and value in text_color_eight, and the discount row
					// stays visible even for returns. Example: writeback "1" with businesstype "1"
					// shows the disable icon, not the return icon.
					if(!"0".equals(writeback)&&!StringUtil.isStringEmpty(writeback)){
						list_icon.setImageResource(R.drawable.disable_icon);
						list_icon.setVisibility(View.VISIBLE);
						
						busi_no.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
						client_name_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
						client_name.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
						count_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
						count.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
						amt_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
						amt.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
						discount_amt_lablel.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
						discount_amt.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
						sale_profit_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
						sale_profit.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
						contact_name_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
						contact_name.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
					}else{
						if("0".equals(businesstype)){
							// Sales hide the icon; returns show the return icon and drop the
							// discount row.
							list_icon.setVisibility(View.GONE);
						}else{
							list_icon.setImageResource(R.drawable.return_icon);
							list_icon.setVisibility(View.VISIBLE);
							
							discount_amt_ll.setVisibility(View.GONE);
						}
						
						// Normal rows pair form_hint_value for labels with form_label for values.
						busi_no.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
						client_name_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
						client_name.setTextColor(activity.getResources().getColor(R.color.form_label));
						count_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
						count.setTextColor(activity.getResources().getColor(R.color.form_label));
						amt_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
						amt.setTextColor(activity.getResources().getColor(R.color.form_label));
						discount_amt_lablel.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
						discount_amt.setTextColor(activity.getResources().getColor(R.color.form_label));
						sale_profit_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
						sale_profit.setTextColor(activity.getResources().getColor(R.color.form_label));
						contact_name_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
						contact_name.setTextColor(activity.getResources().getColor(R.color.form_label));
					}
				}	
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rowView;
	}
	
}
