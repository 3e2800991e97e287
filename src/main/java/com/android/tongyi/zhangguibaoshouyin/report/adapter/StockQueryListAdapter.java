/*
 * Builds one product row per map for a stock query list, showing the name, the stock count with
 * its unit, the barcode and a money-formatted sale price. Product images are requested from an
 * AsyncImageLoader with this adapter as the callback: a drawable returned at once is drawn
 * immediately, and one delivered later arrives through imageLoaded. Both paths convert the
 * drawable to a bitmap with drawableToBitamp before setting it. A productstate of 0 marks the
 * product as stopped, showing stop_icon and greying all texts. Each call inflates a fresh row and
 * ignores convertView.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.common.AsyncImageLoader;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.List;
import java.util.Map;

public class StockQueryListAdapter extends ArrayAdapter<Map<String, Object>> implements AsyncImageLoader.ImageCallback
{
	/**
	 * Map keys read from each item; they are static but not final, so reassigning one changes what
	 * every instance reads.
	 */
	public static String PARAM_Barcode = "barcode";
	public static String PARAM_StockCount = "stockcount";
	public static String PARAM_MainSalePrice = "productsaleprice";
	public static String PARAM_ProductName = "productname";
	public static String PARAM_ProductImg = "productimg";
	public static String PARAM_ProductId = "productid";
	public static String PARAM_UnitName = "unitname";
	public static String PARAM_ProductState = "productstate";

    Activity activity = null;

    /**
     * Created once in the constructor and shared by all rows, so every image request goes through
     * the same loader instance.
     */
    AsyncImageLoader asyncImageLoader = null;

	public StockQueryListAdapter(Activity activity, List<Map<String, Object>> fileInfoist)
	{
		// Resource id 0 is passed because getView inflates stock_query_list_item itself.
		super(activity, 0, fileInfoist);
		this.activity = activity;
		asyncImageLoader = new AsyncImageLoader(activity);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = null;
        
        try
        {
            // The cast holds because the constructor accepts only an Activity as the context.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            rowView = inflater.inflate(R.layout.stock_query_list_item, null);
            Map<String, Object> map = getItem(position);
            
            ImageView product_image = (ImageView)rowView.findViewById(R.id.product_image);
            
            TextView productName = (TextView)rowView.findViewById(R.id.product_name);
            TextView stock_count_label= (TextView)rowView.findViewById(R.id.stock_count_label);
            TextView stock_count = (TextView)rowView.findViewById(R.id.stock_count);
            TextView barcode_label= (TextView)rowView.findViewById(R.id.barcode_label);
            TextView barcode = (TextView)rowView.findViewById(R.id.barcode);
            TextView refer_price_label= (TextView)rowView.findViewById(R.id.refer_price_label);
            LinearLayout refer_price_ll = (LinearLayout)rowView.findViewById(R.id.refer_price_ll);
            TextView refer_price = (TextView)rowView.findViewById(R.id.refer_price);
            ImageView stop_img = (ImageView)rowView.findViewById(R.id.disable_img);
            
            
            String productNameStr = BusiUtil.getValueFromMap(map, PARAM_ProductName);
            String productImg = BusiUtil.getValueFromMap(map, PARAM_ProductImg);
            String barcodeStr = BusiUtil.getValueFromMap(map, PARAM_Barcode);
            String stockCount = StringUtil.getStockCount(BusiUtil.getValueFromMap(map, PARAM_StockCount));
            String unitName = BusiUtil.getValueFromMap(map, PARAM_UnitName);
            String productState = BusiUtil.getValueFromMap(map, PARAM_ProductState);
            String mainSalePrice = BusiUtil.getValueFromMap(map, PARAM_MainSalePrice);
            
            
            productName.setText(productNameStr);
            // The unit is appended directly, so a count formatted as 8 with unit 盒 reads 8盒;
            // replaceNullStr is given 0 as the replacement for the count.
            stock_count.setText(StringUtil.replaceNullStr(stockCount, "0") + unitName);
            barcode.setText(barcodeStr);
            
            
            // The price line is forced visible on every row, whatever the layout declares.
            refer_price_ll.setVisibility(View.VISIBLE);
            refer_price.setText(StringUtil.parseMoneyView(mainSalePrice));
            
            //处理商品图片
            Drawable photoDrawable=null;
            // No image is requested when productimg is empty, so the layout's own image stays in
            // place.
            if(StringUtil.isStringNotEmpty(productImg))
		        photoDrawable = asyncImageLoader.loadDrawable(product_image,productImg, this,false);
            
			// Only a drawable the loader returns straight away is handled here and gets FIT_XY
			// scaling; the callback path sets the bitmap without changing the scale type.
			if (photoDrawable != null)
			{
				// 转换成bitmap对象
				Bitmap bitmap = drawableToBitamp(photoDrawable);
				product_image.setImageBitmap(bitmap);
				product_image.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			
          //处理商品是否禁用
            if("0".equals(productState))
            {
            	// Only a productstate of exactly 0 marks the product stopped; any other value,
            	// empty included, takes the normal branch.
            	stop_img.setImageResource(R.drawable.stop_icon);
            	stop_img.setVisibility(View.VISIBLE);
            	productName.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
            	stock_count_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
            	stock_count.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
            	barcode_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
            	barcode.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
            	refer_price_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
            	refer_price.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
            } else 
            {
            	// INVISIBLE rather than GONE keeps the icon's space in the row layout.
            	stop_img.setVisibility(View.INVISIBLE);
            	
            	productName.setTextColor(activity.getResources().getColor(R.color.form_label));
            	stock_count_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
            	stock_count.setTextColor(activity.getResources().getColor(R.color.form_label));
            	barcode_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
            	barcode.setTextColor(activity.getResources().getColor(R.color.form_label));
            	refer_price_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
            	refer_price.setTextColor(activity.getResources().getColor(R.color.form_label));
            }
        } catch(Exception ex){
            // Any exception is only printed; the method then returns null or a partly filled row.
            ex.printStackTrace();
        }
        
        
        return rowView;
    }
	
	/**
	 * Callback for images that finish loading later: a non-null drawable is converted and set on
	 * the ImageView the loader passes back, while null shows no_photo.
	 */
	@Override
	public void imageLoaded(ImageView mImageView, Drawable imageDrawable,
			String imageUrl) {
		if (imageDrawable != null) {
			// 转换成bitmap对象
			Bitmap bitmap = drawableToBitamp(imageDrawable);
			mImageView.setImageBitmap(bitmap);
		} else {
			mImageView.setImageResource(R.drawable.no_photo);
		}
	}
	
	/**
	 * Draws the drawable onto a new bitmap of its intrinsic size. A drawable that is not opaque
	 * gets ARGB_8888 to keep alpha, and an opaque one gets RGB_565 at two bytes per pixel, so 100
	 * by 80 takes 16000 bytes instead of 32000. createBitmap rejects a width or height of zero or
	 * less.
	 */
	private Bitmap drawableToBitamp(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap
				.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw, since a drawable paints within its bounds; this makes it
		// fill the whole new bitmap.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
