/*
 * Draws the employee sales ranking: one row per employee with rank badge, name, work number, order
 * count, sales amount and, optionally, a share percentage with a proportional bar. The rank comes
 * purely from the list position, so the caller's ordering decides it. The constructor's
 * ShowPercent flag shows or hides the percentage part. The store name column depends on the
 * logged-in user's multi-store settings, read from UserLoginInfo.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 员工销售排行 adapter
 */
public class EmployeeSaleOrderListAdapter extends ArrayAdapter<Map<String, Object>> {
	/**
	 * employename,职员名称
	 * worknumber,工号
	 * salseamtproportion,销售额占比
	 * saletotal,销售总单数
	 * saleamt ,销售额
	 * contactname,门店名称
	 */

	Activity activity = null;
	/**
	 * Set once by the constructor; when false, the percentage text and the bar container are both
	 * gone.
	 */
	boolean ShowPercent =true;

    public EmployeeSaleOrderListAdapter(Activity activity1,
                                        List<Map<String, Object>> fileInfoist,boolean ShowPercent) {
        super(activity1, 0, fileInfoist);
        this.activity = activity1;
        this.ShowPercent =ShowPercent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				// Views are not recycled: convertView is ignored and a new row is inflated on each
				// call, so every visibility and size set below starts from the layout defaults.
				LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
				View rowView = inflater.inflate(
						R.layout.employee_sale_order_list_item, null);
				Map<String, Object> map = getItem(position);
				LinearLayout order_numb_ll = (LinearLayout) rowView.findViewById(R.id.order_numb_ll);
				TextView order_numb = (TextView) rowView.findViewById(R.id.order_numb);
				TextView name = (TextView) rowView.findViewById(R.id.employee_name);
				TextView percent = (TextView) rowView.findViewById(R.id.percent);
				TextView work_number = (TextView) rowView.findViewById(R.id.work_number);
				ImageView percent_img = (ImageView) rowView.findViewById(R.id.percent_img);
				TextView sale_count = (TextView) rowView.findViewById(R.id.sale_count);
				TextView sale_amt = (TextView) rowView.findViewById(R.id.sale_amt);
				LinearLayout contact_name_ll = (LinearLayout) rowView.findViewById(R.id.contact_name_ll);
				TextView contact_name  = (TextView) rowView.findViewById(R.id.contact_name);
				RelativeLayout percent_img_ll = (RelativeLayout) rowView.findViewById(R.id.percent_img_ll);

				String employename = BusiUtil.getValueFromMap(map, "employename");
				String worknumber = BusiUtil.getValueFromMap(map, "worknumber");
				String salseamtproportion = BusiUtil.getValueFromMap(map, "salseamtproportion");
				String saletotal = StringUtil.getStockCount(BusiUtil.getValueFromMap(map, "saletotal"));
				String saleamtstr = BusiUtil.getValueFromMap(map, "saleamt");
				String contactName = BusiUtil.getValueFromMap(map, "contactname");

				// Positions 0 to 2 get their own badge backgrounds. Positions 3 to 19 share numb4
				// with the text position+1, so position 7 shows "8". From position 20 on the badge
				// is hidden, so only the first twenty rows are numbered.
				if (position == 0){
					order_numb_ll.setVisibility(View.VISIBLE);
					order_numb.setText("1");
					order_numb_ll.setBackgroundResource(R.drawable.numb1);
				}else if (position == 1) {
					order_numb_ll.setVisibility(View.VISIBLE);
					order_numb.setText("2");
					order_numb_ll.setBackgroundResource(R.drawable.numb2);
				}else if(position == 2){
					order_numb_ll.setVisibility(View.VISIBLE);
					order_numb.setText("3");
					order_numb_ll.setBackgroundResource(R.drawable.numb3);
				}else if(position>= 3 && position<=19){
					order_numb_ll.setVisibility(View.VISIBLE);
					order_numb.setText(position+1+"");
					order_numb_ll.setBackgroundResource(R.drawable.numb4);
				}else{
					order_numb_ll.setVisibility(View.GONE);
				}

				name.setText(employename);
				work_number.setText(worknumber);

				// This stays 0 when the proportion is empty, so such an employee shows 0% and a
				// zero-width bar.
				double percentD = 0;
				if(StringUtil.isStringNotEmpty(salseamtproportion)){
					percentD = StringUtil.doubleStrToDouble(salseamtproportion);
				}

				sale_amt.setText(StringUtil.parseMoneyView(saleamtstr));
				sale_count.setText(saletotal);

				if(ShowPercent){
					percent.setVisibility(View.VISIBLE);
					percent_img_ll.setVisibility(View.VISIBLE);
					percent.setText(StringUtil.doubleToString(percentD) + "%");

					// The screen width comes from the static BaseActivity.baseAct, not from this
					// adapter's own activity field.
					int screenWith = AndroidUtil.getScreenWidth(BaseActivity.baseAct);

					RelativeLayout.LayoutParams percentImgParam = (RelativeLayout.LayoutParams)percent_img.getLayoutParams();
					// Bar width is the screen width minus 100 pixels, scaled by the percentage. On
					// a 1080-pixel screen at 25%, (1080 - 100) * 0.25 = 245 pixels; the int cast
					// drops any fraction.
					percentImgParam.width = (int)((screenWith - 100)*(percentD*0.01));
					percent_img.setLayoutParams(percentImgParam);

					// A full share (100 percent) takes the fully rounded bar.
					if(percentD == 100){
						percent_img.setBackgroundResource(R.drawable.blue_bar);
					}else{
						percent_img.setBackgroundResource(R.drawable.blue_bar_left_round);
					}
				}else{
					percent.setVisibility(View.GONE);
					percent_img_ll.setVisibility(View.GONE);
				}

				// The store name column appears only when the user has several stores open and is
				// also the system branch. Both flags come from the shared UserLoginInfo instance.
				if (UserLoginInfo.getInstances().isOpenManyStores()
						&& UserLoginInfo.getInstances().getIsSysBranch()) {
					contact_name_ll.setVisibility(View.VISIBLE);
					contact_name.setText(contactName);

				}else{
					contact_name_ll.setVisibility(View.GONE);
				}

		return rowView;
	}
	
}
