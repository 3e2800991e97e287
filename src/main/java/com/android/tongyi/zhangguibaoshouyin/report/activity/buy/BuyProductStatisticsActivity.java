/*
 * Shows one product's purchase statistics for a period, taking every value from string extras of
 * the launching intent, and opens a detail list when the running-record view is tapped. onCreate
 * inflates the layout and calls initData, which sets the title, registers the click listener, then
 * fills the product header and the figures form. onClick reads the same incoming extras again and
 * forwards them, with the displayed duration, to whatever activity handles the
 * BuyProductDetailList action. The product image may arrive later through the imageLoaded
 * callback.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.buy;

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

/**
 * The activity is its own click listener for the running-record view and its own callback for the
 * image loader.
 */
public class BuyProductStatisticsActivity extends BaseActivity implements View.OnClickListener ,AsyncImageLoader.ImageCallback{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initData, because every findViewById call there depends on
		// the inflated views.
		this.setContentView(R.layout.buy_product_statistics);
		
		initData();
	}
	
	private void initData() {
		TitleBarView mTitleBar = (TitleBarView)findViewById(R.id.titleBar);
		mTitleBar.setTitle("商品进货统计");
		
		this.findViewById(R.id.buy_running).setOnClickListener(this);
		
		setProductInfo();
		
		setFormData();
	}
	
	private void setProductInfo(){
		String mProductName = BusiUtil.getValueFromIntent(getIntent(), "ProductName");
		String mBarcode = BusiUtil.getValueFromIntent(getIntent(), "Barcode");
		String mDuration = BusiUtil.getValueFromIntent(getIntent(), "Duration");
		String mProductImg = BusiUtil.getValueFromIntent(getIntent(), "ProductImg");
		
		TextView mProductNameT= (TextView)findViewById(R.id.product_name);
		ImageView mProduct_image = (ImageView)findViewById(R.id.product_image);
		TextView mBarcodeT = (TextView)findViewById(R.id.barcode);
		TextView mDurationT = (TextView)findViewById(R.id.duration);
		mProductNameT.setText(mProductName);
		mBarcodeT.setText(mBarcode);
		mDurationT.setText(mDuration);
		
		
		Drawable mPhotoDrawable = null;
		AsyncImageLoader mAsyncImageLoader = new AsyncImageLoader(this);
		
		// The loader is called only when the image path is non-empty; a drawable it returns at
		// once is set right away, and any later result comes through imageLoaded.
		if(StringUtil.isStringNotEmpty(mProductImg)){
			mPhotoDrawable = mAsyncImageLoader.loadDrawable(mProduct_image,mProductImg,this, false);
		}
		 
		if(mPhotoDrawable != null ){
			mProduct_image.setImageDrawable(mPhotoDrawable); 
		}
		
		String mContactName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
		TextView mContact_name = (TextView)findViewById(R.id.contact_name);
		
		// The contact row is shown only when multiple stores are enabled and the user is at the
		// system branch; otherwise GONE removes it so it takes no space.
		if(UserLoginInfo.getInstances().isOpenManyStores()&&UserLoginInfo.getInstances().getIsSysBranch()){
			findViewById(R.id.contact_name_ll).setVisibility(View.VISIBLE);
			mContact_name.setText(mContactName);
		}else{
			findViewById(R.id.contact_name_ll).setVisibility(View.GONE);
		}
	}
	
	private void setFormData(){
		String mBuyCount = BusiUtil.getValueFromIntent(getIntent(), "BuyCount");
		String mBuyAmt = BusiUtil.getValueFromIntent(getIntent(), "BuyAmt");
		String mBuyAverageAmt = BusiUtil.getValueFromIntent(getIntent(), "BuyAverageAmt");
		
		String mReturnCount = BusiUtil.getValueFromIntent(getIntent(), "ReturnCount");
		String mReturnAmt = BusiUtil.getValueFromIntent(getIntent(), "ReturnAmt");
		String mUnitName = BusiUtil.getValueFromIntent(getIntent(), "UnitName");
		
		FormEditText buy_count = (FormEditText)findViewById(R.id.buy_count);
		FormEditText buy_amt = (FormEditText)findViewById(R.id.buy_amt);
		FormEditText buy_average__amt = (FormEditText)findViewById(R.id.buy_average__amt);
		FormEditText return_count = (FormEditText)findViewById(R.id.return_count);
		FormEditText return_amt = (FormEditText)findViewById(R.id.return_amt);
		
        // The unit name is appended with no separator, so a count of "12" with unit "pcs" shows
        // "12pcs". For the return count, replaceNullStr with "0" supplies the default, so a null
        // value shows "0pcs".
        buy_count.setText(mBuyCount+mUnitName);
        return_count.setText(StringUtil.replaceNullStr(mReturnCount, "0")+mUnitName);
        
        // Only the amount fields need the Perm_JHPrice base permission. Without it, the buy
        // amount, average amount and return amount each show the form's no-permission text, while
        // the counts above are still shown.
        if(BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice)){
        	buy_amt.setText(mBuyAmt);
        	buy_average__amt.setText(mBuyAverageAmt);
        	return_amt.setText(mReturnAmt);
        }else{
        	  buy_amt.setNoPermText();
              buy_average__amt.setNoPermText();
              return_amt.setNoPermText();
        }
	}

	@Override
	public void onClick(View v) {
		// Only the running-record view is handled, and any other click does nothing.
		if(v.getId() == R.id.buy_running){
			Intent mIntent = new Intent();
			
			String mStartDate = BusiUtil.getValueFromIntent(getIntent(), "StartDate");
			String mEndDate = BusiUtil.getValueFromIntent(getIntent(), "EndDate");
			String mProductId = BusiUtil.getValueFromIntent(getIntent(), "ProductId");
			String mProductName = BusiUtil.getValueFromIntent(getIntent(), "ProductName");
			String mBarcode = BusiUtil.getValueFromIntent(getIntent(), "Barcode");
			String mUnitName = BusiUtil.getValueFromIntent(getIntent(), "UnitName");
			
			String mProductImg = BusiUtil.getValueFromIntent(getIntent(), "ProductImg");
			
			String mContactId = BusiUtil.getValueFromIntent(getIntent(), "ContactId");
			String mContactName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
			
			String mSOBId = BusiUtil.getValueFromIntent(getIntent(), "SOBId");
			String mIsAll = BusiUtil.getValueFromIntent(getIntent(), "IsAll");
			
			TextView mDurationT = (TextView)findViewById(R.id.duration);
			mIntent.putExtra("ProductName", mProductName);
			mIntent.putExtra("Barcode", mBarcode);
			// Duration is read from the TextView, not the intent; setProductInfo filled that view
			// from the "Duration" extra.
			mIntent.putExtra("Duration", mDurationT.getText().toString());
			mIntent.putExtra("ProductId", mProductId);
			mIntent.putExtra("StartDate", mStartDate);	
			mIntent.putExtra("EndDate", mEndDate);
			mIntent.putExtra("UnitName", mUnitName);
			mIntent.putExtra("ProductImg", mProductImg);
			mIntent.putExtra("ContactId", mContactId);
			mIntent.putExtra("ContactName", mContactName);
			mIntent.putExtra("SOBId", mSOBId);
			mIntent.putExtra("IsAll", mIsAll);
			// The target is resolved by an implicit action, so the receiving activity must declare
			// this action in its intent filter.
			mIntent.setAction(WiseActions.BuyProductDetailList_Action);
			startActivity(mIntent);
		}
	}

	@Override
	public void imageLoaded(ImageView imageView, Drawable imageDrawable,String imageUrl) {
		// A null drawable falls back to the no_photo resource, so a failed load still replaces the
		// view's image.
		if (imageDrawable != null) {
	          imageView.setImageDrawable(imageDrawable);
	     }else{
	          imageView.setImageResource(R.drawable.no_photo);
	     }
	}
}
