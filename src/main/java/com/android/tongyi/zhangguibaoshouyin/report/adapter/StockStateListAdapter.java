/*
 * Binds stock-status rows for a ListView from maps of product stock values. getView inflates a new
 * row on each call and reads each value through BusiUtil.getValueFromMap. What it shows depends on
 * the static isAllTime flag of StockStateActivity or of StockStateSearchActivity, picked by
 * isSearchPage, and on the cost-price permission. Product images go through AsyncImageLoader with
 * this adapter as the callback, so an image either comes back at once from loadDrawable or arrives
 * later through imageLoaded. Both paths turn the Drawable into a bitmap with drawableToBitamp
 * before setting it. Rows whose productstate is "0" get a stop icon and greyed text.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.stockstate.StockStateActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.stockstate.StockStateSearchActivity;
import com.obbedor.app.core.common.AsyncImageLoader;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.List;
import java.util.Map;

public class StockStateListAdapter extends ArrayAdapter<Map<String,Object>> implements AsyncImageLoader.ImageCallback{
	/**
	 * Map keys for the row data; getView reads unitname, the three counts, productstate,
	 * productamt, productname and productimg.
	 */
	public static String PARAM_unitname = "unitname";
	public static String PARAM_inputstockcount = "inputstockcount";
	public static String PARAM_productstate = "productstate";
	public static String PARAM_stockcount = "stockcount";
	public static String PARAM_outputstockcount = "outputstockcount";
	public static String PARAM_productamt = "productamt";
	public static String PARAM_productname = "productname";
	public static String PARAM_productid = "productid";
	public static String PARAM_productimg = "productimg";
	public static String PARAM_barcode = "barcode";
	public static String PARAM_productcost = "productcost";
	public static String PARAM_initstockcount = "initstockcount";
	Activity activity = null;
	AsyncImageLoader asyncImageLoader = null;
	/**
	 * Chooses which activity's isAllTime flag controls the summary block: false uses
	 * StockStateActivity, true uses StockStateSearchActivity.
	 */
	private boolean isSearchPage = false;
	
	public StockStateListAdapter(Activity activity,List<Map<String,Object>> fileInfoist,boolean isSearchPage){
		super(activity, 0, fileInfoist);
		this.activity = activity;
		// One loader per adapter, tied to the activity; getView hands it this adapter as the
		// ImageCallback.
		asyncImageLoader = new AsyncImageLoader(activity);
		this.isSearchPage = isSearchPage;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView=null;  
		try {
	       	LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
	        // A fresh row is inflated on every call and convertView is not used, so each bind
	        // starts from the layout defaults rather than from a recycled row's state.
	        rowView = inflater.inflate(R.layout.stock_state_list_item, null);  
	        Map<String,Object> map = getItem(position);
	        ImageView product_image = (ImageView)rowView.findViewById(R.id.product_image);
	        TextView product_name = (TextView)rowView.findViewById(R.id.product_name);
	        TextView stock_count = (TextView)rowView.findViewById(R.id.stock_count);
	        TextView stock_count_label = (TextView)rowView.findViewById(R.id.stock_count_label);
	        
	        TextView stock_amt = (TextView)rowView.findViewById(R.id.stock_amt);
	        TextView stock_amt_label = (TextView)rowView.findViewById(R.id.stock_amt_label);
	        
	        TextView out_count = (TextView)rowView.findViewById(R.id.out_count);
	        TextView out_count_label = (TextView)rowView.findViewById(R.id.out_count_label);
	        
	        TextView in_count = (TextView)rowView.findViewById(R.id.in_count);
	        TextView in_count_label = (TextView)rowView.findViewById(R.id.in_count_label);
	        
	        
	        ImageView stop_img = (ImageView)rowView.findViewById(R.id.disable_img);
	        
	        // Counts pass through StringUtil.getStockCount before display, but unitname is
	        // appended as it is, so each count and its unit show as one string with no space
	        // between them.
	        String unitname = BusiUtil.getValueFromMap(map, PARAM_unitname);
	        String inputstockcount = StringUtil.getStockCount(BusiUtil.getValueFromMap(map, PARAM_inputstockcount));
	        String productState = BusiUtil.getValueFromMap(map, PARAM_productstate);
	        String stockcount = StringUtil.getStockCount(BusiUtil.getValueFromMap(map, PARAM_stockcount));
	        String outputstockcount = StringUtil.getStockCount(BusiUtil.getValueFromMap(map, PARAM_outputstockcount));
	        String productamt = BusiUtil.getValueFromMap(map, PARAM_productamt);
	        String productname = BusiUtil.getValueFromMap(map, PARAM_productname);
	        String productimg = BusiUtil.getValueFromMap(map, PARAM_productimg);
	        
			// The all_info_ll block with current stock and amount appears only when the
			// controlling isAllTime equals "1"; otherwise it is GONE and stock_count and stock_amt
			// are left unset.
			if(!isSearchPage){
				if(StockStateActivity.isAllTime.equals("1")){
					rowView.findViewById(R.id.all_info_ll).setVisibility(View.VISIBLE);
					stock_count.setText(stockcount+unitname);
					// The amount is formatted as money only with the Perm_CBPrice permission;
					// without it a "-" is shown, so the cost-based value stays hidden.
					if(BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice)){
						stock_amt.setText(StringUtil.parseMoneyView(productamt));
					}else{
						stock_amt.setText("-");
					}
				}else{
					rowView.findViewById(R.id.all_info_ll).setVisibility(View.GONE);
				}
			}else{
				if(StockStateSearchActivity.isAllTime.equals("1")){
					rowView.findViewById(R.id.all_info_ll).setVisibility(View.VISIBLE);
					stock_count.setText(stockcount+unitname);
					if(BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice)){
						stock_amt.setText(StringUtil.parseMoneyView(productamt));
					}else{
						stock_amt.setText("-");
					}
				}else{
					rowView.findViewById(R.id.all_info_ll).setVisibility(View.GONE);
				}
			}
	        
	        
	        // The out and in counts are shown whatever isAllTime is.
	        out_count.setText(outputstockcount+unitname);
	        in_count.setText(inputstockcount+unitname);
	        product_name.setText(productname);
	        
	        Drawable photoDrawable = null;
			// An empty image key skips the loader and leaves the layout's default image in place.
			if (StringUtil.isStringNotEmpty(productimg)) {
				photoDrawable = asyncImageLoader.loadDrawable(product_image,productimg, this,false);
			}
			
			// A non-null return means loadDrawable had the image ready; a null return leaves the
			// row to be updated through imageLoaded once loading ends.
			if (photoDrawable != null) {
				Bitmap bitmap = drawableToBitamp(photoDrawable);
				product_image.setImageBitmap(bitmap);
				product_image.setScaleType(ImageView.ScaleType.FIT_XY);
			}
				
	        // Disabled products get the stop icon, and every label and value turns
	        // text_color_eight; the else branch sets the normal colours explicitly.
	        if("0".equals(productState)){//已停用
	        	stop_img.setImageResource(R.drawable.stop_icon);
	        	stop_img.setVisibility(View.VISIBLE);
	        	product_name.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
	        	
	        	stock_count_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
	 	        stock_count.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
	 	        
	 	        stock_amt_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
	 	        stock_amt.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
	 	        
	 	        out_count_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
	 	        out_count.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
	 	        
	 	        in_count_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
	 	        in_count.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
	        }else{
	        	// INVISIBLE rather than GONE keeps the icon's space in the layout, so enabled and
	        	// disabled rows line up.
	        	stop_img.setVisibility(View.INVISIBLE);
	        	product_name.setTextColor(activity.getResources().getColor(R.color.form_label));
	        	
	        	stock_count_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
	 	        stock_count.setTextColor(activity.getResources().getColor(R.color.form_label));
	 	        
	 	        stock_amt_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
	 	        stock_amt.setTextColor(activity.getResources().getColor(R.color.form_label));
	 	        
	 	        out_count_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
	 	        out_count.setTextColor(activity.getResources().getColor(R.color.form_label));
	 	        
	 	        in_count_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
	 	        in_count.setTextColor(activity.getResources().getColor(R.color.form_label));
	        }
		} catch (Exception ex) { 
			ex.printStackTrace(); 
		} 
		return rowView;  
	}

	/**
	 * Callback from AsyncImageLoader for an image requested in getView; a null drawable shows the
	 * no_photo resource instead. Unlike getView, it does not set FIT_XY scaling.
	 */
	@Override
	public void imageLoaded(ImageView imageView, Drawable imageDrawable,
			String imageUrl) {
		if (imageDrawable != null) {
			Bitmap bitmap = drawableToBitamp(imageDrawable);
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.no_photo);
		}
	}
	
	/**
	 * Renders the drawable at its intrinsic size onto a new bitmap. Non-opaque drawables use
	 * ARGB_8888 to keep alpha, while opaque ones use RGB_565 at 2 bytes per pixel instead of 4;
	 * for example, a 100x80 image takes 16,000 bytes rather than 32,000.
	 */
	private Bitmap drawableToBitamp(Drawable drawable) //drawable转换成bitmap 
	 { 
		int w = drawable.getIntrinsicWidth(); 
		int h = drawable.getIntrinsicHeight(); 
		System.out.println("Drawable转Bitmap"); 
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 
		: Bitmap.Config.RGB_565; 
		Bitmap bitmap = Bitmap.createBitmap(w, h, config); 
		Canvas canvas = new Canvas(bitmap); 
		// The bounds must match the bitmap before draw, or the drawable paints at whatever bounds
		// it last had.
		drawable.setBounds(0, 0, w, h); 
		drawable.draw(canvas); 
		return bitmap; 
 	} 
}
