/*
 * Shows a paged stock-status report for one store and account set, filtered by product class,
 * search text or scanned barcode, and a date range or all time. Starting filters come from the
 * launching Intent and are kept in fields. Each filter change (class picker, date popup, search,
 * clear, scan) updates those fields and calls reLoad. query turns the fields into a ReportBusiness
 * request for the current page, and the reply comes back through handle, which fills the total
 * amount and hands the product rows to addData. Tapping a row opens the stock in/out statistics
 * screen with that row's values and the same filters.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.stockstate;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.StockStateListAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseListActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.FormEditText;
import com.obbedor.app.core.views.SelectStartEndTimePopup;
import com.obbedor.app.core.views.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockStateSearchActivity extends BaseListActivity implements OnClickListener{

	/**
	 * Request code for the scanner; onActivityResult matches it with RESULT_OK and reads the
	 * SCAN_RESULT extra.
	 */
	public static int SCAN_INTENT = 3;
	/**
	 * Request code for the product class picker; its result is only accepted when resultCode is 1.
	 */
	public static int SELECT_PRODUCT_CLASS_INTENT = 2;
	/**
	 * "1" means all time, so query and onItemClick send empty dates; "0" means both dates are
	 * formatted and sent. It is static, so every instance shares it, and initDate resets it from
	 * the Intent each time.
	 */
	public static String isAllTime = "1";
	ReportBusiness business = null;
	/**
	 * Built on the first tap of the filter button and reused after that, so its button listeners
	 * are attached only once.
	 */
	SelectStartEndTimePopup selectStartEndTimePopup = null;
	String mIsShowStop = "0";
	
	/**
	 * Only the date part is used, formatted as yyyy-MM-dd; the date listeners replace these
	 * objects rather than changing them in place.
	 */
	private Calendar startTime = Calendar.getInstance();
	private Calendar endTime = Calendar.getInstance();
	private String classId = "";
	/**
	 * Sent with every query; it changes only on a search action, a scan, the clear button or the
	 * box being emptied.
	 */
	private String searchKey = "";
	private EditText searchEditText = null;
	
	private String isAll = "1";
	
	/**
	 * Store and account-set ids from the Intent; they go into every query and are passed on to the
	 * class picker and the statistics screen.
	 */
	private String contactId = "";
	private String sobId = "";
	/**
	 * Overwritten in initDate with the Intent's ContactName and passed on as ContactName when a
	 * row is tapped.
	 */
	private String branchName = "全部门店";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initDate looks up views, reads the Intent extras and ends by issuing the first query.
		initDate();
	}
	
	@Override
	public void reLoad(){
		
		super.reLoad();
	}
	
	/**
	 * Order matters: business is created just before query at the end, because query calls
	 * business and would fail while it is still null.
	 */
	private void initDate(){
		TitleBarView titleBar = (TitleBarView)findViewById(R.id.titleBar);
		titleBar.setTitle("返回");
		
		contactId = BusiUtil.getValueFromIntent(getIntent(), "ContactId");
		sobId = BusiUtil.getValueFromIntent(getIntent(), "SOBId");
		branchName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
		
		// The picker gets the current class id and the name shown on screen, so it can mark the
		// selection; its result comes back in onActivityResult with SELECT_PRODUCT_CLASS_INTENT.
		titleBar.setBtnRightFirst(R.drawable.title_class_btn, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(WiseActions.ProductClassSelect_Action);
				intent.putExtra("ClassId", classId);
				intent.putExtra("ClassName", ((TextView)findViewById(R.id.class_name)).getText().toString());
				intent.putExtra("ContactId", contactId);
				intent.putExtra("SOBId", sobId);
				startActivityForResult(intent, SELECT_PRODUCT_CLASS_INTENT);
			}
		}, "商品分类");
		
		// Both extras must be present; if only one is passed, both calendars stay at the current
		// time.
		if(getIntent().hasExtra("StartDate") && getIntent().hasExtra("EndDate")){
			
			long startTimeLong = getIntent().getLongExtra("StartDate", 0);
			long endTimeLong = getIntent().getLongExtra("EndDate", 0);
			startTime.setTimeInMillis(startTimeLong);
	    	endTime.setTimeInMillis(endTimeLong);
		}
		titleBar.setBtnRightSecond(R.drawable.title_filter_btn, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup starts from whatever startTime and endTime hold at first use; buttons
				// 1 to 5 are presets and 6 reads the popup's own picked range.
				if(null==selectStartEndTimePopup){
					//初始化popup
					selectStartEndTimePopup = new SelectStartEndTimePopup(StockStateSearchActivity.this, startTime, endTime);
					selectStartEndTimePopup.mMenuView.findViewById(R.id.today_btn).setOnClickListener(setTimeSelectBtnClickLis(1));
					
					selectStartEndTimePopup.mMenuView.findViewById(R.id.yestoday_btn).setOnClickListener(setTimeSelectBtnClickLis(2));
					
					selectStartEndTimePopup.mMenuView.findViewById(R.id.this_month_btn).setOnClickListener(setTimeSelectBtnClickLis(3));
					
					selectStartEndTimePopup.mMenuView.findViewById(R.id.last_month_btn).setOnClickListener(setTimeSelectBtnClickLis(4));
					
					selectStartEndTimePopup.mMenuView.findViewById(R.id.all_btn).setOnClickListener(setTimeSelectBtnClickLis(5));
					
					selectStartEndTimePopup.mMenuView.findViewById(R.id.finish_btn).setOnClickListener(setTimeSelectBtnClickLis(6));
				}
				//显示窗口
				selectStartEndTimePopup.showAtLocation((View) findViewById(R.id.main), Gravity.TOP, 0, -20); //设置layout在PopupWindow中显示的位置
			}
		}, "筛选条件");

		// Leaves with the same slide-out animation as the back key in onKeyDown.
		titleBar.setBtnLeftOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});
		//从上个界面传递过来的isAllTime
		if (getIntent().hasExtra("IsAllTime"))
			isAllTime = getIntent().getStringExtra("IsAllTime");
		else
			isAllTime = "1";
		
		searchEditText = (EditText)findViewById(R.id.search_text);
		final LinearLayout btnClear = (LinearLayout)findViewById(R.id.clear_btn);
		btnClear.setVisibility(View.GONE);
		// Shows the barcode button while the box is empty and the clear button otherwise; emptying
		// the box resets searchKey but does not reload.
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(StringUtil.isStringEmpty(searchEditText.getText().toString())){
					findViewById(R.id.barcode_btn).setVisibility(View.VISIBLE);
					btnClear.setVisibility(View.GONE);
					searchKey = "";
				}else{
					findViewById(R.id.barcode_btn).setVisibility(View.GONE);
					btnClear.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// IME_NULL covers a hardware Enter key. isSearching blocks repeat submits until handle
		// clears it. Returning false leaves the event unconsumed.
		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//搜索按钮
				if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_GO) && !isSearching) {
					searchKey = searchEditText.getText().toString();
					reLoad();
					isSearching = true;
				}
		        return false;
			}
		});
		
		
		// Clears the box and the key, then reloads so the list shows every product again.
		btnClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	searchEditText.setText("");
            	searchKey = "";
            	reLoad();
            }
        });
		
		findViewById(R.id.barcode_btn).setOnClickListener(this);
		
		//从上个界面传递过来的分类参数
		if(getIntent().hasExtra("ClassId"))
			classId = getIntent().getStringExtra("ClassId");
		String className = BusiUtil.getValueFromIntent(getIntent(), "ClassName");
		TextView class_name = (TextView)findViewById(R.id.class_name);
		class_name.setText(className);
		
		//从上个界面传递过来的日期
		TextView timeDuration = (TextView)findViewById(R.id.time_duration);
		// The label is taken as passed; it is only rebuilt when a date button is pressed.
		String duration = BusiUtil.getValueFromIntent(getIntent(), "Duration");
		timeDuration.setText(duration);
		
		//从上个页面传递过来的是否显示停用
		if (getIntent().hasExtra("IsShowStop"))
			mIsShowStop = getIntent().getStringExtra("IsShowStop");
		
		business = new ReportBusiness(StockStateSearchActivity.this);
		query();
		
	}
	//不同时间段的查询
	private OnClickListener setTimeSelectBtnClickLis(final int btnType){
		// btnType picks the range: 1 today, 2 yesterday, 3 this month, 4 last month, 5 all time, 6
		// the popup's custom range.
		OnClickListener timeSelectFinish = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//初始化日期
				// a rejected range puts these back
				final Calendar lastStart = startTime, lastEnd = endTime; final String lastAllTime = isAllTime;
				// Fresh calendars set to now, so each preset is worked out from the current time
				// and not from the previous choice.
				startTime = Calendar.getInstance();
				endTime = Calendar.getInstance();
				
				TextView timeDuration = (TextView)findViewById(R.id.time_duration);
				
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String startTimeStr = "";	//开始日期
				String endTimeStr = "";		//结束日期
				String duration = "";
				
				Date nowDate;//当前日期
				Date yestodayDate;//昨日的日期
				Date lastMonthDate;//上个月的日期
				String todayDateStr;//今日日期
				String yestodayDateStr;//昨日日期
				int lastMonthbegin;
				int lastMonthend;
				Calendar today;
				switch (btnType) {
				case 1:		//今天
					isAllTime = "0";
					// Start and end both stay at now, which makes a one-day range for today.
					nowDate = new Date(startTime.getTimeInMillis());  
					startTimeStr = dateFormat.format(nowDate); 
					timeDuration.setText("今日("+startTimeStr+")");
					break;
				case 2:		//昨天
					isAllTime = "0";
					// Calendar.add carries into the month, so on the first of a month both move to
					// the last day of the previous month.
					startTime.add(Calendar.DAY_OF_MONTH, -1);
					endTime.add(Calendar.DAY_OF_MONTH, -1);
					yestodayDate = new Date(startTime.getTimeInMillis());
					startTimeStr = dateFormat.format(yestodayDate);
					timeDuration.setText("昨日（"+startTimeStr+"）");
					break;
				case 3:		//本月
					isAllTime = "0";
					// Start becomes day 1 and end the month's real last day (28 to 31); MONTH is
					// zero-based, so the label adds 1.
					int begin = startTime.getActualMinimum(Calendar.DAY_OF_MONTH);
					int end = endTime.getActualMaximum(Calendar.DAY_OF_MONTH);
					startTime.set(Calendar.DAY_OF_MONTH, begin);
					endTime.set(Calendar.DAY_OF_MONTH, end);
					timeDuration.setText("本月（"+startTime.get(Calendar.YEAR)+"年"+(startTime.get(Calendar.MONTH)+1)+"月）");
					break;
				case 4:		//上个月
					isAllTime = "0";
					// The month is moved back first and the day set after it; add clamps the day,
					// so day 31 in a month after a 30-day month becomes day 30 before it is set to
					// 1 and to the month's real last day.
					startTime.add(Calendar.MONTH, -1);
					endTime.add(Calendar.MONTH, -1);
					lastMonthbegin = startTime.getActualMinimum(Calendar.DAY_OF_MONTH);
					lastMonthend = endTime.getActualMaximum(Calendar.DAY_OF_MONTH);
					startTime.set(Calendar.DAY_OF_MONTH, lastMonthbegin);
					endTime.set(Calendar.DAY_OF_MONTH, lastMonthend);
					dateFormat = new SimpleDateFormat("yyyy-MM");	
					lastMonthDate = new Date(startTime.getTimeInMillis());
					startTimeStr = dateFormat.format(lastMonthDate);
					timeDuration.setText("上个月（"+startTime.get(Calendar.YEAR)+"年"+(startTime.get(Calendar.MONTH)+1)+"月）");
					break;
				case 5:		//全部
					// The calendars stay at now but are ignored, because query sends empty dates
					// while isAllTime is "1".
					isAllTime = "1";  //全部时间查询时不传日期
					timeDuration.setText("全部时间（当前库存）");
					break;
				case 6:		//完成
					isAllTime = "0";
					
					// The popup's calendars become the fields themselves, so later edits in the
					// popup act on the same objects.
					startTime = selectStartEndTimePopup.getStartTime();
					endTime = selectStartEndTimePopup.getEndTime();
					
					Date startDate = new Date(startTime.getTimeInMillis());
					Date endDate = new Date(endTime.getTimeInMillis());
					
					startTimeStr = dateFormat.format(startDate);
					endTimeStr = dateFormat.format(endDate);
					
					if(StringUtil.isStringNotEmpty(startTimeStr) && StringUtil.isStringNotEmpty(endTimeStr))
						if(startTimeStr.compareTo(endTimeStr) >=1){
							AndroidUtil.showToastMessage(StockStateSearchActivity.this, "起始时间不能大于结束时间",
								1);
							// Returning here skips dismiss and reLoad, leaving the popup open for
							// correction with the range in use put back.
							startTime = lastStart; endTime = lastEnd; isAllTime = lastAllTime;
							return;
						}
					 
					// A one-day range is labelled today or yesterday when it matches those days,
					// otherwise by its date; longer ranges show start~end.
					if(startTimeStr.equals(endTimeStr)){
						//判断是否为今日
						today = Calendar.getInstance();
						nowDate = new Date(today.getTimeInMillis());  
						todayDateStr = dateFormat.format(nowDate);
						
						if(startTimeStr.equals(todayDateStr)){
							duration = "今日（"+todayDateStr+"）";
						}else{
							today.add(Calendar.DAY_OF_MONTH, -1);
							Date lastDate = new Date(today.getTimeInMillis());  
							yestodayDateStr = dateFormat.format(lastDate);
							
							if(startTimeStr.equals(yestodayDateStr)){
								duration = "昨日（"+yestodayDateStr+"）";
							}else{
								duration = startTimeStr;
							}
						}
					}else{
						duration = startTimeStr+"~"+endTimeStr;
					}
					timeDuration.setText(duration);
					break;
				}
				// Only reached for an accepted choice; the popup closes and the list reloads with
				// the new range.
				selectStartEndTimePopup.dismiss();
				reLoad();
			}
		};
		return timeSelectFinish;
	}
	
	@Override
	public int getLayout() {
		return R.layout.stock_state_search;
	}
	/**
	 * 获取查询参数，掉用接口查询数量和金额
	 */
	@Override
	public void query() {
		// Dates stay empty unless isAllTime is "0"; curPageIndex and PageSize select the page to
		// fetch.
		String startTimeStr = "";	//开始日期
		String endTimeStr = "";		//结束日期
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date startDate = new Date(startTime.getTimeInMillis());
		Date endDate = new Date(endTime.getTimeInMillis());
		if (isAllTime.equals("0")) {
				startTimeStr = dateFormat.format(startDate);
				endTimeStr = dateFormat.format(endDate);
		}
		// A JSONException while building the request is only printed; super.query still runs after
		// it.
		try {
			business.queryStockStateData(classId,searchKey, startTimeStr, endTimeStr,"0",curPageIndex,
					APPConstants.PageSize,contactId,sobId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.query();
	}
	/** 
	 * 从activity中接收信息，一个是查询的返回信息，一个是错误信息
	 */
	@Override
	public void handle(Object data, MessageType messageType) {
		try{
			// Anything that is not BusinessData is ignored, and successful replies to other
			// actions are dropped.
			if(data instanceof BusinessData){
				BusinessData busiData = (BusinessData)data;
				// Only successful replies are parsed; failures go through addData's failure branch
				// (server message in a dialog, paging unlocked).
				if(busiData.getData().getBoolean(BusinessData.RP_IsSuccess)){
					String actionName = busiData.getActionName();		
					if("ACT_queryStockStateData".equals(actionName)){
						// Cleared on every reply, a failed or unparsable one too, so the editor
						// search action works again.
						isSearching = false;
						JSONObject obj = busiData.getData().getJSONObject("Data");
						
						//对总金额的处理
						if(BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice)){
							if(obj!=null) 
								((FormEditText)findViewById(R.id.totalAmt)).setText(StringUtil.parseMoneyView(
										BusiUtil.getValue(obj,"TotalAmt")));
							else
								((FormEditText)findViewById(R.id.totalAmt)).setText(StringUtil.parseMoneyView("0"));
						}else{
							((FormEditText)findViewById(R.id.totalAmt)).setText("-");
						}
						JSONArray ProductList = obj.getJSONArray("ProductList");
						//把商品列表放入PARAM_DATA供列表使用
						busiData.getData().put(BusinessData.PARAM_DATA, ProductList);
						addData(busiData, "");
					}
				}else{
					isSearching = false;
					addData(busiData, "");
				}
			}
		}catch(JSONException e){
			// A reply that cannot be parsed still unlocks search; the list is left as it was.
			isSearching = false;
			e.printStackTrace();
		}
	}
	@Override
	public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
		// The adapter is built over the shared listData, so rows added by addData show up in it.
		return new StockStateListAdapter(this,listData,true);
	}
	/**
	 * 从后台获取的数据，存储在listData中，server返回的数据key值存储在listItemKey中，
	 * 在后面的map泛型中需要使用这些key
	 */
	@Override
	public void initListItemKey() {
		// Keys kept for each row map; onItemClick reads several of them back by the same
		// constants.
		listItemKey.add(StockStateListAdapter.PARAM_productamt);
		listItemKey.add(StockStateListAdapter.PARAM_inputstockcount);
		listItemKey.add(StockStateListAdapter.PARAM_outputstockcount);
		listItemKey.add(StockStateListAdapter.PARAM_productid);
		listItemKey.add(StockStateListAdapter.PARAM_productname);
		listItemKey.add(StockStateListAdapter.PARAM_productstate);
		listItemKey.add(StockStateListAdapter.PARAM_stockcount);
		listItemKey.add(StockStateListAdapter.PARAM_unitname);
		listItemKey.add(StockStateListAdapter.PARAM_productimg);
		listItemKey.add(StockStateListAdapter.PARAM_barcode);
		listItemKey.add(StockStateListAdapter.PARAM_initstockcount);
		listItemKey.add(StockStateListAdapter.PARAM_productcost);
	}
	/**
	 * list单击事件，点击以后的操作
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		//判断是否刷新输入，满足条件进行下面的代码
		if(!getIsRefreshing() && position < listData.size()){			
			// Taps are ignored while a refresh runs or when position is past the data rows, as on
			// an extra row after the last product.
			Intent intent = new Intent();
			//分别获取list界面显示的信息
			String productName = BusiUtil.getValueFromMap(listData.get(position),StockStateListAdapter.PARAM_productname);

			
			String barcode = BusiUtil.getValueFromMap(listData.get(position),StockStateListAdapter.PARAM_barcode);
			String productImg = BusiUtil.getValueFromMap(listData.get(position),StockStateListAdapter.PARAM_productimg);
			String productId = BusiUtil.getValueFromMap(listData.get(position),StockStateListAdapter.PARAM_productid);
			String unitName = BusiUtil.getValueFromMap(listData.get(position),StockStateListAdapter.PARAM_unitname);
			// Stock counts are formatted with StringUtil.getStockCount; cost and amount are passed
			// as they are stored in the row.
			String stockCount = StringUtil.getStockCount(BusiUtil.getValueFromMap(listData.get(position),StockStateListAdapter.PARAM_stockcount));
			String productCost = BusiUtil.getValueFromMap(listData.get(position),StockStateListAdapter.PARAM_productcost);
			String productAmt = BusiUtil.getValueFromMap(listData.get(position),StockStateListAdapter.PARAM_productamt);
			String initStockCount = StringUtil.getStockCount(BusiUtil.getValueFromMap(listData.get(position),StockStateListAdapter.PARAM_initstockcount));
			String outputStockCount = StringUtil.getStockCount(BusiUtil.getValueFromMap(listData.get(position),StockStateListAdapter.PARAM_outputstockcount));
			String inputStockCount = StringUtil.getStockCount(BusiUtil.getValueFromMap(listData.get(position),StockStateListAdapter.PARAM_inputstockcount));
			
			
			intent.putExtra("ProductName", productName);
			intent.putExtra("ProductId", productId);
			intent.putExtra("Barcode", barcode);
			intent.putExtra("ProductImg", productImg);
			intent.putExtra("UnitName", unitName);
			
			//是否是全部时间
			intent.putExtra("IsAllTime", isAllTime);
			intent.putExtra("Duration", ((TextView)findViewById(R.id.time_duration)).getText().toString());
			
			// Worked out the same way as in query, so the statistics screen uses the same range,
			// or empty dates for all time.
			String startTimeStr = "";	//开始日期
			String endTimeStr = "";		//结束日期
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date startDate = new Date(startTime.getTimeInMillis());
			Date endDate = new Date(endTime.getTimeInMillis());
			if (isAllTime.equals("0")) {
					startTimeStr = dateFormat.format(startDate);
					endTimeStr = dateFormat.format(endDate);
			}
			intent.putExtra("StartTime", startTimeStr);
			intent.putExtra("EndTime", endTimeStr);
			
			intent.putExtra("StockCount", stockCount);
			intent.putExtra("ProductCost", productCost);
			intent.putExtra("ProductAmt", productAmt);
			intent.putExtra("InitStockCount", initStockCount);
			intent.putExtra("OutputStockCount", outputStockCount);
			intent.putExtra("InputStockCount", inputStockCount);
			
			intent.putExtra("ContactId", contactId);
			intent.putExtra("ContactName", branchName);
			intent.putExtra("SOBId", sobId);
			
			//点击list，传递信息，跳转到出入库统计界面
			intent.setAction(WiseActions.StockInOutStatistics_Action);
			startActivity(intent);
		}	
	}
	/**
	 * 长按事件：刷新中或点在列表项上时消费该事件，不做其他处理
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Consumes the long press during a refresh or on a data row; it returns false only for
		// positions past the data.
		if(getIsRefreshing() || position < listData.size()){
			return true;
		}
		return false;
	}
	/**
	 * 当查询没有结果的时候，提示的具体信息
	 */
	@Override
	public void setNoData(boolean isNoData){
		// Switches between the pull-down list and the no-data view; exactly one of them is
		// visible.
		if(isNoData){
			mPullDownView.setVisibility(View.GONE);
			llNoDataRoot.setVisibility(View.VISIBLE);
			findViewById(R.id.no_data_text).setVisibility(View.VISIBLE);
		}else{
			mPullDownView.setVisibility(View.VISIBLE);
			llNoDataRoot.setVisibility(View.GONE);
			findViewById(R.id.no_data_text).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the scanner; the scanned code comes back in onActivityResult under SCAN_INTENT.
		case R.id.barcode_btn:
			Intent intent = new Intent();
    		intent.setAction(WiseActions.Scan_Action);
    		startActivityForResult(intent, SCAN_INTENT);
			break;
		default:
			break;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){    	
    	// Back first closes an open date popup and consumes the key; otherwise the activity
    	// finishes with the slide animation and the key still goes on to super.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		if(null != selectStartEndTimePopup && selectStartEndTimePopup.isShowing()){
    			selectStartEndTimePopup.dismiss();
    			return true;
    		}
    		
    		finish();
    		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
        }        
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	/**
	 * 处理当在扫码或者其他界面操作之后，获取的值，并且还会在其中调用重新获取数据的函数，
	 * 附带应该查询的条件
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		// A result with no Intent is ignored, so a picker or scanner closed without data changes
		// nothing.
		if(null != intent){
			if(SELECT_PRODUCT_CLASS_INTENT == requestCode && resultCode == 1){
				String newClassId = intent.getStringExtra("ClassId");
				// Reloads only when a different class is chosen; picking the same class again does
				// not query.
				if(!classId.equals(newClassId)){
					classId = newClassId;
					
					String className = intent.getStringExtra("ClassName");
					TextView class_name = (TextView)findViewById(R.id.class_name);
					class_name.setText(className);
					
					reLoad();
				}
			}else if(SCAN_INTENT == requestCode && resultCode ==  RESULT_OK){
				// Putting the code into the box fires the TextWatcher, which switches the buttons;
				// the reload then searches by the scanned code.
				searchKey = intent.getStringExtra("SCAN_RESULT");
				searchEditText.setText(searchKey);
				reLoad();
			}
		}
	}
}
