/*
 * Lists stock movement records for one product and period, page by page, under a header that
 * repeats product details from the Intent. onCreate sets up the title-bar search and business-type
 * filter, creates the ReportBusiness and issues the first query. query sends a paged request built
 * from Intent extras plus the searchKey and BusiId fields; replies come back through handle, which
 * passes rows to the base list with addData. Changing the search text or the filter updates those
 * fields and calls reLoad, so later queries use them. Tapping a row opens the detail screen for
 * its document type.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.stockstate;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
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

public class StockRunningActivity extends BaseListActivity implements View.OnClickListener,AsyncImageLoader.ImageCallback{
	/**
	 * Created in initDate just before the first query; query dereferences it, so it must exist
	 * before any query or reLoad.
	 */
	ReportBusiness business = null;
	/**
	 * Search text sent with every query; it stays empty until a search is submitted.
	 */
	String searchKey = "";  //搜索
	
	/**
	 * Business-type filter returned by the filter screen; it is empty until then and is sent with
	 * every query.
	 */
	String BusiId = "";  //业务Id
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initDate issues the first query before setProductInfo fills the header; the header reads
		// only Intent extras, so this order does not change the request.
		initDate();
		setProductInfo();
	}
	
	@Override
	public void reLoad() {
		super.reLoad();
	}
	
	private void setProductInfo(){
		String ProductName = BusiUtil.getValueFromIntent(getIntent(), "ProductName");
		String Barcode = BusiUtil.getValueFromIntent(getIntent(), "Barcode");
		String Duration = BusiUtil.getValueFromIntent(getIntent(), "Duration");
		String ProductImg = BusiUtil.getValueFromIntent(getIntent(), "ProductImg");
		
		TextView product_name = (TextView) findViewById(R.id.product_name);
		TextView barcode = (TextView) findViewById(R.id.barcode);
		TextView duration = (TextView) findViewById(R.id.duration);
		ImageView product_image = (ImageView) findViewById(R.id.product_image);
		
		product_name.setText(ProductName);
		barcode.setText(Barcode);
		duration.setText(Duration);
		
		Drawable photoDrawable = null;
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
        // A non-null return from loadDrawable is set at once; otherwise imageLoaded sets the
        // picture or no_photo when the load reports back.
        if(StringUtil.isStringNotEmpty(ProductImg)){
        	photoDrawable = asyncImageLoader.loadDrawable(product_image,ProductImg, this,false);
        }
		
    	if(photoDrawable!=null){
    		product_image.setImageDrawable(photoDrawable);
    	}
    	
    	String contactName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
    	TextView contact_name = (TextView) findViewById(R.id.contact_name);
    	
    	if(UserLoginInfo.getInstances().isOpenManyStores()
    			&& UserLoginInfo.getInstances().getIsSysBranch()){
    		findViewById(R.id.contact_name_ll).setVisibility(View.VISIBLE);
    		contact_name.setText(contactName);
    	}else
    		findViewById(R.id.contact_name_ll).setVisibility(View.GONE);

	}
	
	private void initDate(){
		final TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitle("库存流水");
		
		titleBar.setBtnRightFirst(R.drawable.title_search_btn, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The first tap only opens the search box with its hint. A tap while the box is
				// shown takes the entered text as searchKey and reloads the list.
				if(titleBar.getSearchIsShow())
				{
					searchKey = titleBar.getSearchValue();
					reLoad();
				}
				else
					titleBar.showSearchCondition(true, "单号、往来单位名称");
			}
    		
    	},"搜索");
		
		titleBar.setBtnRightSecond(R.drawable.title_filter_btn, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The current BusiId is passed to the filter screen, and its answer returns to
				// onActivityResult under request code 3.
				i.putExtra("BusiId",  BusiId);
				
				i.setAction(WiseActions.StockBusiness_Action);
				startActivityForResult(i, 3);
			}
    		
    	},"业务类型");
		
		business = new ReportBusiness(this);
		query();
	}

	@Override
	public int getLayout() {
		return R.layout.stock_running;
	}

	@Override
	public void query() {
		// Dates come from the StartDate/EndDate extras set by the statistics screen; ContactId and
		// SOBId are null when absent.
		String StartDate = BusiUtil.getValueFromIntent(getIntent(), "StartDate"); 	
		String EndDate = BusiUtil.getValueFromIntent(getIntent(), "EndDate"); 	
		String BarCode = BusiUtil.getValueFromIntent(getIntent(), "Barcode"); 
		String contactId = getIntent().getStringExtra("ContactId");
		String sobId = getIntent().getStringExtra("SOBId");
		
		try {
			// curPageIndex selects the page and APPConstants.PageSize its size. A JSONException
			// while building the request is only printed, and super.query still runs.
			business.queryRunningListData(curPageIndex, APPConstants.PageSize,
					StartDate, EndDate,BarCode,searchKey,contactId,sobId,BusiId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.query();
	}
	
	@Override
	public void handle(Object data, MessageType messageType) {
		
		try {
			if(data instanceof BusinessData){
				final BusinessData businessData = (BusinessData) data;
				
				// Failed replies are passed to addData unchanged.
				if(businessData.getData().getBoolean(BusinessData.RP_IsSuccess)){
					// A successful ACT_InventoryDetail reply nests its rows under
					// PARAM_DATA.BillList. The array replaces the PARAM_DATA object, so addData
					// receives the rows directly. Successful replies for other actions are
					// ignored.
					if("ACT_InventoryDetail".equals(businessData.getActionName())){
						JSONArray BillList = businessData.getData().getJSONObject(BusinessData.PARAM_DATA).getJSONArray("BillList");
						businessData.getData().put(BusinessData.PARAM_DATA, BillList);
						addData(businessData,StockQueryDetailListAdapter.PARAM_businodatedesc);
					}
				}else
					addData(businessData,StockQueryDetailListAdapter.PARAM_businodatedesc);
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
	public void initListItemKey() {
		// Registers the row keys used by the list; onItemClick reads PARAM_WapiType and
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
		listItemKey.add(StockQueryDetailListAdapter.PARAM_contactname);
		listItemKey.add(StockQueryDetailListAdapter.PARAM_unitName);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored while the list is refreshing, or when position is past the last data
		// row.
		if (getIsRefreshing()
				|| position >= listData.size())
			return;
		
		String sourcetype = BusiUtil.getValueFromMap(listData.get(position),
				StockQueryDetailListAdapter.PARAM_WapiType);
		String buinessid = BusiUtil.getValueFromMap(listData.get(position),
				StockQueryDetailListAdapter.PARAM_buinessid);
		
		Intent i = new Intent();
		i.putExtra("BusiId", buinessid);
		// PARAM_WapiType picks the screen: 2 purchase, 3 sale, 4 purchase return, 5 sale return,
		// 61 and 62 the inventory-count list, 7 and 8 transfer detail. Any other code opens
		// nothing. Each screen receives the row's business id as BusiId.
		if ("2".equals(sourcetype)) {
			i.setAction(WiseActions.BuyDetail_Action);
			startActivity(i);
		}else if ("3".equals(sourcetype)) {
			i.setAction(WiseActions.SaleDetail_Action);
			startActivity(i);
		}else if ("4".equals(sourcetype)) {
			i.setAction(WiseActions.BuyReturnDetail_Action);
			startActivity(i);
		}else if ("5".equals(sourcetype)) {
			i.setAction(WiseActions.SaleReturnDetail_Action);
			startActivity(i);
		}else if ("61".equals(sourcetype)) {
			i.setAction(WiseActions.InventoryCountsList_Action);
			startActivity(i);
		}else if ("62".equals(sourcetype)) {
			i.setAction(WiseActions.InventoryCountsList_Action);
			startActivity(i);
		}else if("7".equals(sourcetype)){
			i.setAction(WiseActions.TransferDetail_Action);
			startActivity(i);
		}else if("8".equals(sourcetype)){
			i.setAction(WiseActions.TransferDetail_Action);
			startActivity(i);
		}
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(getIsRefreshing() || position < listData.size())
			return true;
		
		return false;
	}

	@Override
	public void setNoData(boolean isNoData) {
		if(isNoData){
			mPullDownView.setVisibility(View.GONE);
			llNoDataRoot.setVisibility(View.VISIBLE);
			
			// isFirstNotIn picks the empty-state look: the search_no_data background with
			// no_data_text shown, or no_data_img with it hidden.
			if(isFirstNotIn){
				llNoDataRoot.setBackgroundResource(R.drawable.search_no_data);
	    		findViewById(R.id.no_data_text).setVisibility(View.VISIBLE);
			}
			else{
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
		if(imageDrawable!=null){
    		imageView.setImageDrawable(imageDrawable);
    	}else
    		imageView.setImageResource(R.drawable.no_photo);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result Intent skips handling. Only request code 3 with result code 1 stores the
		// new BusiId and reloads, and super is called in every case.
		if(null != data){
    		switch (requestCode) {
			case 3:
				if(resultCode == 1){
					BusiId = BusiUtil.getValueFromIntent(data, "BusiId");
					
					reLoad();
				}
				break;
    		}
    	}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
