/*
 * Renders staff entries from maps, showing name, work number, role and phone. Unlike the other
 * report adapters it recycles convertView, caching its four TextViews in a ViewHolder stored as
 * the view's tag. Every field must therefore be set on each call to overwrite what the previous
 * row left, and an empty phone is shown as 无.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.common.BusiUtil;

import java.util.List;
import java.util.Map;

public class StaffInformationAdapter extends ArrayAdapter<Map<String, Object>> {
	
	Activity activity = null;
	
	public static String PARAM_UserName = "UserName";//姓名
	public static String PARAM_WorkNumber = "WorkNumber";//工号
	public static String PARAM_Rolename = "Rolename";//角色
	public static String PARAM_UserPhone = "UserPhone";//手机
	public static String PARAM_UserEmail = "UserEmail";//邮箱
	public static String PARAM_Address = "Address";//地址
	public static String PARAM_PricePrivilege = "PricePrivilege";
	public static String PARAM_ViewOtherOrder = "ViewOtherOrder";//是否允许查看他人单据
	
	public static String PARAM_SysUserList = "SysUserList";//员工信息
	public static String PARAM_ObjCount = "ObjCount"; //员工信息总条数
	
	public StaffInformationAdapter(Activity a,List<Map<String, Object>> fileInfoist) {
		super(a, 0, fileInfoist);
		activity = a;
	}
	
	/**
	 * On a first call convertView is null and is inflated here; if an exception occurs before that
	 * assignment, the method prints it and returns null.
	 */
	public View getView(int position, View convertView,ViewGroup parent) {
		Map<String,Object> map = getItem(position);

		try {
			ViewHolder holder = null;
			
			if(convertView ==null){

					LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
					convertView = (inflater).inflate(R.layout.item_staff_information, null);
					
					holder = new ViewHolder();
					
					holder.tv_name = (TextView)convertView.findViewById(R.id.item_staff_tv_name);
					holder.tv_num = (TextView)convertView.findViewById(R.id.item_staff_tv_num);
					// The phone view uses the item_supp_tv_link id from the layout, not an
					// item_staff id.
					holder.tv_phone = (TextView) convertView.findViewById(R.id.item_supp_tv_link);
					holder.tv_role = (TextView)convertView.findViewById(R.id.item_staff_tv_role_desc);
					
					convertView.setTag(holder);
			}else {
				// Relies on every recycled view having been created by this method, since the tag
				// is cast to ViewHolder without a check.
				holder = (ViewHolder)convertView.getTag();
			}
			
			String num = BusiUtil.getValueFromMap(map, PARAM_WorkNumber);
			String username = BusiUtil.getValueFromMap(map, PARAM_UserName);
			String rolename = BusiUtil.getValueFromMap(map, PARAM_Rolename);
			String phone = BusiUtil.getValueFromMap(map, PARAM_UserPhone);

			holder.tv_name.setText(username);
			holder.tv_role.setText("角色："+rolename);
			holder.tv_num.setText("工号："+num);
			holder.tv_phone.setText(phone);
			
			// Because the phone text is set on every call, a recycled view never keeps 无 from an
			// earlier row; an empty phone then replaces it here.
			if(phone.equals("")){
				holder.tv_phone.setText("无");
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return convertView;
	}


	/**
	 * Caches a row's TextViews so findViewById runs once per inflated view rather than on every
	 * bind.
	 */
	static class ViewHolder{
		TextView tv_name;
		TextView tv_num;
		TextView tv_role;
		TextView tv_phone;
	}

}
