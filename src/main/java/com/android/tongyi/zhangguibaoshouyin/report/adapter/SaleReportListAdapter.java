/*
 * Renders a ranked product sales list from maps, each row showing product name, sold count with
 * unit and formatted sales amount. A row's position doubles as its rank, so the list must already
 * be sorted in the wanted order. The first twenty positions get a numbered badge and later ones
 * none, and a new layout is inflated for every position.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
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

public class SaleReportListAdapter extends ArrayAdapter<Map<String, Object>> {
	Activity activity = null;
	
	/**
	 * Keys for product sales figures; getView reads only productname, salecount, saleamt and
	 * unitname.
	 */
	public static String PARAM_productid = "productid"; //商品ID
	public static String PARAM_productname = "productname"; //商品名称
	public static String PARAM_salegrossprofit = "salegrossprofit"; //毛利
	public static String PARAM_salegrossprofitmargin = "salegrossprofitmargin"; //毛利率
	public static String PARAM_saleamt = "saleamt"; //销售额
	public static String PARAM_salecount = "salecount"; //销售量
	public static String PARAM_returnamt = "returnamt"; //退货额
	public static String PARAM_returncount = "returncount"; //退货量
	public static String PARAM_saleaverageamt = "saleaverageamt"; //平均金额
	public static String PARAM_unitname = "unitname"; //单位
	public static String PARAM_productimg = "productimg"; //图片
	public static String PARAM_barcode = "barcode"; //商品条码
	
	public SaleReportListAdapter(Activity a,List<Map<String, Object>> fileInfoist) {
		super(a, 0, fileInfoist);
		activity = a;
	}
	
	/**
	 * Any exception is printed, and the row built so far, or null if inflation failed, is
	 * returned.
	 */
	public View getView(int position, View convertView,ViewGroup parent) {
		View rowView = null;

		try {
			LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
			rowView = (inflater).inflate(R.layout.sale_report_list_item, null);
			
			Map<String,Object> map = getItem(position);
			
			LinearLayout order_numb_ll = (LinearLayout) rowView.findViewById(R.id.order_numb_ll);
			TextView order_numb = (TextView) rowView.findViewById(R.id.order_numb);
			TextView product_name = (TextView) rowView.findViewById(R.id.product_name);
			TextView sale_amt = (TextView) rowView.findViewById(R.id.sale_amt);
			TextView sale_count = (TextView) rowView.findViewById(R.id.sale_count);
			
			String count = StringUtil.getStockCount(BusiUtil.getValueFromMap(map, PARAM_salecount));
			String productName = BusiUtil.getValueFromMap(map, PARAM_productname);
			String saleamt = BusiUtil.getValueFromMap(map, PARAM_saleamt);
			String unitName = BusiUtil.getValueFromMap(map, PARAM_unitname);
			
			// Badge choice by position: 0, 1 and 2 get their own drawables numb1 to numb3, and
			// positions 3 to 19 share numb4 with the text position plus one, so position 7 shows
			// "8". From position 20 on the badge is hidden, so at most twenty ranks are numbered.
			if(position==0){
				order_numb_ll.setVisibility(View.VISIBLE);
				order_numb.setText("1");
				order_numb_ll.setBackgroundResource(R.drawable.numb1);
			}else if(position==1){
				order_numb_ll.setVisibility(View.VISIBLE);
				order_numb.setText("2");
				order_numb_ll.setBackgroundResource(R.drawable.numb2);
			}else if(position==2){
				order_numb_ll.setVisibility(View.VISIBLE);
				order_numb.setText("3");
				order_numb_ll.setBackgroundResource(R.drawable.numb3);
			}else if(position>=3 &&position<=19){
				order_numb_ll.setVisibility(View.VISIBLE);
				order_numb.setText((position+1)+"");
				order_numb_ll.setBackgroundResource(R.drawable.numb4);
			}else{
				order_numb_ll.setVisibility(View.GONE);
			}
			
			product_name.setText(productName);
			// A count that replaceNullStr treats as empty is shown as "0" before the unit name is
			// appended.
			sale_count.setText(StringUtil.replaceNullStr(count,"0")+unitName);
			sale_amt.setText(StringUtil.parseMoneyView(saleamt));
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return rowView;
	}
}
