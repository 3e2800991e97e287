/*
 * Binds safety-stock warning rows, showing each product's name, barcode, low and high stock
 * limits, current stock and warning value from its map. getView reuses convertView through a
 * ViewHolder kept in the view's tag, so the view lookups run only once per inflated row.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.common.BusiUtil;

import java.util.List;
import java.util.Map;

/**
 * 安全库存
 */
public class StockWaringAdapter extends ArrayAdapter<Map<String,Object>>{
	
	/**
	 * Map keys for each row; PARAM_LowStockCounts maps to the key "LowStockCount".
	 */
	public static String PARAM_CountObj = "CountObj";
	public static String PARAM_BarCode = "BarCode";
	public static String PARAM_HighStockCount = "HighStockCount";
	public static String PARAM_LowStockCounts = "LowStockCount";
	public static String PARAM_ProductName = "ProductName";
	public static String PARAM_StockCount = "StockCount";
	public static String PARAM_WarningValue = "WarningValue";
	Activity activity = null;
	int num = 0;
	private String type;
	public StockWaringAdapter(Activity activity,List<Map<String,Object>> fileInfoist){
		super(activity, 0, fileInfoist);
		this.activity = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String,Object> map = getItem(position);
		ViewHolder viewHolder ;
		// Only a newly inflated row gets a ViewHolder; a recycled convertView already carries one
		// in its tag, so every field below is set on each bind to overwrite the previous row.
		if(convertView==null){
			convertView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.item_stock_waring, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_num = (TextView)convertView.findViewById(R.id.item_stock_tv_num);// 编号
			viewHolder.tv_code = (TextView)convertView.findViewById(R.id.item_client_details_tv_bill);// 条形码
			viewHolder.tv_min = (TextView)convertView.findViewById(R.id.item_stock_tv_min);//最小
			viewHolder.tv_max = (TextView)convertView.findViewById(R.id.item_stock_tv_max);//最大
			viewHolder.tv_stock = (TextView)convertView.findViewById(R.id.item_clietn_tv_brokerage);//当前库存
			viewHolder.tv_value = (TextView)convertView.findViewById(R.id.item_stock_tv_value);//预警值
			viewHolder.tv_name = (TextView)convertView.findViewById(R.id.item_stock_tv_name);//商品名称
			convertView.setTag(viewHolder);
		}else viewHolder = (ViewHolder) convertView.getTag();
		
		String code = BusiUtil.getValueFromMap(map, PARAM_BarCode);
		String min = BusiUtil.getValueFromMap(map, PARAM_LowStockCounts);
		String max = BusiUtil.getValueFromMap(map, PARAM_HighStockCount);
		String stock =BusiUtil.getValueFromMap(map, PARAM_StockCount);
		String value =BusiUtil.getValueFromMap(map, PARAM_WarningValue);
		String name =BusiUtil.getValueFromMap(map, PARAM_ProductName);
		
		// The number is 1-based from the list position, so position 0 shows "1".
		viewHolder.tv_num.setText((position+1)+"");
		// The two limits get a fixed caption prefix; the other fields show the raw map values.
		viewHolder.tv_min.setText("最低库存量："+min);
		viewHolder.tv_max.setText("最高库存量："+max);
		viewHolder.tv_stock.setText(stock);
		viewHolder.tv_value.setText(value);
		viewHolder.tv_name.setText(name);
		viewHolder.tv_code.setText(code);
		
		return convertView;
	}


	
	/**
	 * Holds the row's text views so that recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView tv_num,tv_code,tv_min,tv_max,tv_stock,tv_value,tv_name;
	}
	
}
