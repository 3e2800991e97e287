/*
 * Shows a paged, searchable list of staff records and opens a details screen for the tapped one.
 * initDate sets up the title bar and its search button, then sends the first query, which asks
 * ArrearsBusiness for one page of system users filtered by searchKey. The reply comes back through
 * handle, which moves the SysUserList array under BusinessData.PARAM_DATA before passing it to
 * addData. searchKey is shared between the search button and query, so a new filter takes effect
 * when reLoad queries again. A tap copies the row's fields into intent extras for the details
 * screen.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.staffinformation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.StaffInformationAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ArrearsBusiness;
import com.obbedor.app.core.activity.BaseListActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.TitleBarView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class StaffInformationActivity extends BaseListActivity{
    /**
     * Starts empty, so the first query runs with no typed filter; it changes only when the button
     * is pressed while the search field is already shown.
     */
    String searchKey = "";
    TitleBarView titleBar = null;
    private ArrearsBusiness arrearsBusiness = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the base class setup is done before the title bar is
        // looked up and the first query is sent.
        initDate();
    }
    private void initDate(){
        titleBar = (TitleBarView) findViewById(R.id.titleBar);
        titleBar.setTitle("员工资料");
        titleBar.setBtnRightFirst(R.drawable.title_search_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button does two jobs: the first press only reveals the search field with its
                // hint, and a press while it is shown stores the typed text in searchKey and
                // reloads.
                if (titleBar.getSearchIsShow()) {
                    searchKey = titleBar.getSearchValue();
                    reLoad();
                } else {
                    titleBar.showSearchCondition(true, "名称、工号、手机号、角色");
                }
            }
        }, "搜索");
        // arrearsBusiness must exist before query() on the next line, because query calls it
        // directly.
        arrearsBusiness = new ArrearsBusiness(this);
        query();
    }
    @Override
    public int getLayout() {
        return R.layout.staff_information;
    }

    @Override
    public void query() {
        try {
            // Requests page curPageIndex of size APPConstants.PageSize with the current searchKey;
            // a JSONException is only printed, and super.query() still runs afterwards.
            arrearsBusiness.querySysUserData(searchKey,curPageIndex,APPConstants.PageSize);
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
                    // Only replies for the "ACT_querySysUser" action become rows; other successful
                    // replies are ignored here.
                    if("ACT_querySysUser".equals(businessData.getActionName()))
                    {
                        // The users sit at Data.SysUserList in the reply and are re-put under
                        // PARAM_DATA on the same object just before addData is called.
                        JSONArray BillList = businessData.getData()
                                .getJSONObject("Data").getJSONArray("SysUserList");
                        businessData.getData().put(BusinessData.PARAM_DATA, BillList);
                        addData(businessData, "");
                    }
                } else {
                    // A failed reply goes through addData's failure branch: the server message is
                    // shown in a dialog, no rows are added, and paging is unlocked.
                    addData(businessData, "");
                }
            }
        } catch (JSONException e) {
            // A missing key or a wrong type in the reply lands here; it is printed and that reply
            // adds nothing.
            e.printStackTrace();
        }
    }

    @Override
    public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
        return new StaffInformationAdapter(this, listData);
    }

    @Override
    public void initListItemKey() {
        // These are the adapter's field names; onItemClick copies eight of them, all but ObjCount
        // and SysUserList, into the details intent.
        listItemKey.add(StaffInformationAdapter.PARAM_ObjCount);
        listItemKey.add(StaffInformationAdapter.PARAM_SysUserList);
        listItemKey.add(StaffInformationAdapter.PARAM_Rolename);
        listItemKey.add(StaffInformationAdapter.PARAM_UserName);
        listItemKey.add(StaffInformationAdapter.PARAM_UserPhone);
        listItemKey.add(StaffInformationAdapter.PARAM_WorkNumber);
        listItemKey.add(StaffInformationAdapter.PARAM_Address);
        listItemKey.add(StaffInformationAdapter.PARAM_PricePrivilege);
        listItemKey.add(StaffInformationAdapter.PARAM_UserEmail);
        listItemKey.add(StaffInformationAdapter.PARAM_ViewOtherOrder);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Taps are ignored while refreshing and for any position not below listData.size(), e.g.
        // position 20 when 20 rows are loaded.
        if(!getIsRefreshing()&&position<listData.size())
        {
            // Each extra name must match the name StaffInformationDetails reads with getString, or
            // that field arrives missing.
            Intent it = new Intent();
            it.putExtra("UserName", BusiUtil.getValueFromMap(listData.get(position),
                    StaffInformationAdapter.PARAM_UserName));
            it.putExtra("Rolename", BusiUtil.getValueFromMap(listData.get(position),
                    StaffInformationAdapter.PARAM_Rolename));
            it.putExtra("UserPhone", BusiUtil.getValueFromMap(listData.get(position),
                    StaffInformationAdapter.PARAM_UserPhone));
            it.putExtra("WorkNumber", BusiUtil.getValueFromMap(listData.get(position),
                    StaffInformationAdapter.PARAM_WorkNumber));
            it.putExtra("Address", BusiUtil.getValueFromMap(listData.get(position),
                    StaffInformationAdapter.PARAM_Address));
            it.putExtra("PricePrivilege", BusiUtil.getValueFromMap(listData.get(position),
                    StaffInformationAdapter.PARAM_PricePrivilege));
            it.putExtra("UserEmail", BusiUtil.getValueFromMap(listData.get(position),
                    StaffInformationAdapter.PARAM_UserEmail));
            it.putExtra("ViewOtherOrder", BusiUtil.getValueFromMap(listData.get(position),
                    StaffInformationAdapter.PARAM_ViewOtherOrder));
            // The details screen is reached by this action string, not by class name.
            it.setAction(WiseActions.StaffInformationDetails_Action);
            startActivity(it);
        }
    }
    @Override
    public void setNoData(boolean isNoData) {
        // An empty result hides the list; isFirstNotIn chooses between the search-no-result image
        // with its text and the plain no-data image without text.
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
}
