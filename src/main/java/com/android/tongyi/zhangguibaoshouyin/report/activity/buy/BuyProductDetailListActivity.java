/*
 * Lists the purchase and purchase-return bills for a single product, under a header filled from
 * the calling intent. The paged list, pull-down view and no-data views come from BaseListActivity.
 * query sends the request through ReportBusiness, using the intent's date range, barcode, branch
 * ids and all-stores flag plus the current search text and page. The reply arrives in handle,
 * which reshapes a successful reply so that the list receives the bill array. Tapping a row opens
 * the purchase or return detail screen, depending on the row's business type.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.buy;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.BuyProductDetailListAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseListActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.AsyncImageLoader;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.TitleBarView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商品进货详细列表
 */
public class BuyProductDetailListActivity extends BaseListActivity 
			implements View.OnClickListener,AsyncImageLoader.ImageCallback {
	ReportBusiness business = null;
	/**
	 * Search text sent with every query; it is set only when the title-bar search is submitted.
	 */
	private String search_key = "";
	TitleBarView titleBar = null;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initDate sends the first query before the header is filled, and it must create business
        // before it calls query.
        initDate();
        
        setProductInfo();
    }
    
    @Override
	public void reLoad() {
		super.reLoad();
		
	}
    
    private void setProductInfo(){
    	String productName = BusiUtil.getValueFromIntent(getIntent(), "ProductName");
    	String barcode = BusiUtil.getValueFromIntent(getIntent(), "Barcode");
    	String duration = BusiUtil.getValueFromIntent(getIntent(), "Duration");
    	String productImg = BusiUtil.getValueFromIntent(getIntent(), "ProductImg");
    	
    	TextView productNameView = (TextView) findViewById(R.id.product_name);
    	TextView barcodeView = (TextView) findViewById(R.id.barcode);
    	TextView durationView = (TextView) findViewById(R.id.duration);
    	ImageView product_image = (ImageView) findViewById(R.id.product_image);
    	
    	productNameView.setText(productName);
    	barcodeView.setText(barcode);
    	durationView.setText(duration);
    	
        Drawable photoDrawable = null;
    	AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
    	
        // The image is loaded only when the intent holds a non-empty image address.
        if(StringUtil.isStringNotEmpty(productImg)){
	        photoDrawable = asyncImageLoader.loadDrawable(product_image,productImg,this,false);
        }
    	
		// A drawable returned at once is shown here; otherwise the image is left to imageLoaded,
		// the callback this activity passes in.
		if (photoDrawable != null) {
			product_image.setImageDrawable(photoDrawable);
		}
		
		String contactName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
		TextView contact_name = (TextView) findViewById(R.id.contact_name);
		
		// The branch name row appears only for a system branch with many stores, the same
		// condition the status report uses to send the chosen branch name.
		if(UserLoginInfo.getInstances().isOpenManyStores() && UserLoginInfo.getInstances().getIsSysBranch()){
			findViewById(R.id.contact_name_ll).setVisibility(View.VISIBLE);
			contact_name.setText(contactName);
		}else{
			findViewById(R.id.contact_name_ll).setVisibility(View.GONE);
		}
    }
	private void initDate() {
		 titleBar = ((TitleBarView) findViewById(R.id.titleBar));
		 titleBar.setTitle("商品进货详细");
		 
		 // The first tap opens the search box with its hint; a tap while the box is shown reads
		 // its text into search_key and reloads the list.
		 titleBar.setBtnRightFirst(R.drawable.title_search_btn, new View.OnClickListener() {
		        @Override
				public void onClick(View v) {
		        	if(titleBar.getSearchIsShow()) {
		        		search_key = titleBar.getSearchValue();
		        		reLoad();
		        	}else{
		        		titleBar.showSearchCondition(true, "单号、供应商名称");
		        	}
				}
			},"搜索");
		 
        // Created before query, which uses it straight away.
        business = new ReportBusiness(this);
        query();
	}
	@Override
	public int getLayout() {
		return R.layout.stock_running;
	}
	 @Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}
	
	@Override
	public void query() {
		
		// Every query, first page or later, rereads these filters from the launching intent, so
		// only search_key and curPageIndex change between requests.
		String StartDate = BusiUtil.getValueFromIntent(getIntent(), "StartDate");
		String EndDate = BusiUtil.getValueFromIntent(getIntent(), "EndDate");
		String barcode = BusiUtil.getValueFromIntent(getIntent(), "Barcode");
		String contactId = BusiUtil.getValueFromIntent(getIntent(), "ContactId");
		String sobId = BusiUtil.getValueFromIntent(getIntent(), "SOBId");
		String isAll = BusiUtil.getValueFromIntent(getIntent(), "IsAll");
		
		try {
			business.queryProductBuyDetailReport(search_key,"1",barcode,"",curPageIndex,APPConstants.PageSize,
					StartDate,EndDate,isAll,contactId,sobId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.query();
	}
	@Override
    public void handle(Object data,MessageType messageType) {
    	BusinessData businessData;
		try {
			if(data instanceof BusinessData){
				businessData = (BusinessData)data;
				// A failed reply goes straight to addData unchanged, leaving the base list to deal
				// with it.
				if(businessData.getData().getBoolean(BusinessData.RP_IsSuccess)){
					if(" ACT_ProductBuyDetailReport".equals(businessData.getActionName())){
						
						// Replaces the data object with its BillList array, so that addData
						// receives a plain array of bills sorted by the buy-date key.
						JSONArray BillList = businessData.getData().getJSONObject(BusinessData.PARAM_DATA).getJSONArray("BillList");
						businessData.getData().put(BusinessData.PARAM_DATA, BillList);
						addData(businessData,BuyProductDetailListAdapter.PARAM_buydate);
					}
						
				}else{
					addData(businessData,BuyProductDetailListAdapter.PARAM_buydate);
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
		BuyProductDetailListAdapter adapter = new BuyProductDetailListAdapter(this, listData);
		return adapter;
	}
    @Override
	public void initListItemKey() {
		listItemKey.add(BuyProductDetailListAdapter.PARAM_writeback);//状态
		listItemKey.add(BuyProductDetailListAdapter.PARAM_businesstype);//类型
		listItemKey.add(BuyProductDetailListAdapter.PARAM_buyamt);//合计 %s
		listItemKey.add(BuyProductDetailListAdapter.PARAM_buycount);//进货的数量
		listItemKey.add(BuyProductDetailListAdapter.PARAM_buydate);//时间
		listItemKey.add(BuyProductDetailListAdapter.PARAM_buyid);//单ID
		listItemKey.add(BuyProductDetailListAdapter.PARAM_buyno);//单号%s
		listItemKey.add(BuyProductDetailListAdapter.PARAM_unitname);
		listItemKey.add(BuyProductDetailListAdapter.PARAM_suppliername);
		listItemKey.add(BuyProductDetailListAdapter.PARAM_unitname);
		listItemKey.add(BuyProductDetailListAdapter.PARAM_contactname);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps made during a refresh, or on a row past the data, such as a footer, are ignored.
		if(getIsRefreshing()||position>=listData.size())
			return;
		String busiType = BusiUtil.getValueFromMap(listData.get(position), BuyProductDetailListAdapter.PARAM_businesstype);
		String buyId = BusiUtil.getValueFromMap(listData.get(position), BuyProductDetailListAdapter.PARAM_buyid);
		Intent intent = new Intent();
		intent.putExtra("BusiId", buyId);
		// Business type "0" opens the purchase detail; any other value opens the purchase-return
		// detail.
		if("0".equals(busiType)) {
			intent.setAction(WiseActions.BuyDetail_Action);
		}else {
			intent.setAction(WiseActions.BuyReturnDetail_Action);
		}
		startActivity(intent);
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Consumes the long press whenever a refresh is running or the row lies within the data.
		return getIsRefreshing()||position<listData.size();
	}

	@Override
	public void setNoData(boolean isNodata){
		if(isNodata){
			mPullDownView.setVisibility(View.GONE);
			llNoDataRoot.setVisibility(View.VISIBLE);
			
			// isFirstNotIn selects the search no-data background together with its text; otherwise
			// the plain no-data image is shown and the text is hidden.
			if(isFirstNotIn){
				llNoDataRoot.setBackgroundResource(R.drawable.search_no_data);
				findViewById(R.id.no_data_text).setVisibility(View.VISIBLE);
			}else{
				llNoDataRoot.setBackgroundResource(R.drawable.no_data_img);
				findViewById(R.id.no_data_text).setVisibility(View.GONE);
			}
		}else{
			mPullDownView.setVisibility(View.VISIBLE);
			llNoDataRoot.setVisibility(View.GONE);
			findViewById(R.id.no_data_text).setVisibility(View.GONE);
		}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result;
    	// Back while the search box is open hides the box instead of leaving the screen.
    	if(keyCode == KeyEvent.KEYCODE_BACK && titleBar.getSearchIsShow()){	
    		titleBar.hideSearch();
    		return true;
    	}else
    		result = super.onKeyDown(keyCode, event);
    	
    	return result; 	
    }

	@Override
	public void imageLoaded(ImageView imageView, Drawable imageDrawable,
			String imageUrl) {
	    // A failed load shows the no-photo image instead.
	    if (imageDrawable != null) {
	    	imageView.setImageDrawable(imageDrawable);
	    }else{
	    	imageView.setImageResource(R.drawable.no_photo);
	    }
	}
}
