/*
 * Renders one stocktake detail line per map: product name, an optional remote image, a gain/loss
 * status and quantity fields whose layout depends on the tab index passed at construction. Images
 * are fetched through an AsyncImageLoader, and this adapter is passed as its callback so drawables
 * that arrive later are applied in imageLoaded. Overage and shortage are normalised with
 * StringUtil.getStockCount and reused both for the status label and for the tab 2 and tab 3
 * quantity displays.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.common.AsyncImageLoader;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.List;
import java.util.Map;

public class InventoryCountsDetailDataAdapter  extends ArrayAdapter<Map<String,Object>> implements AsyncImageLoader.ImageCallback {
	/**
	 * Map keys of the stocktake detail records; getView reads the product name, image, unit name,
	 * book count, real count, overage and shortage.
	 */
	public static String
			PARAM_TakId           			                       = "TakId",
			PARAM_ProductId                                        = "ProductId",
			PARAM_ProductCode                                      = "ProductCode",
			PARAM_ProductName                                      = "productname",
			PARAM_TakSaveCount												= "taksavecount",
			PARAM_TakCount										   =  "TakCount",
			PARAM_UnitName											 ="unitname",
			PARAM_TakRealCount												=	"takrealcount",
			PARAM_ProductImg												="productimg",
			PARAM_Overage                                       ="overage",
			PARAM_Shortage												="shortage",
			PARAM_Barcode												="barcode",
			PARAM_takremark												="takremark";
	Activity activity = null;
	AsyncImageLoader asyncImageLoader = null;
	/**
	 * Selects the row layout in getView: 1 shows book and actual counts with the status, 2 shows
	 * only the shortage, and 3 shows only the overage; any other value leaves the quantity labels
	 * as inflated.
	 */
	private int nowTab;

	public InventoryCountsDetailDataAdapter(Activity act,List<Map<String,Object>> fileInfoist, int now_tab){
		super(act, 0, fileInfoist);
		this.activity = act;
		this.nowTab = now_tab;
		asyncImageLoader = new AsyncImageLoader(activity);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView=null;
		try
		{
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater(); 
			rowView= inflater.inflate(R.layout.inventory_count_detail_list_item, null);
			
			Map<String,Object> map = getItem(position);

			TextView productName = (TextView)rowView.findViewById(R.id.product_name);
			productName.setText(StringUtil.replaceNullStr(map.get(PARAM_ProductName).toString()));
			
			TextView status = (TextView)rowView.findViewById(R.id.status);
			
			ImageView productImage = (ImageView)rowView.findViewById(R.id.product_image);
			String productImgUrl = BusiUtil.getValueFromMap(map, PARAM_ProductImg);
			Drawable photoDrawable = null;
			// The loader is called only for a non-empty URL; with no URL, the image view keeps
			// whatever the layout provides.
			if(StringUtil.isStringNotEmpty(productImgUrl))
				photoDrawable = asyncImageLoader.loadDrawable(productImage,productImgUrl,this,false);
			if (photoDrawable!=null)
				productImage.setImageDrawable(photoDrawable);

			String Overage = StringUtil.getStockCount(map.get(PARAM_Overage).toString());
			String Shortage = StringUtil.getStockCount(map.get(PARAM_Shortage).toString());

			// Status is chosen from the parsed numbers: an overage of 0 and a shortage of 0 give
			// the no-gain-no-loss label; otherwise any overage above 0 gives the surplus label in
			// text_color_seven, and everything else, e.g. an overage of 0 with a shortage of 3,
			// gives the shortage label in orange.
			if(StringUtil.strToDouble(Overage) == 0 && StringUtil.strToDouble(Shortage)==0){
				status.setText("无盈亏");
				status.setTextColor(BaseActivity.baseAct.getResources().getColor(R.color.text_color_eight));
			}else {
				
				if(StringUtil.strToDouble(Overage) > 0){
					status.setText("盘盈");
					status.setTextColor(BaseActivity.baseAct.getResources().getColor(R.color.text_color_seven));
				}else{
					status.setText("盘亏");
					status.setTextColor(BaseActivity.baseAct.getResources().getColor(R.color.orange));
				}
			}
			
			TextView countLabel1 = (TextView)rowView.findViewById(R.id.count_label1);
			TextView countLabel2 = (TextView)rowView.findViewById(R.id.count_label2);
			TextView count1 = (TextView)rowView.findViewById(R.id.count1);
			TextView unitName1 = (TextView)rowView.findViewById(R.id.unit_name1);
			TextView count2= (TextView)rowView.findViewById(R.id.count2);
			String unitName = BusiUtil.getValueFromMap(map, PARAM_UnitName);
			
			if(1 == nowTab)
			{
				countLabel1.setText("账面数量：");
				countLabel2.setText("实际数量：");
				// Book count and its unit go into separate views, whereas the real count is joined
				// directly with the unit name in count2.
				count1.setText(map.get(PARAM_TakSaveCount).toString());
				unitName1.setText(unitName);
				count2.setText(map.get(PARAM_TakRealCount).toString()+unitName);
				rowView.findViewById(R.id.count_two).setVisibility(View.VISIBLE);
				status.setVisibility(View.VISIBLE);
			}
			else if(2 == nowTab)
			{
				countLabel1.setText("盘亏数量：");
				count1.setText(Shortage);
				count1.setTextColor(activity.getResources().getColor(R.color.orange));
				unitName1.setText(unitName);
				rowView.findViewById(R.id.count_two).setVisibility(View.GONE);
				status.setVisibility(View.GONE);
			}
			else if(3 == nowTab)
			{
				countLabel1.setText("盘盈数量：");
				count1.setText(Overage);
				unitName1.setText(unitName);
				count1.setTextColor(activity.getResources().getColor(R.color.green));
				rowView.findViewById(R.id.count_two).setVisibility(View.GONE);
				status.setVisibility(View.GONE);
			}

		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return rowView;
	}
	
	@Override
	public void imageLoaded(ImageView imageView, Drawable imageDrawable,
			String imageUrl) {
		// Called by the loader with the fetched drawable; the view is cleared before the new
		// drawable is set, and a null drawable shows the no_photo resource instead.
		if(imageDrawable!=null)
		{
			imageView.setImageDrawable(null);
			imageView.setImageDrawable(imageDrawable);
		}
		else
		{
			imageView.setImageResource(R.drawable.no_photo);
		}
	}

}
