/*
 * Lists the purchase and return bills for one supplier, using the SupplierId, date range,
 * ContactId, SOBId and IsAll extras sent by the report list, with a search on bill number.
 * onCreate sets up the title bar and ReportBusiness and sends the first query. It then fills the
 * header with the supplier name, the duration and, for some logins, the contact name. Replies
 * arrive in handle, whose BillList rows feed the inherited list. Tapping a row opens a purchase or
 * return detail screen, depending on its businesstype.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.buy;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.BuySupplierDetailListAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseListActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.TitleBarView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BuySupplierDetailListActivity extends BaseListActivity implements View.OnClickListener 
{
	ReportBusiness business = null;
	
	private String search_key = "";
	TitleBarView titleBar = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initDate creates business and sends the first request, so it has to run before anything
		// that queries. setSupplierInfo only reads Intent extras and touches no request state.
		initDate();
		setSupplierInfo();
	}
	
	@Override
	public void reLoad() {
		
		super.reLoad();
	}
	
	private void setSupplierInfo()
	{
		String supplier_name = BusiUtil.getValueFromIntent(
				getIntent(), "SupplierName");
		String duration = BusiUtil.getValueFromIntent(
				getIntent(), "Duration");
		
		TextView supplier_name_tv = (TextView)findViewById(R.id.supplier_name);
		TextView duration_tv = (TextView)findViewById(R.id.duration);
		
		supplier_name_tv.setText(supplier_name);
		duration_tv.setText(duration);
		
		// The contact row is shown only when isOpenManyStores and getIsSysBranch both return true.
		// Otherwise the whole contact_name_ll row is hidden.
		String contactName = BusiUtil.getValueFromIntent(
				getIntent(), "ContactName");
		TextView contact_name = (TextView) findViewById(R.id.contact_name);
		if (UserLoginInfo.getInstances().isOpenManyStores() && UserLoginInfo.getInstances().getIsSysBranch()){
			findViewById(R.id.contact_name_ll).setVisibility(View.VISIBLE);
			contact_name.setText(contactName);
		}else{
			findViewById(R.id.contact_name_ll).setVisibility(View.GONE);
		}
	}
	
	private void initDate()
	{
		titleBar = (TitleBarView)this.findViewById(R.id.titleBar);
		titleBar.setTitle("供应商进货详细");
		titleBar.setBtnRightFirst(R.drawable.title_search_btn,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Two-press search: the first press opens the box with a bill-number hint,
						// and the second stores the text in search_key and reloads.
						if (titleBar.getSearchIsShow())
						{
							search_key = titleBar.getSearchValue();
							reLoad();
						}
						else
						{
							titleBar.showSearchCondition(true,
									"单号");
						}
					}
				}, "搜索");
		business = new ReportBusiness(this);
		query();
	}

	@Override
	public int getLayout() {
		return R.layout.buy_supplier_detail_list_running;
	}

	/**
	 * The fixed "2" and the empty string are sent as the second and third arguments, along with
	 * this screen's supplierId, and curPageIndex supplies paging. super.query runs even if
	 * building the request throws JSONException.
	 */
	@Override
	public void query() {
		
		String StartDate = BusiUtil.getValueFromIntent(getIntent(),"StartDate");
    	String EndDate = BusiUtil.getValueFromIntent(getIntent(),"EndDate");
    	
    	String supplierId = BusiUtil.getValueFromIntent(getIntent(),"SupplierId");
    	String ContactId = BusiUtil.getValueFromIntent(getIntent(),"ContactId");
    	String SOBId = BusiUtil.getValueFromIntent(getIntent(),"SOBId");
    	String IsAll = BusiUtil.getValueFromIntent(getIntent(),"IsAll");
		
		try {
			business.queryProductBuyDetailReport(search_key, "2", "", supplierId, curPageIndex,
					APPConstants.PageSize, StartDate, EndDate,IsAll,ContactId,SOBId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		super.query();
	}
	
	/**
	 * A successful reply matching the action name compared below has its Data.BillList array moved
	 * into PARAM_DATA, and failures go to addData unchanged. Both paths pass PARAM_buydate as
	 * addData's second argument. Non-matching actions and non-BusinessData messages never reach
	 * addData.
	 */
	@Override
	public void handle(Object data, MessageType messageType) {
		
		try {
			if(data instanceof BusinessData)
			{
				BusinessData busiData = (BusinessData)data;
				
				if(busiData.getData().getBoolean(BusinessData.RP_IsSuccess))
				{
    				//请求成功返回
					
					//业务处理
    				if (" ACT_ProductBuyDetailReport".equals(busiData.getActionName()))
					{
    					JSONArray detailArr = busiData.getData()
    							.getJSONObject(BusinessData.PARAM_DATA)
    							.getJSONArray("BillList");
    					busiData.getData().put(BusinessData.PARAM_DATA, detailArr);
    					addData(busiData, BuySupplierDetailListAdapter.PARAM_buydate);
					}
				}
				else
				{
					addData(busiData, BuySupplierDetailListAdapter.PARAM_buydate);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
		return new BuySupplierDetailListAdapter(this,listData);
	}

	@Override
	public void initListItemKey() {
		listItemKey.add(BuySupplierDetailListAdapter.PARAM_writeback);
		listItemKey.add(BuySupplierDetailListAdapter.PARAM_businesstype);
		listItemKey.add(BuySupplierDetailListAdapter.PARAM_productname);
		listItemKey.add(BuySupplierDetailListAdapter.PARAM_buyamtstr);
		listItemKey.add(BuySupplierDetailListAdapter.PARAM_buydate);
		listItemKey.add(BuySupplierDetailListAdapter.PARAM_buyid);
		listItemKey.add(BuySupplierDetailListAdapter.PARAM_buyno);
		listItemKey.add(BuySupplierDetailListAdapter.PARAM_contactname);
	}

	/**
	 * The size check limits taps to loaded rows. A businesstype of "0" opens BuyDetail_Action, and
	 * any other value opens BuyReturnDetail_Action. Either way, the row's buyid goes out as
	 * BusiId.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int itemId,
			long id) {
		
		if (!this.getIsRefreshing() && itemId < listData.size())
		{
			String businessType = BusiUtil.getValueFromMap(
					listData.get(itemId), BuySupplierDetailListAdapter.PARAM_businesstype);
			
			String buyId = BusiUtil.getValueFromMap(
					listData.get(itemId), BuySupplierDetailListAdapter.PARAM_buyid);
			
			Intent data = new Intent();
			data.putExtra("BusiId", buyId);
		
			if("0".equals(businessType))
				data.setAction(WiseActions.BuyDetail_Action);
			else
				data.setAction(WiseActions.BuyReturnDetail_Action);
		
			startActivity(data);
		}
	}

	/**
	 * Returns true, consuming the long press, while a refresh runs or for any index inside
	 * listData. It is false only for an index past the end when not refreshing.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int itemId, long id) {
		return getIsRefreshing() || itemId < listData.size();
	}

	/**
	 * isFirstNotIn picks the empty-state look: true shows the search_no_data background with
	 * no_data_text, and false shows no_data_img without the text. When there is data, the text is
	 * hidden along with the empty-state root.
	 */
	@Override
	public void setNoData(boolean isNoData) {
		
		if (isNoData) 
		{
			mPullDownView.setVisibility(View.GONE);
			llNoDataRoot.setVisibility(View.VISIBLE);
			
			if(this.isFirstNotIn) 
			{
				llNoDataRoot.setBackgroundResource(R.drawable.search_no_data);
				this.findViewById(R.id.no_data_text).setVisibility(View.VISIBLE);
			}else {
				llNoDataRoot.setBackgroundResource(R.drawable.no_data_img);
				this.findViewById(R.id.no_data_text).setVisibility(View.GONE);
			}
				
		} else {
			mPullDownView.setVisibility(View.VISIBLE);
			llNoDataRoot.setVisibility(View.GONE);
			this.findViewById(R.id.no_data_text).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Back closes an open search box and consumes the press; otherwise every key goes to the base
	 * class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnboolean = false;

		if (keyCode == KeyEvent.KEYCODE_BACK){

			if (titleBar.getSearchIsShow()){
				titleBar.hideSearch();
				returnboolean = true;
			}else{
				returnboolean = super.onKeyDown(keyCode, event);
			}
		}else{
			returnboolean = super.onKeyDown(keyCode, event);
		}

		return returnboolean;
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){

		}
	}

}
