/*
 * Binds each handover record map to a freshly inflated list row showing the cashier's name, work
 * number, shift duration and money totals. Values are read by key through
 * BusiUtil.getValueFromMap, amounts go through StringUtil.parseMoneyView, and the recharge line is
 * shown only when the logged-in user's store is a member store.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.List;
import java.util.Map;

public class HandoverRecordListAdapter extends ArrayAdapter<Map<String,Object>> {
	Activity activity = null;
	public HandoverRecordListAdapter(Activity act,List<Map<String,Object>> fileInfoist){
		super(act, 0, fileInfoist);
		this.activity = act;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so nothing from an
		// earlier row carries over.
		LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater(); 
		View rowView= inflater.inflate(R.layout.handover_record_list_item, null);
		
		Map<String,Object> map = getItem(position);
		TextView name = (TextView) rowView.findViewById(R.id.name);
		Button employeeNo = (Button)rowView.findViewById(R.id.employee_no);
		TextView workTime=(TextView)rowView.findViewById(R.id.work_time);
		TextView totalcashAmt=(TextView)rowView.findViewById(R.id.totalcashamt_amt);
		TextView rechargeamtAmt=(TextView)rowView.findViewById(R.id.rechargeamt_amt);
		TextView totalreceAmt=(TextView)rowView.findViewById(R.id.totalrece_amt);
		String createusername = BusiUtil.getValueFromMap(map, "createusername");
		String worknumber = BusiUtil.getValueFromMap(map, "worknumber");
		String totalcashamt = BusiUtil.getValueFromMap(map, "totalcashamt");
		String rechargeamt = BusiUtil.getValueFromMap(map, "rechargeamt");
		String strstartdate = BusiUtil.getValueFromMap(map, "strstartdate");
		String strenddate = BusiUtil.getValueFromMap(map, "strenddate");
		String totalreceamt = BusiUtil.getValueFromMap(map, "totalreceamt");
		// Only when the login info reports a member-store value of 1 is the recharge amount filled
		// in; any other value hides the whole recharge container, not just the amount text.
		if(1==UserLoginInfo.getInstances().getIsMemberStore()){
			rechargeamtAmt.setText(StringUtil.parseMoneyView(rechargeamt));
		}else{
			rowView.findViewById(R.id.rechargeamt_amtLL).setVisibility(View.GONE);
		}
		name.setText(createusername);
		totalcashAmt.setText(StringUtil.parseMoneyView(totalcashamt));
		totalreceAmt.setText(StringUtil.parseMoneyView(totalreceamt));
		employeeNo.setText(worknumber);
		// Shift length is derived from the start and end date strings by
		// StringUtil.getWorkDuration.
		workTime.setText(StringUtil.getWorkDuration(strstartdate,strenddate));	
		return rowView;
	}
}
