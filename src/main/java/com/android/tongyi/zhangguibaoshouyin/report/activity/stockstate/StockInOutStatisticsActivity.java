/*
 * Shows a read-only stock summary for one product, built only from extras on the launching Intent.
 * onCreate inflates the layout. initData then sets the title, wires the stock_running view, and
 * fills the product header and the form fields, in that order. A tap on stock_running copies the
 * same extras into a new Intent for the stock-running list. imageLoaded receives the product
 * picture when it loads asynchronously.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.stockstate;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.AsyncImageLoader;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.FormEditText;
import com.obbedor.app.core.views.TitleBarView;

public class StockInOutStatisticsActivity extends BaseActivity implements View.OnClickListener,AsyncImageLoader.ImageCallback{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_in_out_statistics);
		initData();
	}

	private void initData(){
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitle("商品出入库统计");
		
		// This activity is the listener, so onClick dispatches by view id; stock_running is the
		// only id it handles.
		findViewById(R.id.stock_running).setOnClickListener(this);
		
		setProductInfo();
		
		setFormData();
	}
	
	private void setProductInfo(){
		String ProductName = BusiUtil.getValueFromIntent(getIntent(), "ProductName");
		String Barcode = BusiUtil.getValueFromIntent(getIntent(), "Barcode");
		String Duration = BusiUtil.getValueFromIntent(getIntent(), "Duration");
		String ProductImg = BusiUtil.getValueFromIntent(getIntent(), "ProductImg");
		
		TextView product_name = (TextView) findViewById(R.id.product_name);
		ImageView product_image = (ImageView) findViewById(R.id.product_image);
		TextView barcode = (TextView) findViewById(R.id.barcode);
		TextView duration = (TextView) findViewById(R.id.duration);

		product_name.setText(ProductName);
		barcode.setText(Barcode);
		
		// When IsAllTime equals "1", a fixed all-time label replaces the period text; any other
		// value shows Duration. onClick later forwards whatever text ends up in this view.
		String isAllTime = BusiUtil.getValueFromIntent(getIntent(), "IsAllTime");
		if("1".equals(isAllTime))
			duration.setText("全部时间");
		else
			duration.setText(Duration);

		
		Drawable photoDrawable = null;
        // loadDrawable gets this activity as its callback. A non-null return is set at once below;
        // otherwise imageLoaded sets the picture or the no_photo fallback when it is called back.
        // With an empty ProductImg no load starts and the layout's default image stays.
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
        if(StringUtil.isStringNotEmpty(ProductImg)){
        	photoDrawable = asyncImageLoader.loadDrawable(product_image,ProductImg, this,false);
        }
		
    	if(photoDrawable!=null){
    		product_image.setImageDrawable(photoDrawable);
    	}
    	
    	String contactName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
    	TextView contact_name = (TextView) findViewById(R.id.contact_name);
    	
    	// The contact row shows only when several stores are open and getIsSysBranch is true;
    	// otherwise the whole row is hidden.
    	if(UserLoginInfo.getInstances().isOpenManyStores()
    			&& UserLoginInfo.getInstances().getIsSysBranch()){
    		findViewById(R.id.contact_name_ll).setVisibility(View.VISIBLE);
    		contact_name.setText(contactName);
    	}else
    		findViewById(R.id.contact_name_ll).setVisibility(View.GONE);

	}
	
	private void setFormData(){
		String stockCount = BusiUtil.getValueFromIntent(getIntent(), "StockCount");
		String ProductCost = BusiUtil.getValueFromIntent(getIntent(), "ProductCost");
		String ProductAmt = BusiUtil.getValueFromIntent(getIntent(), "ProductAmt");
		String InitStockCount = BusiUtil.getValueFromIntent(getIntent(), "InitStockCount");
		String OutputStockCount = BusiUtil.getValueFromIntent(getIntent(), "OutputStockCount");
		String InputStockCount = BusiUtil.getValueFromIntent(getIntent(), "InputStockCount");
		String isAllTime = BusiUtil.getValueFromIntent(getIntent(), "IsAllTime");
		String UnitName = BusiUtil.getValueFromIntent(getIntent(), "UnitName");
		
		FormEditText stock_count = (FormEditText) findViewById(R.id.stock_count);
		FormEditText cost_price = (FormEditText) findViewById(R.id.cost_price);
		FormEditText all_amt = (FormEditText) findViewById(R.id.all_amt);
		FormEditText init_stock_count = (FormEditText) findViewById(R.id.init_stock_count);
		FormEditText out_count = (FormEditText) findViewById(R.id.out_count);
		FormEditText in_count = (FormEditText) findViewById(R.id.in_count);
		
		FormEditText cost_price2 = (FormEditText) findViewById(R.id.cost_price2);

		// Quantities are shown as the number followed directly by the unit, e.g. StockCount "12"
		// with UnitName "pcs" gives "12pcs".
		stock_count.setText(stockCount+UnitName);
		// Without the Perm_CBPrice permission, all three cost fields show the no-permission text
		// instead of values.
		if(BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice)){
			cost_price.setText(ProductCost);
			cost_price2.setText(ProductCost);
			all_amt.setText(ProductAmt);
		}else{
			cost_price2.setNoPermText();
			cost_price.setNoPermText();
			all_amt.setNoPermText();
		}
		init_stock_count.setText(InitStockCount+UnitName);
		out_count.setText(OutputStockCount+UnitName);
		in_count.setText(InputStockCount+UnitName);
		
		// The all-time view shows current stock, cost, total and opening stock, and hides
		// cost_price2. A date range keeps only cost_price2 and the in/out counts, and turns off
		// out_count's separator line.
		if("1".equals(isAllTime)){
			stock_count.setVisibility(View.VISIBLE);
			cost_price.setVisibility(View.VISIBLE);
			all_amt.setVisibility(View.VISIBLE);
			init_stock_count.setVisibility(View.VISIBLE);
			cost_price2.setVisibility(View.GONE);
		}else {
			stock_count.setVisibility(View.GONE);
			cost_price.setVisibility(View.GONE);
			all_amt.setVisibility(View.GONE);
			init_stock_count.setVisibility(View.GONE);
			cost_price2.setVisibility(View.VISIBLE);
			out_count.setShowLine(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		
		if(vId == R.id.stock_running){
			Intent i = new Intent();
			// The start and end times are read as StartTime/EndTime but forwarded as
			// StartDate/EndDate, which are the keys StockRunningActivity's query reads.
			String StartDate = BusiUtil.getValueFromIntent(getIntent(), "StartTime"); 	
			String EndDate = BusiUtil.getValueFromIntent(getIntent(), "EndTime"); 	
			String ProductID = BusiUtil.getValueFromIntent(getIntent(), "ProductId");
			String ProductName = BusiUtil.getValueFromIntent(getIntent(), "ProductName");
			String BarCode = BusiUtil.getValueFromIntent(getIntent(), "Barcode");
			String UnitName = BusiUtil.getValueFromIntent(getIntent(), "UnitName");
			String ProductImg = BusiUtil.getValueFromIntent(getIntent(), "ProductImg");
			// ContactId and SOBId are read directly with getStringExtra, so they are null when
			// absent, and they are forwarded unchanged.
			String contactId = getIntent().getStringExtra("ContactId");
			String contactName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
			String sobId = getIntent().getStringExtra("SOBId");
			
			TextView duration = (TextView) findViewById(R.id.duration);
			i.putExtra("ContactName",contactName);
			i.putExtra("ProductName",ProductName);
			i.putExtra("Barcode",BarCode);
			// Duration is taken from the displayed TextView, so an all-time view passes the
			// all-time label rather than the Duration extra.
			i.putExtra("Duration",duration.getText().toString());
			i.putExtra("ProductId",ProductID);
			i.putExtra("StartDate",StartDate);
			i.putExtra("EndDate",EndDate);
			i.putExtra("UnitName",UnitName);
			i.putExtra("ProductImg",ProductImg);
			i.putExtra("ContactId",contactId);
			i.putExtra("SOBId",sobId);
			
			i.setAction(WiseActions.StockRunning_Action);
			startActivity(i);
		}
	}

	@Override
	public void imageLoaded(ImageView imageView, Drawable imageDrawable,
			String imageUrl) {
		// A null drawable shows the no_photo resource instead.
		if(imageDrawable!=null){
    		imageView.setImageDrawable(imageDrawable);
    	}else
    		imageView.setImageResource(R.drawable.no_photo);
	}
}
