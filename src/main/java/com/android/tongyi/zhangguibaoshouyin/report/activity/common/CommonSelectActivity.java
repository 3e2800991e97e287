/*
 * Generic pick list that lets the user choose either an industry (Register_Action mode) or a store
 * branch (Select_Branch mode), then returns the choice with result code 1. The ClassType extra
 * picks the mode, which drives the title, the request sent in query(), the row keys and the fields
 * read on click. handle() reshapes each successful response so the data key holds a flat JSON
 * array, passes it to the base list through addData, and turns paging off. Selection state lives
 * in static fields shared by all instances, and goBack clears them after building the result.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.CommonSelectListAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.RegisterBusiness;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseListActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.TitleBarView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonSelectActivity extends BaseListActivity {

	public static String SELECT_BRANCH = "Select_Branch";
	
	/**
	 * These statics outlive the activity instance. goBack resets them to "" so that the next
	 * launch does not inherit the previous pick.
	 */
	public static String selectedId = "";// 选中值
	public static String classType = "";// 选择类型
	public static String name = "";// 名字
	
	/**
	 * When this is true at onRestart, the list reloads once and the flag is cleared. goBack also
	 * clears it.
	 */
	public static boolean reloadOnce = false;
	ReportBusiness reportBusiness = null;

	private TitleBarView tilteBar = null;

	boolean isAddProperty = false;
	
	String sobId = "";
	String contactLogo = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// classType and selectedId are assigned before super.onCreate, so they are already set if
		// the base class's onCreate calls overrides that read them.
		classType = getIntent().getStringExtra("ClassType");
		selectedId = getIntent().getStringExtra("SelectedId");
		super.onCreate(savedInstanceState);

		getAllView();
		initData();
	}

	@Override
	public void onRestart() {
		if (reloadOnce) {
			reloadOnce = false;
			reLoad();
		}
		super.onRestart();
	}

	private void getAllView() {
		tilteBar = (TitleBarView) findViewById(R.id.titleBar);
		LinearLayout backLinearLayout = tilteBar.getBackLinearLayout();
		backLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	private void initData() {
		reportBusiness = new ReportBusiness(
				CommonSelectActivity.this);
		
		// Without a Name extra, name keeps its current static value, which is "" after a goBack.
		if (getIntent().hasExtra("Name"))
			name = getIntent().getStringExtra("Name");

		setTitleName();
		
		// Both modes call reLoad, so the list loads as soon as the screen opens.
		if (classType.equals(SELECT_BRANCH)) {
			reLoad();
		} else {
			reLoad();
		}
	}

	/**
	 * 标题名字
	 */
	private void setTitleName() {
		String titlePre = "选择";
		// Any other classType keeps the layout's default title.
		if (classType.equals(WiseActions.Register_Action)) {
			tilteBar.setTitle(titlePre + "行业");
		} else if (classType.equals(SELECT_BRANCH)) {
			tilteBar.setTitle(titlePre + "门店");
		}
	}

	@Override
	public void query() {
		try {
			// The responses to these requests are processed in handle, where they are matched by
			// action name.
			if (classType.equals(WiseActions.Register_Action)) {
				RegisterBusiness registerBusiness = new RegisterBusiness(
						CommonSelectActivity.this);
				registerBusiness.newSession();
			} else if (classType.equals(SELECT_BRANCH)) {
				reportBusiness.queryBranchList();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.query();
	}

	@Override
	public int getLayout() {
		return R.layout.select_list;
	}

	@Override
	public void handle(Object data, MessageType messageType) {
		try {
			if (data instanceof BusinessData) {
				BusinessData businessData = (BusinessData) data;
				if (businessData.getData().getBoolean(
						BusinessData.RP_IsSuccess)) {
					
					if (RegisterBusiness.ACT_NewSession.equals(businessData
							.getActionName())) {

						// The Industrys array replaces the nested data object, so addData receives
						// a plain list of rows.
						JSONObject obj = businessData.getData();
						JSONArray industryArray = obj.getJSONObject(
								BusinessData.PARAM_DATA).getJSONArray(
								"Industrys");

						obj.put(BusinessData.PARAM_DATA, industryArray);

						addData(businessData, "");

						// The whole list comes back in one response, so paging is switched off.
						hasNext = false;
						mPullDownView.setNotNeedPageing();
					}  else if ("ACT_queryBranchList".equals(businessData
							.getActionName())) {

						JSONObject obj = businessData.getData();
						JSONObject dataObj = obj.getJSONObject(BusinessData.PARAM_DATA);

						JSONArray branchList = new JSONArray();
						// Unless NotNeedAll is present, a synthetic "全部门店" row with an empty
						// contactid goes first. Choosing it returns SelectedId "".
						if(!getIntent().hasExtra("NotNeedAll")){
							JSONObject obj2 = new JSONObject();
							obj2.put("contactid", "");
							obj2.put("contactname", "全部门店");
							branchList.put(obj2);
						}
						
						JSONArray branches = dataObj.getJSONArray("BranchList");
						if (branches != null)
							for (int i = 0; i < branches.length(); i++) {
								//不需要系统门店
								String type = BusiUtil.getValue(branches.getJSONObject(i), "type");
								// With NotNeedSysBranch present, branches whose type is "2" are
								// skipped. For example, types "1", "2", "1" yield two branch rows
								// after the optional all row.
								if(getIntent().hasExtra("NotNeedSysBranch") && "2".equals(type)){
									continue;
								}
								branchList.put(branches.getJSONObject(i));
							}


						obj.put(BusinessData.PARAM_DATA, branchList);

						addData(businessData, "");

						hasNext = false;
						mPullDownView.setNotNeedPageing();
					}
				} else {
					// A failed response is still passed to addData, with its data left unchanged.
					addData(businessData, "");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
		return new CommonSelectListAdapter(this, listData);
	}

	@Override
	public void initListItemKey() {
		// onItemClick later reads these same key names back from the listData rows.
		if (classType.equals(WiseActions.Register_Action)) {
			listItemKey.add("Code");
			listItemKey.add("Name");
		}
		else if (classType.equals(SELECT_BRANCH)) {
			listItemKey.add("contactname");
			listItemKey.add("contactid");
			listItemKey.add("sobid");
			listItemKey.add("contactlogo");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or beyond listData's size are ignored, and no result is returned for them.
		if (position < listData.size()) {

			if (classType.equals(WiseActions.Register_Action)) {
				name = listData.get(position).get("Name").toString();
				selectedId = listData.get(position).get("Code").toString();
			}
			else if (classType.equals(SELECT_BRANCH)) {
				name = listData.get(position).get("contactname").toString();
				selectedId = listData.get(position).get("contactid").toString();
				// sobId and contactLogo are set only in branch mode. In industry mode they keep
				// their "" defaults.
				sobId = BusiUtil.getValueFromMap(listData.get(position), "sobid");
				contactLogo = BusiUtil.getValueFromMap(listData.get(position), "contactlogo");
			}
			
			goBack();
		}
	}

	/**
	 * 选择值，返回
	 */
	private void goBack() {
		Intent intent = new Intent();
		intent.putExtra("Name", name);
		intent.putExtra("SelectedId", selectedId);
		intent.putExtra("SOBId", sobId);
		intent.putExtra("ContactLogo", contactLogo);
		// Result code 1 is also sent on the back key and the title back button, so the caller
		// receives the current static Name and SelectedId even without a new pick.
		setResult(1, intent);

		// The statics are cleared only after the intent has copied their values.
		selectedId = "";
		classType = "";
		name = "";
		reloadOnce = false;

		finish();
	}

	@Override
	public void setNoData(boolean isNoData) {
		if (isNoData) {
			this.mPullDownView.setVisibility(View.GONE);
			llNoDataRoot.setVisibility(View.VISIBLE);
		} else {
			this.mPullDownView.setVisibility(View.VISIBLE);
			llNoDataRoot.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns a result through goBack instead of finishing with no result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
