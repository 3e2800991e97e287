/*
 * Inflates a recommended-app row and fills its icon, name, description and size from a JSON
 * object. The icon is requested through AsyncImageLoader with this view as the callback, so an
 * image the loader returns at once is set directly and one delivered later is applied in
 * imageLoaded. setAllData gives the download button a listener that does nothing, so
 * setDownloadOnClickListener must be called after setAllData, or its listener is replaced.
 */
package com.obbedor.app.core.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.common.AsyncImageLoader;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import org.json.JSONObject;

public class RecommendAppItemView extends RelativeLayout implements AsyncImageLoader.ImageCallback{

	private Context context = null;
	public RecommendAppItemView(Context context) {
		super(context);
		this.context = context;
		// Attaching to this (true) makes the layout's views children of this RelativeLayout, which
		// is why findViewById on this finds top_line, app_icon and the others.
		LayoutInflater.from(context).inflate(R.layout.recommend_app_item,this, true);

	}
	
	public void setTopLineVisibility(boolean flag){
		if(flag)
			this.findViewById(R.id.top_line).setVisibility(View.VISIBLE);
		else
			this.findViewById(R.id.top_line).setVisibility(View.GONE);
	}
	
	public void setAllData(JSONObject obj){

		// Keys are read exactly as spelled, including "RecAppICon", so the JSON data must use the
		// same keys.
		String RecAppDesc = BusiUtil.getValue(obj, "RecAppDesc");
		String RecAppICon = BusiUtil.getValue(obj, "RecAppICon");
		String RecAppName = BusiUtil.getValue(obj, "RecAppName");
		String RecAppSize = BusiUtil.getValue(obj, "RecAppSize");
		
		ImageView app_icon = (ImageView)this.findViewById(R.id.app_icon);
		TextView app_name = (TextView)this.findViewById(R.id.app_name);
		TextView app_description = (TextView)this.findViewById(R.id.app_description);
		TextView app_size = (TextView)this.findViewById(R.id.app_size);
		Button download = (Button)this.findViewById(R.id.download);
		
		// An empty icon value skips loading and leaves app_icon with whatever image the layout
		// gives it.
		if(StringUtil.isStringNotEmpty(RecAppICon)){
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context);
			// A non-null return is shown right away; a null return leaves the icon to imageLoaded
			// when the loader calls back.
			Drawable imageDrawable = asyncImageLoader.loadDrawable(app_icon,RecAppICon,this,true);
			if(imageDrawable!=null){
				app_icon.setImageDrawable(imageDrawable);
			}
		}
		app_name.setText(RecAppName);
		app_description.setText(RecAppDesc);
		app_size.setText(RecAppSize);
		
		download.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Loader callback: sets the drawable on the ImageView passed back and ignores a null drawable;
	 * imageUrl is not used.
	 */
	public void imageLoaded(ImageView imageView, Drawable imageDrawable,
			String imageUrl) {
		if(imageDrawable!=null){
			imageView.setImageDrawable(imageDrawable);
		}
	}
	
	public void setDownloadOnClickListener(OnClickListener onClickListener){
		Button download = (Button)this.findViewById(R.id.download);
		download.setOnClickListener(onClickListener);
	}
}
