/*
 * Shows a paged stock report for one store, filtered by a date range or by all time and optionally
 * by a product class. initDate wires the title-bar class picker, the time-filter popup and the
 * store picker, applies any range handed in by the calling screen, and then runs the first query.
 * Each later filter change updates fields and calls reLoad, query sends the current filters
 * through ReportBusiness, and handle passes the reply's product rows to the base list. isAllTime,
 * startTime/endTime, classId with productClass_ContactId, and contactId with sobId are the filter
 * state shared by query, the row tap and the advanced search button. A chosen class counts only
 * while the store it was picked under matches the current store, compared case-insensitively.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.stockstate;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.CommonSelectActivity;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.StockStateListAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseListActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.DropDownView;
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

/*
 *@note 库存状态表
 */

public class StockStateActivity extends BaseListActivity implements android.view.View.OnClickListener{
    /**
     * Request code for the product class picker; onActivityResult uses it to recognise the
     * returned class.
     */
    public static int SELECT_PRODUCT_CLASS_INTENT = 2;
    /**
     * Request code for the store picker opened from the branch drop-down.
     */
    public static int SELECT_BRANCH_INTENT = 3;
    /**
     * "1" means no date range, so empty date strings are sent; "0" means startTime..endTime
     * applies. It is static and shared by every instance, and initDate assigns it on each create
     * so a value left by an earlier instance does not carry over.
     */
    public static String isAllTime = "1";
    /**
     * Created in initDate just before the first query; query calls it without a null check, so
     * query must not run earlier.
     */
    ReportBusiness business = null;
    /**
     * Built on the first filter-button tap and reused afterwards; it stays null until then, which
     * onClick and onKeyDown check.
     */
    SelectStartEndTimePopup selectStartEndTimePopup = null;
    /**
     * Passed unchanged to the advanced search screen as IsShowStop; nothing here changes it.
     */
    String mIsShowStop = "0";
    /**
     * Only the yyyy-MM-dd part of these bounds reaches the query, so the time of day left by
     * Calendar.getInstance does not matter. The time-filter handler replaces these objects rather
     * than changing them in place.
     */
    private Calendar startTime = Calendar.getInstance();
    private Calendar endTime = Calendar.getInstance();
    private String isAll = "0";
    /**
     * Last chosen class id; used only while productClass_ContactId matches contactId.
     */
    private String classId = "";
    private DropDownView branchDropDownView = null;
    /**
     * Current store id: from login info at start and from the store picker afterwards. It goes
     * with every query and to every screen opened from here.
     */
    private String contactId = "";
    /**
     * Empty until the store picker returns a value.
     */
    private String sobId = "";
    /**
     * initDate replaces this default with the login contact name before the label is first set.
     */
    private String branchName = "全部门店";//门店名称
    /**
     * Store id returned by the class picker together with the class; empty until a class is
     * chosen. Comparing it with contactId decides whether classId is applied.
     */
    private String productClass_ContactId = "";
    /**
     * Kept so the class label can be restored when the user switches back to the store the class
     * was chosen under.
     */
    String className = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and ends by issuing the first query.
        initDate();
    }

    @Override
    public void reLoad() {
        // Only delegates to the base list; every filter change in this class reloads through here.
        super.reLoad();
    }

    /**
     * The store row is shown only when multi-store mode is on, but the store id and name are taken
     * from login info either way, so the first query is always tied to the login store.
     */
    private void initDate(){
    	TitleBarView titleBar = (TitleBarView)findViewById(R.id.titleBar);
    	branchDropDownView = (DropDownView)findViewById(R.id.branch);
    	if(UserLoginInfo.getInstances().isOpenManyStores()){
    		findViewById(R.id.branch_ll).setVisibility(View.VISIBLE);
    	}else{
    		findViewById(R.id.branch_ll).setVisibility(View.GONE);
    	}
		branchDropDownView.setSelectBranchUI();
		branchName = UserLoginInfo.getInstances().getContactName();
		contactId = UserLoginInfo.getInstances().getContactId();
		branchDropDownView.setLabel(branchName);
		branchDropDownView.setOnClickListener(this);
        titleBar.setTitle("库存报表");
        titleBar.setBtnRightFirst(R.drawable.title_class_btn,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(WiseActions.ProductClassSelect_Action);

                        // Preselects the previous class only when it belongs to the current store.
                        // Example: a class picked under store A, then store B chosen, opens the
                        // picker with ClassId "".
                        if(productClass_ContactId.toLowerCase().equals(contactId.toLowerCase()))
                            intent.putExtra("ClassId", classId);
                        else
                            intent.putExtra("ClassId", "");

                        // Sends the label text, which reads "全部" after a switch to a store the
                        // class does not belong to.
                        intent.putExtra("ClassName", ((TextView) findViewById(R.id.class_name)).getText().toString());
                        intent.putExtra("ContactId",contactId);
						intent.putExtra("SOBId",sobId);
                        startActivityForResult(intent, SELECT_PRODUCT_CLASS_INTENT);
                    }
                }, "商品分类");
        titleBar.setBtnRightSecond(R.drawable.title_filter_btn,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup and its six button listeners are built once; later taps only
                        // reshow it, so each button keeps the flag it was given here.
                        if (null == selectStartEndTimePopup) {
                            selectStartEndTimePopup = new SelectStartEndTimePopup(
                                    StockStateActivity.this, startTime, endTime);
                            //时间弹出框按钮响应事件
                            selectStartEndTimePopup.mMenuView
                                    .findViewById(R.id.today_btn)
                                    .setOnClickListener(setTimeSelectBtnClickLis(1));
                            selectStartEndTimePopup.mMenuView
                                    .findViewById(R.id.yestoday_btn)
                                    .setOnClickListener(setTimeSelectBtnClickLis(2));
                            selectStartEndTimePopup.mMenuView
                                    .findViewById(R.id.this_month_btn)
                                    .setOnClickListener(setTimeSelectBtnClickLis(3));
                            selectStartEndTimePopup.mMenuView
                                    .findViewById(R.id.last_month_btn)
                                    .setOnClickListener(setTimeSelectBtnClickLis(4));
                            selectStartEndTimePopup.mMenuView
                                    .findViewById(R.id.all_btn)
                                    .setOnClickListener(setTimeSelectBtnClickLis(5));
                            selectStartEndTimePopup.mMenuView
                                    .findViewById(R.id.finish_btn)
                                    .setOnClickListener(setTimeSelectBtnClickLis(6));
                        }

                        // Anchored to the top of the main view with a 20-pixel upward offset.
                        selectStartEndTimePopup.showAtLocation((View) findViewById(R.id.main),Gravity.TOP,
                                0, -20);
                    }
                },"筛选条件");

        // Both this button and the branch drop-down are handled by this class's onClick.
        findViewById(R.id.high_level_search_btn).setOnClickListener(this);
        business = new ReportBusiness(this);
        if(getIntent().hasExtra("StartTimeInMilli")){ //如果存在开始时间，则表示传递进来了 上一级页面选中的时间区间参数
            // A missing EndTimeInMilli falls back to 0, which sets endTime to the epoch.
            long startTimeLong = getIntent().getLongExtra("StartTimeInMilli",0);
            startTime.setTimeInMillis(startTimeLong);
            long endTimeLong = getIntent().getLongExtra("EndTimeInMilli",0);
            endTime.setTimeInMillis(endTimeLong);
            // A passed-in range always turns all-time mode off, whatever ReportType says.
            isAllTime = "0";
            // ReportType only chooses the label: 0 single day, 1 month, 2 custom range. Any other
            // value keeps the range but leaves the label as the layout has it.
            int reportType = getIntent().getIntExtra("ReportType",0);
            TextView timeDuration = (TextView)findViewById(R.id.time_duration);
            if(reportType == 0) { //今日
                //时间区间显示格式设置
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date startDate = new Date(startTimeLong);
                String startTimeStr = dateFormat.format(startDate); //获得开始时间

                Calendar today = Calendar.getInstance();
                Date todayDate = new Date(today.getTimeInMillis());
                String todayDateStr =dateFormat.format(todayDate);
                String duration = "";
                // Comparing formatted day strings ignores the time of day on both sides.
                if(startTimeStr.equals(todayDateStr)){ //如果是今天
                    duration = "今日（"+todayDateStr+"）";
                }else{  //否则判断是否是昨日
                    // Steps a copy of now back one day, so a start on the previous calendar day
                    // gets the yesterday label.
                    today.add(Calendar.DATE,-1);
                    Date lastDate = new Date(today.getTimeInMillis());
                    String yestodayDateStr = dateFormat.format(lastDate);
                    if(startTimeStr.equals(yestodayDateStr)) //如果是昨天
                        duration = "昨日（"+yestodayDateStr+"）";
                    else
                        duration = startTimeStr;
                }

                timeDuration.setText(duration);
            }else if(reportType == 1){ //本月或上月
                SimpleDateFormat dateFormatMonth = new SimpleDateFormat("yyyy-MM");
                Date startDate = new Date(startTimeLong);
                String startTimeStr = dateFormatMonth.format(startDate); //获得开始时间

                Calendar today = Calendar.getInstance();
                Date todayDate = new Date(today.getTimeInMillis());
                String thisMonthStr =dateFormatMonth.format(todayDate);
                String duration = "";
                if(startTimeStr.equals(thisMonthStr)){ //本月
                    // Calendar.MONTH is zero-based, hence the +1; a stored value of 2 is shown as
                    // 3月.
                    duration ="本月（"+startTime.get(Calendar.YEAR)+"年"+(startTime.get(Calendar.MONTH)+1)+"月）";
                }else {  //否则判断是否是上月
                    // Calendar.add rolls the year over, so in January this gives December of the
                    // previous year.
                    today.add(Calendar.MONTH,-1);
                    Date lastMonth = new Date(today.getTimeInMillis());
                    String lastMonthStr = dateFormatMonth.format(lastMonth);
                    if(startTimeStr.equals(lastMonthStr)) //如果是上月
                        duration = "上个月（"+startTime.get(Calendar.YEAR)+"年"+(startTime.get(Calendar.MONTH)+1)+"月）";
                    else
                    {
                            // A month-type range that is neither this month nor last month falls
                            // back to a day-to-day label.
                            SimpleDateFormat dateFormatDay = new SimpleDateFormat("yyyy-MM-dd");
                            Date startDate1 = new Date(startTimeLong);
                            startTimeStr = dateFormatDay.format(startDate1); //获得开始时间

                            Date endDate = new Date(endTime.getTimeInMillis());
                            String endTimeStr = dateFormatDay.format(endDate);
                            duration = startTimeStr + "~" +endTimeStr;


                    }
                }

                timeDuration.setText(duration);
            } else if (reportType == 2){  //自定义区间
                SimpleDateFormat dateFormatDay = new SimpleDateFormat("yyyy-MM-dd");
                Date startDate = new Date(startTimeLong);
                String startTimeStr = dateFormatDay.format(startDate); //获得开始时间

                Date endDate = new Date(endTime.getTimeInMillis());
                String endTimeStr = dateFormatDay.format(endDate);
                String duration = startTimeStr + "~" +endTimeStr;
                timeDuration.setText(duration);
            }
        }else{
            // No range passed in: the calendars stay at now and query ignores them.
            isAllTime = "1";  //全部时间传1
        }

        // First load, after every filter field above has been set.
        query();

    }


    //时间选择事件监听器接口
    private OnClickListener setTimeSelectBtnClickLis(int btnType) {
        final int btnFlag = btnType;

        OnClickListener timeSelectFinish=new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each press starts from fresh calendars set to now, so a range chosen earlier
                // does not carry into the preset buttons.
                // a rejected range puts these back
                final Calendar lastStart = startTime, lastEnd = endTime; final String lastAllTime = isAllTime;
                startTime = Calendar.getInstance();
                endTime = Calendar.getInstance();
                TextView timeDuration = (TextView) findViewById(R.id.time_duration);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                switch (btnFlag) {
                    // Start and end are both now; only their date part is used later.
                    case 1: //今天
                        isAllTime = "0";
                        Date nowDate = new Date(startTime.getTimeInMillis());
                        String startTimeStr = dateFormat.format(nowDate);
                        timeDuration.setText("今日("+startTimeStr+")");
                        break;
                    case 2: //昨天
                        isAllTime = "0";
                        // Both bounds move back one day; Calendar handles month and year
                        // boundaries.
                        startTime.add(Calendar.DATE, -1);
                        endTime.add(Calendar.DATE, -1);
                        Date yestodayDate = new Date(startTime.getTimeInMillis());
                        startTimeStr = dateFormat.format(yestodayDate);
                        timeDuration.setText("昨日（"+startTimeStr+"）");
                        break;
                    case 3: //本月
                        isAllTime = "0";
                        // Example: in a 30-day month begin is 1 and end is 30, so the range runs
                        // from the 1st to the 30th at the current time of day.
                        int begin = startTime.getActualMinimum(Calendar.DAY_OF_MONTH);
                        int end = endTime.getActualMaximum(Calendar.DAY_OF_MONTH);
                        startTime.set(Calendar.DAY_OF_MONTH, begin);
                        endTime.set(Calendar.DAY_OF_MONTH, end);
                    timeDuration.setText("本月（"+startTime.get(startTime.YEAR)+"年"+(startTime.get(startTime.MONTH)+1)+"月）");
                        break;
                    case 4: //上个月
                        isAllTime = "0";
                        // Calendar.add clamps the day, so from the 31st into a 30-day month it
                        // lands on the 30th. The days are then overwritten with the first and last
                        // day of that month anyway.
                        startTime.add(Calendar.MONTH, -1);
                        endTime.add(Calendar.MONTH, -1);
                        int lastMonthbegin = startTime.getActualMinimum(Calendar.DAY_OF_MONTH);
                        int lastMonthend = endTime.getActualMaximum(Calendar.DAY_OF_MONTH);
                        startTime.set(Calendar.DAY_OF_MONTH, lastMonthbegin);
                        endTime.set(Calendar.DAY_OF_MONTH, lastMonthend);
                        SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM");
                        Date lastMonthDate = new Date(startTime.getTimeInMillis());
                        String lastMonthStr = dateFormat3.format(lastMonthDate);
                        timeDuration.setText("上个月（"+startTime.get(startTime.YEAR)+"年"+(startTime.get(startTime.MONTH)+1)+"月）");
                        break;
                    case 5: //全部
                        // The calendars are left at now; query and the row tap send empty date
                        // strings instead.
                        isAllTime = "1";
                        timeDuration.setText("全部时间（当前库存）");
                        break;
                    case 6: //选择开始~结束时间
                        isAllTime = "0";
                        // The popup's calendars become the new range.
                        startTime = selectStartEndTimePopup.getStartTime();
                        endTime = selectStartEndTimePopup.getEndTime();
                        Date startDate = new Date(startTime.getTimeInMillis());
                        Date endDate = new Date(endTime.getTimeInMillis());
                        startTimeStr = dateFormat.format(startDate);
                        String endTimeStr = dateFormat.format(endDate);
                        // Both strings are zero-padded yyyy-MM-dd, so string order equals date
                        // order and compareTo is positive only when start falls on a later day
                        // than end. Equal days pass.
                        if(StringUtil.isStringNotEmpty(startTimeStr) && StringUtil.isStringNotEmpty(endTimeStr) && startTimeStr.compareTo(endTimeStr)>=1){
                            AndroidUtil.showToastMessage(StockStateActivity.this, "起始时间不能大于结束时间", 1);
                            // Restoring isAllTime matters because it was already set to "0" above.
                            // Returning here leaves the popup open and skips the reload.
                            startTime = lastStart; endTime = lastEnd; isAllTime = lastAllTime;
                            return;
                        }
                        String duration = "";
                        // A single-day custom range gets the same today, yesterday or plain-date
                        // label as in initDate.
                        if(startTimeStr.equals(endTimeStr)){
                            Calendar today = Calendar.getInstance();
                            Date todayDate = new Date(today.getTimeInMillis());
                            String todayDateStr =dateFormat.format(todayDate);
                            if(startTimeStr.equals(todayDateStr)){ //如果是今天
                                duration = "今日（"+todayDateStr+"）";
                            }else{  //否则判断是否是昨日
                                today.add(Calendar.DATE,-1);
                                Date lastDate = new Date(today.getTimeInMillis());
                                String yestodayDateStr = dateFormat.format(lastDate);
                                if(startTimeStr.equals(yestodayDateStr)) //如果是昨天
                                    duration = "昨日（"+yestodayDateStr+"）";
                                else
                                    duration = startTimeStr;
                            }
                        }else{
                            duration = startTimeStr+"~"+endTimeStr;
                        }
                        timeDuration.setText(duration);
                        break;
                    default:
                        break;
                }
                // Reached for every flag except a rejected custom range: the popup closes and the
                // list reloads with the new filter.
                selectStartEndTimePopup.dismiss();
                reLoad();
            }
        };
        return timeSelectFinish;
    }

    @Override
    public int getLayout() {
        return R.layout.stock_state;
    }

    @Override
    public void query() {
        // Empty date strings are what all-time mode sends.
        String startTimeStr = "";
        String endTimeStr = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = new Date(startTime.getTimeInMillis());
        Date endDate = new Date(endTime.getTimeInMillis());
        if(isAllTime.equals("0")){
            startTimeStr = dateFormat.format(startDate);
            endTimeStr = dateFormat.format(endDate);
        }
        String classIdForQuery;
        // A class picked under another store is dropped from the request, but classId itself is
        // kept so switching back to that store applies it again.
        if(!productClass_ContactId.toLowerCase().equals(contactId.toLowerCase()))
            classIdForQuery = "";
        else
            classIdForQuery = classId;
        try {
            // Paging comes from the base list's curPageIndex and APPConstants.PageSize. A
            // JSONException here is only logged, and super.query still runs.
            business.queryStockStateData(classIdForQuery, "",startTimeStr,endTimeStr, "0", curPageIndex, APPConstants.PageSize,contactId,sobId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.query();
    }

    @Override
    public void handle(Object data, MessageType messageType) {
        // Handles only successful ACT_queryStockStateData replies. A failed reply goes through
        // addData's failure branch, which shows its message as a dialog and unlocks paging.
        try{
            // Replies of any other type are ignored.
            if(data instanceof BusinessData){
                BusinessData businessData = (BusinessData)data;
                if(businessData.getData().getBoolean(BusinessData.RP_IsSuccess)){
                    // Successful replies for other actions are ignored.
                    if("ACT_queryStockStateData".equals(businessData.getActionName())){
                        JSONObject obj = businessData.getData().getJSONObject("Data");

                        // The total is shown only when BusiUtil.getBasePerm grants Perm_CBPrice;
                        // otherwise the field shows "-".
                        if(BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice)){
                            if(obj!=null){
                                ((FormEditText) findViewById(R.id.totalAmt))
                                        .setText(StringUtil.parseMoneyView(BusiUtil.getValue(obj, "TotalAmt")));
                            }else{
                                ((FormEditText) findViewById(R.id.totalAmt))
                                        .setText(StringUtil.parseMoneyView("0"));
                            }

                        }else
                            ((FormEditText) findViewById(R.id.totalAmt))
                                    .setText("-");

                        // The product array is stored under PARAM_DATA before the reply goes to
                        // addData, which takes its rows from that key.
                        JSONArray ProductList = obj.getJSONArray("ProductList");
                        businessData.getData().put(BusinessData.PARAM_DATA,ProductList);
                        addData(businessData,"");
                    }
                }else{
                    addData(businessData,"");
                }
            }
        }catch (JSONException e){
            // JSON errors are only logged, and that reply does not reach the list.
            e.printStackTrace();
        }

    }

    @Override
    public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
        // Each call builds a new adapter over the shared listData.
        return new StockStateListAdapter(this,listData,false);
    }

    @Override
    public void initListItemKey() {
        // Registers the twelve row field keys defined by StockStateListAdapter with the base list.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Ignores taps during a refresh and on positions past the loaded rows; the size check also
        // keeps listData.get in bounds.
        if(getIsRefreshing() || position >= listData.size())
            return;

        Intent intent = new Intent();

        String productName = BusiUtil.getValueFromMap(listData.get(position), StockStateListAdapter.PARAM_productname);
        String barcode = BusiUtil.getValueFromMap(listData.get(position), StockStateListAdapter.PARAM_barcode);
        String productImg = BusiUtil.getValueFromMap(listData.get(position), StockStateListAdapter.PARAM_productimg);
        String productId = BusiUtil.getValueFromMap(listData.get(position), StockStateListAdapter.PARAM_productid);
        String unitName = BusiUtil.getValueFromMap(listData.get(position), StockStateListAdapter.PARAM_unitname);
        // The four count fields go through StringUtil.getStockCount; names, cost and amount are
        // passed as stored.
        String stockCount = StringUtil.getStockCount(BusiUtil.getValueFromMap(listData.get(position),StockStateListAdapter.PARAM_stockcount));
        String productCost = BusiUtil.getValueFromMap(listData.get(position), StockStateListAdapter.PARAM_productcost);
        String productAmt = BusiUtil.getValueFromMap(listData.get(position), StockStateListAdapter.PARAM_productamt);
        String initStockCount = StringUtil.getStockCount(BusiUtil.getValueFromMap(listData.get(position),StockStateListAdapter.PARAM_initstockcount));
        String outputStockCount = StringUtil.getStockCount(BusiUtil.getValueFromMap(listData.get(position),StockStateListAdapter.PARAM_outputstockcount));
        String inputStockCount = StringUtil.getStockCount(BusiUtil.getValueFromMap(listData.get(position),StockStateListAdapter.PARAM_inputstockcount));

        intent.putExtra("ProductName", productName);
        intent.putExtra("ProductId",productId);
        intent.putExtra("Barcode", barcode);
        intent.putExtra("ProductImg",productImg);
        intent.putExtra("UnitName", unitName);
        // IsAllTime and the date strings are derived as in query, so the detail screen covers the
        // same range as this list.
        intent.putExtra("IsAllTime",isAllTime);
        intent.putExtra("Duration",((TextView) findViewById(R.id.time_duration)).getText().toString());
        String startTimeStr = "";
        String endTimeStr = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = new Date(startTime.getTimeInMillis());
        Date endDate = new Date(endTime.getTimeInMillis());
        if(isAllTime.equals("0")){
            startTimeStr = dateFormat.format(startDate);
            endTimeStr = dateFormat.format(endDate);
        }
        intent.putExtra("StartTime",startTimeStr);
        intent.putExtra("EndTime",endTimeStr);
        intent.putExtra("StockCount",stockCount);
        intent.putExtra("ProductCost",productCost);
        intent.putExtra("ProductAmt",productAmt);
        intent.putExtra("InitStockCount",initStockCount);
        intent.putExtra("OutputStockCount",outputStockCount);
        intent.putExtra("InputStockCount",inputStockCount);


        // The detail screen receives the current store's id, name and sobId.
        intent.putExtra("ContactId",contactId);

        intent.putExtra("ContactName",branchName);//门店
        intent.putExtra("SOBId",sobId);//帐套Id


        intent.setAction(WiseActions.StockInOutStatistics_Action);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Consumes the long press while refreshing or on a loaded row; it returns false only for a
        // position past the loaded rows when no refresh is running.
        return getIsRefreshing() || position < listData.size();
    }

    @Override
    public void setNoData(boolean isNoData) {
        // Shows either the pull-down list or the empty-state view, never both.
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
        switch (v.getId()){
		case R.id.branch:
				Intent intentToBranch = new Intent();
				intentToBranch.putExtra("SelectedId", contactId);
				intentToBranch.putExtra("Name", branchName);
				// Opens the common picker in store mode with the current store selected and
				// NotNeedAll set; the choice comes back in onActivityResult.
				intentToBranch.putExtra("NotNeedAll",true);
				intentToBranch.putExtra("ClassType",CommonSelectActivity.SELECT_BRANCH);
				intentToBranch.setAction(WiseActions.CommonSelect_Action);
				startActivityForResult(intentToBranch, SELECT_BRANCH_INTENT);
			break;
            case R.id.high_level_search_btn:
                Intent intent = new Intent();
                intent.setAction(WiseActions.StockStateSearch_Action);
                // Closes the time popup first so it is not left open behind the next screen.
                if(selectStartEndTimePopup!=null)
                    selectStartEndTimePopup.dismiss();
                // Same store rule as the query: a class chosen under another store is not passed on.
                intent.putExtra("ClassId", productClass_ContactId.equalsIgnoreCase(contactId) ? classId : "");
                intent.putExtra("ClassName", ((TextView) findViewById(R.id.class_name))
                        .getText().toString());
                intent.putExtra("IsShowStop", mIsShowStop);
                intent.putExtra("ContactId",contactId);
				intent.putExtra("SOBId",sobId);
                intent.putExtra("ContactName",branchName);
                // Millis are sent even in all-time mode; IsAllTime tells the receiver whether to
                // use them.
                if (null != startTime && null != endTime) {
                    intent.putExtra("StartDate", startTime.getTimeInMillis());
                    intent.putExtra("EndDate", endTime.getTimeInMillis());
                }
                intent.putExtra("IsAllTime",isAllTime);
                intent.putExtra("Duration",((TextView) findViewById(R.id.time_duration)).getText().toString());

                startActivity(intent);

                // Slide-in transition for the search screen.
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果窗口选择时间显示则点击返回键只返回关闭时间选择窗口
        boolean isProcess=false;
        // Returns true after closing the popup, so this back press goes no further.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && selectStartEndTimePopup!=null && selectStartEndTimePopup.isShowing()) {
            selectStartEndTimePopup.dismiss();
            isProcess=true;
        } else {
            isProcess= super.onKeyDown(keyCode, event);
        }

        return isProcess;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result code of 1 marks a confirmed choice. The list reloads when the class id changed
        // or the class was not applied to the current store. The returned store id is kept so the
        // class can later be matched to the current store.
        if (SELECT_PRODUCT_CLASS_INTENT == requestCode && resultCode==1 && intent!=null) {
            String newClassId=intent.getStringExtra("ClassId");
            // Read before productClass_ContactId is overwritten. Example: class 5 picked under
            // store A, store switched to B, then class 5 picked again under B: the ids match but
            // wasApplied is false, so the list still reloads with the class.
            boolean wasApplied = productClass_ContactId.equalsIgnoreCase(contactId);
            productClass_ContactId = intent.getStringExtra("ContactId");//从商品分类界面传递过来的门店Id
            if (!classId.equals(newClassId) || !wasApplied) {
                classId = newClassId;
                className = intent.getStringExtra("ClassName");
                TextView class_name = (TextView) findViewById(R.id.class_name);
                class_name.setText(className);
                reLoad();
            }
        }else if(requestCode == SELECT_BRANCH_INTENT && resultCode==1)
		{
			// A store result replaces the store id, sobId and name together.
			contactId = BusiUtil.getValueFromIntent(intent, "SelectedId");
			sobId = BusiUtil.getValueFromIntent(intent, "SOBId");
			branchName = BusiUtil.getValueFromIntent(intent, "Name");
			branchDropDownView.setLabel(branchName);
			TextView class_name = (TextView) findViewById(R.id.class_name);
			// The class label shows the kept className only when the class belongs to the new
			// store; otherwise it shows "全部", matching what query will send.
			if(productClass_ContactId.toLowerCase().equals(contactId.toLowerCase()))
				class_name.setText(className);
			else
				class_name.setText("全部");

			if(StringUtil.isStringEmpty(contactId))
				isAll = "1";
			else
				isAll = "0";
			// Reloads the list for the new store.
			reLoad();
		}
    }

}
