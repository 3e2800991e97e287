/*
 * Shows a purchase report for the date range, Duration, ContactId, SOBId and IsAll extras of the
 * launching Intent, as two swipeable tabs: one row per product and one row per supplier. The type
 * field ("1" or "2") is the shared switch. query, handle, getListDataAdapter, initListItemKey and
 * setNoData each read it to pick the _one or _two set of inherited list fields, so it must be set
 * before any of them runs for a tab. Tab changes come from the buttons or a swipe, and both end in
 * onPageSelected, which loads a tab the first time it is shown. Tapping a row opens a product or
 * supplier detail screen that carries the same filter extras.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.buy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.BuyRecordListAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseTabListActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.TitleBarView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进货统计
 */
public class BuyReportListActivity  extends BaseTabListActivity implements
		View.OnClickListener
{
	/**
	 * Text from the title bar search box; empty means no filter. query sends it unchanged. It is
	 * only replaced when the search button is pressed while the box is open, so a search carries
	 * over when switching tabs.
	 */
	private String search_key = "";
	private String type = "1";//1:按商品统计 2:按供货商统计
	private TitleBarView tilteBar;
	private ReportBusiness reportBusiness = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// init must come first: it creates reportBusiness, which query dereferences, and it fixes
		// tab 0 with type "1", so the first request is the product report.
		init();
		query();
	}
	
	private ImageView  product_select, supplier_select;
	private ViewPager  mPager;
	
	/**
	 * Starts on the product tab with its marker shown and titles the bar with the Duration extra
	 * followed by the purchase word. It then wires the search button and both tab buttons.
	 */
	private void init(){
		product_select = (ImageView)findViewById(R.id.product_select);
		supplier_select = (ImageView)findViewById(R.id.supplier_select);
		product_select.setVisibility(View.VISIBLE);
		supplier_select.setVisibility(View.INVISIBLE);
		setCurrentTabIndex(0);
		
		tilteBar = (TitleBarView)this.findViewById(R.id.titleBar);
		String duration = BusiUtil.getValueFromIntent(
				getIntent(), "Duration");
		tilteBar.setTitle(duration+"进货");
		tilteBar.setBtnRightFirst(R.drawable.title_search_btn,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The first press opens the search box with the hint for the current tab.
						// A press while the box is open stores the typed text and reloads, so a
						// search takes two presses.
						if (tilteBar.getSearchIsShow())
						{
							search_key = tilteBar.getSearchValue();
							reLoad();
						}
						else
						{
							if ("1".equals(type)){
								tilteBar.showSearchCondition(true,
										"商品名称、条形码");
							}
							else if ("2".equals(type)){
								tilteBar.showSearchCondition(true,
										"供应商名称、供应商编号");
							}
						}
					}
				}, "搜索");
		
		Button product_btn = (Button)this.findViewById(R.id.product_btn);
		product_btn.setOnClickListener(this);
		Button supplier_btn = (Button)this.findViewById(R.id.supplier_btn);
		supplier_btn.setOnClickListener(this);
		
		reportBusiness = new ReportBusiness(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Both pages inflate the same buy_record_inner_list layout; which data each shows depends only
	 * on the _one/_two fields picked by type. setCurrentItem runs before the listener is
	 * registered, so this initial page choice triggers no load.
	 */
	@Override
	public void InitViewPager()
	{
		setCurrentTabIndex(0);
		
		mPager = (ViewPager)findViewById(R.id.vPager);
		LayoutInflater mInflater = getLayoutInflater();
		
		tabList.add(mInflater.inflate(R.layout.buy_record_inner_list, null));
		tabList.add(mInflater.inflate(R.layout.buy_record_inner_list, null));
		
		mPager.setAdapter(new TabPagerAdapter(tabList));
		mPager.setCurrentItem(curentTabIndex);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}
		
		/**
		 * Page index maps to type: 0 gives "1" (products) and 1 gives "2" (suppliers). type is
		 * assigned before changeProductSupplier, so the reload queries and fills the newly
		 * selected tab. The reload runs only while that tab's already_load flag is false.
		 * Returning to a loaded tab only swaps the markers and the search hint.
		 */
		@Override
		public void onPageSelected(int position)
		{
			switch (position)
			{
				case 0:
					type = "1";
					
					setCurrentTabIndex(0);
					product_select.setVisibility(View.VISIBLE);
					supplier_select.setVisibility(View.INVISIBLE);
					if (!already_load_tab_one)
					{
						changeProductSupplier();
					}
					tilteBar.setSearchHint("商品名称、条形码");
					break;
				case 1:
					type = "2";
					
					setCurrentTabIndex(1);
					product_select.setVisibility(View.INVISIBLE);
					supplier_select.setVisibility(View.VISIBLE);
					
					if (!already_load_tab_two)
					{
						changeProductSupplier();
					}
					tilteBar.setSearchHint("供应商名称、供应商编号");
					break;
			}
		}
		
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	}
	
	public void setCurrentTabIndex(int i){
		this.curentTabIndex = i;
	}
	
	/**
	 * Calls the inherited initBaseList and then reLoad. It is reached only from onPageSelected,
	 * after type has been set.
	 */
	private void changeProductSupplier() {
		initBaseList();
		reLoad();
	}
	
	
	/**
	 * Reads the filter extras on every call rather than caching them. The page index sent matches
	 * type: on the supplier tab, for example, it sends curPageIndex_two with type "2". super.query
	 * runs even when building the request throws JSONException.
	 */
	@Override
	public void query() {
		
		String StartDate = BusiUtil.getValueFromIntent(getIntent(),"StartDate");
    	String EndDate = BusiUtil.getValueFromIntent(getIntent(),"EndDate");
    	String ContactId = BusiUtil.getValueFromIntent(getIntent(),"ContactId");
    	String SOBId = BusiUtil.getValueFromIntent(getIntent(),"SOBId");
    	String IsAll = BusiUtil.getValueFromIntent(getIntent(),"IsAll");

		try {
			if ("1".equals(type))
				reportBusiness.queryBuyReportListData(SOBId,ContactId,IsAll,StartDate, EndDate, search_key, curPageIndex_one,APPConstants.PageSize,type);
			else
				reportBusiness.queryBuyReportListData(SOBId,ContactId,IsAll,StartDate, EndDate, search_key, curPageIndex_two,APPConstants.PageSize,type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.query();
	}
	
	
	@Override
	public int getLayout() {
		return R.layout.buy_record_list;
	}
	
	
	/**
	 * For a successful ACT_queryBuyReportListData reply, the array under Data is moved into
	 * PARAM_DATA before addData: ProductList when type is "1", SupplierList otherwise. The array
	 * is chosen by type at the moment the reply is handled. A failed reply goes to addData
	 * unchanged. Other action names and non-BusinessData messages skip addData, but super.handle
	 * still receives every message, including after a JSONException.
	 */
	@Override
	public void handle(Object data, MessageType messageType) {
		try {
			if(data instanceof BusinessData){
				BusinessData busiData = (BusinessData)data;
				
				if(busiData.getData().getBoolean(BusinessData.RP_IsSuccess)){
    				//请求成功返回
    				if ("ACT_queryBuyReportListData".equals(busiData.getActionName())){
    	    			JSONObject obj = busiData.getData().getJSONObject("Data");
    					if ("1".equals(type)){
    						JSONArray ProductList = obj.getJSONArray("ProductList");
    						busiData.getData().put(BusinessData.PARAM_DATA, ProductList);
    					}else{
    						JSONArray SupplierList = obj.getJSONArray("SupplierList");
    						busiData.getData().put(BusinessData.PARAM_DATA, SupplierList);
    					}
    					addData(busiData,"");
    				}
    			}else{
    				//显示失败信息
    				addData(busiData,"");
    			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.handle(data, messageType);
	}

	
	/**
	 * Builds a new adapter on each call, over listData_one or listData_two, and passes type along
	 * with it.
	 */
	@Override
	public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
		return "1".equals(type)?new BuyRecordListAdapter(this,listData_one,type):new BuyRecordListAdapter(this,listData_two,type);
	}
	
	
	/**
	 * Clears and refills only the key list for the current type. The product tab gets eleven keys,
	 * including barcode, image and return count. The supplier tab gets eight, including contactid.
	 */
	@Override
	public void initListItemKey() {
		
		if ("1".equals(type)){
			listItemKey_one.clear();
			listItemKey_one.add(BuyRecordListAdapter.PARAM_buyamt);
			listItemKey_one.add(BuyRecordListAdapter.PARAM_buycount);
			listItemKey_one.add(BuyRecordListAdapter.PARAM_productid);
			listItemKey_one.add(BuyRecordListAdapter.PARAM_productname);
			listItemKey_one.add(BuyRecordListAdapter.PARAM_unitname);
			listItemKey_one.add(BuyRecordListAdapter.PARAM_barcode);
			listItemKey_one.add(BuyRecordListAdapter.PARAM_buyaverageamt);
			listItemKey_one.add(BuyRecordListAdapter.PARAM_returncount);
			listItemKey_one.add(BuyRecordListAdapter.PARAM_returnamt);
			listItemKey_one.add(BuyRecordListAdapter.PARAM_productimg);
			listItemKey_one.add(BuyRecordListAdapter.PARAM_productstate);
		}else{
			listItemKey_two.clear();
			listItemKey_two.add(BuyRecordListAdapter.PARAM_buyamt);
			listItemKey_two.add(BuyRecordListAdapter.PARAM_buycount);
			listItemKey_two.add(BuyRecordListAdapter.PARAM_supplierid);
			listItemKey_two.add(BuyRecordListAdapter.PARAM_suppliername);
			listItemKey_two.add(BuyRecordListAdapter.PARAM_unitname);
			listItemKey_two.add(BuyRecordListAdapter.PARAM_returnamt);
			listItemKey_two.add(BuyRecordListAdapter.PARAM_contactid);
			listItemKey_two.add(BuyRecordListAdapter.PARAM_supplierstate);
		}
	}
	
	
	/**
	 * Ignored while a refresh is in progress, and itemId indexes the current tab's list directly.
	 * Counts pass through StringUtil.getStockCount before being sent. Any exception, such as an
	 * index outside the list, ends the click without opening a screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int itemId,
			long id) {
		
		try {
			if (!this.getIsRefreshing()){

				String suppliername = "",supplierid = "",unitname = "";
				String productname = "", buycount = ""
						, buyamt = "", buyaverageamt = "", returncount = "", returnamt = "";
				String barCode = "";
				String productImgUrl = "";
				String productId = "", contactId = "";
				Intent data = new Intent();
				if ("1".equals(type)){
					productname = BusiUtil.getValueFromMap(listData_one.get(itemId),
							BuyRecordListAdapter.PARAM_productname);
					buycount = StringUtil
							.getStockCount(BusiUtil.getValueFromMap(listData_one.get(itemId),
									BuyRecordListAdapter.PARAM_buycount));
					buyamt = BusiUtil.getValueFromMap(listData_one.get(itemId),
							BuyRecordListAdapter.PARAM_buyamt);
					buyaverageamt = BusiUtil.getValueFromMap(listData_one.get(itemId),
							BuyRecordListAdapter.PARAM_buyaverageamt);
					returncount = StringUtil.getStockCount(StringUtil
							.getStockCount(BusiUtil.getValueFromMap(listData_one.get(itemId),
									BuyRecordListAdapter.PARAM_returncount)));
					returnamt = BusiUtil.getValueFromMap(listData_one.get(itemId),
							BuyRecordListAdapter.PARAM_returnamt);
					barCode = BusiUtil.getValueFromMap(listData_one.get(itemId),
							BuyRecordListAdapter.PARAM_barcode);
					productImgUrl = BusiUtil.getValueFromMap(listData_one.get(itemId),
							BuyRecordListAdapter.PARAM_productimg);
					unitname = BusiUtil.getValueFromMap(listData_one.get(itemId),
							BuyRecordListAdapter.PARAM_unitname);

					productId = BusiUtil.getValueFromMap(listData_one.get(itemId),
							BuyRecordListAdapter.PARAM_productid);

					// Product rows carry no contactid key, so the ContactId this screen received
					// is forwarded.
					contactId = BusiUtil.getValueFromIntent(getIntent(),
							"ContactId");
					
					data.putExtra("ProductId", productId);
		    		data.putExtra("UnitName", unitname);
					data.putExtra("ProductName", productname);
					data.putExtra("BuyCount", buycount);
					data.putExtra("BuyAmt", buyamt);
					data.putExtra("BuyAverageAmt", buyaverageamt);
					data.putExtra("ReturnCount", returncount);
					data.putExtra("ReturnAmt", returnamt);
					data.putExtra("Barcode", barCode);
					data.putExtra("ProductImg", productImgUrl);
					data.setAction(WiseActions.BuyProductStatistics_Action);
				}else{
					suppliername = BusiUtil.getValueFromMap(listData_two.get(itemId),
							BuyRecordListAdapter.PARAM_suppliername);
					supplierid = BusiUtil.getValueFromMap(listData_two.get(itemId),
							BuyRecordListAdapter.PARAM_supplierid);
					buycount = StringUtil.getStockCount(BusiUtil.getValueFromMap(listData_two.get(itemId),
							BuyRecordListAdapter.PARAM_buycount));
					buyamt = BusiUtil.getValueFromMap(listData_two.get(itemId),
							BuyRecordListAdapter.PARAM_buyamt);
					returnamt = BusiUtil.getValueFromMap(listData_two.get(itemId),
							BuyRecordListAdapter.PARAM_returnamt);
					unitname = BusiUtil.getValueFromMap(listData_two.get(itemId),
							BuyRecordListAdapter.PARAM_unitname);
					// Supplier rows replace the incoming ContactId with the row's own contactid,
					// which is what gets sent at the end.
					contactId = BusiUtil.getValueFromMap(listData_two.get(itemId),
							BuyRecordListAdapter.PARAM_contactid);
					
					data.putExtra("UnitName", unitname);
					data.putExtra("SupplierName", suppliername);
					data.putExtra("BuyCount", buycount);
					data.putExtra("BuyAmt", buyamt);
					data.putExtra("ReturnAmt", returnamt);
					data.putExtra("SupplierId", supplierid);
					data.setAction(WiseActions.BuySupplierStatistics_Action);
				}

				// Both detail screens receive the same date range, duration, IsAll flag, account
				// set and contact name that this screen was opened with.
				String StartDate = BusiUtil.getValueFromIntent(getIntent(),"StartDate");
		    	String EndDate = BusiUtil.getValueFromIntent(getIntent(),"EndDate");
		    	String Duration = BusiUtil.getValueFromIntent(getIntent(),"Duration");
		    	String IsAll = BusiUtil.getValueFromIntent(getIntent(),"IsAll");
		    	String contactName = BusiUtil.getValueFromIntent(getIntent(),"ContactName");
		    	
		    	data.putExtra("StartDate", StartDate);
		    	data.putExtra("IsAll", IsAll);
		    	data.putExtra("EndDate", EndDate);
		    	data.putExtra("ContactId", contactId);
		    	data.putExtra("SOBId", BusiUtil.getValueFromIntent(getIntent(),"SOBId"));
		    	data.putExtra("ContactName", contactName);
		    	data.putExtra("Duration", Duration);
				
				startActivity(data);
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Back first closes an open search box and returns true without calling super, so that press
	 * goes no further. Only a back press with the box closed, or any other key, reaches the base
	 * handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnboolean = false;

		if (keyCode == KeyEvent.KEYCODE_BACK){

			if (tilteBar.getSearchIsShow()){
				tilteBar.hideSearch();
				returnboolean = true;
			}else{
				returnboolean = super.onKeyDown(keyCode, event);
			}
		}else{
			returnboolean = super.onKeyDown(keyCode, event);
		}

		return returnboolean;
	}
	

	
	/**
	 * Swaps only the current type's pull-down list and empty-state view. The other tab's views
	 * keep whatever state they already had.
	 */
	@Override
	public void setNoData(boolean isNoData) {
		
		if (isNoData) {
			if ("1".equals(type))
			{
				mPullDownView_one.setVisibility(View.GONE);
				llNoDataRoot_one.setVisibility(View.VISIBLE);
			}else{
				mPullDownView_two.setVisibility(View.GONE);
				llNoDataRoot_two.setVisibility(View.VISIBLE);
			}
		} else {
			if ("1".equals(type))
			{
				mPullDownView_one.setVisibility(View.VISIBLE);
				llNoDataRoot_one.setVisibility(View.GONE);
			}else{
				mPullDownView_two.setVisibility(View.VISIBLE);
				llNoDataRoot_two.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Sets type and the markers, then moves the pager. ViewPager calls onPageSelected only when
	 * the page actually changes, so tapping the tab already shown loads nothing, while switching
	 * tabs loads through that listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.product_btn:
				curentTabIndex = 0;
				type = "1";
				product_select.setVisibility(View.VISIBLE);
				supplier_select.setVisibility(View.INVISIBLE);
				
				setCurrentTabIndex(0);
				mPager.setCurrentItem(curentTabIndex); 
				break;
			case R.id.supplier_btn:
				curentTabIndex = 1;
				type = "2";
				product_select.setVisibility(View.INVISIBLE);
				supplier_select.setVisibility(View.VISIBLE);
				
				setCurrentTabIndex(1);
				mPager.setCurrentItem(curentTabIndex);
				break;
		}
	}

}
