/*
 * Renders supplier-side purchase and return documents from a list of maps, turning entries with
 * the ShowHead key into date headers. Each document row shows its number, product name, amount
 * formatted as money and an optional contact. businesstype picks purchase or return labels,
 * writeback picks the normal or greyed look, and UserLoginInfo and the purchase-price permission
 * from BusiUtil decide whether the contact and the real amount are shown. A new row view is
 * inflated on every call.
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
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.AsyncImageLoader;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.List;
import java.util.Map;

public class BuySupplierDetailListAdapter extends ArrayAdapter<Map<String,Object>>{
	
	public BuySupplierDetailListAdapter(Activity context, List<Map<String,Object>> fileInfoist) {
		
		// Layout 0 is passed because getView inflates its own header or item layout.
		super(context, 0, fileInfoist);
		activity = context;
		asyncImageLoader=new AsyncImageLoader(activity);
		
	}
	
	/**
	 * Field initialisers run before the constructor body, so these nulls do not undo the
	 * assignments made in the constructor.
	 */
	Activity activity = null;
	AsyncImageLoader asyncImageLoader = null;
	
     /**
      * Keys read from each row map; they must match the names the data source uses.
      */
     public static String PARAM_writeback = "writeback";
     public static String PARAM_productname = "productname";
     public static String PARAM_buyamtstr = "buyamtstr";
     public static String PARAM_buyid = "buyid";
     public static String PARAM_buydate = "buydate";
     public static String PARAM_buyno = "buyno";
     public static String PARAM_businesstype = "businesstype";
	 public static String PARAM_contactname = "contactname";
     
 	/**
 	 * convertView is ignored, so no row state is reused between positions.
 	 */
 	public View getView(int position, View convertView, ViewGroup parent) { 	
	    View rowView = null;	
        Map<String,Object> map = this.getItem(position);	
        try
        {

	        // Read first because header and document entries both carry buydate; without it the
	        // call throws, the catch logs it and the method returns null.
	        String now_date = map.get(PARAM_buydate).toString();		
	        		
	        // Header entries only need the date, so none of the document keys are read for them.
	        if(map.containsKey(BusinessData.PARAM_ShowHead)){
	        	//说明为头文件
				LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
				rowView = inflater.inflate(R.layout.common_header, null);
				final TextView txt = (TextView) rowView.findViewById(R.id.Head_Name);
	        	txt.setText(now_date);
		    }
	        else
	        {
	        	LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
	        	rowView = inflater.inflate(R.layout.buy_supplier_detail_list_item, null);
	        	
				TextView busi_no = (TextView) rowView.findViewById(R.id.busi_no);
				TextView product_name_label = (TextView) rowView.findViewById(R.id.product_name_label);
				TextView product_name = (TextView) rowView.findViewById(R.id.product_name);
				TextView buy_amt_lablel = (TextView) rowView.findViewById(R.id.buy_amt_lablel);
				TextView buy_amt = (TextView) rowView.findViewById(R.id.buy_amt);
			
				
				TextView contact_name = (TextView) rowView.findViewById(R.id.contact_name);
				LinearLayout contact_name_ll = (LinearLayout) rowView.findViewById(R.id.contact_name_ll);
				TextView contact_name_label = (TextView) rowView.findViewById(R.id.contact_name_label);

				String writeback = BusiUtil.getValueFromMap(map, PARAM_writeback);
				String buyNo = BusiUtil.getValueFromMap(map, PARAM_buyno);
				String productName = BusiUtil.getValueFromMap(map, PARAM_productname);
				String amtStr = BusiUtil.getValueFromMap(map, PARAM_buyamtstr);
				String businesstype = BusiUtil.getValueFromMap(map, PARAM_businesstype);
				String contactName = BusiUtil.getValueFromMap(map, PARAM_contactname);
				busi_no.setText(buyNo);
				// businesstype "0" means a purchase; every other value, empty included, gets the
				// return labels.
				if("0".equals(businesstype)){
					product_name_label.setText("进货商品：");
					buy_amt_lablel.setText("进货额：");
				}else{
					product_name_label.setText("退货商品：");
					buy_amt_lablel.setText("退货额：");
				}
				product_name.setText(productName);
				// The amount is formatted with parseMoneyView here; the permission checks below
				// may then replace it with " -".
				buy_amt.setText(StringUtil.parseMoneyView(amtStr));
				
				// The contact container shows only when both many-stores mode and the branch flag
				// are true in UserLoginInfo.
				if(UserLoginInfo.getInstances().isOpenManyStores()&&UserLoginInfo.getInstances().getIsSysBranch()){
					contact_name_ll.setVisibility(View.VISIBLE);
					contact_name.setText(contactName);
				}else{
					contact_name_ll.setVisibility(View.GONE);
 				}
				
				ImageView list_icon = (ImageView) rowView.findViewById(R.id.disable_img);

				// writeback "0" or empty is the normal state; any other value takes the greyed
				// branch with the disable icon.
				if("0".equals(writeback)||StringUtil.isStringEmpty(writeback)) {

					// Purchases carry no icon in the normal state and returns show the return
					// icon.
					if("0".equals(businesstype)){
						list_icon.setVisibility(View.GONE);
					}else{
						list_icon.setImageResource(R.drawable.return_icon);
						list_icon.setVisibility(View.VISIBLE);
					}
					

					busi_no.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
					product_name_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
					product_name.setTextColor(activity.getResources().getColor(R.color.form_label));
					
					// Without the purchase-price permission the formatted amount is replaced by "
					// -" in form_label colour.
					if(BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice)){
						buy_amt_lablel.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
						buy_amt.setTextColor(activity.getResources().getColor(R.color.form_label));
					}else{
						buy_amt.setText(" -");
						buy_amt.setTextColor(activity.getResources().getColor(R.color.form_label));
					}
					
					contact_name_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
					contact_name.setTextColor(activity.getResources().getColor(R.color.form_label));
				}else{
					// The disable icon replaces the return icon here and every text turns
					// text_color_eight regardless of businesstype.
					list_icon.setImageResource(R.drawable.disable_icon);
					list_icon.setVisibility(View.VISIBLE);
					busi_no.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
					product_name_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
					product_name.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
					contact_name_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
					contact_name.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
					if(BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice)){
						buy_amt_lablel.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
						buy_amt.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
					}else{
						// The masked " -" stays form_label even on a greyed row, unlike every
						// other text in this branch.
						buy_amt.setText(" -");
						buy_amt.setTextColor(activity.getResources().getColor(R.color.form_label));
					}
				}
	        }	        

        }
        
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        
		// Returns the header row, the document row, or null when an exception was caught above.
		return rowView;
	}


	
}
