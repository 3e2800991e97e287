/*
 * Renders a list of sale records from maps. A map that carries the BusinessData.PARAM_ShowHead key
 * becomes a date header, and any other map becomes a row with client name, document number,
 * product names and the paid amount. Values are read through BusiUtil.getValueFromMap with the
 * PARAM_* keys, the amount is formatted with StringUtil.parseMoneyView, and a fresh layout is
 * inflated on every call.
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
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.AsyncImageLoader;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.List;
import java.util.Map;

public class SaleRecordsAdapter extends ArrayAdapter<Map<String, Object>> {
	
	Activity activity = null;
	
	AsyncImageLoader asyncImageLoader = null;
	
	/**
	 * Keys for each record map; they use capitalised names, unlike the lowercase keys of the other
	 * report adapters, so record maps must match this spelling.
	 */
	public static String PARAM_BusinessDate = "BusinessDate"; //日期
	public static String PARAM_BusinessId = "BusinessId"; //id
	public static String PARAM_BusinessNo = "BusinessNo"; //单号
	public static String PARAM_ClientName = "ClientName"; //客户名称
	public static String PARAM_ProductName = "ProductName"; //商品名称
	public static String PARAM_RealpayAmt = "RealpayAmt"; //实收金额
	public static String PARAM_ReturnFlag = "ReturnFlag"; //标记
	
	public static String PARAM_RecordsList = "RecordsList"; //销售便捷单列表
	public static String PARAM_ObjCount = "ObjCount"; //销售便捷单条数
	
	public SaleRecordsAdapter(Activity a,List<Map<String, Object>> fileInfoist) {
		super(a, 0, fileInfoist);
		activity = a;
	}
	
	/**
	 * Returns null when the map lacks a BusinessDate entry, since toString then throws before any
	 * layout is inflated and the exception is only printed; header rows need that date because it
	 * is their only text.
	 */
	public View getView(int position, View convertView,ViewGroup parent) {
		View rowView = null;
		Map<String,Object> map = getItem(position);

		try {
			String now_date = map.get(PARAM_BusinessDate).toString();
			
			if(map.containsKey(BusinessData.PARAM_ShowHead)){
				LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
				rowView = (inflater).inflate(R.layout.common_header, null); 
				
				TextView Head_Name =(TextView)rowView.findViewById(R.id.Head_Name);
				Head_Name.setText(now_date);
			}else{
				
			LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
			rowView = (inflater).inflate(R.layout.item_sale_records, null);
			
				TextView tv_name = (TextView) rowView.findViewById(R.id.item_supp_tv_title);//顾客名字
				TextView tv_num = (TextView) rowView.findViewById(R.id.item_supp_tv_phone_desc);//单号
				TextView tv_produc = (TextView) rowView.findViewById(R.id.item_supp_tv_link);//商品名称
				TextView tv_realpay = (TextView) rowView.findViewById(R.id.item_supp_tv_amt);//实收金额
				
				ImageView icon_vip =  (ImageView) rowView.findViewById(R.id.item_iv_vip);//会员
				
				String name = BusiUtil.getValueFromMap(map, PARAM_ClientName);
				String num = BusiUtil.getValueFromMap(map, PARAM_BusinessNo);
				String productNames = BusiUtil.getValueFromMap(map, PARAM_ProductName);
				String saleAmt = BusiUtil.getValueFromMap(map, PARAM_RealpayAmt);
				
				tv_name.setText(name);
				tv_num.setText(num);
				tv_produc.setText(productNames);
				tv_realpay.setText(StringUtil.parseMoneyView(saleAmt));
				// The member icon is hidden only when the client name is exactly 来宾; any other
				// name, including an empty one, shows it.
				if(name.equals("来宾")){
					icon_vip.setVisibility(View.GONE);
				} else {
					icon_vip.setVisibility(View.VISIBLE);
				}
			}


		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rowView;
	}
	
}
