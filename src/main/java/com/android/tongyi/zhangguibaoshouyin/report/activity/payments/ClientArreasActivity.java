/*
 * Lists receivable entries for one member, or payable entries for one supplier. The Type extra
 * chooses which: "1" means member, and any other value means supplier. getListDataAdapter reads
 * Type and Phone from the intent; initDate then sets the title and bottom summary bar from Type
 * and calls query, which sends the Id extra, search key, page and the shared date strings to
 * ArrearsBusiness. handle loads the reply's ReceiveDetailList into the list and fills the summary
 * bar. A floating filter opens a date-range popup whose buttons rewrite the date strings and
 * reload. Tapping a row opens the detail screen for that document type.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.payments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.ClientArrearsDetailsAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ArrearsBusiness;
import com.obbedor.app.core.activity.BaseListActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.FilterPopupWindow;
import com.obbedor.app.core.views.ObservableScrollView;
import com.obbedor.app.core.views.SelectStartEndTimePopup;
import com.obbedor.app.core.views.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员应收额和供应商应付额
 */
public class ClientArreasActivity  extends BaseListActivity  implements ObservableScrollView.ScrollViewListener {
    /**
     * The date bounds are static, so every instance shares them and they outlive the activity;
     * this is why initDate clears them. An empty string means no bound, and query sends these
     * values as they stand.
     */
    static String startTimeStr = "";
    //结束时间字符串
    static String endTimeStr = "";
    /**
     * Set to "1" only by the all-time button (case 5); every other time button sets "0".
     */
    public static String isAllTime = "0"; //是否全部时间
    /**
     * Null until getListDataAdapter assigns it from the intent.
     */
    String Type;
    private RelativeLayout linear_main;
    private TextView tv_amt;
    private TextView tv_cardnum;
    private TextView tv_client;
    private TextView tv_client_desc;
    private TextView tv_desc;
    private TextView tv_name;
    String searchKey = "";
    TitleBarView titleBar = null;
    String phone = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDate();
    }

    private void initDate() {
        // Clears any range left in the static fields by an earlier instance, so a new screen
        // starts with no date filter.
        startTimeStr = "";
        endTimeStr = "";
        linear_main=(RelativeLayout) findViewById(R.id.client_botton_data);
        titleBar = (TitleBarView) findViewById(R.id.titleBar);
        tv_amt=(TextView)findViewById(R.id.client_tv_bottom_amt);
        tv_cardnum=(TextView)findViewById(R.id.client_tv_bottom_phone);
        tv_desc=(TextView)findViewById(R.id.client_tv_bottom_phone_desc);
        tv_client_desc=(TextView)findViewById(R.id.client_tv_bottom_cardnum_desc);
        tv_client=(TextView)findViewById(R.id.client_tv_bottom_cardnum);
        tv_name=(TextView)findViewById(R.id.client_tv_botton_name);
        // Type is assigned only in getListDataAdapter. That method must already have run, for
        // example during super.onCreate, or Type is null here and equals throws.
        if(Type.equals("1")){
            titleBar.setTitle("会员应收款");
            tv_client.setVisibility(View.VISIBLE);
            tv_client_desc.setVisibility(View.VISIBLE);
            tv_desc.setText("手机号：");
        }else{
            titleBar.setTitle("供应商应付款");
            tv_client.setVisibility(View.GONE);
            tv_client_desc.setVisibility(View.GONE);
            tv_desc.setText("供应商编号：");
        }
        // Created before query, because query calls it directly.
        arrearsBusiness = new ArrearsBusiness(this);
        query();
    }

    @Override
    public int getLayout() {
        return R.layout.client_arrears_details;
    }

    @Override
    public void query() {
       String id = BusiUtil.getValueFromIntent(getIntent(), "Id");
        BusiUtil.getValueFromIntent(getIntent(), "StartDate");
        BusiUtil.getValueFromIntent(getIntent(), "EndDate");
        String isAll = BusiUtil.getValueFromIntent(getIntent(), "IsAll");
        try {
            // Pages by curPageIndex and PageSize. The start and end strings are the shared static
            // fields, so after case 5 or a fresh start both are empty.
            arrearsBusiness.queryClientDetailsData(Type,searchKey, curPageIndex, APPConstants.PageSize,id,startTimeStr,endTimeStr);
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
                if (businessData.getData().getBoolean(BusinessData.RP_IsSuccess)) {
                    if ("ACT_queryQueryReceivablesDetail".equals(businessData.getActionName())) {
                        // The reply's Data object holds both the detail rows and the summary
                        // fields read below.
                        JSONObject obj = businessData.getData().getJSONObject("Data");
                        JSONArray BillList = obj.getJSONArray("ReceiveDetailList");
                        // Overwrites Data with just the array so that addData receives a plain
                        // list of rows keyed as in initListItemKey.
                        businessData.getData().put(BusinessData.PARAM_DATA, BillList);
                        addData(businessData, ClientArrearsDetailsAdapter.PARAM_BusinessDate);
                        // The summary bar is refilled from every successful page, so it shows the
                        // totals from the latest reply.
                        tv_amt.setText(StringUtil.parseMoneyView(obj.getString("SumReceivables")));
                        tv_name.setText(obj.getString("Name"));
                        // For a member, the Phone extra goes in the slot labelled 手机号 and the code
                        // fills the card-number slot. For a supplier, the code goes in the slot
                        // that initDate labelled 供应商编号, and the card-number views stay hidden.
                        if(Type.equals("1")){
                            tv_cardnum.setText(phone);
                            tv_client.setText(obj.getString("Code"));
                        }else{
                            tv_cardnum.setText(obj.getString("Code"));
                        }
                    }
                } else {
                    // A failed reply also goes to addData, whatever its action name, so the base
                    // class can handle the failure.
                    addData(businessData, ClientArrearsDetailsAdapter.PARAM_BusinessDate);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
        // Type and Phone are read here rather than in initDate, because initDate reads Type and so
        // depends on this method having run first.
        Type = BusiUtil.getValueFromIntent(getIntent(), "Type");
        phone = BusiUtil.getValueFromIntent(getIntent(), "Phone");
        return new ClientArrearsDetailsAdapter(this, listData,Type);
    }

    @Override
    public void initListItemKey() {
        //要传进listdata的key
        listItemKey.add(ClientArrearsDetailsAdapter.PARAM_CountObj);
        listItemKey.add(ClientArrearsDetailsAdapter.PARAM_Code);
        listItemKey.add(ClientArrearsDetailsAdapter.PARAM_Name);
        listItemKey.add(ClientArrearsDetailsAdapter.PARAM_SumReceivables);
        listItemKey.add(ClientArrearsDetailsAdapter.PARAM_ReceiveDetailList);
        listItemKey.add(ClientArrearsDetailsAdapter.PARAM_BusinessDate);
        listItemKey.add(ClientArrearsDetailsAdapter.PARAM_BusinessCode);
        listItemKey.add(ClientArrearsDetailsAdapter.PARAM_BusinessName);
        listItemKey.add(ClientArrearsDetailsAdapter.PARAM_BusinessType);
        listItemKey.add(ClientArrearsDetailsAdapter.PARAM_BusinessuserId);
        listItemKey.add(ClientArrearsDetailsAdapter.PARAM_BusinessuserName);
        listItemKey.add(ClientArrearsDetailsAdapter.PARAM_BusinessId);
        listItemKey.add(ClientArrearsDetailsAdapter.PARAM_Receivables);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Taps are ignored during a refresh, and positions at or beyond listData.size() are
        // skipped.
        if (getIsRefreshing()) return;
        if (position < listData.size()) {
            String busitype = BusiUtil.getValueFromMap(listData.get(position), ClientArrearsDetailsAdapter.PARAM_BusinessType);
            String buinessId = BusiUtil.getValueFromMap(listData.get(position), ClientArrearsDetailsAdapter.PARAM_BusinessId);
            Intent intent = new Intent();
            intent.putExtra("BusiId", buinessId);
            intent.putExtra("BusinessType", busitype);
            // The business type picks the screen: "1" sale, "2" sale return, "3" purchase, "4"
            // purchase return, and both "8" and "9" open the transaction detail. Any other type
            // opens nothing, even though the extras are already set.
            if ("1".equals(busitype)) {
                intent.setAction(WiseActions.SaleDetail_Action);
                startActivity(intent);
            } else if ("2".equals(busitype)) {
                intent.setAction(WiseActions.SaleReturnDetail_Action);
                startActivity(intent);
            } else if ("3".equals(busitype)) {
                intent.setAction(WiseActions.BuyDetail_Action);
                startActivity(intent);
            } else if ("4".equals(busitype)) {
                intent.setAction(WiseActions.BuyReturnDetail_Action);
                startActivity(intent);
            } else if ("8".equals(busitype)) {
                intent.setAction(WiseActions.TransactionDetail_Action);
                startActivity(intent);
            } else if ("9".equals(busitype)) {
                intent.setAction(WiseActions.TransactionDetail_Action);
                startActivity(intent);
            }
        }
    }

    @Override
    public void setNoData(boolean isNoData) {
        if (isNoData) {
            mPullDownView.setVisibility(View.GONE);
            llNoDataRoot.setVisibility(View.VISIBLE);
            // isFirstNotIn chooses the search-style empty image with its text, or the plain empty
            // image without text.
            if (isFirstNotIn) {
                llNoDataRoot.setBackgroundResource(R.drawable.search_no_data);
                findViewById(R.id.no_data_text).setVisibility(View.VISIBLE);
            } else {
                llNoDataRoot.setBackgroundResource(R.drawable.no_data_img);
                findViewById(R.id.no_data_text).setVisibility(View.GONE);
            }
        } else {
            mPullDownView.setVisibility(View.VISIBLE);
            llNoDataRoot.setVisibility(View.GONE);
            findViewById(R.id.no_data_text).setVisibility(View.GONE);
        }
    }

    private FilterPopupWindow filterPopupWindow = null;
    SelectStartEndTimePopup selectStartEndTimePopup = null;
    /**
     * Replaced on every time-button press; case 6 also takes over the popup's own calendars.
     */
    private Calendar startTime = Calendar.getInstance();
    private Calendar endTime = Calendar.getInstance();
    /**
     * 0 means a single day, 1 a whole month, and 2 either all time or a custom range spanning more
     * than one day.
     */
    private int timeType = 0;
    private ArrearsBusiness arrearsBusiness = null;
    //筛选刷新界面
    View.OnClickListener filterOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar calendar = Calendar.getInstance();
            // The popup is built once and reused, so its picked dates carry over between openings.
            // Both of its pickers start at the current moment.
            if (selectStartEndTimePopup == null) {
                selectStartEndTimePopup = new SelectStartEndTimePopup(ClientArreasActivity.this, calendar, calendar);

                // Each button gets its own listener, numbered 1 to 6 to match the cases in
                // setTimeSelectBtnClickLis.
                selectStartEndTimePopup.mMenuView.findViewById(R.id.today_btn).setOnClickListener(setTimeSelectBtnClickLis(1));
                selectStartEndTimePopup.mMenuView.findViewById(R.id.yestoday_btn).setOnClickListener(setTimeSelectBtnClickLis(2));
                selectStartEndTimePopup.mMenuView.findViewById(R.id.this_month_btn).setOnClickListener(setTimeSelectBtnClickLis(3));
                selectStartEndTimePopup.mMenuView.findViewById(R.id.last_month_btn).setOnClickListener(setTimeSelectBtnClickLis(4));
                selectStartEndTimePopup.mMenuView.findViewById(R.id.all_btn).setOnClickListener(setTimeSelectBtnClickLis(5));
                selectStartEndTimePopup.mMenuView.findViewById(R.id.finish_btn).setOnClickListener(setTimeSelectBtnClickLis(6));
            }
            selectStartEndTimePopup.showAtLocation((View) findViewById(R.id.main),
                    Gravity.TOP, 0, -20);
        }
    };

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                                int oldx, int oldy) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus gain, but the null check means the filter popup is created and
        // shown only the first time. Showing waits until the window has focus because a
        // PopupWindow anchored to linear_main needs that window to be attached.
        if (hasFocus) {
            if (filterPopupWindow == null) {
                if (filterPopupWindow == null) {
                    filterPopupWindow = new FilterPopupWindow(this, filterOnClickListener);
                    filterPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
                filterPopupWindow.showAtLocation(linear_main, Gravity.BOTTOM | Gravity.RIGHT, 0, 300);
                filterPopupWindow.setOutsideTouchable(false); //是否能点击popupwindow外部
            }
        }

    }

    private View.OnClickListener setTimeSelectBtnClickLis(final int btnType) {
        // The yyyy-MM-dd pattern is zero-padded, so comparing the strings in case 6 follows date
        // order.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        View.OnClickListener timeSelectFinish = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fresh calendars for each press keep the shifts from an earlier button from
                // piling up.
                startTime = Calendar.getInstance();
                endTime = Calendar.getInstance();
                Date startData, endData;
                int begin = 0, end = 0;
                int lastMonthbegin = 0, lastMonthend = 0;
                switch (btnType) {
                    case 1:
                        timeType = 0;
                        isAllTime = "0";
                        // Today: both bounds are the same formatted date.
                        Date nowDate = new Date(startTime.getTimeInMillis());

                        startTimeStr = dateFormat.format(nowDate);
                        endTimeStr = dateFormat.format(nowDate);
                        break;
                    case 2:
                        timeType = 0;
                        isAllTime = "0";
                        // Yesterday: both calendars move back one day, and only startTime is
                        // formatted into both strings.
                        startTime.add(Calendar.DATE, -1);
                        endTime.add(Calendar.DATE, -1);
                        Date yestodayDate = new Date(startTime.getTimeInMillis());
                        startTimeStr = dateFormat.format(yestodayDate);
                        endTimeStr = dateFormat.format(yestodayDate);
                        break;
                    case 3:
                        timeType = 1;
                        isAllTime = "0";
                        // This month: in a 30-day month begin is 1 and end is 30, so the range
                        // runs from day 1 to day 30 of the current month.
                        begin = startTime.getActualMinimum(Calendar.DATE);
                        end = endTime.getActualMaximum(Calendar.DATE);
                        startTime.set(Calendar.DATE, begin);
                        endTime.set(Calendar.DATE, end);
                        startData = new Date(startTime.getTimeInMillis());
                        endData = new Date(endTime.getTimeInMillis());
                        startTimeStr = dateFormat.format(startData);
                        endTimeStr = dateFormat.format(endData);
                        break;
                    case 4:
                        timeType = 1;
                        isAllTime = "0";
                        // Last month: both calendars step back one month first. Calendar clamps
                        // the day, so day 31 becomes day 30 of a 30-day month. Each is then set to
                        // that month's first or last day.
                        startTime.add(Calendar.MONTH, -1);
                        endTime.add(Calendar.MONTH, -1);
                        lastMonthbegin = startTime.getActualMinimum(Calendar.DATE);
                        lastMonthend = endTime.getActualMaximum(Calendar.DATE);
                        startTime.set(Calendar.DATE, lastMonthbegin);
                        endTime.set(Calendar.DATE, lastMonthend);
                        Date startMonthDate = new Date(startTime.getTimeInMillis());
                        Date endMonthDate = new Date(endTime.getTimeInMillis());
                        startTimeStr = dateFormat.format(startMonthDate);
                        endTimeStr = dateFormat.format(endMonthDate);
                        break;
                    case 5:
                        timeType = 2;
                        isAllTime = "1";
                        // All time: both strings are empty, so query sends no date range.
                        startTimeStr = "";
                        endTimeStr = "";
                        break;
                    case 6:
                        isAllTime = "0";
                        // Custom: the range comes from the popup's two pickers.
                        Calendar newStartTime = selectStartEndTimePopup.getStartTime();
                        Calendar newEndTime = selectStartEndTimePopup.getEndTime();

                        startData = new Date(newStartTime.getTimeInMillis());
                        endData = new Date(newEndTime.getTimeInMillis());

                        String newStartStr = dateFormat.format(startData);
                        String newEndStr = dateFormat.format(endData);

                        // compareTo returns 1 or more only when the start string sorts after the
                        // end, so equal dates pass. On rejection the toast shows and the method
                        // returns, leaving the popup open and the list unchanged.
                        if (StringUtil.isStringNotEmpty(newStartStr)
                                && StringUtil.isStringNotEmpty(newEndStr) &&
                                newStartStr.compareTo(newEndStr) >= 1) {
                            AndroidUtil.showToastMessage(ClientArreasActivity.this, "起始时间不能大于结束时间", Toast.LENGTH_LONG);
                            return;
                        }
                        startTimeStr = newStartStr;
                        endTimeStr = newEndStr;
                        // The popup's own calendars are kept, so later edits in the popup also
                        // change startTime and endTime.
                        startTime = newStartTime;
                        endTime = newEndTime;
                        // The same start and end counts as a single day; any longer range counts
                        // as 2.
                        if (startTimeStr.equals(endTimeStr)) timeType = 0;
                        else timeType = 2;
                        break;
                }
                // Every path that reaches here closes the popup and calls reLoad with the new
                // range in the static fields.
                selectStartEndTimePopup.dismiss();
                reLoad();
            }
        };
        return timeSelectFinish;
    }
}
