/*
 * Shows one stock-take product using only the intent extras: name, barcode, image, counts and
 * remark. No request is made for this data. If the image loader returns a drawable at once, it is
 * shown directly; otherwise imageLoaded sets it later. A status label and an extra count row show
 * a shortage, or else an overage, when one is above zero.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.detail;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.common.AsyncImageLoader;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.views.FormEditText;
import com.obbedor.app.core.views.TitleBarView;

import org.json.JSONException;

/**
 * Acts as the image callback, so a picture that finishes loading later is set through imageLoaded.
 */
public class InventoryCountsDetailProductActivity extends BaseActivity implements AsyncImageLoader.ImageCallback{
    ReportBusiness business = null;
    private TitleBarView tilteBar = null;
    AsyncImageLoader asyncImageLoader = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_counts_detail_product_detail);
        initData();
    }

    private void initData(){
        business = new ReportBusiness(this);
        asyncImageLoader = new AsyncImageLoader(this);
        tilteBar = (TitleBarView)findViewById(R.id.titleBar);
        // A JSONException from setFormData is only printed.
        tilteBar.setTitle("盘点商品");
        try {
            setFormData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void setFormData() throws JSONException {
        String ProductName = getIntent().getStringExtra("ProductName");
        String Barcode = getIntent().getStringExtra("Barcode");
        String ProductImg = getIntent().getStringExtra("ProductImg");
        // All four counts go through getStockCount before display, and shortage and overage are
        // also parsed to numbers below.
        String takrealcount = StringUtil.getStockCount(getIntent()
                .getStringExtra("takrealcount"));
        String taksavecount = StringUtil.getStockCount(getIntent()
                .getStringExtra("taksavecount"));
        String shortage = StringUtil.getStockCount(getIntent()
                .getStringExtra("shortage"));
        String overage = StringUtil.getStockCount(getIntent().getStringExtra(
                "overage"));
        String unitname = getIntent().getStringExtra("unitname");
        String remarkStr = getIntent().getStringExtra("remark");
        ImageView productImage = (ImageView)findViewById(R.id.product_image);
        TextView status = (TextView )findViewById(R.id.status);
        TextView productName = (TextView )findViewById(R.id.product_name);
        TextView barcode = (TextView)findViewById(R.id.product_barCode);

        FormEditText takSaveCount = (FormEditText)findViewById(R.id.takSaveCount);
        FormEditText takRealCount = (FormEditText)findViewById(R.id.takRealCount);
        FormEditText takOverageCount = (FormEditText)findViewById(R.id.takOverageCount);
        TextView remark = (TextView ) findViewById(R.id.remark);

        Drawable photoDrawable  = null;
        // Loading is started only for a non-empty image address, with this activity as the
        // callback for a later result.
        if (StringUtil.isStringNotEmpty(ProductImg)) {
            asyncImageLoader = new AsyncImageLoader(this);
            photoDrawable = asyncImageLoader.loadDrawable(productImage, ProductImg, this,false);
        }
        // A null result leaves the layout's default image until imageLoaded delivers one.
        if (photoDrawable != null) {
            productImage.setImageDrawable(photoDrawable);
        }

        productName.setText(ProductName);
        barcode.setText(Barcode);
        double shortaged = StringUtil.strToDouble(shortage);
        double overaged = StringUtil.strToDouble(overage);
        remark.setText(StringUtil.replaceNullStr(remarkStr));
        // Shortage is checked first. Shortage "2" with overage "0" shows "盘亏" in orange and labels
        // the extra row "盘亏数量". If both are 0, the extra row is hidden and the status text is left
        // unchanged.
        if (shortaged > 0){
            status.setText("盘亏");
            status.setTextColor(getResources().getColor(R.color.orange));
            status.setVisibility(View.VISIBLE);
            takOverageCount.setLabel("盘亏数量");
            takOverageCount.setText(shortage + unitname);
            takOverageCount.setVisibility(View.VISIBLE);
        }else if(overaged > 0){
            status.setText("盘盈");
            status.setTextColor(getResources().getColor(R.color.green));
            status.setVisibility(View.VISIBLE);
            takOverageCount.setLabel("盘盈数量");
            takOverageCount.setText(overage + unitname);
            takOverageCount.setVisibility(View.VISIBLE);
        }else{
            takOverageCount.setVisibility(View.GONE);
        }


        // The unit name is appended to each count without a separator, as in the status row above.
        takSaveCount.setText(taksavecount + unitname);
        takRealCount.setText(takrealcount + unitname);

    }

    @Override
    public void imageLoaded(ImageView imageView, Drawable imageDrawable, String imageUrl) {
        // A null drawable is ignored, leaving whatever image is already shown.
        if (imageDrawable != null) {
            imageView.setImageDrawable(imageDrawable);
        }
    }
}
