/*
 * Shows one product's stock movements: a header built from the launching intent's extras and a
 * paged list of business documents loaded through ReportBusiness. query() sends the current page,
 * the search text and the business-type filter. Replies come back through handle(), which passes
 * rows to the base list. The search button and the type picker update searchKey or BusiId and then
 * call reLoad(), so the next query uses the new values. Tapping a row opens that document's detail
 * screen, chosen by its type code.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.stockquery;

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
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.StockBusinessActivity;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.StockQueryDetailListAdapter;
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
 * 库存查询明细
 */
public class StockQueryDetailActivity extends BaseListActivity implements View.OnClickListener,AsyncImageLoader.ImageCallback{
	ReportBusiness business = null;
	/**
	 * Search text sent with every query; it stays empty until a search is submitted from the title
	 * bar.
	 */
	String searchKey = "";
	String unitName = "";
	/**
	 * Business-type filter returned by StockBusinessActivity; it is also sent back to the picker
	 * so the current choice can be shown.
	 */
	String BusiId = "";
	TitleBarView titleBar = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before initDate() because setProductInfo() appends this unit to the stock count.
		unitName = getIntent().getStringExtra("UnitName");
		super.onCreate(savedInstanceState);
		initDate();
	}
	
	@Override
	public void reLoad(){
		super.reLoad();
	}
	
	private void initDate(){
		titleBar = (TitleBarView)findViewById(R.id.titleBar);
		titleBar.setTitle("库存详细");
		titleBar.setBtnRightFirst(R.drawable.title_search_btn,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The first tap only opens the search box; a tap while it is open takes
						// the typed text and reloads.
						if(titleBar.getSearchIsShow()){
							searchKey = titleBar.getSearchValue();
							reLoad();
						}else{
							titleBar.showSearchCondition(true, "单据编号、往来单位名称");
						}
					}
				},"搜索");
		titleBar.setBtnRightSecond(R.drawable.title_filter_btn, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("BusiId", BusiId);
				intent.setClass(StockQueryDetailActivity.this, StockBusinessActivity.class);
				// Request code 3 is matched in onActivityResult together with result code 1.
				startActivityForResult(intent, 3);
			}
		},"业务类型");

		setProductInfo();
		
		// Must be created before query(), which calls business directly; creating it later would
		// fail on a null field.
		business = new ReportBusiness(StockQueryDetailActivity.this);
		query();
	}
	
	private void setProductInfo(){
		String productName = getIntent().getStringExtra("ProductName");
		String barcode = getIntent().getStringExtra("Barcode");
		String stockCount = getIntent().getStringExtra("StockCount");
		String salePrice = getIntent().getStringExtra("SalePrice");
		String productImg = BusiUtil.getValueFromIntent(this.getIntent(), "ProductImg");
		
		TextView productNameView = (TextView)findViewById(R.id.product_name);
		TextView barcodeView = (TextView)findViewById(R.id.barcode);
		TextView stockCountView = (TextView)findViewById(R.id.stock_count);
		TextView referPriceView = (TextView)findViewById(R.id.refer_price);
		ImageView product_image = (ImageView)findViewById(R.id.product_image);
		
		productNameView.setText(productName);
		barcodeView.setText(barcode);
		
		// A missing count shows as zero with the unit, e.g. a null count and unit "件" give "0件".
		stockCountView.setText(StringUtil.replaceNullStr(stockCount,"0")+unitName);
		
		findViewById(R.id.refer_price_ll).setVisibility(View.VISIBLE);
		referPriceView.setText(StringUtil.parseMoneyView(salePrice));
		
		Drawable photoDrawable = null;
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
		if(StringUtil.isStringNotEmpty(productImg))
			photoDrawable = asyncImageLoader.loadDrawable(product_image,productImg, this,false);
		// A non-null return is shown at once; a null return leaves the view as it is until the
		// callback runs.
		if (photoDrawable != null) {
			product_image.setImageDrawable(photoDrawable);
		}
		
		String contactName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
		TextView contact_name = (TextView)findViewById(R.id.contact_name);
		// The contact row shows only when many stores are enabled and the user is on the system
		// branch; otherwise it is hidden.
		if(UserLoginInfo.getInstances().isOpenManyStores()
				&& UserLoginInfo.getInstances().getIsSysBranch())
		{
			findViewById(R.id.contact_name_ll).setVisibility(View.VISIBLE);
			contact_name.setText(contactName);
		} else {
			findViewById(R.id.contact_name_ll).setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public int getLayout() {
		return R.layout.stock_query_detail;
	}

	@Override
	public void query(){
		String barcode = getIntent().getStringExtra("Barcode");
		String contactId = getIntent().getStringExtra("ContactId");
		String sobId = getIntent().getStringExtra("SOBId");
		try {
			// If building the request throws, the error is only printed, and super.query() still
			// runs below.
			business.stockQueryDetaiData(curPageIndex,APPConstants.PageSize,barcode,searchKey,contactId,sobId,BusiId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        super.query();
	}

	@Override
	public void handle(Object result, MessageType msgType) {
		try {
			if(result instanceof BusinessData){
				BusinessData resultContract = ((BusinessData) result);
				// When the call succeeds, only ACT_StockQueryDetailData is handled: the nested
				// SaleList array replaces the data object, so addData receives a plain array.
				// Replies with other action names are dropped.
				if(resultContract.getData().getBoolean(BusinessData.RP_IsSuccess))
				{
					String actionName = resultContract.getActionName();//调用的方法名
					if("ACT_StockQueryDetailData".equals(actionName)){
						JSONArray SaleList = 
								resultContract.getData().getJSONObject(BusinessData.PARAM_DATA).getJSONArray("SaleList");
						resultContract.getData().put(BusinessData.PARAM_DATA, SaleList);
						addData(resultContract,StockQueryDetailListAdapter.PARAM_businodatedesc);
					}
				}else{
					// Failed replies go to addData unchanged, so the base list can handle the
					// error state.
					addData(resultContract,StockQueryDetailListAdapter.PARAM_businodatedesc);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
		return new StockQueryDetailListAdapter(this, listData);
	}

	@Override
	public void initListItemKey(){
		// These are the row fields the list keeps; onItemClick reads PARAM_WapiType and
		// PARAM_buinessid from them.
		listItemKey.add(StockQueryDetailListAdapter.PARAM_writeback);
		listItemKey.add(StockQueryDetailListAdapter.PARAM_buinessid);
		listItemKey.add(StockQueryDetailListAdapter.PARAM_busino);
		listItemKey.add(StockQueryDetailListAdapter.PARAM_businodatedesc);
		listItemKey.add(StockQueryDetailListAdapter.PARAM_WapiType);
		listItemKey.add(StockQueryDetailListAdapter.PARAM_stockCount);
		listItemKey.add(StockQueryDetailListAdapter.PARAM_inputStockCount);
		listItemKey.add(StockQueryDetailListAdapter.PARAM_outputStockCount);
		listItemKey.add(StockQueryDetailListAdapter.PARAM_businounitname);
		listItemKey.add(StockQueryDetailListAdapter.PARAM_unitName);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
		// Taps during a refresh are ignored, because listData may be changing.
		if(getIsRefreshing()) return;
		
		// Indexes past the data, such as an extra footer row, are ignored.
		if(index >= listData.size()) return;
		
		String sourcetype = BusiUtil.getValueFromMap(listData.get(index), StockQueryDetailListAdapter.PARAM_WapiType);
		String buinessId = BusiUtil.getValueFromMap(listData.get(index), StockQueryDetailListAdapter.PARAM_buinessid);
		Intent intent = new Intent();
		intent.putExtra("BusiId", buinessId);
		
		// Type code to screen: 2 buy, 3 sale, 4 buy return, 5 sale return, 61 and 62 inventory
		// counts list, 7 and 8 transfer detail. Any other code opens nothing.
		if("2".equals(sourcetype)) {
			intent.setAction(WiseActions.BuyDetail_Action);
			startActivity(intent);
		} else if("3".equals(sourcetype)) {
			intent.setAction(WiseActions.SaleDetail_Action);
			startActivity(intent);
		} else if("4".equals(sourcetype)) {
			intent.setAction(WiseActions.BuyReturnDetail_Action);
			startActivity(intent);
		} else if("5".equals(sourcetype)) {
			intent.setAction(WiseActions.SaleReturnDetail_Action);
			startActivity(intent);
		} else if("61".equals(sourcetype)) {
			intent.setAction(WiseActions.InventoryCountsList_Action);
			startActivity(intent);
		} else if("62".equals(sourcetype)) {
			intent.setAction(WiseActions.InventoryCountsList_Action);
			startActivity(intent);
		} else if("7".equals(sourcetype)) {
			intent.setAction(WiseActions.TransferDetail_Action);
			startActivity(intent);
		} else if("8".equals(sourcetype)) {
			intent.setAction(WiseActions.TransferDetail_Action);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int index,
			long id) {
		// The long press is consumed during a refresh and on data rows; only an index past the
		// data returns false.
		if(getIsRefreshing()) return true;
		if(index < listData.size()){
			return true;
		}
		return false;
	}
	
	@Override
	public void setNoData(boolean isNoDate) {
		if(isNoDate){
			mPullDownView.setVisibility(View.GONE);
			llNoDataRoot.setVisibility(View.VISIBLE);
			
			// isFirstNotIn picks the search-style empty picture with its text; otherwise the plain
			// empty image is shown without text.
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
	public void onClick(View v) {
		// No view ids are handled here; the title bar buttons have their own listeners.
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back first closes an open search box and consumes the key; only a second press reaches
		// the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(titleBar.getSearchIsShow()){
				titleBar.hideSearch();
				result = true;
			}else{
				result = super.onKeyDown(keyCode, event);
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void imageLoaded(ImageView imageView, Drawable imageDrawable,
			String imageUrl) {
		if (imageDrawable != null) {
			imageView.setImageDrawable(imageDrawable);
		} else {
			// When loading gives no drawable, the no_photo placeholder is used instead.
			imageView.setImageResource(R.drawable.no_photo);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    { 
        if(data!=null)
        {
        	// Only the type picker's reply (request 3, result 1) with data changes BusiId; every
        	// result is still passed to the base class.
        	if(requestCode ==3 && resultCode==1)
        	{
        		BusiId = BusiUtil.getValueFromIntent(data, "BusiId");
        		
        		reLoad();
        	}
        	
        } 
        super.onActivityResult(requestCode, resultCode, data); 
    }
}
