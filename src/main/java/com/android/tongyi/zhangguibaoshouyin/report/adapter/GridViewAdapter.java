/*
 * Feeds a grid of report entry tiles from a list of menu id strings. getView inflates a fresh tile
 * per position and maps each known id to a fixed label and icon.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
	private List<String> menuIdList = new ArrayList<String>();
	private Context context = null;
	private LayoutInflater inflater = null;

	public GridViewAdapter(Context context1, List<String> data) {
		// The caller's list is stored by reference, replacing the empty list the field starts
		// with, so later changes to it appear on the next getCount and getView calls.
		this.menuIdList = data;
		this.context = context1;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return menuIdList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuIdList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so items cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new tile is inflated on every call with a null parent, and convertView is ignored.
		View view = inflater.inflate(R.layout.main_nine_view_item, null);

		TextView reportLabelView = (TextView) view.findViewById(R.id.report_label);
		ImageView report_img = (ImageView) view.findViewById(R.id.report_img);

		// Ids are compared by exact string match. An id not in this chain leaves the tile's label
		// and icon as the layout defines them.
		String menuId = menuIdList.get(position);
		if ("320101".equals(menuId)) {
			reportLabelView.setText("日结报表");
			report_img.setImageResource(R.drawable.daily_business_report_img);
		} else if ("320201".equals(menuId)) {
			reportLabelView.setText("商品销售报表");
			report_img.setImageResource(R.drawable.product_sale);
		} else if ("320202".equals(menuId)) {
			reportLabelView.setText("会员销售报表");
			report_img.setImageResource(R.drawable.vip_user_sale);
		} else if ("320301".equals(menuId)) {
			reportLabelView.setText("进货报表");
			report_img.setImageResource(R.drawable.buy_report);
		} else if ("320302".equals(menuId)) {
			reportLabelView.setText("库存报表");
			report_img.setImageResource(R.drawable.stock_count);
		} else if ("320401".equals(menuId)) {
			reportLabelView.setText("利润报表");
			report_img.setImageResource(R.drawable.profit_report);
		}else if ("300108".equals(menuId)) {
			reportLabelView.setText("员工业绩报表");
			report_img.setImageResource(R.drawable.employee_sale);
		}
		return view;
	}
}
