/*
 * Builds a daily settlement list in which each map is either a header row or an amount row: maps
 * containing BusinessData.PARAM_ShowHead become a common_header titled with the contact name, and
 * the rest show cash, bank and total amounts formatted as money.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.AsyncImageLoader;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.List;
import java.util.Map;

public class OneDayReportContactListAdapter extends ArrayAdapter<Map<String,Object>> 
{
	Activity activity = null;
	AsyncImageLoader asyncImageLoader = null;
	
	public OneDayReportContactListAdapter(Activity act,List<Map<String,Object>> fileInfoist){
		super(act, 0, fileInfoist);
		this.activity = act;
		asyncImageLoader = new AsyncImageLoader(activity);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView=null;

			Map<String,Object> map = getItem(position);
			try {
				// contactname is read before the branch, so every map, header or not, has to carry
				// it or the row falls into the catch.
				String contactName = map.get("contactname").toString();
				
				// Header rows are recognised only by the presence of the key; its value is not
				// read.
				if(map.containsKey(BusinessData.PARAM_ShowHead))
				{
					rowView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.common_header, null);
					TextView Head_Name = (TextView)rowView.findViewById(R.id.Head_Name);
					Head_Name.setText(contactName+" 日结统计");
				}
				else
				{
					rowView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.contact_list_item, null);
					
					TextView cash_amt = (TextView)rowView.findViewById(R.id.cash_amt);
					TextView bank_amt =(TextView)rowView.findViewById(R.id.bank_amt);
					TextView all_amt=(TextView)rowView.findViewById(R.id.all_amt);
					
					String BankAmt = BusiUtil.getValueFromMap(map, "BankAmt");
					String CashAmt = BusiUtil.getValueFromMap(map, "CashAmt");
					String TotalAmt = BusiUtil.getValueFromMap(map, "TotalAmt");
					
					cash_amt.setText(StringUtil.parseMoneyView(CashAmt));
					bank_amt.setText(StringUtil.parseMoneyView(BankAmt));
					all_amt.setText(StringUtil.parseMoneyView(TotalAmt));
	
				}
			} catch (Exception ex) {
				// On any exception, the stack trace is printed and rowView is returned as it
				// stands.
				ex.printStackTrace();
		}
		return rowView;
	}
	
}
