/*
 * Shows one day's shift handover records, either grouped by store or as a flat list of shifts.
 * getOneDayReportData sends a query for curDate through ReportBusiness, and handle() renders a
 * successful ACT_queryOneDayReportData reply into the shared list view. A floating filter popup
 * opens a date picker that changes curDate and queries again. Scrolling the content upward hides
 * the filter popup, and lifting the finger recreates it. The branch drop-down opens a store
 * picker; its result replaces contactId, sobId and isAll and triggers a new query.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.shift;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.CommonSelectActivity;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.HandoverRecordListAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.OneDayReportContactListAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.CustomListView;
import com.obbedor.app.core.views.DropDownView;
import com.obbedor.app.core.views.FilterPopupWindow;
import com.obbedor.app.core.views.ObservableScrollView;
import com.obbedor.app.core.views.TimeSelectPopupWindow;
import com.obbedor.app.core.views.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiftActivity extends BaseActivity implements
		ObservableScrollView.ScrollViewListener, View.OnClickListener {

	/**
	 * Day being queried; it sets the title text and the "yyyy-MM-dd" date sent to the server and
	 * passed to the store record screen.
	 */
	private Calendar curDate = Calendar.getInstance();
	private TextView handoverRecordTitle = null;
	private ReportBusiness reportBusiness = null;
	private FilterPopupWindow filterPopupWindow = null;
	private ObservableScrollView scrollView = null;
	/**
	 * isMoveing is set on ACTION_MOVE, isHiding once a scroll has dismissed the filter popup; the
	 * touch listener resets both on ACTION_UP.
	 */
	boolean isMoveing = false; // 是否在移动中
	boolean isHiding = false; // 是否隐藏
	private TimeSelectPopupWindow timeSelectPopupWindow = null;
	ImageView grayBg = null;
	private DropDownView branchDropDownView = null; //门店条件筛选
	/**
	 * An empty contactId means no single store is chosen; while it stays empty,
	 * getOneDayReportData sends every query with isAll "1".
	 */
	private String contactId = ""; //门店编号
	private String sobId = ""; //门店sobid
	private String branchName = "全部门店"; //门店名称
	private String isAll = "0"; //是否查询全部门店

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shift_history);

		// initData both builds the views and fires the first query, so the title and list are
		// ready before any reply arrives.
		initData();
	}

	/**
	 * 初始化界面并查询数据
	 */
	private void initData() {
		((TitleBarView) findViewById(R.id.titleBar)).setTitle("交班记录");
		grayBg = (ImageView) findViewById(R.id.gray_bg);
		grayBg.setOnClickListener(this);
		
		branchDropDownView = (DropDownView) findViewById(R.id.branch); //门店条件筛选
		
		//配置多门店时显示门店筛选
		if(UserLoginInfo.getInstances().isOpenManyStores()){
			findViewById(R.id.branch_ll).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.branch_ll).setVisibility(View.GONE);
		}
		
    	branchDropDownView.setLabel(branchName);
		branchDropDownView.setOnClickListener(this); 
		branchDropDownView.setSelectBranchUI();
		
		handoverRecordTitle = (TextView) findViewById(R.id.handover_record);
		// Calendar.MONTH is zero-based, so the fifth day of March gives month index 2, shown as
		// "3月5日交班记录".
		handoverRecordTitle.setText((curDate.get(Calendar.MONTH) + 1) + "月" + curDate.get(Calendar.DAY_OF_MONTH) + "日交班记录");

		scrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
		scrollView.setScrollViewListener(this);
		// Returning false leaves the event to the scroll view, so scrolling still works while the
		// gestures are tracked.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					isMoveing = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (isHiding) {
						// On release after a hide, a new FilterPopupWindow replaces the field
						// instead of the dismissed one being shown again.
						filterPopupWindow = new FilterPopupWindow(
								ShiftActivity.this, filterOnClickListener);
						filterPopupWindow
								.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
						filterPopupWindow
								.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
						filterPopupWindow.showAtLocation(
								(View) findViewById(R.id.main), Gravity.BOTTOM
										| Gravity.RIGHT, -10, -10);
						filterPopupWindow.setOutsideTouchable(false);
					}
					isHiding = false;
					isMoveing = false;
				}
				return false;
			}
		});
		
	    //总部且配置多门店默认查全部
		if(UserLoginInfo.getInstances().isOpenManyStores() && UserLoginInfo.getInstances().getIsAdmin()){
			isAll = "1";
		}
		
		getOneDayReportData();
	}

	/**
	 * The filter popup is shown here rather than in onCreate because showAtLocation needs the main
	 * view attached to a window; the null check keeps later focus changes from opening a second
	 * popup.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (filterPopupWindow == null) {
				filterPopupWindow = new FilterPopupWindow(ShiftActivity.this,
						filterOnClickListener);
				filterPopupWindow
						.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				filterPopupWindow
						.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				filterPopupWindow.showAtLocation((View) findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.RIGHT, -10, -10);
				filterPopupWindow.setOutsideTouchable(false);
			}
		}
	}
	
	/**
	 * Fades the gray overlay in or out over 200 ms; setPopupDismiss waits the same 200 ms before
	 * hiding the overlay, so the fade-out finishes first.
	 */
	private void setGrayBgAlphaAnimation(boolean isIn) {
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = null;
		if (isIn) {
			alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		} else {
			alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		}
		alphaAnimation.setDuration(200);
		animationSet.addAnimation(alphaAnimation);
		grayBg.startAnimation(animationSet);
	}

	/**
	 * 时间选择按钮监听器
	 * 
	 * @param btnType 1：选定时间，2：今天，3：昨天
	 */
	private View.OnClickListener setTimeSelectBtnClickLis(final int btnType) {
		View.OnClickListener timeSelectFinish = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnType == 1) {
					curDate = timeSelectPopupWindow.getTime();
				}else if(btnType == 2){ //今天
					curDate = Calendar.getInstance();
				}else if(btnType == 3){ //昨天
					curDate = Calendar.getInstance();
					// Calendar.add with DATE rolls across month and year boundaries, so the first
					// day of a month steps back to the last day of the previous one.
					curDate.add(Calendar.DATE, -1);
				}
				getOneDayReportData();
				setPopupDismiss();
			}
		};
		return timeSelectFinish;
	}

	/**
	 * Each tap on the filter popup builds a fresh date picker seeded with the current curDate and
	 * fades the gray overlay in behind it.
	 */
	View.OnClickListener filterOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			timeSelectPopupWindow = new TimeSelectPopupWindow(
					ShiftActivity.this, setTimeSelectBtnClickLis(1),setTimeSelectBtnClickLis(2),setTimeSelectBtnClickLis(3),
					curDate);
			timeSelectPopupWindow.showAtLocation((View) findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -10, -10);
			grayBg.setVisibility(View.VISIBLE);
			setGrayBgAlphaAnimation(true);
		}
	};

	/**
	 * Message 1 comes from setPopupDismiss after the fade-out; it hides the overlay and then
	 * closes the date picker.
	 */
	Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				grayBg.setVisibility(View.GONE);
				timeSelectPopupWindow.dismiss();
			}
		}
	};

	/**
	 * Formats curDate, refreshes the title and sends the query through a new ReportBusiness. The
	 * reply is not returned here; it arrives later through handle().
	 */
	private void getOneDayReportData() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(curDate.getTimeInMillis());
		handoverRecordTitle.setText((curDate.get(Calendar.MONTH) + 1) + "月"
				+ curDate.get(Calendar.DAY_OF_MONTH) + "日交班记录");
		String dateStr = sDateFormat.format(date);
		reportBusiness = new ReportBusiness(ShiftActivity.this);
		
		//选的是全部，查全部
		if(StringUtil.isStringEmpty(contactId)){
		   isAll = "1";
		}
		
		// If building the request fails, only the stack trace is printed, and the list keeps its
		// previous content.
		try {
			reportBusiness.queryOneDayReportData(dateStr,isAll,contactId,sobId); //交班记录（日报）
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the ContactList array into adapter rows. Each JSON object is copied key by key into a
	 * map, and a header copy marked PARAM_ShowHead is inserted before the first row of each run of
	 * equal contactname. Rows A, A, B give headA, A, A, headB, B.
	 */
	private void setContactDataListView(JSONObject data) {
		try {
			if (data != null && data.has("ContactList")) {
				JSONArray ContactList = data.getJSONArray("ContactList");
				if (ContactList != null && ContactList.length() > 0) {
					findViewById(R.id.has_data_ll).setVisibility(View.VISIBLE);
					findViewById(R.id.no_data_ll).setVisibility(View.GONE);

					final List<Map<String, Object>> contactListData = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < ContactList.length(); i++) {
						Map<String, Object> itemData = new HashMap<String, Object>();

						JSONObject obj = ContactList.getJSONObject(i);
						Iterator iterator = obj.keys();

						while (iterator.hasNext()) {
							String name = (String) iterator.next();
							itemData.put(name, obj.get(name));
						}
						
						// 门店变化时先插入一条表头
						if (contactListData.size() == 0) {
							Map<String, Object> temp_itemData = new HashMap<String, Object>();
							temp_itemData.putAll(itemData);
							temp_itemData.put(BusinessData.PARAM_ShowHead, true);
							contactListData.add(temp_itemData);
						} else {
							// The last entry is always a data row, because a header is added just
							// before its own row.
							String lastContactName = contactListData.get(contactListData.size() - 1).get("contactname").toString();
							String thisContactName = itemData.get("contactname").toString();
							if (!lastContactName.equals(thisContactName)) {
								Map<String, Object> temp_itemData = new HashMap<String, Object>();
								temp_itemData.putAll(itemData);
								temp_itemData.put(BusinessData.PARAM_ShowHead, true);
								contactListData.add(temp_itemData);
							}
						}
						
						contactListData.add(itemData);
					}

					CustomListView contactListView = (CustomListView) findViewById(R.id.handover_record_list);
					contactListView.setFocusable(false);
					OneDayReportContactListAdapter contactListAdapter = new OneDayReportContactListAdapter(
							ShiftActivity.this, contactListData);
					contactListView.setAdapter(contactListAdapter);

					contactListView.setClickable(true);
					contactListView.setFocusable(true);

					contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							
							// Header rows are copies of their data row and carry the same
							// contactid, so tapping a header opens the same store as the row below
							// it.
							if (position < contactListData.size()) {
								String contactId = BusiUtil.getValueFromMap(
										contactListData.get(position),
										"contactid");
								String sobId = BusiUtil.getValueFromMap(
										contactListData.get(position),
										"sobid");
								String contactName = BusiUtil.getValueFromMap(
										contactListData.get(position),
										"contactname");
								// Only rows with a store id open the store's record list, with the
								// same day as this screen.
								if(StringUtil.isStringNotEmpty(contactId)){
									Intent intent = new Intent();
									SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
									Date date = new Date(curDate.getTimeInMillis());
									String dateStr = sDateFormat.format(date);
									intent.putExtra("DateStr", dateStr);
									intent.putExtra("ContactId", contactId);
									intent.putExtra("SOBId", sobId);
									intent.putExtra("ContactName", contactName);
									intent.setAction(WiseActions.ShiftRecordList_Action);
									startActivity(intent);
								}
							}
						}
					});

				} else {
					// An empty ContactList and a missing ContactList key both show the
					// no_data_for_contact image.
					findViewById(R.id.has_data_ll).setVisibility(View.GONE);
					findViewById(R.id.no_data_ll).setVisibility(View.VISIBLE);
					ImageView noDataBg = (ImageView) findViewById(R.id.no_data_img);
					noDataBg.setBackgroundResource(R.drawable.no_data_for_contact);
				}

			} else {
				findViewById(R.id.has_data_ll).setVisibility(View.GONE);
				findViewById(R.id.no_data_ll).setVisibility(View.VISIBLE);
				ImageView noDataBg = (ImageView) findViewById(R.id.no_data_img);
				noDataBg.setBackgroundResource(R.drawable.no_data_for_contact);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Renders ShiftRecordList as one row per shift with no headers. Tapping a row opens the shift
	 * detail screen with that row's start and end date strings, creator name, device id and user
	 * id.
	 */
	private void setHandoverRecordListView(JSONObject data) {
		try {
			if (data != null && data.has("ShiftRecordList")) {
				JSONArray ShiftRecordList = data
						.getJSONArray("ShiftRecordList");
				if (ShiftRecordList != null && ShiftRecordList.length() > 0) {
					findViewById(R.id.has_data_ll).setVisibility(View.VISIBLE);
					findViewById(R.id.no_data_ll).setVisibility(View.GONE);

					final List<Map<String, Object>> handoverListData = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < ShiftRecordList.length(); i++) {
						JSONObject obj = ShiftRecordList.getJSONObject(i);

						Map<String, Object> itemData = new HashMap<String, Object>();
						Iterator iterator = obj.keys();

						while (iterator.hasNext()) {
							String name = (String) iterator.next();
							itemData.put(name, obj.get(name));
						}
						handoverListData.add(itemData);
					}

					CustomListView handoverListView = (CustomListView) findViewById(R.id.handover_record_list);
					handoverListView.setFocusable(false);
					HandoverRecordListAdapter handoverRecordListAdapter = new HandoverRecordListAdapter(
							ShiftActivity.this, handoverListData);
					handoverListView.setAdapter(handoverRecordListAdapter);

					handoverListView.setClickable(true);
					handoverListView.setFocusable(true);

					handoverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							
							if (position < handoverListData.size()) {
								String name = BusiUtil.getValueFromMap(
										handoverListData.get(position),
										"createusername");
								String startDate = BusiUtil.getValueFromMap(
										handoverListData.get(position),
										"strstartdate");
								String endDate = BusiUtil.getValueFromMap(
										handoverListData.get(position),
										"strenddate");
								String deviceid = BusiUtil.getValueFromMap(
										handoverListData.get(position),
										"deviceid");
								String userid = BusiUtil.getValueFromMap(
										handoverListData.get(position),
										"userid");
								Intent intent = new Intent();
								intent.setAction(WiseActions.ShitfRecordDetailList_Action);
								intent.putExtra("StartDate", startDate);
								intent.putExtra("EndDate", endDate);
								intent.putExtra("name",name);
								intent.putExtra("deviceid", deviceid); 
								intent.putExtra("userid", userid);
								startActivity(intent);
							}
						}
					});

				} else {
					// An empty ShiftRecordList and a missing ShiftRecordList key both show the
					// no_hand_over_data image.
					findViewById(R.id.has_data_ll).setVisibility(View.GONE);
					findViewById(R.id.no_data_ll).setVisibility(View.VISIBLE);
					ImageView noDataBg = (ImageView) findViewById(R.id.no_data_img);
					noDataBg.setBackgroundResource(R.drawable.no_hand_over_data);
				}

			} else {
				findViewById(R.id.has_data_ll).setVisibility(View.GONE);
				findViewById(R.id.no_data_ll).setVisibility(View.VISIBLE);
				ImageView noDataBg = (ImageView) findViewById(R.id.no_data_img);
				noDataBg.setBackgroundResource(R.drawable.no_hand_over_data);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Acts only on BusinessData replies. A successful day report is rendered; any failed reply has
	 * its RP_Message shown as a dialog. super.handle runs afterwards in every case, including
	 * after a JSONException.
	 */
	@Override
	public void handle(Object data, MessageType messageType) {
		try {
			if (data instanceof BusinessData) {
				BusinessData businessData = (BusinessData) data;

				if (businessData.getData().getBoolean(BusinessData.RP_IsSuccess)) { // 返回成功
					
					// 获取交班记录（日报）
					if ("ACT_queryOneDayReportData"
							.equals(businessData.getActionName())) {						
					    JSONObject resultData = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);
					    // isAll is read when the reply arrives, not when the query was sent. The
					    // grouped store view needs isAll "1" and the multi-store setting, and
					    // everything else uses the flat shift list.
					    if("1".equals(isAll) && UserLoginInfo.getInstances().isOpenManyStores()){  //全部门店
					    	setContactDataListView(resultData);
					    }else{
					    	setHandoverRecordListView(resultData);
					    }
					}

				} else {
					sendMessageToActivity(
							businessData.getData().getString(
									BusinessData.RP_Message),
							MessageType.SHOW_DIALOG);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.handle(data, messageType);
	}

	/**
	 * Fires the hide only once per drag: the finger must be moving, oldy < y means the content
	 * moved further down the page, and isHiding blocks repeats until ACTION_UP.
	 */
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		scrollView.scrollTo(x, y);
		if (isMoveing && oldy < y && !isHiding) {
			isHiding = true;
			filterPopupWindow.dismiss();
		}
	}
	
	/**
	 * Starts the fade-out now and leaves the actual hide and dismiss to timeHandler 200 ms later.
	 */
	private void setPopupDismiss() {
		setGrayBgAlphaAnimation(false);
		timeHandler.sendEmptyMessageDelayed(1, 200);
	}
	
	/**
	 * While the date picker is showing, Back closes it and is consumed, so the activity stays
	 * open. Otherwise the key goes to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && timeSelectPopupWindow != null
				&& timeSelectPopupWindow.isShowing()) {
			setPopupDismiss();
			onKeyDown = true;
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}

	/**
	 * The branch row opens the shared picker with the current selection and request code 2, which
	 * onActivityResult matches. Taps on the gray overlay close an open date picker.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.branch){ //门店条件筛选
			  Intent intent = new Intent();
			  intent.putExtra("SelectedId", contactId);
			  intent.putExtra("Name", branchName);
			  // The flag asks the picker to leave out the all-stores choice, as the Chinese note
			  // says.
			  intent.putExtra("NotNeedSysBranch", true); //不需要显示所有门店选择
			  intent.putExtra("ClassType", CommonSelectActivity.SELECT_BRANCH);
			  intent.setAction(WiseActions.CommonSelect_Action);
			  startActivityForResult(intent,2);
		 }else if(v.getId() == R.id.gray_bg){
				if (timeSelectPopupWindow != null && timeSelectPopupWindow.isShowing()) {
					setPopupDismiss();
				}
		 }
	}
	
	/**
	 * Only a result for request code 2 with result code 1 and non-null data changes the filter.
	 * Other results just reach the base class.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		 if(data != null){
			 if (requestCode == 2){
				 if(resultCode == 1){
					 contactId = BusiUtil.getValueFromIntent(data, "SelectedId");
					 branchName = BusiUtil.getValueFromIntent(data, "Name");
					 sobId = BusiUtil.getValueFromIntent(data, "SOBId");
					 
					 branchDropDownView.setLabel(branchName);
					 // Picking a store sets isAll to "0", but if the returned SelectedId is empty,
					 // getOneDayReportData sets it back to "1".
					 isAll = "0"; //不是选择全部
					 getOneDayReportData();
				 }
			 }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
