/*
 * Shows one day's shift handover records for one contact. init reads the contact name and id from
 * the launching intent, titles the screen and calls query. query writes a month/day heading from
 * the DateStr extra and asks ReportBusiness for that day's report. handle takes the reply and
 * keeps only its ShiftRecordList array, which addData turns into listData rows using the keys from
 * initListItemKey. Tapping a row sends that record's times, user, device and the SOBId extra to
 * the handover detail screen.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.oneday;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.HandoverRecordListAdapter;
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

public class ShiftRecordListActivity extends BaseListActivity {
    /**
     * Created in init before query is called, because query calls it directly and would fail on
     * null.
     */
    ReportBusiness business = null;
    private String contactId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        String contactName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
        // Kept as a field so that query can send it each time it runs.
        contactId = BusiUtil.getValueFromIntent(getIntent(), "ContactId");
        TitleBarView tilteBar = (TitleBarView) findViewById(R.id.titleBar);
        tilteBar.setTitle(contactName);
        business = new ReportBusiness(this);

        query();
    }

    @Override
    public int getLayout() {
        return R.layout.shift_record_list;
    }

    @Override
    public void query() {
        TextView handover_record = (TextView) findViewById(R.id.handover_record);
        String dateStr = BusiUtil.getValueFromIntent(getIntent(), "DateStr");
        // DateStr must split into at least three dash-separated parts. A yyyy-MM-dd value gives
        // [year, month, day], so the heading reads "MM月dd日交班记录". Fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String[] tempDateSr = dateStr.split("-");
        handover_record.setText(tempDateSr[1] + "月" + tempDateSr[2] + "日交班记录");
        String sobId = BusiUtil.getValueFromIntent(getIntent(), "SOBId");

        try {
            // A JSONException while building the request is only logged, and super.query still
            // runs afterwards.
            business.queryOneDayReportData(dateStr, "0", contactId, sobId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.query();
    }

    @Override
    public void reLoad() {
        super.reLoad();
    }

    @Override
    public void handle(Object data, MessageType messageType) {
        try {
            if (data instanceof BusinessData) {
                BusinessData businessData = (BusinessData) data;
                if (businessData.getData().getBoolean(BusinessData.RP_IsSuccess)) {
                    if ("ACT_queryOneDayReportData".equals(businessData.getActionName())) {
                        //ShiftRecordList
                        JSONArray ShiftRecordList = businessData.getData().getJSONObject(BusinessData.PARAM_DATA).getJSONArray("ShiftRecordList");
                        businessData.getData().put(BusinessData.PARAM_DATA, ShiftRecordList);
                        addData(businessData, "");
                    }
                } else {
                    // Any failed response goes through addData's failure branch (server message in
                    // a dialog, paging unlocked), whatever the action name.
                    addData(businessData, "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
        return new HandoverRecordListAdapter(this, listData);
    }

    @Override
    public void initListItemKey() {
        //要传进listdata的key
        listItemKey.add("createusername");
        listItemKey.add("worknumber");
        listItemKey.add("cashamt");
        listItemKey.add("bankamt");
        listItemKey.add("preamt");
        listItemKey.add("strstartdate");
        listItemKey.add("strenddate");
        listItemKey.add("totalreceamt");
        listItemKey.add("totalcashamt");
        listItemKey.add("rechargeamt");
        listItemKey.add("deviceid");
        listItemKey.add("userid");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Taps are ignored during a refresh. Positions at or beyond listData.size() are also
        // ignored, so only loaded rows open a detail.
        if (getIsRefreshing()) return;
        if (position < listData.size()) {
            String name = BusiUtil.getValueFromMap(listData.get(position), "createusername");
            String startDate = BusiUtil.getValueFromMap(listData.get(position), "strstartdate");
            String endDate = BusiUtil.getValueFromMap(listData.get(position), "strenddate");
            String deviceid = BusiUtil.getValueFromMap(listData.get(position), "deviceid");
            String userid = BusiUtil.getValueFromMap(listData.get(position), "userid");
            // The account-set id comes from this screen's own intent, not from the row, and is
            // passed through unchanged.
            String sobId = BusiUtil.getValueFromIntent(getIntent(), "SOBId");
            Intent intent = new Intent();
            intent.setAction(WiseActions.ShitfRecordDetailList_Action);
            intent.putExtra("StartDate", startDate);
            intent.putExtra("EndDate", endDate);
            intent.putExtra("name", name);
            intent.putExtra("deviceid", deviceid);
            intent.putExtra("userid", userid);
            intent.putExtra("SOBId", sobId);
            startActivity(intent);
        }
    }

    @Override
    public void setNoData(boolean isNoData) {
        // Swaps the pull-down list for the empty placeholder, or back again, so that only one of
        // the two is visible at a time.
        if (isNoData) {
            mPullDownView.setVisibility(View.GONE);
            llNoDataRoot.setVisibility(View.VISIBLE);
        } else {
            mPullDownView.setVisibility(View.VISIBLE);
            llNoDataRoot.setVisibility(View.GONE);
        }
    }
}
