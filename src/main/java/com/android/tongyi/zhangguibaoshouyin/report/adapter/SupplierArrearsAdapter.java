/*
 * Binds supplier arrears rows: name, code, phone, contact person and the amount owed, formatted as
 * money. getView reuses rows through a ViewHolder stored in the view's tag and fills every text
 * field on each bind.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.app.Activity;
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

/**
 * 供应商欠款
 */
public class SupplierArrearsAdapter extends ArrayAdapter<Map<String,Object>>{
	//供应商的 
	public static String PARAM_CountObj = "CountObj";
	/**
	 * Map keys for the supplier data; getView reads Name, Code, Tel, LinkMan and Receivables.
	 */
	public static String PARAM_ReceiveList = "ReceiveList";
	public static String PARAM_Name = "Name";
	public static String PARAM_Code = "Code";
	public static String PARAM_Receivables = "Receivables";
	public static String PARAM_Tel = "Tel";
	public static String PARAM_LinkMan = "LinkMan";
	public static String PARAM_Id = "Id"; 
	Activity activity = null;
	public SupplierArrearsAdapter(Activity activity,List<Map<String,Object>> fileInfoist){
		super(activity, 0, fileInfoist);
		this.activity = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String,Object> map = getItem(position);
		ViewHolder viewHolder ;
		// Views are looked up only when a row is first inflated; recycled rows take the holder
		// from the tag.
		if(convertView==null){
			convertView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.item_supplier_arrers, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_icon = (ImageView)convertView.findViewById(R.id.item_supp_iv_qupta);// 图标
			viewHolder.tv_name = (TextView)convertView.findViewById(R.id.item_supp_tv_title);// 名称
			viewHolder.tv_code = (TextView)convertView.findViewById(R.id.item_supp_);
			viewHolder.tv_tel = (TextView)convertView.findViewById(R.id.item_supp_tv_phone);//手机
			viewHolder.tv_receivables = (TextView)convertView.findViewById(R.id.item_supp_tv_amt);//截止目前欠款
			viewHolder.tv_link = (TextView)convertView.findViewById(R.id.item_supp_tv_link);//联系人
			convertView.setTag(viewHolder);
		}else viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.tv_name.setText(BusiUtil.getValueFromMap(map, PARAM_Name));
		// The "无" placeholder is set first on each bind so a recycled row never keeps the previous
		// supplier's phone or contact; a non-empty map value then replaces it.
		viewHolder.tv_tel.setText("无");
		viewHolder.tv_link.setText("无");
		if(!BusiUtil.getValueFromMap(map, PARAM_Tel).equals("")){
			viewHolder.tv_tel.setText(BusiUtil.getValueFromMap(map, PARAM_Tel));
		}
		if(!BusiUtil.getValueFromMap(map, PARAM_LinkMan).equals("")){
			viewHolder.tv_link.setText(BusiUtil.getValueFromMap(map, PARAM_LinkMan));
		}
		
		viewHolder.tv_code.setText(BusiUtil.getValueFromMap(map, PARAM_Code));
		// Receivables goes through StringUtil.parseMoneyView, the same money formatting the other
		// report adapters here use.
		viewHolder.tv_receivables.setText(StringUtil.parseMoneyView(BusiUtil.getValueFromMap(map, PARAM_Receivables)));
		
		return convertView;
	}

	/**
	 * A static holder, so it keeps no reference to the adapter.
	 */
	static class ViewHolder 
	{
		ImageView iv_icon;
		TextView tv_name,tv_link,tv_code,tv_receivables,tv_tel;
	}
	
	
}
