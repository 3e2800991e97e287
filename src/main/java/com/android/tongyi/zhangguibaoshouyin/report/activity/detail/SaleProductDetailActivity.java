/*
 * Shows one sold item from a sale bill, built only from string extras of the launching intent, as
 * put there by the item row click in SaleDetailActivity. setFormData fills the fields once. The
 * product image is requested from AsyncImageLoader only when an image address is given. A drawable
 * returned at once is set directly, and imageLoaded, called back by the loader, sets the loaded
 * image or the no_photo placeholder.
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
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.views.FormEditText;
import com.obbedor.app.core.views.TitleBarView;

import org.json.JSONException;

/**
 * Implements the loader's callback so that image results delivered later land in imageLoaded.
 */
public class SaleProductDetailActivity extends BaseActivity implements AsyncImageLoader.ImageCallback {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_product_detail);

        initData();
    }

    private void initData() {
        TitleBarView titleBarView = (TitleBarView)findViewById(R.id.titleBar);
        titleBarView.setTitle("销售商品");

        try {
            setFormData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every value is a string extra, and an absent extra reads as null.
     */
    public void setFormData() throws JSONException {
        String ProductName = getIntent().getStringExtra("ProductName");
        String Barcode = getIntent().getStringExtra("Barcode");
        String ProductImg = getIntent().getStringExtra("ProductImg");
        String SaleCount = getIntent().getStringExtra("SaleCount");
        String SalePrice = getIntent().getStringExtra("SalePrice");
        String DiscountRate = getIntent().getStringExtra("DiscountRate");
        String DiscountPrice = getIntent().getStringExtra("DiscountPrice");
        String SaleAmt = getIntent().getStringExtra("SaleAmt");
        String SaleRemark = getIntent().getStringExtra("SaleRemark");
        String unitname = getIntent().getStringExtra("unitname");
        String ReturnCount = getIntent().getStringExtra("ReturnCount");

        ImageView productImg = (ImageView)findViewById(R.id.product_image);
        TextView productName = (TextView)findViewById(R.id.product_name);
        TextView barcode = (TextView)findViewById(R.id.barcode);
        FormEditText count = (FormEditText)findViewById(R.id.count);
        FormEditText price = (FormEditText)findViewById(R.id.price);
        FormEditText discount = (FormEditText)findViewById(R.id.discount);
        FormEditText discount_amt = (FormEditText)findViewById(R.id.discount_amt);
        FormEditText totalAmt = (FormEditText)findViewById(R.id.totalAmt);
        TextView remark = (TextView)findViewById(R.id.remark);
        FormEditText return_count = (FormEditText)findViewById(R.id.return_count);

        Drawable photoDrawable = null;

        // With no image address, no load is made and the layout's own image stays.
        if (StringUtil.isStringNotEmpty(ProductImg))
        {
            asyncImageLoader = new AsyncImageLoader(this);
            photoDrawable = asyncImageLoader.loadDrawable(productImg, ProductImg,this, false);
        }

        // A drawable returned here is set immediately; a null one leaves the image to the
        // callback.
        if(null != photoDrawable){
            productImg.setImageDrawable(photoDrawable);
        }

        productName.setText(ProductName);
        barcode.setText(Barcode);
        count.setText(SaleCount + unitname);
        price.setText(SalePrice);
        // DiscountRate gets a percent sign appended, e.g. 95 shows as 95%.
        discount.setText(DiscountRate + "%");
        discount_amt.setText(DiscountPrice);
        totalAmt.setText(SaleAmt);
        remark.setText(StringUtil.replaceNullStr(SaleRemark));

        // ReturnCount arrives like 2.0 from the sale detail screen, and the return row shows only
        // when it parses to a non-zero number.
        if(0 != StringUtil.strToDouble(ReturnCount)) {
            findViewById(R.id.return_count_ll).setVisibility(View.VISIBLE);
            return_count.setText(ReturnCount);
        }else {
            findViewById(R.id.return_count_ll).setVisibility(View.GONE);
        }
    }

    /**
     * Created only when an image address is present.
     */
    AsyncImageLoader asyncImageLoader = null;

    @Override
    public void imageLoaded(ImageView imageView, Drawable imageDrawable, String imageUrl) {
        if(null != imageDrawable){
            imageView.setImageDrawable(imageDrawable);
        }
        else
        {
            imageView.setImageResource(R.drawable.no_photo);
        }
    }
}
