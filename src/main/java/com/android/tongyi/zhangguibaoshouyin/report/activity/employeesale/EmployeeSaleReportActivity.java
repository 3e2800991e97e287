/*
 * Shows a staff sales-performance report for a date range, optionally limited to one branch, as a
 * ranking list plus a pie chart. The range comes from launch extras, from the previous/next arrows
 * on the date bar (stepping a day or a month), or from a time-selection popup opened by a floating
 * filter button. Every change rewrites the shared fields startTime, endTime, timeType and the
 * static isAllTime, then calls queryData, which hands the range and branch fields to
 * ReportBusiness. The reply arrives in handle, which fills the list and the chart. The filter
 * button hides on a downward scroll and comes back when the finger lifts.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.employeesale;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.CommonSelectActivity;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.EmployeeSaleOrderListAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.android.tongyi.zhangguibaoshouyin.report.views.ReportDateChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.VipSaleChart;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.CustomListView;
import com.obbedor.app.core.views.DropDownView;
import com.obbedor.app.core.views.FilterPopupWindow;
import com.obbedor.app.core.views.ObservableScrollView;
import com.obbedor.app.core.views.ObservableScrollView.ScrollViewListener;
import com.obbedor.app.core.views.SelectStartEndTimePopup;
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

/**
 *
 * 员工业绩报表
 * */
public class EmployeeSaleReportActivity extends BaseActivity implements ScrollViewListener,
        OnClickListener{

    public static int SELECT_BRANCH_INTENT = 3;

    /**
     * Created near the end of initData, just before the first queryData call, so queryData must
     * not run before that point.
     */
    private ReportBusiness reportBusiness = null;

    /**
     * Supplies both the date bar (through getReportDateChart) and the pie chart that setChartData
     * fills.
     */
    VipSaleChart employeeSaleChart = null;

    //查询条件dialog
    SelectStartEndTimePopup selectStartEndTimePopup = null;

    //是否为全部时间
    public static String isAllTime = "0";

    /**
     * startTime and endTime bound the queried range and are formatted as yyyy-MM-dd. After a
     * day-mode arrow click, both fields point to the same Calendar object.
     */
    private Calendar startTime = Calendar.getInstance();
    private Calendar endTime = Calendar.getInstance();

    private ReportDateChart reportDateChart = null;
    private FilterPopupWindow filterPopupWindow = null;
    private ObservableScrollView scrollView = null;
    /**
     * Set while the finger drags the scroll view and cleared when it lifts. onScrollChanged hides
     * the filter button only while this is true.
     */
    boolean isMoveing =false;
    /**
     * True once a downward scroll has dismissed the filter button. The touch listener reads it on
     * finger-up to show a fresh one.
     */
    boolean isHiding =false;
    private DropDownView branchDropDownView = null;
    /**
     * Empty when no branch is chosen. onActivityResult then sets isAll to "1".
     */
    private String contactId = "";
    private String sobId = "";
    //分部名称
    private String branchName = "全部门店";
    /**
     * Sent to the query as "1" when a system-branch user has multi-store mode on, or when the
     * branch selector returns no id. Otherwise it stays empty.
     */
    private String isAll = "";
    private int timeType = 0; //0：按日 1：按月 2：时间段
    /**
     * These hold the last range formatted by initData or queryData. queryData overwrites them
     * before each request.
     */
    private String startTimeStr = "";
    private String endTimeStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.employee_sale_report);
        initData();
    }

    private void initData() {
        // isAllTime is static and shared by every instance of this activity, so it is reset here
        // to stop an "all time" choice from an earlier screen carrying over.
        isAllTime = "0";
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
        titleBar.setTitle("员工业绩报表");

        branchDropDownView = ((DropDownView)findViewById(R.id.branch));
        // The branch row is shown only when the login has multi-store mode on. The drop-down is
        // still set up either way.
        if(UserLoginInfo.getInstances().isOpenManyStores())
        {
            findViewById(R.id.branch_ll).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.branch_ll).setVisibility(View.GONE);
        }

        //分部列表
        branchDropDownView.setSelectBranchUI();
        //接收传过来的值
        if(getIntent().hasExtra("ContactId")){
            // A caller that passes ContactId presets the branch. SOBId and ContactName are read
            // through BusiUtil from the same intent.
            contactId = getIntent().getStringExtra("ContactId");
            sobId = BusiUtil.getValueFromIntent(getIntent(),"SOBId");
            branchName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
            isAll = "";
        }

        branchDropDownView.setLabel(branchName);
        branchDropDownView.setOnClickListener(this);

        employeeSaleChart = new VipSaleChart(this);

        LinearLayout  chartView = (LinearLayout) findViewById(R.id.chart_view);
        reportDateChart = employeeSaleChart.getReportDateChart();

        // A caller can preset the range in milliseconds. ReportType 0 shows a single day, 1 shows
        // a month and 2 shows a "start~end" label. Any other value keeps the default timeType 0
        // without updating the label.
        if(getIntent().hasExtra("StartTimeInMilli")){
            long startTimeLong = getIntent().getLongExtra("StartTimeInMilli",0);
            startTime.setTimeInMillis(startTimeLong);
            long endTimeLong = getIntent().getLongExtra("EndTimeInMilli",0);
            endTime.setTimeInMillis(endTimeLong);
            int reportType = getIntent().getIntExtra("ReportType",0);
            if(reportType == 0)
            {
                timeType = 0;
                reportDateChart.setCurDate(startTime,timeType);
            }
            else if(reportType == 1)
            {
                timeType = 1;
                reportDateChart.setCurDate(startTime,timeType);
            }
            else if(reportType == 2)
            {
                // Range mode has no single current date, so the label is the two yyyy-MM-dd
                // strings joined by "~".
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date startDate = new Date(startTimeLong);
                Date endDate = new Date(endTimeLong);
                startTimeStr = dateFormat.format(startDate);
                endTimeStr = dateFormat.format(endDate);

                timeType = 2;

                reportDateChart.setStartEndDate(startTimeStr+ "~" + endTimeStr);
            }

        }

        LinearLayout previewsDateView = reportDateChart.getPreviewsDateView();

        LinearLayout nextDateView = reportDateChart.getNextDateView();

        //前一个日期
        previewsDateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // In range mode (timeType 2) neither branch runs, so the arrow only resets the
                // label and re-runs the same query.
                if(timeType == 0) {
                    startTime.add(Calendar.DATE, -1);
                    // Both fields now point to one Calendar object, so the query spans exactly the
                    // new start day.
                    endTime = startTime;
                }else if(timeType == 1) {
                    startTime.add(Calendar.MONTH, -1);
                    endTime.add(Calendar.MONTH, -1);

                    // Both bounds move a month first and are then pinned to that month's first and
                    // last day. Calendar clamps the day when the target month is shorter: moving
                    // day 31 back into a 30-day month gives day 30, and getActualMaximum then
                    // confirms 30.
                    int lastMonthbegin = startTime.getActualMinimum(startTime.DATE);
                    int lastMonthend = endTime.getActualMaximum(endTime.DATE);

                    startTime.set(Calendar.DATE, lastMonthbegin);
                    endTime.set(Calendar.DATE, lastMonthend);
                }

                reportDateChart.setCurDate(startTime,timeType);
                queryData();
            }
        });

        nextDateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(timeType == 0) {
                    startTime.add(Calendar.DATE, 1);
                    endTime = startTime;
                }else if(timeType == 1) {

                    startTime.add(Calendar.MONTH, 1);
                    endTime.add(Calendar.MONTH, 1);

                    // Same pinning as the previous arrow. For example, a month that starts on day
                    // 1 and ends on day 31 moves forward into a 30-day month as day 1 to day 30.
                    int lastMonthbegin = startTime.getActualMinimum(startTime.DATE);
                    int lastMonthend = endTime.getActualMaximum(endTime.DATE);

                    startTime.set(Calendar.DATE, lastMonthbegin);
                    endTime.set(Calendar.DATE, lastMonthend);
                }

                reportDateChart.setCurDate(startTime,timeType);
                queryData();
            }
        });

        chartView.addView(employeeSaleChart);
        scrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
        scrollView.setScrollViewListener(this);
        // The listener returns false, so the scroll view still receives and handles every touch
        // event.
        scrollView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //当手指滑动
                if(event.getAction() == MotionEvent.ACTION_MOVE){
                    isMoveing = true;
                }else if(event.getAction() == MotionEvent.ACTION_UP){ //当手指松开停止滑动
                    //当筛选框已隐藏时，重新显示
                    if(isHiding){
                        // A new popup is built each time because the hide path dismissed the old
                        // one. It is anchored 10 pixels in from the bottom-right corner of the
                        // main view.
                        filterPopupWindow = new FilterPopupWindow(EmployeeSaleReportActivity.this,filterOnClickListener);
                        filterPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                        filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        filterPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.RIGHT,-10, -10);
                        filterPopupWindow.setOutsideTouchable(false);
                    }
                    isHiding = false;
                    isMoveing =false;
                }

                return false;
            }
        });

        // This runs after the launch extras are read, so a system-branch login in multi-store mode
        // sends isAll "1" even when a ContactId was passed in.
        if(UserLoginInfo.getInstances().isOpenManyStores() && UserLoginInfo.getInstances().getIsSysBranch())
        {
            isAll = "1";
        }

        reportBusiness = new ReportBusiness(this);

        // This is the first load. Its result is processed in handle once BusinessData with the
        // matching action name arrives.
        queryData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The filter button is created the first time the window gains focus, when the activity
        // window is attached and showAtLocation can place a popup over it. Later focus changes
        // skip this because the field is no longer null.
        if (hasFocus) {
            if(filterPopupWindow == null){
                filterPopupWindow = new FilterPopupWindow(EmployeeSaleReportActivity.this,filterOnClickListener);
                filterPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                filterPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.RIGHT,
                        -10, -10);
                filterPopupWindow.setOutsideTouchable(false);
            }
        }
    }

    /**
     * 查询数据
     */
    private void queryData() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = new Date(startTime.getTimeInMillis());
        Date endDate = new Date(endTime.getTimeInMillis());

        // In "all time" mode both bounds go out as empty strings instead of dates.
        if(isAllTime.equals("0")) {
            startTimeStr = dateFormat.format(startDate);
            endTimeStr = dateFormat.format(endDate);
        }else{
            startTimeStr = "";
            endTimeStr = "";
        }

        try {
            // The empty third argument, the branch fields and sobId are passed straight through. A
            // JSONException while building the request is only printed, so no query is sent.
            reportBusiness.queryEmployeePerformanceReportData(startTimeStr, endTimeStr,"",isAll,contactId,1,
                    Integer.MAX_VALUE,sobId);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    OnClickListener filterOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // The popup and its six button listeners are built once and reused. Each button gets
            // its own type, from 1 for today to 6 for confirming a custom range.
            if(selectStartEndTimePopup == null){
                selectStartEndTimePopup = new SelectStartEndTimePopup(EmployeeSaleReportActivity.this, startTime, endTime);

                selectStartEndTimePopup.mMenuView.findViewById(R.id.today_btn).setOnClickListener(
                        setTimeSelectBtnClickLis(1));
                selectStartEndTimePopup.mMenuView.findViewById(R.id.yestoday_btn).setOnClickListener(
                        setTimeSelectBtnClickLis(2));
                selectStartEndTimePopup.mMenuView.findViewById(R.id.this_month_btn).setOnClickListener(
                        setTimeSelectBtnClickLis(3));
                selectStartEndTimePopup.mMenuView.findViewById(R.id.last_month_btn).setOnClickListener(
                        setTimeSelectBtnClickLis(4));
                selectStartEndTimePopup.mMenuView.findViewById(R.id.all_btn).setOnClickListener(
                        setTimeSelectBtnClickLis(5));
                selectStartEndTimePopup.mMenuView.findViewById(R.id.finish_btn).setOnClickListener(
                        setTimeSelectBtnClickLis(6));
            }

            selectStartEndTimePopup.showAtLocation((View) findViewById(R.id.main), Gravity.TOP, 0,
                    -20);
        }
    };

    private View.OnClickListener setTimeSelectBtnClickLis(final int btnType) {
        View.OnClickListener timeSelectFinish = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every choice starts again from the current moment instead of the range shown
                // before.
                // a rejected range puts these back
                final Calendar lastStart = startTime, lastEnd = endTime; final String lastAllTime = isAllTime;
                startTime = Calendar.getInstance();
                endTime = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                switch (btnType) {
                    case 1: //今天
                        timeType = 0;
                        isAllTime = "0";
                        Date nowDate = new Date(startTime.getTimeInMillis());
                        String nowDateStr = dateFormat.format(nowDate);
                        // Today: both bounds are the current moment, and the query formats them to
                        // the same yyyy-MM-dd day.
                        reportDateChart.setCurDate(startTime,timeType);
                        break;
                    case 2: //昨天
                        timeType = 0;
                        isAllTime = "0";
                        // Yesterday: both fresh Calendars step back one day, so the range is a
                        // single day.
                        startTime.add(Calendar.DATE, -1);
                        endTime.add(Calendar.DATE, -1);
                        Date yestodayDate = new Date(startTime.getTimeInMillis());
                        String yestodayDateStr = dateFormat.format(yestodayDate);
                        reportDateChart.setCurDate(startTime,timeType);
                        break;
                    case 3: //本月
                        timeType = 1;
                        isAllTime = "0";
                        // This month: the bounds are pinned to day 1 and the current month's last
                        // day. The time of day stays as "now", but only the date part reaches the
                        // query.
                        int begin = startTime.getActualMinimum(startTime.DATE);
                        int end = endTime.getActualMaximum(endTime.DATE);
                        startTime.set(Calendar.DATE,begin);
                        endTime.set(Calendar.DATE, end);
                        reportDateChart.setCurDate(startTime,timeType);
                        break;
                    case 4: //上月
                        timeType = 1;
                        isAllTime = "0";
                        // Last month: both bounds step back a month before pinning. Calendar
                        // clamps the day first, so stepping back from day 31 into a 30-day month
                        // gives day 30, which the last-day pinning then keeps.
                        startTime.add(Calendar.MONTH, -1); // 上一月
                        endTime.add(Calendar.MONTH, -1); // 上一月
                        int lastMonthbegin = startTime.getActualMinimum(startTime.DATE);
                        int lastMonthend = endTime.getActualMaximum(endTime.DATE);
                        startTime.set(Calendar.DATE, lastMonthbegin);
                        endTime.set(Calendar.DATE, lastMonthend);
                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM");
                        Date lastMonthDate = new Date(startTime.getTimeInMillis());
                        String lastMonthDateStr = dateFormat2.format(lastMonthDate);
                        reportDateChart.setCurDate(startTime,timeType);
                        break;
                    case 5: //全部
                        // With isAllTime "1", queryData sends empty bounds. The Calendars keep
                        // "now", and the list click also sends empty StartDate and EndDate.
                        timeType = 2;
                        isAllTime = "1";
                        reportDateChart.setStartEndDate("全部");
                        break;
                    case 6: //确定
                        isAllTime = "0";
                        // The custom range is read from the popup's own pickers, not from the
                        // fresh Calendars created above.
                        Calendar newStartTime = selectStartEndTimePopup.getStartTime();
                        Calendar newEndTime = selectStartEndTimePopup.getEndTime();
                        Date startDate = new Date(newStartTime.getTimeInMillis());
                        Date endDate = new Date(newEndTime.getTimeInMillis());
                        String startTimeStr = dateFormat.format(startDate);
                        String endTimeStr = dateFormat.format(endDate);
                        // Zero-padded yyyy-MM-dd strings sort in date order, so a positive
                        // compareTo means the start is after the end. Equal strings pass and
                        // become a one-day range below.
                        if (StringUtil.isStringNotEmpty(startTimeStr) && StringUtil.isStringNotEmpty(endTimeStr)
                                && (startTimeStr.compareTo(endTimeStr) >= 1)) {
                            AndroidUtil.showToastMessage(EmployeeSaleReportActivity.this,"起始时间不能大于结束时间",1);
                            startTime = lastStart; endTime = lastEnd; isAllTime = lastAllTime;
                            // The early return skips the dismiss and the query below, so the popup
                            // stays open for another try.
                            return;
                        }

                        startTime = newStartTime;
                        endTime = newEndTime;

                        // A custom range of one day is shown in day mode, so the arrows then step
                        // it by a day. A longer range switches to range mode with the "start~end"
                        // label.
                        if(startTimeStr.equals(endTimeStr)) {
                            timeType = 0;
                            reportDateChart.setCurDate(startTime,timeType);
                        } else {
                            timeType = 2;
                            reportDateChart.setStartEndDate(startTimeStr + "~" + endTimeStr);
                        }
                        break;
                }
                // The dismiss and the re-query run for every button except a rejected custom
                // range.
                selectStartEndTimePopup.dismiss();
                queryData();
            }
        };
        return timeSelectFinish;
    }


    /**
     *  员工销售排行
     * */
    private void setEmployeeSaleOrderListView(JSONObject data) {
        try {
            // The list is left as it was when data is null or has no StaffList. Only the chart
            // update runs in that case.
            if (data != null) {
                if (data.has("StaffList")) {

                    boolean ShowPercent = true;

                    // ShowPercent defaults to true when the reply leaves it out, and it is passed
                    // to the adapter.
                    if(data.has("ShowPercent"))
                        ShowPercent = data.getBoolean("ShowPercent");

                    JSONArray StaffList = data.getJSONArray("StaffList");
                    final List<Map<String, Object>> StaffListData = new ArrayList<>();

                    // Each staff JSON object is copied key by key into a map, because the adapter
                    // and the click handler read rows from these maps.
                    for (int i = 0; i < StaffList.length(); i++) {
                        JSONObject obj = StaffList.getJSONObject(i);
                        Map<String, Object> itemData = new HashMap<>();
                        Iterator<String> iterator = obj.keys();
                        while (iterator.hasNext()) {
                            String name = iterator.next();
                            itemData.put(name, obj.get(name));
                        }
                        StaffListData.add(itemData);
                    }

                    CustomListView topListListView = (CustomListView) findViewById(R.id.employee_sale_order_list);
                    topListListView.setFocusable(false); // 不获取焦点
                    EmployeeSaleOrderListAdapter employeeSaleOrderListAdapter = new EmployeeSaleOrderListAdapter(this,
                            StaffListData, ShowPercent);

                    topListListView.setAdapter(employeeSaleOrderListAdapter);

                    topListListView.setClickable(true);
                    topListListView.setFocusable(true);

                    topListListView.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                            // Clicks on positions past the copied rows are ignored.
                            if (position < StaffListData.size()) {

                                String employename = BusiUtil.getValueFromMap(StaffListData.get(position), "employename");
                                String userid = BusiUtil.getValueFromMap(StaffListData.get(position), "userid");
                                // saletotal is passed through StringUtil.getStockCount before it
                                // is sent as SaleCount, which matches how setChartData formats
                                // SaleCount.
                                String count = StringUtil.getStockCount(BusiUtil.getValueFromMap(StaffListData.get(position), "saletotal"));
                                String saleamt = BusiUtil.getValueFromMap(StaffListData.get(position), "saleamt");
                                String salegross = BusiUtil.getValueFromMap(StaffListData.get(position), "salegross");
                                String salediscountamt = BusiUtil.getValueFromMap(StaffListData.get(position), "salediscountamt");
                                String salereturnamt = BusiUtil.getValueFromMap(StaffListData.get(position), "salereturnamt");

                                String contactName = BusiUtil.getValueFromMap(StaffListData.get(position), "contactname");

                                Intent intent = new Intent();

                                intent.putExtra("EmployeeName", employename);
                                intent.putExtra("UserId", userid);

                                // The duration text comes from the date bar's current label, not
                                // from startTime and endTime.
                                String duration = reportDateChart.getCurTime(true);
                                intent.putExtra("Duration", duration);
                                intent.putExtra("SaleCount", count);
                                intent.putExtra("SaleAmt", saleamt);
                                intent.putExtra("SaleProfit", salegross);
                                intent.putExtra("ReturnAmt", salereturnamt);
                                intent.putExtra("DiscountAmt", salediscountamt);
                                //加上开始结束日期
                                String startTimeStr = "";
                                String endTimeStr = "";
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Date startDate = new Date(startTime.getTimeInMillis());
                                Date endDate = new Date(endTime.getTimeInMillis());

                                // This repeats queryData's rule, so the detail screen gets the
                                // same bounds: yyyy-MM-dd strings, or empty strings in "all time"
                                // mode.
                                if(isAllTime.equals("0")) {
                                    startTimeStr = dateFormat.format(startDate);
                                    endTimeStr = dateFormat.format(endDate);
                                }

                                intent.putExtra("StartDate", startTimeStr);
                                intent.putExtra("EndDate", endTimeStr);
                                // The branch id and SOBId come from this screen's filter, while
                                // ContactName comes from the clicked row's contactname.
                                intent.putExtra("ContactId", contactId);
                                intent.putExtra("SOBId", sobId);
                                intent.putExtra("ContactName", contactName);

                                intent.setAction(WiseActions.EmployeeSaleStatistics_Action);
                                startActivity(intent);

                            }
                        }
                    });
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void handle(Object data, MessageType messageType)
    {
        try {
            if(data instanceof BusinessData){
                BusinessData businessData = (BusinessData) data;
                // A reply without RP_IsSuccess makes getBoolean throw. The catch prints the error
                // and super.handle still runs.
                if(businessData.getData().getBoolean(BusinessData.RP_IsSuccess) ){
                    if("ACT_queryEmployeePerformanceReportData".equals(businessData.getActionName())){
                        JSONObject resultData = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);
                        // The list is built before the chart, so it reads resultData before
                        // setChartData adds the ClientCount and ClientList keys.
                        setEmployeeSaleOrderListView(resultData);
                        setChartData(resultData);
                        // The view jumps back to the top after each refresh.
                        scrollView.scrollTo(0, 0);
                    }
                }else{
                    // Every failed reply is shown as a dialog, whatever its action name.
                    sendMessageToActivity(businessData.getData().getString(BusinessData.RP_Message),MessageType.SHOW_DIALOG);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.handle(data, messageType);
    }

    private void setChartData(JSONObject resultData) {
        try {
            if(resultData != null){

                //扇形图客户及销售信息
                JSONObject ClientCount = new JSONObject();
                // The pie chart reads a ClientCount object. The totals are copied into it, with
                // the reply's SalePro key renamed to SaleProfitAmt.
                ClientCount.put("SaleAmt", BusiUtil.getValue(resultData, "SaleAmt"));
                ClientCount.put("SaleCount", StringUtil.getStockCount(BusiUtil.getValue(resultData, "SaleCount")));
                ClientCount.put("SaleProfitAmt", BusiUtil.getValue(resultData, "SalePro"));
                resultData.put("ClientCount", ClientCount);

                //扇形图员工排行
                JSONArray ClientList = new JSONArray();
                // org.json's getJSONArray throws instead of returning null when TopList is
                // missing. The catch then skips initPieChart, and the chart keeps its previous
                // data.
                JSONArray TopList = resultData.getJSONArray("TopList");

                if (TopList != null) {
                    for (int i = 0; i < TopList.length(); i++) {
                        JSONObject newObj = new JSONObject();//不加这一句，所有客户的销售额都是最后一个客户的销售额
                        JSONObject obj = TopList.getJSONObject(i);
                        newObj.put("SaleAmt", BusiUtil.getValue(obj, "saleamt"));
                        newObj.put("ClientName", BusiUtil.getValue(obj, "employename"));
                        ClientList.put(newObj);
                    }
                }
                resultData.put("ClientList", ClientList);
                // initPieChart receives the reply with the two added keys, ClientCount and
                // ClientList.
                employeeSaleChart.initPieChart(resultData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        scrollView.scrollTo(x, y);

        //如果是往下滑动，隐藏筛选框
        if(isMoveing){
            // y growing past oldy means the content moved down, for example from oldy 100 to y
            // 140. The first such step during a drag dismisses the filter button, and isHiding
            // stops a second dismiss.
            if(oldy < y ){
                if(!isHiding){
                    isHiding = true;
                    filterPopupWindow.dismiss();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open time popup and is consumed. Otherwise it falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && (selectStartEndTimePopup != null && selectStartEndTimePopup.isShowing())) {
            selectStartEndTimePopup.dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the branch selector with request code 2, passing the current id and name so the
        // selector can mark them. The NotNeedSysBranch flag is also set to true.
        if (v.getId() == R.id.branch) {
            Intent intent = new Intent();
            intent.putExtra("SelectedId", contactId);
            intent.putExtra("Name", branchName);
            intent.putExtra("NotNeedSysBranch", true);
            intent.putExtra("ClassType", CommonSelectActivity.SELECT_BRANCH);
            intent.setAction(WiseActions.CommonSelect_Action);
            startActivityForResult(intent,2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 with result code 1 and a non-null intent updates the branch. Any
        // other result still reaches super.
        if(data != null
                && requestCode == 2
                && resultCode == 1){
            contactId = BusiUtil.getValueFromIntent(data, "SelectedId");
            sobId = BusiUtil.getValueFromIntent(data,"SOBId");
            branchName = BusiUtil.getValueFromIntent(data, "Name");
            branchDropDownView.setLabel(branchName);

            // An empty selected id switches the query to all branches with isAll "1". A real id
            // clears isAll so the query uses that branch.
            if(StringUtil.isStringEmpty(contactId))
                isAll = "1";
            else
                isAll = "";

            queryData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
