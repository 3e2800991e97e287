/*
 * Lists the sales records of one cashier shift, with paging and refresh provided by
 * BaseListActivity. The shift's name, start and end dates, device and user come from the launching
 * intent. query sends these with the current search key, and handle hands the SaleList rows back
 * to the base class through addData. The title-bar search reruns the query through reLoad, and
 * tapping a row opens a detail screen chosen by its busitype.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.oneday;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.ShiftRecordDetailDataAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseListActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.LogUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.FormEditText;
import com.obbedor.app.core.views.TitleBarView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收银详细列表
 */
public class ShiftRecordDetailListActivity extends BaseListActivity {

	ReportBusiness business = null;
	/**
	 * The total is written only from the first successful reply. Later pages and searches leave it
	 * unchanged, because nothing resets this flag.
	 */
	private boolean isAlreadyGetAllMoney = false;
	
	private String startDate = "";
	private String endDate = "";
	private String deviceId = "";
	private String userId = "";
	
	/**
	 * Empty until the search button is tapped a second time, which copies in the field's text and
	 * reloads.
	 */
	String searchKey = "";
	
	TitleBarView tilteBar = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// 从服务器获取数据
		query();
	}

	private void init() {
		// 初始化标题
		tilteBar = (TitleBarView) findViewById(R.id.titleBar);

		tilteBar.setTitle("收银详细");
		// 设置搜索
		tilteBar.setBtnRightFirst(R.drawable.title_search_btn,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The first tap opens the search field with its hint. A tap while it is
						// open reads the entered text and reloads the list.
						if (tilteBar.getSearchIsShow()) {
							searchKey = tilteBar.getSearchValue();
							reLoad();
						} else {
							tilteBar.showSearchCondition(true,
									"单号、会员名称、会员卡号");
						}
					}
				}, "搜索");

		business = new ReportBusiness(this);
		
		String name   = getIntent().getStringExtra("name");
		TextView nameView = (TextView) findViewById(R.id.name);
		TextView workDuration = (TextView) findViewById(R.id.work_duration);
		
		nameView.setText(name);
		startDate = getIntent().getStringExtra("StartDate");
		endDate = getIntent().getStringExtra("EndDate");
		deviceId = getIntent().getStringExtra("deviceid");
		userId = getIntent().getStringExtra("userid");
		// The shift length shown on screen is derived from the StartDate and EndDate strings
		// passed in by the caller.
		workDuration.setText(StringUtil.getWorkDuration(startDate, endDate));
	}

	@Override
	public int getLayout() {
		return R.layout.shift_record_detail;
	}

	@Override
	public void query() {
		try {
			// A JSON error here is only logged, and super.query runs either way.
			business.queryShiftRecordDetailData(startDate, endDate, deviceId, userId, searchKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.query();
	}

	@Override
	public void handle(Object data, MessageType messageType) {
		try {
			if (data instanceof BusinessData) {
				BusinessData businessData = (BusinessData) data;
				if (businessData.getData()
						.getBoolean(BusinessData.RP_IsSuccess)) {
					if ("ACT_queryShiftRecordDetailData".equals(businessData
							.getActionName())) {
						JSONObject resultData = businessData.getData()
								.getJSONObject(BusinessData.PARAM_DATA);
						JSONArray SaleList = resultData.getJSONArray("SaleList");
						
						if (!isAlreadyGetAllMoney) {
							// TotalAmt is used when the reply object has any keys; an object with
							// no keys shows "0".
							if (resultData.length() > 0) {
								((FormEditText)findViewById(R.id.totalAmt)).setText(BusiUtil.getValue(resultData, "TotalAmt"));
							} else {
								((FormEditText)findViewById(R.id.totalAmt)).setText("0");
							}
							isAlreadyGetAllMoney = true;
						}
						
						// Replaces the payload with the SaleList array, so addData receives the
						// rows rather than the wrapping object.
						businessData.getData().put(BusinessData.PARAM_DATA,
								SaleList);
						
						addData(businessData, "");
					}
				} else {
					// Failed replies are also passed to addData unchanged.
					addData(businessData, "");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
		return new ShiftRecordDetailDataAdapter(this, listData);
	}

	@Override
	public void initListItemKey() {
		// Field names taken from each record. saleid and busitype are read back in onItemClick.
		listItemKey.add("saleno");
		listItemKey.add("saleid");
		listItemKey.add("busitype");
		listItemKey.add("products");
		listItemKey.add("receamt");
		listItemKey.add("clientname");
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps during a refresh and taps on positions beyond the loaded data are ignored.
		if(!getIsRefreshing() && position < listData.size()) {
			String busiId = BusiUtil.getValueFromMap(listData.get(position), "saleid");
			String busiType = BusiUtil.getValueFromMap(listData.get(position), "busitype");
			// SOBId comes from this activity's own intent and is passed on to the detail screen.
			String sobId = BusiUtil.getValueFromIntent(getIntent(), "SOBId");
			Intent intent = new Intent();
			// 销售详情
			if("3".equals(busiType)) { 
				// busitype "3", "5" and "9" select the sale, sale-return and store detail actions.
				intent.setAction(WiseActions.SaleDetail_Action);
			} else if("5".equals(busiType)) { // 销售退货详情
				intent.setAction(WiseActions.SaleReturnDetail_Action);
			} else if("9".equals(busiType)) { // 盘点
				intent.setAction(WiseActions.StoreDetail_Action);
			}

			intent.putExtra("SOBId", sobId);
			intent.putExtra("BusiId", busiId);
			LogUtil.e("busiId",busiId + "===");
			startActivity(intent);
		}
	}

	@Override
	public void setNoData(boolean isNoData) {
		// isFirstNotIn picks between the search no-data image with its text and the plain no-data
		// image without text.
		if(isNoData){
			mPullDownView.setVisibility(View.GONE);
			llNoDataRoot.setVisibility(View.VISIBLE);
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
		// Back closes an open search field and consumes the key; otherwise the default handling
		// applies.
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (tilteBar.getSearchIsShow()) {// 搜索是否显示
				tilteBar.hideSearch();
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
