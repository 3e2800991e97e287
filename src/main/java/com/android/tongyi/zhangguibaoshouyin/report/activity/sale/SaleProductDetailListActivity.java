/*
 * Lists the individual sales and returns of one product in a date range, one page at a time with
 * keyword search, and opens the bill behind a tapped row. onCreate runs initDate first, which sets
 * up the title-bar search, creates the ReportBusiness and sends the first query, and then
 * setProductInfo fills the header from intent extras. query sends the filter extras plus the
 * current page index to ReportBusiness. handle takes the reply, swaps its data payload for the
 * BillList array and hands it to addData. searchKey is the state shared between the search button
 * and every later query.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.sale;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.SaleProductDetailListAdapter;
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

public class SaleProductDetailListActivity extends BaseListActivity implements
		View.OnClickListener,AsyncImageLoader.ImageCallback{
	/**
	 * Created in initDate just before the first query(); query dereferences it, so it must exist
	 * before any query or reLoad runs.
	 */
	ReportBusiness business = null;
	/**
	 * Stays empty until the user submits a search, then is sent with every later page request
	 * until changed again.
	 */
	String searchKey = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDate();
		setProductInfo();
	}
	
	@Override
	public void reLoad(){
		super.reLoad();
	}
	
	/**
	 * Fills the header from the extras passed by the statistics screen; only the barcode goes
	 * through replaceNullStr, while the name and duration are shown as received.
	 */
	private void setProductInfo(){
		String productName = BusiUtil.getValueFromIntent(getIntent(), "ProductName");
		String duration = BusiUtil.getValueFromIntent(getIntent(), "Duration");
		String productImg = BusiUtil.getValueFromIntent(getIntent(), "ProductImg");
		String barcode = BusiUtil.getValueFromIntent(getIntent(), "Barcode");
		
		TextView productNameView = (TextView)findViewById(R.id.product_name);
		TextView durationView = (TextView)findViewById(R.id.duration);
		TextView barcodeView = (TextView)findViewById(R.id.barcode);
		ImageView product_image = (ImageView) findViewById(R.id.product_image);
		productNameView.setText(productName);
		durationView.setText(duration);
		barcodeView.setText(StringUtil.replaceNullStr(barcode));
		Drawable photoDrawable = null;
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
		// No load is attempted for an empty image URL; when loadDrawable returns null, the picture
		// is set later through imageLoaded.
		if (StringUtil.isStringNotEmpty(productImg)) {
			photoDrawable = asyncImageLoader.loadDrawable(product_image, productImg, this, false);
		}
		if (photoDrawable != null) {
			product_image.setImageDrawable(photoDrawable);
		}
		
		String contactName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
		TextView contact_name = (TextView) findViewById(R.id.contact_name);
		// The store-name row appears only when multiple stores are enabled and the user belongs to
		// the system branch; otherwise it is hidden entirely.
		if(UserLoginInfo.getInstances().isOpenManyStores() && UserLoginInfo.getInstances().getIsSysBranch())
		{	findViewById(R.id.contact_name_ll).setVisibility(View.VISIBLE);
			contact_name.setText(contactName);
		}else
			findViewById(R.id.contact_name_ll).setVisibility(View.GONE);
	}
	private void initDate()
	{
		final TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitle("商品销售详细");
		// The first press only reveals the search field; a press while it is visible reads the
		// typed keyword into searchKey and reloads.
		titleBar.setBtnRightFirst(R.drawable.title_search_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (titleBar.getSearchIsShow()) 
				{
					searchKey = titleBar.getSearchValue();
					reLoad();
				}
				else 
					titleBar.showSearchCondition(true,"单号、会员名称、会员卡号");

			}
		}, "搜索");
	
		business = new ReportBusiness(this);
		// The first page is requested here, before setProductInfo fills the header.
		query();
	}
	@Override
	public int getLayout()
	{
		return R.layout.sale_product_detail_list;
	}
	
	@Override
	public void query()
	{
		// Filters are re-read from the intent on every call, so only searchKey and curPageIndex
		// differ between pages.
		String StartDate = BusiUtil.getValueFromIntent(getIntent(), "StartDate");
		String EndDate = BusiUtil.getValueFromIntent(getIntent(), "EndDate");
		String barcode = BusiUtil.getValueFromIntent(getIntent(), "Barcode");
		String productId = BusiUtil.getValueFromIntent(getIntent(), "ProductId");
		String ContactId = BusiUtil.getValueFromIntent(getIntent(), "ContactId");
		String SOBId = BusiUtil.getValueFromIntent(getIntent(), "SOBId");
		String IsAll = BusiUtil.getValueFromIntent(getIntent(), "IsAll");
		try {
			business.queryProductSaleDetailReport(searchKey,barcode,productId,
					curPageIndex,APPConstants.PageSize,StartDate,EndDate,IsAll,ContactId,SOBId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.query();
	}

	@Override
	public void handle(Object data, MessageType messageType) {
		try {
		if(data instanceof BusinessData){
			BusinessData businessData = (BusinessData)data;
			// On failure addData's failure branch shows the server message as a dialog, adds no
			// rows (the list keeps its previous contents) and unlocks paging.
			if(businessData.getData().getBoolean(BusinessData.RP_IsSuccess)){
				if("ACT_ProductSaleDetailReport".equals(businessData.getActionName()))
				{
					//销售详细报表
					JSONArray BillList = businessData.getData().getJSONObject(BusinessData.PARAM_DATA).getJSONArray("BillList");
					businessData.getData().put(BusinessData.PARAM_DATA, BillList);
					addData(businessData,SaleProductDetailListAdapter.PARAM_businessdate);
				}
			}else{
				addData(businessData,SaleProductDetailListAdapter.PARAM_businessdate);
			}
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
		return new SaleProductDetailListAdapter(this, listData);
	}

	@Override
	public void initListItemKey() {
		// Lists the map keys that each list row carries for SaleProductDetailListAdapter and
		// onItemClick.
		listItemKey.add(SaleProductDetailListAdapter.PARAM_writeback);
		listItemKey.add(SaleProductDetailListAdapter.PARAM_businesstype);
		listItemKey.add(SaleProductDetailListAdapter.PARAM_businessdate);
		listItemKey.add(SaleProductDetailListAdapter.PARAM_businessid);
		listItemKey.add(SaleProductDetailListAdapter.PARAM_businessno);
		listItemKey.add(SaleProductDetailListAdapter.PARAM_clientname);
		listItemKey.add(SaleProductDetailListAdapter.PARAM_saleamt);
		listItemKey.add(SaleProductDetailListAdapter.PARAM_unitname);
		listItemKey.add(SaleProductDetailListAdapter.PARAM_salecount);
		listItemKey.add(SaleProductDetailListAdapter.PARAM_salegrossprofit);
		listItemKey.add(SaleProductDetailListAdapter.PARAM_discountamt);
		listItemKey.add(SaleProductDetailListAdapter.PARAM_contactname);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Taps are ignored while a refresh runs, and positions at or past listData.size() are
		// ignored too.
		if(getIsRefreshing()) return;
		if(position < listData.size()){
			String busiType = BusiUtil.getValueFromMap(listData.get(position), SaleProductDetailListAdapter.PARAM_businesstype);
			String buyId = BusiUtil.getValueFromMap(listData.get(position), SaleProductDetailListAdapter.PARAM_businessid);
			Intent intent = new Intent();
			intent.putExtra("BusiId", buyId);
			// Business type "0" opens the sale bill, and any other value, e.g. "1", opens the
			// sale-return bill, both keyed by BusiId.
			if("0".equals(busiType))
				intent.setAction(WiseActions.SaleDetail_Action);
			else
				intent.setAction(WiseActions.SaleReturnDetail_Action);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// Returning true consumes the long press during a refresh or on a data row; only other
		// positions return false.
		if(getIsRefreshing()) return true;
		if(position < listData.size()){
			return true;
		}
		return false;
	}

	@Override
	public void setNoData(boolean isNoData) {
		if(isNoData){
			mPullDownView.setVisibility(View.GONE);
			llNoDataRoot.setVisibility(View.VISIBLE);
			
			// isFirstNotIn selects the search-no-data image with its explanatory text; otherwise
			// the plain no-data image is shown without text.
			if(isFirstNotIn)
			{
				llNoDataRoot.setBackgroundResource(R.drawable.search_no_data);
				findViewById(R.id.no_data_text).setVisibility(View.VISIBLE);
			}
			else
			{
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
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void imageLoaded(ImageView imageView, Drawable imageDrawable,
			String imageUrl) {
		// A failed load falls back to the no_photo placeholder.
		if (imageDrawable != null) {
			imageView.setImageDrawable(imageDrawable);
		} else {
			imageView.setImageResource(R.drawable.no_photo);
		}

	}

}
