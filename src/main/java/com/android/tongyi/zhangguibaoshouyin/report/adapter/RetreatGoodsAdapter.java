/*
 * Lists purchase or return documents grouped by date, mixing header rows and document rows in one
 * list. Maps with BusinessData.PARAM_ShowHead render a common_header showing the business date;
 * other maps render the document number, supplier, product names and real paid amount. The type
 * string chosen at construction decides which goods label the rows carry.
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
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.List;
import java.util.Map;

public class RetreatGoodsAdapter extends ArrayAdapter<Map<String,Object>> {

	Activity activity = null;
	/**
	 * Document type given by the caller; "3" selects the purchased-goods label, and any other
	 * value selects the returned-goods label.
	 */
	private String type;

	/**
	 * Map keys of the record data; getView reads BusinessDate, BusinessNo, SupplierName,
	 * ProductName and RealpayAmt.
	 */
	public static String
	PARAM_ObjCount                = "ObjCount",
	PARAM_RecordsList             = "RecordsList",
	PARAM_SupplierName            = "SupplierName",
	PARAM_RealpayAmt              = "RealpayAmt",
	PARAM_ProductName             = "ProductName",
	PARAM_BusinessNo              = "BusinessNo",
	PARAM_BusinessId              = "BusinessId",
	PARAM_BusinessDate            = "BusinessDate";

	public RetreatGoodsAdapter(Activity act,List<Map<String,Object>> fileInfoist, String type){
		super(act, 0, fileInfoist);
		this.activity = act;
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView=null;

		Map<String,Object> map = getItem(position);

		try {
			// BusinessDate is read for every row, yet only headers display it, so each map needs
			// it before either branch runs.
			String now_date = map.get(PARAM_BusinessDate).toString();
			if(map.containsKey(BusinessData.PARAM_ShowHead))
			{
				LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
				rowView = inflater.inflate(R.layout.common_header, null);
				TextView Head_Name = (TextView) rowView.findViewById(R.id.Head_Name);
				Head_Name.setText(now_date);
			}
			else
			{
				LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
				rowView = inflater.inflate(R.layout.item_retreat_goods, null);
				TextView tv_num = (TextView) rowView.findViewById(R.id.item_supp_tv_title_num);
				TextView tv_name = (TextView) rowView.findViewById(R.id.item_supp_tv_phone_desc);
				TextView tv_produc = (TextView) rowView.findViewById(R.id.item_supp_tv_link);
				TextView tv_realpay = (TextView) rowView.findViewById(R.id.item_supp_tv_amt);
				TextView tv_desc = (TextView) rowView.findViewById(R.id.item_supp_tv_link_desc);
				ImageView view = (ImageView) rowView.findViewById(R.id.item_iv_vip);

				String num = BusiUtil.getValueFromMap(map, PARAM_BusinessNo);
				String name = BusiUtil.getValueFromMap(map, PARAM_SupplierName);
				String productNames = BusiUtil.getValueFromMap(map, PARAM_ProductName);
				String saleAmt = BusiUtil.getValueFromMap(map, PARAM_RealpayAmt);

				tv_name.setText(name);
				tv_num.setText(num);
				tv_produc.setText(productNames);
				// Only the paid amount goes through parseMoneyView; the other fields are shown as
				// read.
				tv_realpay.setText(StringUtil.parseMoneyView(saleAmt));
				if(type.equals("3")){
					tv_desc.setText("进货商品：");
				}else{
					tv_desc.setText("退货商品：");
				}

			}
		} catch (Exception ex) {
			// Exceptions are only printed; the method still returns rowView.
			ex.printStackTrace();
		}
		return rowView;
	}



}
