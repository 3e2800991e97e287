/*
 * Renders purchase and purchase-return document rows from a list of maps, where an entry carrying
 * the ShowHead key becomes a date header instead of a document row. For each document it fills
 * number, supplier, count with unit, amount and an optional contact, then picks labels from
 * businesstype and colours and an icon from writeback. Login state from UserLoginInfo and the
 * purchase-price permission from BusiUtil decide whether contact and amount are shown. Every call
 * inflates a fresh row, so nothing set on one row carries over to another.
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

public class BuyProductDetailListAdapter extends ArrayAdapter<Map<String,Object>> {

	public BuyProductDetailListAdapter(Activity context, List<Map<String,Object>> fileInfoist) {
		
		// Layout 0 is passed because getView inflates common_header or
		// buy_product_detail_list_item itself.
		super(context, 0, fileInfoist);
		activity = context;
		asyncImageLoader=new AsyncImageLoader(activity);
		
	}
	
	/**
	 * Declared after the constructor, but Java runs field initialisers before the constructor
	 * body, so the null here never overwrites the activity set above.
	 */
	Activity activity = null;
	AsyncImageLoader asyncImageLoader = null;
	
     /**
      * Keys read from each row map; the string values must match what the data source puts into
      * the maps.
      */
     public static String PARAM_writeback = "writeback";
     public static String PARAM_unitname = "unitname";
     public static String PARAM_buycount = "buycountstr";
     public static String PARAM_buyno = "buyno";
     public static String PARAM_buyid = "buyid";
     public static String PARAM_buydate = "buydate";
     public static String PARAM_buyamt = "buyamtstr";
     public static String PARAM_businesstype = "businesstype";
     public static String PARAM_suppliername = "suppliername";
 	public static String PARAM_contactname = "contactname";
     
 	/**
 	 * convertView is ignored and a new row is inflated on every call.
 	 */
 	public View getView(int position, View convertView, ViewGroup parent) { 	
	    View rowView = null;	
        Map<String,Object> map = this.getItem(position);	
        try
        {

	        // Read before the header check because both kinds of entry carry buydate; an entry
	        // without it throws here, the catch below logs it and the method returns null.
	        String now_date = map.get(PARAM_buydate).toString();		
	        		
	        // Header entries only need the date text, so none of the document fields below are
	        // read for them.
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
	        	rowView = inflater.inflate(R.layout.buy_product_detail_list_item, null);	        	
	        	TextView busi_no=(TextView)rowView.findViewById(R.id.busi_no);
	        	TextView supplier_name_label=(TextView)rowView.findViewById(R.id.supplier_name_label);
	        	TextView supplier_name=(TextView)rowView.findViewById(R.id.supplier_name);
	        	TextView count_label=(TextView)rowView.findViewById(R.id.count_lablel);
	        	TextView count=(TextView)rowView.findViewById(R.id.buy_count);
	        	TextView amt_label=(TextView)rowView.findViewById(R.id.amt_label);
	        	TextView amt=(TextView)rowView.findViewById(R.id.buy_amt);
	        	ImageView list_icon = (ImageView) rowView.findViewById(R.id.disable_img);
	        	TextView sale_profit=(TextView)rowView.findViewById(R.id.sale_profit); 
	        	
	        	TextView contact_name = (TextView) rowView.findViewById(R.id.contact_name);
	 		    LinearLayout contact_name_ll = (LinearLayout) rowView.findViewById(R.id.contact_name_ll);
	 		    TextView contact_name_label = (TextView) rowView.findViewById(R.id.contact_name_label);

	 		    String writeback = BusiUtil.getValueFromMap(map, PARAM_writeback);
	 		    String buyNo = BusiUtil.getValueFromMap(map, PARAM_buyno);
	 		    String supplierName = BusiUtil.getValueFromMap(map, PARAM_suppliername);
	 		    // The count goes through getStockCount before display and the unit name is
	 		    // appended directly, so a count of 3 with unit 箱 shows as the formatted count
	 		    // followed by 箱 with no space.
	 		    String countStr = StringUtil.getStockCount(BusiUtil.getValueFromMap(map, PARAM_buycount));
	 		    String amtStr = BusiUtil.getValueFromMap(map, PARAM_buyamt);
	 		    String unitName = BusiUtil.getValueFromMap(map, PARAM_unitname);
	 		    String businesstype = BusiUtil.getValueFromMap(map, PARAM_businesstype);
	 		    String contactName = BusiUtil.getValueFromMap(map, PARAM_contactname);
	 		    
	 			busi_no.setText(buyNo);
	 			supplier_name.setText(supplierName);
	 			count.setText(countStr+ unitName);
	 			amt.setText(amtStr);
	 			// Only businesstype "0" gets purchase labels; any other value, empty included, is
	 			// treated as a return.
	 			if("0".equals(businesstype)) {//进货单
	 				count_label.setText("进货量：");
	 				amt_label.setText("进货额：");
				}else{
					count_label.setText("退货量：");
					amt_label.setText("退货额：");
				}
				
	 			// The contact line appears only when both many-stores mode and the branch flag
	 			// from UserLoginInfo are true; otherwise its whole container is hidden.
	 			if(UserLoginInfo.getInstances().isOpenManyStores()&&UserLoginInfo.getInstances().getIsSysBranch()){
	 				contact_name_ll.setVisibility(View.VISIBLE);
	  			    contact_name.setText(contactName);
	 			}else{
	 				contact_name_ll.setVisibility(View.GONE);
	 			}
	 			
	 			// writeback "0" or empty is the normal state; any other value takes the greyed
	 			// branch below with the disable icon.
	 			if("0".equals(writeback) || StringUtil.isStringEmpty(writeback)){	 				
	 				// Plain purchases show no icon, while returns show the return icon in the
	 				// normal state.
	 				if("0".equals(businesstype)) {//进货单
	 					list_icon.setVisibility(View.GONE);
					}
	 				else{
	 					list_icon.setImageResource(R.drawable.return_icon);
	 	 				list_icon.setVisibility(View.VISIBLE);
					}
	 				
	 				busi_no.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
					supplier_name_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
					supplier_name.setTextColor(activity.getResources().getColor(R.color.form_label));
					count_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
					
					count.setTextColor(activity.getResources().getColor(R.color.form_label));
					contact_name_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
		 		    contact_name.setTextColor(activity.getResources().getColor(R.color.form_label));
		 		   // Without the purchase-price permission the amount text set above is replaced
		 		   // by " -", so the real figure never reaches the screen.
		 		   if(BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice)){
						amt_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
			 		    amt.setTextColor(activity.getResources().getColor(R.color.form_label));
					}else{
						amt.setText(" -");
						amt.setTextColor(activity.getResources().getColor(R.color.form_label));
			 		}
				}else{
					// In this branch every text turns text_color_eight and the disable icon
					// replaces any return icon, whatever the businesstype.
					list_icon.setImageResource(R.drawable.disable_icon);
					list_icon.setVisibility(View.VISIBLE);
					busi_no.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
					supplier_name_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
					supplier_name.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
					count_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
					count.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
					contact_name_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
					contact_name.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
					if(BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice)){
						amt_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
			 		    amt.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
					}else{
						// The masked " -" keeps form_label colour even here, so it is the one text
						// on a greyed row that is not text_color_eight.
						amt.setText(" -");
						amt.setTextColor(activity.getResources().getColor(R.color.form_label));
			 		}
				}
	 			
	        }	        

        }
        
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        
		// Returns a header row, a document row, or null if anything above threw.
		return rowView;
	}


	
}
