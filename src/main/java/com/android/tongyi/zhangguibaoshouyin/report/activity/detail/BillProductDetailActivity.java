/*
 * Shows one product line of a business bill in a read-only form, with the bill type choosing the
 * titles and which fields appear. initData reads the "BillType" extra and sets the page and block
 * titles, then setFormData fills every view from string extras sent by the caller. The product
 * image is fetched through AsyncImageLoader, with imageLoaded as the callback that sets the loaded
 * image or a no-photo placeholder.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.detail;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.common.AsyncImageLoader;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.views.FormEditText;
import com.obbedor.app.core.views.TitleBarView;

import org.json.JSONException;

/**
 * 业务单据商品明细(退货、进货、调拨)
 */
public class BillProductDetailActivity extends BaseActivity implements AsyncImageLoader.ImageCallback {

	/**
	 * Created only when a product image path is given; otherwise it stays null and no load is
	 * started.
	 */
	AsyncImageLoader asyncImageLoader = null;
	// 1 退货，2 进货，3 退货，4 调拨
	int billType = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bill_product_detail);
		initData();
	}
	
	private void initData() {
		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titleBar);
		TextView tbBlockTitle = (TextView) findViewById(R.id.block_title);
		// A missing extra defaults to 1; a value outside 1 to 4 matches no case and leaves the
		// titles from the layout.
		billType = getIntent().getIntExtra("BillType", 1);
		switch (billType) {
		case 1:
			titlebar.setTitle("退货商品");
			tbBlockTitle.setText("退货信息");
			break;
		case 2:
			titlebar.setTitle("进货商品");
			tbBlockTitle.setText("进货信息");
			break;
		case 3:
			titlebar.setTitle("退货商品");
			tbBlockTitle.setText("退货信息");
			break;
		case 4:
			titlebar.setTitle("调拨商品");
			tbBlockTitle.setText("调拨信息");
			break;
		}
		// A JSONException while filling the form is only printed, so the screen still opens with
		// whatever was set before it.
		try {
			setFormData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setFormData() throws JSONException{
		String ProductName = getIntent().getStringExtra("ProductName");//商品名称
		String Barcode = getIntent().getStringExtra("Barcode");//商品条码
		String ProductImg = getIntent().getStringExtra("ProductImg");//商品图片
		
		String countStr = getIntent().getStringExtra("count");//数量
		String priceStr = getIntent().getStringExtra("price");//单价
		String amtStr = getIntent().getStringExtra("amt");//金额
		String unitname = getIntent().getStringExtra("unitname");//单位
		// Defaults to "0" so that a caller who sends no return quantity gets the return row hidden
		// below.
		String ReturnCount ="0";
		if(getIntent().hasExtra("ReturnCount"))
			ReturnCount = getIntent().getStringExtra("ReturnCount");//退货数量
		ImageView productImage = (ImageView) findViewById(R.id.product_image);
		TextView productName = (TextView) findViewById(R.id.product_name);
		TextView barcode = (TextView) findViewById(R.id.barcode);
		FormEditText count = (FormEditText) findViewById(R.id.count);
		FormEditText price = (FormEditText) findViewById(R.id.price);
		FormEditText totalAmt = (FormEditText) findViewById(R.id.totalAmt);

		FormEditText returnCount = (FormEditText) findViewById(R.id.return_count);
		
		Drawable photoDrawable = null;
		if(StringUtil.isStringNotEmpty(ProductImg)){
			
			asyncImageLoader = new AsyncImageLoader(BillProductDetailActivity.this);
			// If loadDrawable returns a drawable it is shown at once below; otherwise the image is
			// expected later through imageLoaded.
			photoDrawable = asyncImageLoader.loadDrawable(productImage, ProductImg, BillProductDetailActivity.this,false);
		}
		
		if(photoDrawable != null)
			productImage.setImageDrawable(photoDrawable);
		
		productName.setText(ProductName);
		barcode.setText(Barcode);
		// Quantity and unit are joined with no separator, e.g. "3" and "kg" show as "3kg".
		count.setText(countStr+unitname);
		
		//调拨 没有单价和金额
		if(4 == billType){
			count.setLabel("调拨数量");
			price.setVisibility(View.GONE);
			totalAmt.setVisibility(View.GONE);
		}
		else{
			price.setVisibility(View.VISIBLE);
			totalAmt.setVisibility(View.VISIBLE);
			
			// Without the Perm_JHPrice permission both fields get setNoPermText instead of the
			// values.
			if(BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice)){
				price.setText(priceStr);//有进货价权限，显示单价
				totalAmt.setText(amtStr);//有进货价权限，显示金额
			}else{
				price.setNoPermText();
				totalAmt.setNoPermText();
			}
		}
		
		// The return row appears only when the quantity parses to a nonzero number, e.g. "2.5"
		// shows it while "0" or "0.00" hides it.
		if(StringUtil.strToDouble(ReturnCount).doubleValue() != 0){
			
			this.findViewById(R.id.return_count_ll).setVisibility(View.VISIBLE);
			returnCount.setText(ReturnCount);
		}else{
			this.findViewById(R.id.return_count_ll).setVisibility(View.GONE);
		}
		
		// Visibility follows whether the remark key exists, not its value, so an empty remark
		// still shows the row.
		if(getIntent().hasExtra("remark")){
			findViewById(R.id.remark_ll).setVisibility(View.VISIBLE);
			TextView remark = (TextView) findViewById(R.id.remark);
			remark.setText(StringUtil.replaceNullStr(getIntent().getStringExtra("remark")));
		}
		else{
			findViewById(R.id.remark_ll).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void imageLoaded(ImageView imageView, Drawable imageDrawable,
			String imageUrl) {
		// A null drawable means the load produced nothing, so the no_photo placeholder is set
		// instead.
		if(imageDrawable != null)
			imageView.setImageDrawable(imageDrawable);
		else
			imageView.setImageResource(R.drawable.no_photo);
	}
}
