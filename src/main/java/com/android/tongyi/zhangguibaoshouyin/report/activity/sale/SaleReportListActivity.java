/*
 * Shows a paged, searchable list of per-product sales figures for the report filters passed in by
 * the launching intent, and opens a per-product statistics screen when a row is tapped. query
 * reads the filter extras from the intent, asks ReportBusiness for the current page, then hands
 * over to the base class. The reply arrives in handle, which moves the ProductList array into the
 * reply's data slot before addData fills listData. Search text from the title bar is kept in
 * searchKey and applies to every later page until changed.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.SaleReportListAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseListActivity;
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

public class SaleReportListActivity extends BaseListActivity implements View.OnClickListener {
	
	/**
	 * Created in initDate before the first query runs, since query sends every request through it.
	 */
	ReportBusiness business = null; 
	/**
	 * Empty until a search is submitted; it is sent with each page request, so paging keeps the
	 * current filter.
	 */
	String searchKey = "";
	
	TitleBarView titleBar = null;
	
	String contactId = "";
	String isAll = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initDate looks up views by id, so it runs only after the base onCreate.
		initDate();
	}

	@Override
	public void reLoad() {
		super.reLoad();
	}
	
	private void initDate(){
		titleBar = (TitleBarView)findViewById(R.id.titleBar);
		String titleStr = BusiUtil.getValueFromIntent(getIntent(), "Duration");
		titleBar.setTitle(titleStr+"销售");
		
		titleBar.setBtnRightFirst(R.drawable.title_search_btn, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first tap opens the search box with a hint; a tap while it is open takes its
				// text as the new filter and reloads. Closing the box does not clear searchKey.
				if(titleBar.getSearchIsShow()){
					searchKey = titleBar.getSearchValue();
					reLoad();
				}
				else{
					titleBar.showSearchCondition(true, "商品名称、条形码");
				}
			}
		}, "搜索");
		
		business = new ReportBusiness(this);
		
		// Loads the first page as soon as the screen is set up.
		query();
	}

	@Override
	public int getLayout() {
		return R.layout.sale_report_list;
	}
	
	@Override
	public void query() {
		// Extras are read again on each call, so every page uses the filters the screen was opened
		// with.
		String StartDate = BusiUtil.getValueFromIntent(getIntent(), "StartDate");
		String EndDate = BusiUtil.getValueFromIntent(getIntent(), "EndDate");
		contactId = BusiUtil.getValueFromIntent(getIntent(), "ContactId");
		isAll = BusiUtil.getValueFromIntent(getIntent(), "IsAll");
		String sobId = BusiUtil.getValueFromIntent(getIntent(), "SOBId");
		try {
			// A JSONException is only printed; super.query still runs after it.
			business.querySaleReportListData(contactId, isAll, StartDate, EndDate, searchKey, curPageIndex, APPConstants.PageSize,sobId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		super.query();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void handle(Object data, MessageType messageType) {
		try {
			if(data instanceof BusinessData){
				BusinessData businessData = (BusinessData)data;
				// Only a successful ACT_ProductSaleListReport reply feeds the list; a failed reply
				// of any action goes through addData's failure branch (message dialog, paging
				// unlocked).
				if(businessData.getData().getBoolean(BusinessData.RP_IsSuccess)){
					// A successful reply for any other action is ignored.
					if("ACT_ProductSaleListReport".equals(businessData.getActionName())){
						JSONObject jsonData = businessData.getData().getJSONObject("Data");
						JSONArray listData = jsonData.getJSONArray("ProductList");
						
						// For a reply shaped like {Data: {ProductList: [...]}}, the array is
						// stored under PARAM_DATA, where addData reads the rows.
						businessData.getData().put(BusinessData.PARAM_DATA, listData);
						
						addData(businessData,"");
					}
				}
				else{
					addData(businessData,"");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
		return new SaleReportListAdapter(this,listData);
	}

	@Override
	public void initListItemKey() {
		// These keys name the fields copied into each row map, which the adapter and onItemClick
		// read back.
		listItemKey.add(SaleReportListAdapter.PARAM_productid);
		listItemKey.add(SaleReportListAdapter.PARAM_productname);
		listItemKey.add(SaleReportListAdapter.PARAM_returnamt);
		listItemKey.add(SaleReportListAdapter.PARAM_returncount);
		listItemKey.add(SaleReportListAdapter.PARAM_saleamt);
		listItemKey.add(SaleReportListAdapter.PARAM_saleaverageamt);
		listItemKey.add(SaleReportListAdapter.PARAM_salecount);
		listItemKey.add(SaleReportListAdapter.PARAM_salegrossprofit);
		listItemKey.add(SaleReportListAdapter.PARAM_salegrossprofitmargin);
		listItemKey.add(SaleReportListAdapter.PARAM_barcode);
		listItemKey.add(SaleReportListAdapter.PARAM_unitname);
		listItemKey.add(SaleReportListAdapter.PARAM_productimg);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored while a refresh is running, and positions at or past listData.size()
		// are not data rows.
		if (getIsRefreshing() == false) {
			if (position < listData.size()) {  
				Intent intent = new Intent();
				String ProductName = BusiUtil.getValueFromMap(listData.get(position), SaleReportListAdapter.PARAM_productname);
				String ProductId = BusiUtil.getValueFromMap(listData.get(position), SaleReportListAdapter.PARAM_productid);
				String ProductImg = BusiUtil.getValueFromMap(listData.get(position), SaleReportListAdapter.PARAM_productimg);
				String Barcode = BusiUtil.getValueFromMap(listData.get(position), SaleReportListAdapter.PARAM_barcode);
				String Duration = BusiUtil.getValueFromIntent(getIntent(), "Duration");
				// Both counts are passed through StringUtil.getStockCount before sending; the
				// amount and profit values are passed as stored.
				String SaleCount = StringUtil.getStockCount(BusiUtil.getValueFromMap(listData.get(position), SaleReportListAdapter.PARAM_salecount));
				String SaleAmt = BusiUtil.getValueFromMap(listData.get(position), SaleReportListAdapter.PARAM_saleamt);
				String SaleAverage = BusiUtil.getValueFromMap(listData.get(position), SaleReportListAdapter.PARAM_saleaverageamt);
				String SaleProfit = BusiUtil.getValueFromMap(listData.get(position), SaleReportListAdapter.PARAM_salegrossprofit);
				String SaleProfitRate = BusiUtil.getValueFromMap(listData.get(position), SaleReportListAdapter.PARAM_salegrossprofitmargin);
				String ReturnCount = StringUtil.getStockCount(BusiUtil.getValueFromMap(listData.get(position), SaleReportListAdapter.PARAM_returncount));
				String ReturnAmt = BusiUtil.getValueFromMap(listData.get(position), SaleReportListAdapter.PARAM_returnamt);
				String UnitName = BusiUtil.getValueFromMap(listData.get(position), SaleReportListAdapter.PARAM_unitname);
				
				intent.putExtra("ProductName", ProductName);
				intent.putExtra("ProductId", ProductId);
				intent.putExtra("ProductImg", ProductImg);
				intent.putExtra("Barcode", Barcode);
				intent.putExtra("Duration", Duration);
				intent.putExtra("SaleCount", SaleCount);
				intent.putExtra("SaleAmt", SaleAmt);
				intent.putExtra("SaleAverage", SaleAverage);
				intent.putExtra("SaleProfit", SaleProfit);
				intent.putExtra("SaleProfitRate", SaleProfitRate);
				intent.putExtra("ReturnCount", ReturnCount);
				intent.putExtra("ReturnAmt", ReturnAmt);
				intent.putExtra("UnitName", UnitName);
				String strBeginDate = BusiUtil.getValueFromIntent(getIntent(),
						"StartDate");
				String strEndDate = BusiUtil.getValueFromIntent(getIntent(),
						"EndDate");
				// This also overwrites the contactId and isAll fields with the same extras that
				// query reads.
				contactId = BusiUtil.getValueFromIntent(getIntent(),
						"ContactId");
				isAll = BusiUtil.getValueFromIntent(getIntent(), "IsAll");
				String sobId = BusiUtil.getValueFromIntent(getIntent(), "SOBId");
				String contactName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
				intent.putExtra("StartDate", strBeginDate);
				intent.putExtra("EndDate", strEndDate);
				intent.putExtra("IsAll", isAll);
				intent.putExtra("ContactName", contactName);
				intent.putExtra("ContactId", contactId);
				intent.putExtra("SOBId", sobId);
				// The statistics screen is reached by action name, and it gets the same date,
				// contact and SOB filters as this list.
				intent.setAction(WiseActions.SaleProductStatistics_Action);  
				startActivity(intent);
			}
		}
	}

	@Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        if (getIsRefreshing() == false) {
            // The long press is consumed only for a data row; while refreshing, every long press
            // is consumed.
            return position < listData.size();
        }

        return true;
    }

	@Override
	public void setNoData(boolean isNoData) {
		if (isNoData) {
			mPullDownView.setVisibility(View.GONE);
			llNoDataRoot.setVisibility(View.VISIBLE);
			// isFirstNotIn selects the search-style empty background with its text shown;
			// otherwise the plain empty image is shown without text.
			if(isFirstNotIn){
				llNoDataRoot.setBackgroundResource(R.drawable.search_no_data);
				findViewById(R.id.no_data_text).setVisibility(View.VISIBLE);
			}
			else{
				llNoDataRoot.setBackgroundResource(R.drawable.no_data_img);
				findViewById(R.id.no_data_text).setVisibility(View.GONE);
			}
    	} else {
    		mPullDownView.setVisibility(View.VISIBLE);
    		llNoDataRoot.setVisibility(View.GONE);
    		findViewById(R.id.no_data_text).setVisibility(View.GONE);
    	}
	}
	
	@Override
    public void onClick(View view) {
        view.getId();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back closes an open search box first; only a Back press with no search box showing goes
		// to the base handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(titleBar.getSearchIsShow()){
				titleBar.hideSearch();
				handled = true;
			}
			else{
				handled = super.onKeyDown(keyCode, event);
			}
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
