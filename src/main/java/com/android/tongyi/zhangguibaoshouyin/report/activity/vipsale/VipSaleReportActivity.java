/*
 * Shows a paged list of per-member sales totals for one time range and one branch, which the user
 * can narrow by search text, branch and time. initData reads the branch and range passed in the
 * launching intent, or defaults to today. It sets the time label, wires the search button and a
 * scroll listener that hides and re-shows a floating filter button, and then calls query. query
 * formats startTime and endTime as yyyy-MM-dd, or sends blanks when isAllTime is "1", and asks
 * ReportBusiness for the current page; handle moves the returned ClientList into PARAM_DATA before
 * addData. An accepted change of range, branch or search text ends in reLoad, and tapping a row
 * opens a detail screen carrying the same range and branch values.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.vipsale;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.CommonSelectActivity;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.VipSaleListAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseListActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.LogUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.DropDownView;
import com.obbedor.app.core.views.FilterPopupWindow;
import com.obbedor.app.core.views.SelectStartEndTimePopup;
import com.obbedor.app.core.views.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class VipSaleReportActivity extends BaseListActivity implements View.OnClickListener{
	/**
	 * Request code passed with the branch picker and matched again in onActivityResult.
	 */
	public static int SELECT_BRANCH_INTENT = 1;
	
	/**
	 * 报表业务对象
	 */
	private ReportBusiness reportBusiness = null;
	
	/**
	 * "1" makes query and onItemClick send empty start and end dates; any other value sends the
	 * formatted calendars. Being static, it is shared by every instance of this activity, which is
	 * why initData resets it to "0" on each creation.
	 */
	public static String isAllTime = "0";
	
	/**
	 * Built on the first window focus in onWindowFocusChanged; the scroll listener dismisses it
	 * while the list moves and shows it again when scrolling stops.
	 */
	private FilterPopupWindow filterPopupWindow = null;
	/**
	 * isUping marks a downward scroll in progress and isHiding makes sure the filter button is
	 * dismissed only once per scroll; both are cleared when the list goes idle.
	 */
	boolean isUping = false; 
	boolean isHiding = false;
	/**
	 * First visible row index from the previous onScroll call, used to tell the scroll direction.
	 */
	private int lastVisibleItemPosition = 0;
	
	/**
	 * 搜索关键字
	 */
	private String searchKey = "";
	private DropDownView branchDropDownView = null;
	/**
	 * Empty contactId means no single branch is chosen; onActivityResult turns that into isAll
	 * "1".
	 */
	private String contactId =  "";
	private String sobId = "";
	private String branchName = "全部门店";
	/**
	 * 开始日期，在主页传递进来的时间对象
	 */
	private Calendar startTime = Calendar.getInstance();
	
	/**
	 * 结束日期
	 */
	private Calendar endTime = Calendar.getInstance();
	/**
	 * 时间选择PopupWindow对象
	 */
	SelectStartEndTimePopup selectStartEndTimePopup = null;
	
	/**
	 * Sent to the server with each query; "1" asks for all branches. It becomes "1" for a
	 * multi-store head-branch login or when the branch picker returns no id, and "0" when a branch
	 * id comes from the intent or the picker.
	 */
	private String isAll = "0";
	
	public void onCreate(Bundle savedInstanceState)
	{
		// initData looks up views and uses listView, so it must run after super.onCreate has set
		// up the layout.
		super.onCreate(savedInstanceState);
		initData();
	}
	
	/**
	 * Kept as a field because the search button and onKeyDown both need it after initData.
	 */
	TitleBarView titleBar = null;
	/**
	 * 第一次进来，初始化数据
	 */
	private void initData(){	
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitle("会员销售报表");
		
		branchDropDownView = (DropDownView) findViewById(R.id.branch);
		
		// The branch selector row is shown only when the account has several stores.
		if(UserLoginInfo.getInstances().isOpenManyStores())
		{
			findViewById(R.id.branch_ll).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.branch_ll).setVisibility(View.GONE);
		}
		/**
		 *如过当前帐号为总部登录就显示全部，所以这传个全部
		 */
		if(UserLoginInfo.getInstances().isOpenManyStores()
				&&UserLoginInfo.getInstances().getIsSysBranch())
		{
			isAll = "1";
		}
		
		branchDropDownView.setSelectBranchUI();
		// A branch passed in by the caller overrides the head-branch default: isAll goes back to
		// "0", and the caller's ContactName replaces the default label.
		if(getIntent().hasExtra("ContactId"))
		{
			contactId = getIntent().getStringExtra("ContactId");
			sobId = BusiUtil.getValueFromIntent(getIntent(), "SOBId");
			branchName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
			isAll = "0";
		}
		branchDropDownView.setLabel(branchName);
		branchDropDownView.setOnClickListener(this);
		
		
		// Works as a toggle: the first tap opens the search field, and a tap while the field is
		// open takes its text as searchKey and reloads the list.
		titleBar.setBtnRightFirst(R.drawable.title_search_btn, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(titleBar.getSearchIsShow())
				{
					searchKey = titleBar.getSearchValue();
					reLoad();
				}
				else
				{
					titleBar.showSearchCondition(true,"会员名称、卡号");
				}
			}
		}, "搜索");
		
		reportBusiness = new ReportBusiness(this);
		
		// Hides the floating filter button while the user scrolls down the list and shows it again
		// at the bottom-right corner once the list stops.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {  
            @Override  
            public void onScrollStateChanged(AbsListView view, int scrollState) {  
                switch (scrollState) {  
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING: break;  
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
                    isUping = false;  
                    isHiding = false;  
                    filterPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM|Gravity.RIGHT, -10, -10);
  
                    break;  
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: break;  
                }  
            }  
  
            @Override  
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,  
                    int totalItemCount) {  
                // For example, with lastVisibleItemPosition 3 and firstVisibleItem 5 the button is
                // dismissed; scrolling back up never dismisses it.
                if (firstVisibleItem > lastVisibleItemPosition) {// 上滚  
                    isUping = true;  
                    if (isUping && !isHiding) {  
                        isHiding = true;  
                        filterPopupWindow.dismiss();
                    }  
                }
                // Updated on every callback, so the direction test always compares against the
                // previous callback, not against the start of the gesture.
                lastVisibleItemPosition = firstVisibleItem;  
            }  
        });
		/**
		 * 初始化开始时间和结束时间
		 */
		isAllTime = "0";
		
		// Both calendars come from the intent millis, and an absent EndTimeInMilli gives 0.
		// ReportType only picks the label: 0 compares the start day with today and yesterday; 1
		// compares the start month with this and last month and otherwise falls back to a day
		// range; 2 always shows a day range. Any other value leaves the label unchanged.
		if(getIntent().hasExtra("StartTimeInMilli")){
			long startTimeLong = getIntent().getLongExtra("StartTimeInMilli", 0);
			startTime.setTimeInMillis(startTimeLong);
			long endTimeLong = getIntent().getLongExtra("EndTimeInMilli", 0);
			endTime.setTimeInMillis(endTimeLong);
			isAllTime = "0";
			int reportType = getIntent().getIntExtra("ReportType", 0);
			TextView timeDuration = (TextView) findViewById(R.id.time);
			if(reportType == 0){
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date startDate = new Date(startTimeLong);
				String startTimeStr = dateFormat.format(startDate);
				
				Calendar today = Calendar.getInstance();
				Date todayDate = new Date(today.getTimeInMillis());
				String todayDateStr = dateFormat.format(todayDate);
				
				String duration;
				if(startTimeStr.equals(todayDateStr)){
					duration = "今日（" + todayDateStr + "）";
				}
				else{
					//判断开始时间是否为昨天
					today.add(Calendar.DAY_OF_MONTH, -1);
					Date lastDate = new Date(today.getTimeInMillis());
					String yestodayDateStr = dateFormat.format(lastDate);
					
					if(startTimeStr.equals(yestodayDateStr)){
						duration = "昨日（" + yestodayDateStr + "）";
					}
					else{
						duration = startTimeStr;
					}
				}
				timeDuration.setText(duration);
			}
			else if(reportType == 1){
				SimpleDateFormat dateFormatMonth = new SimpleDateFormat("yyyy-MM");
				Date startDate = new Date(startTimeLong);
				String startTimeStr = dateFormatMonth.format(startDate);
				
				Calendar today = Calendar.getInstance();
				Date todayDate = new Date(today.getTimeInMillis());
				String thisMonthStr = dateFormatMonth.format(todayDate);
				
				String duration;
				if(startTimeStr.equals(thisMonthStr)){
					// The month label is built from startTime's fields, and Calendar.MONTH is
					// zero-based, hence the +1.
					duration = "本月（" + startTime.get(Calendar.YEAR) + "年" + (startTime.get(Calendar.MONTH) + 1) + "月）";
				}
				else{
					//判断开始时间是否为上个月
					today.add(Calendar.MONTH, -1);
					Date lastMonth = new Date(today.getTimeInMillis());
					String lastMonthStr = dateFormatMonth.format(lastMonth);
					
					if(startTimeStr.equals(lastMonthStr)){
						duration = "上个月（" + startTime.get(Calendar.YEAR) + "年" + (startTime.get(Calendar.MONTH) + 1) + "月）";
					}
					else{
						// A month that is neither this nor last month is shown as an explicit
						// start~end day range, using endTime from the intent.
						SimpleDateFormat dateFormatDay = new SimpleDateFormat("yyyy-MM-dd");
						Date startDate1 = new Date(startTimeLong);
						startTimeStr = dateFormatDay.format(startDate1);
						
						Date endDate = new Date(endTime.getTimeInMillis());
						String endTimeStr = dateFormatDay.format(endDate);
						duration = startTimeStr + "~" + endTimeStr;
					}
				}
				timeDuration.setText(duration);
			}else if (reportType == 2){
				SimpleDateFormat dateFormatDay = new SimpleDateFormat("yyyy-MM-dd");
				Date startDate = new Date(startTimeLong);
				String startTimeStr = dateFormatDay.format(startDate);
				
				Date endDate = new Date(endTime.getTimeInMillis());
				String endTimeStr = dateFormatDay.format(endDate);
				
				String duration = startTimeStr + "~" + endTimeStr;
				timeDuration.setText(duration);
			}
		}else{
			// With no range passed in, both calendars hold the creation instant, so the first
			// query covers today only.
			Date nowDate = new Date(startTime.getTimeInMillis());
			String startTimeStr = new SimpleDateFormat("yyyy-MM-dd").format(nowDate);
			TextView timeDuration = (TextView) findViewById(R.id.time);
			timeDuration.setText("今日(" + startTimeStr +")");
		}
		// Runs last because the request reads isAll, sobId, contactId and both calendars, all of
		// which are set above.
		query();
	}
	
	/**
	 * 窗口获得焦点时，初始化筛选按钮PopupWindow
	 */
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// The null check keeps later focus changes from creating another button, so the button is
		// built once per activity.
		if(hasFocus && filterPopupWindow == null){
			filterPopupWindow = new FilterPopupWindow(this, filterOnClickListener);
            filterPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);  
            filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);  
            filterPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);  
            filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 
            filterPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM|Gravity.RIGHT, -10, -10);
            filterPopupWindow.setOutsideTouchable(false);
		}
	}
	
	/**
	 * 筛选按钮点击事件，弹出日期选择框
	 */
	View.OnClickListener filterOnClickListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			// 时间筛选按钮
			if(selectStartEndTimePopup == null)
			{			
				selectStartEndTimePopup = new SelectStartEndTimePopup(VipSaleReportActivity.this,
						startTime, endTime);
				selectStartEndTimePopup.mMenuView.findViewById(R.id.today_btn).setOnClickListener(setTimeSelectBtnClickLis(1));
				selectStartEndTimePopup.mMenuView.findViewById(R.id.yestoday_btn).setOnClickListener(setTimeSelectBtnClickLis(2));
				selectStartEndTimePopup.mMenuView.findViewById(R.id.this_month_btn).setOnClickListener(setTimeSelectBtnClickLis(3));
				selectStartEndTimePopup.mMenuView.findViewById(R.id.last_month_btn).setOnClickListener(setTimeSelectBtnClickLis(4));
				selectStartEndTimePopup.mMenuView.findViewById(R.id.all_btn).setOnClickListener(setTimeSelectBtnClickLis(5));
				selectStartEndTimePopup.mMenuView.findViewById(R.id.finish_btn).setOnClickListener(setTimeSelectBtnClickLis(6));
			}
			// PopupWindow.showAtLocation does nothing while the window is already showing, so it
			// is dismissed first to show it again in its place.
			if(selectStartEndTimePopup.isShowing()){
				selectStartEndTimePopup.dismiss();
			}
			
			selectStartEndTimePopup.showAtLocation(
					(View) findViewById(R.id.main), Gravity.TOP, 0, -20);
	        LogUtil.e("selectStartEndTimePopup",  "selectStartEndTimePopup");
		}
	};
		
	/**
	 * 为下拉框的每个按钮设置响应事件
	 * @param btnType
	 * @return
	 */
	private View.OnClickListener setTimeSelectBtnClickLis(int btnType)
	{
		
		View.OnClickListener timeSelectFinish = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// a rejected range puts these back
				final Calendar lastStart = startTime, lastEnd = endTime; final String lastAllTime = isAllTime;
				// Both start at the current instant with its time of day; only the yyyy-MM-dd part
				// is ever sent, so the hours do not matter.
				startTime = Calendar.getInstance();
				endTime = Calendar.getInstance();
				
				TextView timeDuration = (TextView) findViewById(R.id.time);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String startTimeStr;
				switch(btnType){
				case 1:
					//当天
					isAllTime = "0";
					
					Date nowDate = new Date(startTime.getTimeInMillis());
					startTimeStr = dateFormat.format(nowDate);
					timeDuration.setText("今日(" + startTimeStr +")");
					break;
				case 2:
					//昨天  
					isAllTime = "0";
					
					// Both ends move back one day, giving a single-day range for yesterday.
					startTime.add(Calendar.DAY_OF_MONTH, -1);
					endTime.add(Calendar.DAY_OF_MONTH, -1);
					
					Date yestodayDate = new Date(startTime.getTimeInMillis());
					startTimeStr = dateFormat.format(yestodayDate);
					timeDuration.setText("昨日（" + startTimeStr + "）");
					
					break;
				case 3:
					//本月
					isAllTime = "0";
					
					// getActualMinimum of DATE is 1, and getActualMaximum is the length of the
					// current month, for example 30 for a 30-day month, so the range covers the
					// whole month.
					int begin = startTime.getActualMinimum(Calendar.DATE);
					int end = endTime.getActualMaximum(Calendar.DATE);
					
					 startTime.set(Calendar.DATE, begin);
					 endTime.set(Calendar.DATE, end);
					 
					timeDuration.setText("本月（" + startTime.get(Calendar.YEAR) + "年" + (startTime.get(Calendar.MONTH) + 1) + "月）");
					break;
				case 4:
					//上个月
					isAllTime = "0";
					
					// The month is shifted before its length is read. On the 31st of a month,
					// add(MONTH, -1) clamps to the last day of a shorter previous month, and the
					// maximum is then taken from that month, not the current one.
					startTime.add(Calendar.MONTH, -1);
					endTime.add(Calendar.MONTH, -1);
					
					int lastMonthbegin = startTime.getActualMinimum(Calendar.DATE);
					int lastMonthend = endTime.getActualMaximum(Calendar.DATE);
					
					 startTime.set(Calendar.DATE, lastMonthbegin);
					 endTime.set(Calendar.DATE, lastMonthend);
					 
					SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM");
					Date lastMonthDate = new Date(startTime.getTimeInMillis());
					dateFormat3.format(lastMonthDate);
					
					timeDuration.setText("上个月（" + startTime.get(Calendar.YEAR) + "年" + (startTime.get(Calendar.MONTH) + 1) + "月）");
					break;
				case 5:
					//全部
					isAllTime = "1";
					
					timeDuration.setText("全部时间");
					break;
				case 6:
					isAllTime = "0";
					//取弹出框中选择的时间
					startTime = selectStartEndTimePopup.getStartTime();
					endTime = selectStartEndTimePopup.getEndTime();
					
					Date startDate = new Date(startTime.getTimeInMillis());
					Date endDate = new Date(endTime.getTimeInMillis());
					
					startTimeStr = dateFormat.format(startDate);
					String endTimeStr = dateFormat.format(endDate);
					
					// Zero-padded yyyy-MM-dd strings sort in date order, so a positive compareTo
					// means the start day is after the end day. On rejection the popup stays open
					// and no reload runs, so the user can correct the range.
					if(StringUtil.isStringNotEmpty(startTimeStr)
							&& StringUtil.isStringNotEmpty(endTimeStr)
							&& startTimeStr.compareTo(endTimeStr) >= 1){
						AndroidUtil.showToastMessage(VipSaleReportActivity.this, "起始时间不能大于结束时间", Toast.LENGTH_LONG);
						startTime = lastStart; endTime = lastEnd; isAllTime = lastAllTime;
						return;
					}
					
					String duration;
					// A single-day custom range gets the same today or yesterday wording that
					// initData uses for ReportType 0.
					if(startTimeStr.equals(endTimeStr)){
						Calendar today = Calendar.getInstance();
						Date todayDate = new Date(today.getTimeInMillis());
						String todayDateStr = dateFormat.format(todayDate);
						
						if(startTimeStr.equals(todayDateStr)){
							duration = "今日（" + todayDateStr + "）";
						}
						else{
							//判断开始时间是否为昨天
							today.add(Calendar.DAY_OF_MONTH, -1);
							Date lastDate = new Date(today.getTimeInMillis());
							String yestodayDateStr = dateFormat.format(lastDate);
							
							if(startTimeStr.equals(yestodayDateStr)){
								duration = "昨日（" + yestodayDateStr + "）";
							}
							else{
								duration = startTimeStr;
							}
						}
					}
					else{
						duration = startTimeStr + "~" + endTimeStr;
					}
					timeDuration.setText(duration);
					break;
				default:
					break;
				}
				selectStartEndTimePopup.dismiss();
				reLoad();
			}
		};
		
		return timeSelectFinish;
	}
	
	/**
	 * 处理会员销售列表查询结果
	 */
	public void handle(Object data,MessageType messageType){
		try {
			if(data instanceof BusinessData){
				BusinessData businessData = (BusinessData) data;
				// Only ACT_ClientSaleList results are added. The ClientList array is copied into
				// PARAM_DATA so that addData can find the rows. A failure goes through addData's
				// failure branch (server message in a dialog, paging unlocked). The base handle
				// still runs in every case, including after a JSONException.
				if(businessData.getData().getBoolean(BusinessData.RP_IsSuccess)){
					if("ACT_ClientSaleList".equals(businessData.getActionName())){
						// A response without a Data object or a ClientList array throws
						// JSONException here, so no rows are added for that response.
						JSONArray ClientList = businessData.getData().getJSONObject("Data").getJSONArray("ClientList");
						businessData.getData().put(BusinessData.PARAM_DATA, ClientList);
						addData(businessData, "");
					}
				}
				else{
					addData(businessData, "");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		super.handle(data, messageType);
	}

	@Override
	public void reLoad() {
		super.reLoad();
	}
	
	@Override
	public int getLayout() {
		// The layout must provide every id looked up in this class: titleBar, branch, branch_ll,
		// time, main and no_data_text.
		return R.layout.vip_sale;
	}

	@Override
	public void query(){
		String startTimeStr = "";
		String endTimeStr = "";
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date startDate = new Date(startTime.getTimeInMillis());
		Date endDate = new Date(endTime.getTimeInMillis());
		
		if(isAllTime.equals("0")){
			startTimeStr = dateFormat.format(startDate);
			endTimeStr = dateFormat.format(endDate);
		}
		try {
			reportBusiness.queryVipSaleData(isAll,startTimeStr, endTimeStr, searchKey, curPageIndex, APPConstants.PageSize,sobId,contactId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		super.query();
	}
	
	@Override
	public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
		// The adapter wraps the same listData list that handle fills through addData and that
		// onItemClick reads.
		return new VipSaleListAdapter(this, this.listData);
	}

	@Override
	public void initListItemKey() {
		listItemKey.add(VipSaleListAdapter.PARAM_clientid);
		listItemKey.add(VipSaleListAdapter.PARAM_clientname);
		listItemKey.add(VipSaleListAdapter.PARAM_clientcode);
		listItemKey.add(VipSaleListAdapter.PARAM_salecount);
		listItemKey.add(VipSaleListAdapter.PARAM_saleamt);
		listItemKey.add(VipSaleListAdapter.PARAM_returnamt);
		listItemKey.add(VipSaleListAdapter.PARAM_salegrossprofit);
		listItemKey.add(VipSaleListAdapter.PARAM_salegrossprofitmargin);
		listItemKey.add(VipSaleListAdapter.PARAM_busitype);
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored during a refresh and for positions past the data, such as an extra row
		// at index listData.size().
		if(!getIsRefreshing()&&position < listData.size()){
			String clientCode = BusiUtil.getValueFromMap(listData.get(
					position), VipSaleListAdapter.PARAM_clientcode);
			String clientName = BusiUtil.getValueFromMap(listData.get(
					position), VipSaleListAdapter.PARAM_clientname);
			String clientId = BusiUtil.getValueFromMap(listData.get(
					position), VipSaleListAdapter.PARAM_clientid);
			
			TextView timeDuration = (TextView) findViewById(R.id.time);
			// The label text is passed as-is, so the detail screen shows the same range wording as
			// this one.
			String duration = timeDuration.getText().toString();
			
			// Only the sale count goes through StringUtil.getStockCount; the money and profit
			// values are passed as they came from the row.
			String saleCount = StringUtil.getStockCount(BusiUtil.getValueFromMap(listData.get(
					position), VipSaleListAdapter.PARAM_salecount));
			String saleAmt = BusiUtil.getValueFromMap(listData.get(
					position), VipSaleListAdapter.PARAM_saleamt);
			String saleProfit = BusiUtil.getValueFromMap(listData.get(
					position), VipSaleListAdapter.PARAM_salegrossprofit);
			String saleProfitRate = BusiUtil.getValueFromMap(listData.get(
					position), VipSaleListAdapter.PARAM_salegrossprofitmargin);
			String returnAmt = BusiUtil.getValueFromMap(listData.get(
					position), VipSaleListAdapter.PARAM_returnamt);
			
			Intent intent = new Intent();
			intent.putExtra("ClientCode", clientCode);
			intent.putExtra("ClientId", clientId);
			intent.putExtra("ClientName", clientName);
			intent.putExtra("Duration", duration);
			
			intent.putExtra("SaleCount", saleCount);
			intent.putExtra("SaleAmt", saleAmt);
			intent.putExtra("SaleProfit", saleProfit);
			intent.putExtra("SaleProfitRate", saleProfitRate);
			intent.putExtra("ReturnAmt", returnAmt);
			
			// Uses the same date rule as query, so for all time the detail screen also receives
			// empty StartDate and EndDate.
			String startTimeStr = "";
			String endTimeStr = "";
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date startDate = new Date(startTime.getTimeInMillis());
			Date endDate = new Date(endTime.getTimeInMillis());
			
			if(isAllTime.equals("0")){
				startTimeStr = dateFormat.format(startDate);
				endTimeStr = dateFormat.format(endDate);
			}
			
			intent.putExtra("StartDate", startTimeStr);
			intent.putExtra("EndDate", endTimeStr);
			intent.putExtra("ContactId", contactId);
			intent.putExtra("ContactName", branchName);
			intent.putExtra("SOBId", sobId);
			intent.putExtra("IsAll", isAll);
			intent.setAction(WiseActions.VipSaleStatistics_Action);
			startActivity(intent);
		}
	}
	
	@Override
	public void setNoData(boolean isNoData) {
		if(isNoData){
			mPullDownView.setVisibility(View.GONE);
			llNoDataRoot.setVisibility(View.VISIBLE);
			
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
		Intent intentToBranch = null;
		switch(v.getId()){
		case R.id.branch:
			intentToBranch = new Intent();
			intentToBranch.putExtra("SelectedId", contactId);
			intentToBranch.putExtra("Name", branchName);
			intentToBranch.putExtra("NotNeedSysBranch", true);
			intentToBranch.putExtra("ClassType", CommonSelectActivity.SELECT_BRANCH);
			intentToBranch.setAction(WiseActions.CommonSelect_Action);
			startActivityForResult(intentToBranch, SELECT_BRANCH_INTENT);
			break;
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
	    // Only resultCode 1 from the branch request counts; other results leave the branch, label
	    // and list unchanged.
	    if (requestCode == SELECT_BRANCH_INTENT && resultCode == 1)
	    {
	    	contactId = BusiUtil.getValueFromIntent(intent, "SelectedId");
	    	branchName = BusiUtil.getValueFromIntent(intent, "Name");
	    	sobId = BusiUtil.getValueFromIntent(intent, "SOBId");
	    	branchDropDownView.setLabel(branchName);
	    	// An empty returned id means no single branch, so the next query asks for all
	    	// branches.
	    	if(StringUtil.isStringEmpty(contactId)){
	    		isAll = "1";
	    	}
	    	else{
	    		isAll = "0";
	    	}
	    	reLoad();
	    }
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back first closes the search field and the time popup, both in one press if both are
		// open, and consumes the key; only when neither is open does the base class handle it.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			boolean isShouldReturnTrue = false;
			if(titleBar.getSearchIsShow()){
				titleBar.hideSearch();
				isShouldReturnTrue = true;
			}
			if(selectStartEndTimePopup != null && selectStartEndTimePopup.isShowing()){
				selectStartEndTimePopup.dismiss();
				isShouldReturnTrue = true;
			}
			
			if(isShouldReturnTrue){
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

}
