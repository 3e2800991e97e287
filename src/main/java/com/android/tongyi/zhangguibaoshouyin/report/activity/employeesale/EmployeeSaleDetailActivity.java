/*
 * Lists one employee's sales bills for a date range, page by page, with a search box in the title
 * bar. The launching intent carries the employee, store, account set and date range.
 * setEmployeeInfo shows the header, and query sends these values with curPageIndex and searchKey
 * to ReportBusiness. handle passes the BillList array to addData with the business-date key.
 * Tapping a row opens a sale or return detail screen chosen by business type. The search button
 * first reveals the field, and a second press stores its text and reloads; Back hides the field
 * before leaving.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.employeesale;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.EmployeeSaleDetailListAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.VipSaleDetailListAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseListActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.TitleBarView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 员工销售详细
 * 
 *
 */
public class EmployeeSaleDetailActivity extends BaseListActivity implements View.OnClickListener {

	ReportBusiness business = null;

	/**
	 * Empty means no filter. Only the search button changes it, and every later query, including
	 * further pages, sends the current value.
	 */
	String searchKey ="";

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
		titleBar = findViewById(R.id.titleBar);
		titleBar.setTitle("员工销售详细");
		titleBar.setBtnRightFirst(R.drawable.title_search_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// First press shows the field with its hint; a press while it is visible takes the
				// typed value and reloads.
				if(titleBar.getSearchIsShow()){
					searchKey = titleBar.getSearchValue();
					reLoad();
				}else{
					titleBar.showSearchCondition(true, "单号、会员名称、会员卡号");
				}
			}
		}, "搜索");
		
		setEmployeeInfo();
		// business must exist before query, which calls it immediately.
		business = new ReportBusiness(this);
		query();
	}
	
	private void setEmployeeInfo(){
		
		String employeeName = BusiUtil.getValueFromIntent(getIntent(), "EmployeeName");
		String duration = BusiUtil.getValueFromIntent(getIntent(), "Duration");
		String contactName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
				
		TextView employee_name = findViewById(R.id.employee_name);
		TextView durationView = findViewById(R.id.duration);
		TextView contact_name = findViewById(R.id.contact_name);
		
		employee_name.setText(employeeName);
		durationView.setText(duration);
		// The store row appears only when many stores are open and the user belongs to the system
		// branch; otherwise it is hidden.
		if(UserLoginInfo.getInstances().isOpenManyStores() && UserLoginInfo.getInstances().getIsSysBranch()){
			findViewById(R.id.contact_name_ll).setVisibility(View.VISIBLE);
			contact_name.setText(contactName);
		}else{
			findViewById(R.id.contact_name_ll).setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public int getLayout() {
		return R.layout.employee_sale_detail;
	}
	
	/**
	 * 分页查询后台数据
	 */
	@Override
	public void query() {
		String userId = BusiUtil.getValueFromIntent(getIntent(), "UserId");
		String StartDate = BusiUtil.getValueFromIntent(getIntent(), "StartDate");
		String EndDate = BusiUtil.getValueFromIntent(getIntent(), "EndDate");
		String contactId = BusiUtil.getValueFromIntent(getIntent(), "ContactId");
		String sobId = BusiUtil.getValueFromIntent(getIntent(), "SOBId");
		try {
			// Every input except searchKey and the page index is read from the intent on each
			// call, so every page repeats the same employee, store, account set and date filters.
			business.employeePerformanceDetail(StartDate,EndDate, searchKey, userId, contactId,
					curPageIndex, 100,sobId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.query();
	}

	/**
	 * 后台数据返回时触发
	 */
	@Override
	public void handle(Object data, MessageType messageType) {
		
		try {
			//正常返回
			if(data instanceof BusinessData){
				BusinessData businessData = (BusinessData)data;			
				if(businessData.getData().getBoolean(BusinessData.RP_IsSuccess)){
					
					if("ACT_EmployeePerformanceDetailReport".equals(businessData.getActionName())){
						// Same reshaping as the stock warning list: Data.BillList goes under
						// PARAM_DATA, and PARAM_businessdate is passed to addData.
						JSONArray BillList = businessData.getData().getJSONObject("Data").getJSONArray("BillList");
						businessData.getData().put(BusinessData.PARAM_DATA,BillList);
						addData(businessData,EmployeeSaleDetailListAdapter.PARAM_businessdate);	
					}
				}else{
					// A failed response of any action goes through addData's failure branch: a
					// dialog with the server's message, and paging unlocked.
					addData(businessData,EmployeeSaleDetailListAdapter.PARAM_businessdate);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * 返回列表ADAPTER
	 */
	@Override
	public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
		return new EmployeeSaleDetailListAdapter(this, listData);
	}

	/*
	 * 设置列表里需要获取后台过来数据的KEY值
	 */
	
	@Override
	public void initListItemKey() {
		listItemKey.add(EmployeeSaleDetailListAdapter.PARAM_businessid);
		listItemKey.add(EmployeeSaleDetailListAdapter.PARAM_businessdate);
		listItemKey.add(EmployeeSaleDetailListAdapter.PARAM_businessno);
		listItemKey.add(EmployeeSaleDetailListAdapter.PARAM_businesstype);
		listItemKey.add(EmployeeSaleDetailListAdapter.PARAM_customername);
		listItemKey.add(EmployeeSaleDetailListAdapter.PARAM_productname);
		listItemKey.add(EmployeeSaleDetailListAdapter.PARAM_saleamt);
		listItemKey.add(EmployeeSaleDetailListAdapter.PARAM_salediscountamt);

	}

	/**
	 * 列表项被点击时触发
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(getIsRefreshing()) return;
		if(position >= listData.size()) return;

		// A business type of "0" opens the sale detail; any other value, including an empty one,
		// opens the return detail. Both receive the bill id as BusiId.
		String busitype = BusiUtil.getValueFromMap(listData.get(position), VipSaleDetailListAdapter.PARAM_businesstype);
		String buinessId = BusiUtil.getValueFromMap(listData.get(position), VipSaleDetailListAdapter.PARAM_businessid);
		Intent intent = new Intent();
		intent.putExtra("BusiId", buinessId);
		if("0".equals(busitype)){
			intent.setAction(WiseActions.SaleDetail_Action);
			startActivity(intent);
		}else{
			intent.setAction(WiseActions.SaleReturnDetail_Action);
			startActivity(intent);
		}
	}
	/**
	 * 列表项被长按时触发
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// During a refresh the long press is consumed with no action. Past the end of the data it
		// is not consumed, and otherwise it is consumed and ignored.
		if(getIsRefreshing()) return true;
		
		if(position >= listData.size()) return false;
		return true;
	}
	
	
	
	@Override
	public void setNoData(boolean isNoData) {
		if(isNoData){
			mPullDownView.setVisibility(View.GONE);
			llNoDataRoot.setVisibility(View.VISIBLE);
		}else{
			mPullDownView.setVisibility(View.VISIBLE);
			llNoDataRoot.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// No ids are handled here, so this listener does nothing.
		switch (v.getId()) {		
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {//利用虚拟返回按键隐藏搜索框
			// With the search field visible, Back only hides it and returns true, so the screen
			// stays open; otherwise normal Back handling applies.
			if(titleBar.getSearchIsShow()){
				titleBar.hideSearch();
				flag = true;
			}else{
				flag = super.onKeyDown(keyCode, event);
			}
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
	   return flag;
	}
}
