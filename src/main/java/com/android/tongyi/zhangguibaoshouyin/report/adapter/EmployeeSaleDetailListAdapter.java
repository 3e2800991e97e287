/*
 * Shows an employee's sales documents, with date header entries and document entries sharing one
 * backing list. For each position getView inflates either a header carrying the business date or a
 * document row with number, member, products, amount and discount. The row's businesstype switches
 * its labels between sale and return. Every value is read through BusiUtil.getValueFromMap using
 * the public PARAM keys, except the date, which is read directly.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.AsyncImageLoader;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 员工销售详单 adapter
 */
public class EmployeeSaleDetailListAdapter extends ArrayAdapter<Map<String, Object>> {
	//销售单据编号,businessno
	//销售方会员,customername
	//销售商品,productname
	//销售额,saleamtstr
	//销售类型 businesstype 0代表销售单，1代表退货单,salediscountamt 优惠额
	//businessid 单据id,businessdate 销售日期
	public static String PARAM_businessno = "businessno";
	public static String PARAM_customername = "customername";
	public static String PARAM_productname = "productname";
	public static String PARAM_saleamt = "saleamtstr";
	public static String PARAM_businesstype = "businesstype";
	public static String PARAM_salediscountamt = "salediscountamt";
	public static String PARAM_businessid = "businessid";
	public static String PARAM_businessdate = "businessdate";



	Activity activity = null;
	AsyncImageLoader asyncImageLoader = null;

    public EmployeeSaleDetailListAdapter(Activity activity1,
                                         List<Map<String, Object>> fileInfoist) {
        super(activity1, 0, fileInfoist);
        this.activity = activity1;
		asyncImageLoader = new AsyncImageLoader(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		Map<String, Object> map = getItem(position);

		try {
			// The date is read first and without a null guard, so an item lacking businessdate
			// throws into the catch below before any row is inflated.
			String now_date = map.get(PARAM_businessdate).toString();

			// Header entries are recognised by the presence of the PARAM_ShowHead key, whatever
			// its value.
			if (map.containsKey(BusinessData.PARAM_ShowHead)) {
				// 有表头的视图
				LayoutInflater inflater = ((Activity) getContext())
						.getLayoutInflater();
				rowView = inflater.inflate(R.layout.common_header, null);

				TextView head_name = (TextView) rowView
						.findViewById(R.id.Head_Name);
				head_name.setText(now_date);
			} else {
				// 无表头的视图
				LayoutInflater inflater = ((Activity) getContext())
						.getLayoutInflater();
				// A new row is inflated on every call and convertView is ignored, because the two
				// entry kinds need different layouts.
				rowView = inflater.inflate(
						R.layout.employee_sale_detail_list_item, null);

				TextView busi_no = (TextView) rowView
						.findViewById(R.id.busi_no);
				TextView vip_name = (TextView) rowView
						.findViewById(R.id.vip_name);

				TextView product_label = (TextView) rowView
						.findViewById(R.id.product_label);
				TextView product_name = (TextView) rowView
						.findViewById(R.id.product_name);

				TextView sale_amt_label = (TextView) rowView
						.findViewById(R.id.sale_amt_label);
				TextView sale_amt = (TextView) rowView
						.findViewById(R.id.sale_amt);
				TextView discount_amt = (TextView) rowView
						.findViewById(R.id.discount_amt);

				LinearLayout discount_ll =(LinearLayout)rowView.findViewById(R.id.discount_ll);

				ImageView return_icon = (ImageView) rowView
						.findViewById(R.id.return_icon);

				String busino = BusiUtil.getValueFromMap(map, PARAM_businessno);
				String customername = BusiUtil.getValueFromMap(map, PARAM_customername);
				String productNames =BusiUtil.getValueFromMap(map, PARAM_productname);
				String saleAmt = BusiUtil.getValueFromMap(map, PARAM_saleamt);
				String discountAmt = BusiUtil.getValueFromMap(map, PARAM_salediscountamt);
                String busiType = BusiUtil.getValueFromMap(map, PARAM_businesstype);

				busi_no.setText(busino);
				// The customer name goes through StringUtil.replaceNullStr with "非会员" given as the
				// replacement text.
				vip_name.setText(StringUtil.replaceNullStr(customername,"非会员"));
				product_name.setText(productNames);
				// Sale and discount amounts both go through the money formatter. The discount is
				// written even for returns, although its row is hidden below.
				sale_amt.setText(StringUtil.parseMoneyView(saleAmt));
				discount_amt.setText(StringUtil.parseMoneyView(discountAmt));

				//0代表销售单，1代表退货单,
                if("0".equals(busiType)){
					discount_ll.setVisibility(View.VISIBLE);
					product_label.setText("销售商品：");
					sale_amt_label.setText("销售额：");
					return_icon.setVisibility(View.GONE);
				}else{
					discount_ll.setVisibility(View.GONE);
					product_label.setText("退货商品：");
					sale_amt_label.setText("退货额：");
					return_icon.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception ex) {
			// Any failure while binding is printed, and whatever rowView holds at that moment is
			// returned, which may be a partly filled row.
			ex.printStackTrace();
		}

		return rowView;
	}
	
}
