/*
 * Shows one member's sales bills as a paged list with an optional keyword search. The member, date
 * range and scope filters all come from the launching intent. initDate fills the title bar and the
 * member header, then runs the first query. Each query sends the intent filters, the current
 * searchKey and curPageIndex through ReportBusiness. Responses arrive in handle, which passes the
 * rows to the base list. Tapping a row opens the sale or sale-return bill for that row's id.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.vipsale;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.VipSaleDetailListAdapter;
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

public class VipSaleDetailActivity extends BaseListActivity implements View.OnClickListener{
	/**
	 * Must be set before query() runs; initDate creates it just before its first query call.
	 */
	ReportBusiness business = null;
	/**
	 * Free-text filter sent with every page request. It starts empty, so the first load is
	 * unfiltered, and changes only when the search button is pressed while the search bar is open.
	 */
	String searchKey = "";
	TitleBarView titleBar = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDate();
	}
	@Override
	public void reLoad() {
		super.reLoad();
	}
	private void initDate(){
		titleBar = (TitleBarView)findViewById(R.id.titleBar);
		titleBar.setTitle("会员销售详细");
		// The button has two roles. The first press opens the search bar with its hint; a press
		// while the bar is open takes the entered text as searchKey and reloads.
		titleBar.setBtnRightFirst(R.drawable.title_search_btn,new View.OnClickListener() {
			public void onClick(View v) {
				if(titleBar.getSearchIsShow()){
					searchKey = titleBar.getSearchValue();
					reLoad();
				}else{
					titleBar.showSearchCondition(true,"单号、商品名称");
				}
			}
		},"搜索");
		setVipInfo();
		business = new ReportBusiness(this);
		query();
	}
	private void setVipInfo(){		
		String stringClientCode = BusiUtil.getValueFromIntent(this.getIntent(), "ClientCode");
		String stringClientName = BusiUtil.getValueFromIntent(this.getIntent(), "ClientName");
		String stringDuration = BusiUtil.getValueFromIntent(this.getIntent(), "Duration");
		TextView vip_no = (TextView)findViewById(R.id.vip_no);
		TextView vip_name = (TextView)findViewById(R.id.vip_name);
		TextView duration  =(TextView)findViewById(R.id.duration);
		vip_no.setText(stringClientCode);
		vip_name.setText(stringClientName);
		duration.setText(stringDuration);
		
		String stringContactName = BusiUtil.getValueFromIntent(this.getIntent(), "ContactName");
		TextView contact_name  =(TextView)findViewById(R.id.contact_name);
		// The branch/contact row appears only when several stores are enabled and the user is at
		// the system branch. Otherwise it is hidden and the ContactName extra is never displayed.
		if(UserLoginInfo.getInstances().isOpenManyStores() && UserLoginInfo.getInstances().getIsSysBranch()){
		    findViewById(R.id.contact_name_ll).setVisibility(View.VISIBLE);
	        contact_name.setText(stringContactName);
        }else{
	    	findViewById(R.id.contact_name_ll).setVisibility(View.GONE);
	    }
	}
	@Override
	public int getLayout() {
		return R.layout.vip_sale_detail;
	}
	
	@Override
	public void query() {

        // These filters are re-read from the intent on every call, so every page and reload uses
        // the same member, dates, branch, account set and scope. Only searchKey and curPageIndex
        // differ between calls.
        String stringClientId = BusiUtil.getValueFromIntent(this.getIntent(),"ClientId");
        String stringStartDate = BusiUtil.getValueFromIntent(this.getIntent(),"StartDate");
        String stringEndDate = BusiUtil.getValueFromIntent(this.getIntent(),"EndDate");
        String stringContactId = BusiUtil.getValueFromIntent(this.getIntent(),"ContactId");
        String stringSOBId = BusiUtil.getValueFromIntent(this.getIntent(),"SOBId");
        String stringIsAll = BusiUtil.getValueFromIntent(this.getIntent(),"IsAll");
		try {
			business.queryVipSaleDetailListData(stringClientId,
					stringStartDate, stringEndDate, searchKey, curPageIndex,
					APPConstants.PageSize,stringContactId,stringSOBId,stringIsAll);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returned rows are not read here; they are processed in handle().
		super.query();
	}
	
	public void handle(Object data, MessageType messageType) {
		try{
		    if(data instanceof BusinessData){
		        BusinessData bdata = (BusinessData)data;
		        if(bdata.getData().getBoolean(BusinessData.RP_IsSuccess)){
		            if("ACT_ClientSaleDetailReport".equals(bdata.getActionName())){
		            	// The rows are nested under Data.BilltList. They are re-put under the
		            	// top-level BusinessData.PARAM_DATA key so addData receives the page under
		            	// that key. Successful responses for any other action name are dropped.
		            	JSONArray jArray = bdata.getData().getJSONObject("Data").getJSONArray("BilltList");
		            	bdata.getData().put(BusinessData.PARAM_DATA, jArray);
		                addData(bdata,VipSaleDetailListAdapter.PARAM_businessdate);
		            }
		        }else{
		            // A failed response goes through addData's failure branch (server message in a
		            // dialog, paging unlocked); successful responses of other actions are ignored.
		            addData(bdata,VipSaleDetailListAdapter.PARAM_businessdate);
		        }
		    }
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
		return new VipSaleDetailListAdapter(this, listData);
	}

	/**
	 * Registers the row fields kept for each item. PARAM_businesstype and PARAM_businessid must
	 * stay in this list because onItemClick reads both.
	 */
	public void initListItemKey() {
		listItemKey.add(VipSaleDetailListAdapter.PARAM_businessid);
		listItemKey.add(VipSaleDetailListAdapter.PARAM_businessno);
		listItemKey.add(VipSaleDetailListAdapter.PARAM_businesstype);
		listItemKey.add(VipSaleDetailListAdapter.PARAM_discountamt);
		listItemKey.add(VipSaleDetailListAdapter.PARAM_productnames);
		listItemKey.add(VipSaleDetailListAdapter.PARAM_saleamt);
		listItemKey.add(VipSaleDetailListAdapter.PARAM_salegrossprofit);
		listItemKey.add(VipSaleDetailListAdapter.PARAM_writeback);
		listItemKey.add(VipSaleDetailListAdapter.PARAM_businessdate);
		listItemKey.add(VipSaleDetailListAdapter.PARAM_contactname);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored while a refresh is in progress.
		if(getIsRefreshing())
			return;
		if(position>=listData.size())//超过数组长度（点到脚部）
			return;
		
	    String busitype = BusiUtil.getValueFromMap(listData.get(position),VipSaleDetailListAdapter.PARAM_businesstype);
	    String buinessId = BusiUtil.getValueFromMap(listData.get(position),VipSaleDetailListAdapter.PARAM_businessid);
	    
	    Intent intent = new Intent();
	    intent.putExtra("BusiId", buinessId);
	    // Type "0" opens the sale bill. Any other value, including an empty one, opens the
	    // sale-return bill; both receive the row's id as BusiId.
	    if("0".equals(busitype)){
		    intent.setAction(WiseActions.SaleDetail_Action);
		    startActivity(intent);
		}else{
			intent.setAction(WiseActions.SaleReturnDetail_Action);
		    startActivity(intent);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long press returns true (consumed) during a refresh or on a data row. Only a position
		// at or past listData.size(), such as the footer, returns false.
		if(getIsRefreshing())
			return true;
		if(position<listData.size())
			return true;
		return false;
	}
		
	@Override
	public void setNoData(boolean p_isNoData) {
		if(p_isNoData){
			mPullDownView.setVisibility(View.GONE);
			llNoDataRoot.setVisibility(View.VISIBLE);
			// isFirstNotIn selects the empty-state look: the search-no-data background with its
			// text shown, or the plain no-data image with the text hidden.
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
		}
		else{
			mPullDownView.setVisibility(View.VISIBLE);
			llNoDataRoot.setVisibility(View.GONE);
			findViewById(R.id.no_data_text).setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		v.getId();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isTrue = false;
        // Back first closes an open search bar and consumes the key. Only when the bar is hidden
        // does the key go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	if(titleBar.getSearchIsShow()){
        		isTrue = true;
        		titleBar.hideSearch();
        	}else{
        		isTrue = super.onKeyDown(keyCode, event);
        	}
        }else{
           isTrue = super.onKeyDown(keyCode, event);
        }
        return isTrue;
	}
}
