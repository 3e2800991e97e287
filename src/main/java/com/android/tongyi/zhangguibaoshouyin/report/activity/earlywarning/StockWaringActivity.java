/*
 * Lists inventory warning items page by page on top of BaseListActivity. onCreate lets the base
 * set up the list from getLayout. initDate then sets the title, creates ArrearsBusiness and issues
 * the first query. Each query asks for curPageIndex with APPConstants.PageSize. handle stores the
 * reply's WarningList array under the standard data key and passes it to addData, which works with
 * the keys from initListItemKey and StockWaringAdapter. setNoData swaps the list for one of two
 * empty-state views.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.earlywarning;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.StockWaringAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ArrearsBusiness;
import com.obbedor.app.core.activity.BaseListActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.views.TitleBarView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class StockWaringActivity extends BaseListActivity {
	TitleBarView titleBar = null;
	private  ArrearsBusiness arrearsBusiness = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDate();	
	}
	
	private void initDate(){
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitle("库存预警");
		// Must be created before query runs, because query calls it directly and query follows on
		// the next line.
		arrearsBusiness = new ArrearsBusiness(this);
		query();
	}
		
	@Override
	public int getLayout() {
		return R.layout.stock_waring;
	}



	@Override
	public void query() {
		 try {
			// The request goes out first and super.query runs after it, even if building the
			// request threw.
			arrearsBusiness.queryInventoryWarningData(curPageIndex, APPConstants.PageSize);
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
				if(businessData.getData().getBoolean(BusinessData.RP_IsSuccess)){
					if("ACT_queryInventoryWarning".equals(businessData.getActionName())){
						// The rows sit at Data.WarningList in the reply; they are put under
						// BusinessData.PARAM_DATA before addData reads the reply. The second
						// argument is empty, where the employee detail screen passes its date key.
						JSONArray BillList = businessData.getData().getJSONObject("Data").getJSONArray("WarningList");
						businessData.getData().put(BusinessData.PARAM_DATA,BillList);
						addData(businessData,"");		
					}
				}else{
					// Any failed response goes through addData's failure branch: a dialog with the
					// server's message, and paging unlocked. Success responses for other actions are
					// ignored.
					addData(businessData,"");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
		return new StockWaringAdapter(this, listData);
	}

	@Override
	public void initListItemKey() {
		listItemKey.add(StockWaringAdapter.PARAM_CountObj);
		listItemKey.add(StockWaringAdapter.PARAM_BarCode);
		listItemKey.add(StockWaringAdapter.PARAM_HighStockCount);
		listItemKey.add(StockWaringAdapter.PARAM_LowStockCounts);
		listItemKey.add(StockWaringAdapter.PARAM_ProductName);
		listItemKey.add(StockWaringAdapter.PARAM_StockCount);
		listItemKey.add(StockWaringAdapter.PARAM_WarningValue);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Taps during a refresh, or at a position past the end of listData, return early; other
		// taps also do nothing, so the rows are display only.
		if(getIsRefreshing()) 
			return;
		if(position >= listData.size())
			return; 
	}
	
	@Override
	public void setNoData(boolean isNoData) {
		if(isNoData){
			mPullDownView.setVisibility(View.GONE);
			llNoDataRoot.setVisibility(View.VISIBLE);
			
			// isFirstNotIn selects between two empty-state images, and only the first one shows
			// the no_data_text label.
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

}
