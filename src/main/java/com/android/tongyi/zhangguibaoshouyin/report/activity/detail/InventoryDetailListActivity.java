/*
 * Shows one stocktaking bill in three swipeable tabs: all lines, shortage lines and overage lines.
 * The bill header is shown in a sliding side menu. Loading a tab resets that tab's list and calls
 * query, which asks ReportBusiness for the whole bill by id and marks the tab as waiting in
 * pending_tab. The reply reaches handle, which fills the side menu and then calls setData; setData
 * filters the bill's lines for the tab now shown and passes them to the base class through
 * addData. now_tab (1 to 3) must move in step with the base page index (0 to 2), because every
 * inherited list, adapter and empty view is chosen by now_tab.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.InventoryCountsDetailDataAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseTabListActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.TitleBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 盘点单详细
 */
public class InventoryDetailListActivity extends BaseTabListActivity implements View.OnClickListener{
    private String TAG = "InventoryCountsDetailActivity";
    /**
     * Sends the bill request; it is created in init before query first uses it.
     */
    ReportBusiness business = null;
    /**
     * Tab numbers run 1 to 3 and equal the ViewPager page plus one: 2 is the shortage tab and 3
     * the overage tab. Every per-tab branch in this class keys on this value.
     */
    private int now_tab = 1; //当前显示tab，all,losses,gains
    private ImageView all_select, gains_select, losses_select;
    /**
     * Bill id used only when the starting intent has no BusiId extra; query re-reads the extra on
     * every call.
     */
    private String takBillId = "057D5AB0-A19F-4C3A-B831-A9A6D0B0271F";
    /**
     * Keeps the unfiltered line array from the latest reply, even after setData swaps the reply's
     * data for a filtered array.
     */
    JSONArray billdetail = null;//盘点单商品信息
    /**
     * Latest reply, shared by handle, setInventoryInfo and setData, which read it in that order.
     */
    BusinessData businessData = null;
    /**
     * Indexed directly by now_tab, so slot 0 is never used; query sets a slot and setData clears
     * it.
     */
    private boolean[] pending_tab = new boolean[4];//各tab是否在等待返回

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // init also sends the first request, for tab 1, since now_tab starts at 1.
        init();
    }

    @Override
    public int getLayout() {
        return R.layout.inventory_list;
    }

    @Override
    public void onRestart(){
        super.onRestart();
    }

    private void init(){
        // The side menu must exist before query runs, because handle writes into its text views
        // and may close it.
        slidingMenu = initSlidingMenu(R.layout.inventorycount_detail_menu);
        business = new ReportBusiness(this);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
        titleBar.setTitle("盘点单详细");

        // The info button opens the side menu that holds the bill header.
        titleBar.setBtnRightFirst(R.drawable.title_info_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.showMenu();
            }
        }, "盘点单详情");

        //当前显示tab对应的 ImageView
        all_select = (ImageView)findViewById(R.id.all_select);
        gains_select = (ImageView)findViewById(R.id.gains_select);
        losses_select = (ImageView)findViewById(R.id.losses_select);

        // All three tab buttons route to onClick, which moves the pager.
        Button all_btn = (Button)findViewById(R.id.all_btn);
        all_btn.setOnClickListener(this);

        Button gains_btn = (Button)findViewById(R.id.gains_btn);
        gains_btn.setOnClickListener(this);

        Button losses_btn = (Button)findViewById(R.id.losses_btn);
        losses_btn.setOnClickListener(this);

        // This first fetch is for tab 1 and sets already_load_tab_one, so selecting page 0 later
        // does not fetch again.
        query();
    }

    private ViewPager mPager;
    @Override
    public void InitViewPager(){
        mPager = (ViewPager) findViewById(R.id.vPager);
        LayoutInflater mInflater = getLayoutInflater();

        // Three pages share one inner layout; page order 0, 1, 2 must match tabs 1, 2, 3 as set in
        // onPageSelected and onClick.
        tabList.add(mInflater.inflate(R.layout.inventorycount_detail_inner, null));
        tabList.add(mInflater.inflate(R.layout.inventorycount_detail_inner, null));
        tabList.add(mInflater.inflate(R.layout.inventorycount_detail_inner, null));

        mPager.setAdapter(new BaseTabListActivity.TabPagerAdapter(tabList));
        // Opens on the inherited index, which setCurrentTabIndex and onClick keep in step with
        // now_tab.
        mPager.setCurrentItem(curentTabIndex);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Only updates the inherited index; callers set now_tab themselves.
     */
    public void setCurrentTabIndex(int index){
        curentTabIndex = index;
    }

    /**
     * Swipes and setCurrentItem calls both end here, so this is where loading and button colors
     * follow a page change.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            // Page 1 shows the losses indicator and page 2 the gains indicator, matching the
            // shortage filter for tab 2 and the overage filter for tab 3 in setData.
            switch (index) {
                case 0:
                    now_tab = 1;
                    setCurrentTabIndex(0);
                    all_select.setVisibility(View.VISIBLE);
                    gains_select.setVisibility(View.GONE);
                    losses_select.setVisibility(View.GONE);
                    // Fetches only on a first visit, or after setData cleared the flag because a
                    // reply arrived while another tab was shown.
                    if(!already_load_tab_one)
                        changeTab();
                    //根据当前的tab，更新tab上按钮和选择样式
                    setTabTextColor();
                    break;
                case 1:
                    now_tab = 2;
                    setCurrentTabIndex(1);
                    all_select.setVisibility(View.GONE);
                    gains_select.setVisibility(View.GONE);
                    losses_select.setVisibility(View.VISIBLE);
                    if(!already_load_tab_two)
                        changeTab();
                    //根据当前的tab，更新tab上按钮和选择样式
                    setTabTextColor();
                    break;
                case 2:
                    now_tab = 3;
                    setCurrentTabIndex(2);
                    all_select.setVisibility(View.GONE);
                    gains_select.setVisibility(View.VISIBLE);
                    losses_select.setVisibility(View.GONE);
                    if(!already_load_tab_three)
                        changeTab();
                    //根据当前的tab，更新tab上按钮和选择样式
                    setTabTextColor();
                    break;
            }
        }
    }

    @Override
    public void query() {
        // The extra wins over the field and is stored back, so later reloads reuse it.
        if(this.getIntent().hasExtra("BusiId"))
            takBillId = this.getIntent().getStringExtra("BusiId");

        // The loaded flag is set before the reply arrives, so swiping back to this tab while it
        // waits sends no second request.
        if(now_tab == 1)
            already_load_tab_one = true;
        else if(now_tab == 2)
            already_load_tab_two = true;
        else if(now_tab == 3)
            already_load_tab_three = true;
        // Records which tab the next reply is for; setData either consumes or drops this mark.
        pending_tab[now_tab] = true;
        try {
            // Every tab asks for the same whole bill; the per-tab filtering happens only in
            // setData.
            business.queryBillDetaiData("6", takBillId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is chosen by now_tab, so position is read against the tab now shown.
        List<Map<String,Object>> listTmp = new ArrayList<Map<String,Object>>();
        if(1 == now_tab)
            listTmp = listData_one;
        else if(2 == now_tab)
            listTmp = listData_two;
        else
            listTmp = listData_three;

        // A position at or beyond the list size opens nothing and also skips the base handler.
        if(position < listTmp.size()){
            Intent intent = new Intent();
            // Each extra is copied from the row map, under the adapter's keys or raw reply keys;
            // the row's takremark is passed under the name remark.
            intent.putExtra("ProductName", BusiUtil.getValueFromMap(listTmp.get(position), InventoryCountsDetailDataAdapter.PARAM_ProductName));
            intent.putExtra("Barcode", BusiUtil.getValueFromMap(listTmp.get(position), InventoryCountsDetailDataAdapter.PARAM_Barcode));
            intent.putExtra("ProductImg", BusiUtil.getValueFromMap(listTmp.get(position), InventoryCountsDetailDataAdapter.PARAM_ProductImg));
            intent.putExtra("takrealcount", BusiUtil.getValueFromMap(listTmp.get(position), "takrealcount"));
            intent.putExtra("taksavecount", BusiUtil.getValueFromMap(listTmp.get(position), "taksavecount"));
            intent.putExtra("shortage", BusiUtil.getValueFromMap(listTmp.get(position), "shortage"));
            intent.putExtra("overage", BusiUtil.getValueFromMap(listTmp.get(position), "overage"));
            intent.putExtra("remark", BusiUtil.getValueFromMap(listTmp.get(position), "takremark"));
            intent.putExtra("unitname", BusiUtil.getValueFromMap(listTmp.get(position), "unitname"));
            // The product detail screen is started by action name, not by class.
            intent.setAction(WiseActions.InventoryCountsDetailProduct_Action);
            startActivity(intent);
            super.onItemClick(parent, view, position, id);
        }
    }

    /**
     * 返回按钮
     */
    public void goBack(){
        finish();
    }

    /**
     * 返回并刷新按钮
     */
    public void backReload(){
        // Sets the inherited isRunReloadOnce flag before closing; goBack closes without it.
        isRunReloadOnce = true;
        this.finish();
    }

    /**
     * 切换tab刷新列表
     */
    private void changeTab(){
        // A tab change always forces a full reload of the tab now shown.
        reLoad();
    }

    /**
     * 重新加载列表数据
     */
    @Override
    public void reLoad(){
        // Resets the page counter to 1 and empties the list. The adapter is told at once so stale
        // rows vanish while the new request runs. The adapter can still be null if this tab's list
        // was never built.
        if(1 == now_tab){
            curPageIndex_one = 1;
            listData_one.clear();
            if(adapter_one != null)
                adapter_one.notifyDataSetChanged();
        }else if(2 == now_tab){
            curPageIndex_two = 1;
            listData_two.clear();
            if(adapter_two != null)
                adapter_two.notifyDataSetChanged();
        }else{
            curPageIndex_three = 1;
            listData_three.clear();
            if(adapter_three != null)
                adapter_three.notifyDataSetChanged();
        }
        // initBaseList runs before query, so the tab's list is set up before the reply is added.
        this.initBaseList();
        this.query();
    }

    /**
     * 根据当前的tab，更新tab上按钮和选择样式
     */
    private void setTabTextColor(){
        // Tab 2 highlights losses_btn and tab 3 highlights gains_btn, matching the button mapping
        // in onClick.
        if(1 == now_tab){
            ((Button)findViewById(R.id.all_btn)).setTextColor(getResources().getColor(R.color.text_color_six));
            ((Button)findViewById(R.id.gains_btn)).setTextColor(getResources().getColor(R.color.black));
            ((Button)findViewById(R.id.losses_btn)).setTextColor(getResources().getColor(R.color.black));
        }else if(2 == now_tab){
            ((Button)findViewById(R.id.all_btn)).setTextColor(getResources().getColor(R.color.black));
            ((Button)findViewById(R.id.gains_btn)).setTextColor(getResources().getColor(R.color.black));
            ((Button)findViewById(R.id.losses_btn)).setTextColor(getResources().getColor(R.color.text_color_six));
        }else{
            ((Button)findViewById(R.id.all_btn)).setTextColor(getResources().getColor(R.color.black));
            ((Button)findViewById(R.id.gains_btn)).setTextColor(getResources().getColor(R.color.text_color_six));
            ((Button)findViewById(R.id.losses_btn)).setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * 处理返回值
     * @param data
     * @param messageType
     */
    @Override
    public void handle(Object data, MessageType messageType) {
        try {
            // Replies that are not BusinessData are ignored.
            if (data instanceof BusinessData) {
                businessData = (BusinessData) data;
                // A missing success field throws JSONException, which is caught below, so nothing
                // is shown.
                boolean isSuccess = businessData.getData()
                        .getBoolean(BusinessData.RP_IsSuccess);
                if (isSuccess) {// 请求成功
                    // Only the bill-detail action is handled. setInventoryInfo must run before
                    // setData, because setData replaces the bill object in the reply with an array
                    // of lines.
                    if ("ACT_queryBillDetail".equals(businessData.getActionName())) {
                        //将盘点单基本信息显示到侧边菜单
                        setInventoryInfo();
                        //设置盘点单的商品信息
                        setData();
                        // Closing the menu after a refresh returns the user to the list.
                        if (slidingMenu.isMenuShowing())
                            slidingMenu.toggle(); // 关闭侧边菜单
                    }
                } else {
                    // A failed request shows the server's message in a dialog and leaves the lists
                    // as they were.
                    sendMessageToActivity(businessData.getData().getString(BusinessData.RP_Message), MessageType.SHOW_DIALOG);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置盘点单的商品信息
     */
    private void setData(){
        // Tab filter applied to the bill's line items before the list is populated: tab 1 keeps
        // every row, tab 2 keeps rows whose shortage parses above zero, tab 3 keeps rows whose
        // overage parses above zero. A row with shortage "0" or an empty value is dropped from tab
        // 2, so a line with shortage "2.5" and overage "0" appears under tabs 1 and 2 but never
        // tab 3.
        // A response fills only the shown tab, and only if that tab is waiting for one. Tabs left
        // while waiting are marked not loaded so they are fetched again when shown.
        if(now_tab != 1 && pending_tab[1]){
            pending_tab[1] = false;
            already_load_tab_one = false;
        }
        if(now_tab != 2 && pending_tab[2]){
            pending_tab[2] = false;
            already_load_tab_two = false;
        }
        if(now_tab != 3 && pending_tab[3]){
            pending_tab[3] = false;
            already_load_tab_three = false;
        }
        // Example: tab 1 is waiting and the user swipes to tab 2, which sends its own request. The
        // first reply finds now_tab 2 and pending_tab[1] set, so it clears tab 1's mark and loaded
        // flag, then fills tab 2. The second reply finds pending_tab[2] already false and returns
        // here.
        if(!pending_tab[now_tab])
            return;
        // The mark is cleared before parsing. If parsing throws below, the tab keeps its loaded
        // flag but shows no rows until reLoad.
        pending_tab[now_tab] = false;
        // Starts empty, so a filter tab with no matching lines passes an empty array to addData.
        JSONArray result = new JSONArray();
        try {
            JSONObject rpData = businessData.getData();
            // The line array sits inside the same data object that setInventoryInfo reads the
            // header fields from.
            billdetail = rpData.getJSONObject(BusinessData.PARAM_DATA).getJSONArray("billdetail");
            // Tab 1 passes the original array itself, not a copy.
            if(now_tab == 1)
                result = billdetail;
            else if(2 == now_tab){
                if (null != billdetail && billdetail.length() > 0) {
                    for (int i = 0; i < billdetail.length(); i++) {
                        JSONObject obj = billdetail.getJSONObject(i);
                        String shortage = BusiUtil.getValue(obj, "shortage");
                        if(StringUtil.strToDouble(shortage) > 0)
                            result.put(obj);
                    }
                }
            }else if(3 == now_tab){
                if (null != billdetail && billdetail.length() > 0) {
                    for (int i = 0; i < billdetail.length(); i++) {
                        JSONObject obj = billdetail.getJSONObject(i);
                        String overage = BusiUtil.getValue(obj, "overage");
                        if(StringUtil.strToDouble(overage) > 0)
                            result.put(obj);
                    }
                }
            }
            // Replaces the bill object in the reply with the filtered array. addData then gets the
            // same BusinessData with the array in its place, and the header fields are no longer
            // in businessData.
            businessData.getData().put(BusinessData.PARAM_DATA, result);
            addData(businessData, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将盘点单基本信息显示到侧边菜单
     */
    private void setInventoryInfo(){
        JSONObject rpData = businessData.getData();
        try {
            // Header fields and the billdetail array share this object; it has to be read before
            // setData swaps it out.
            JSONObject allProductData = rpData.getJSONObject(BusinessData.PARAM_DATA);

            //显示盘点单基本信息
            String takbillno = BusiUtil.getValue(allProductData, "takbillno");
            String operatoridname = BusiUtil.getValue(allProductData, "operatoridname");
            String takingdate = BusiUtil.getValue(allProductData, "takingdate");
            String createusername = BusiUtil.getValue(allProductData, "createusername");
            String createdate = BusiUtil.getValue(allProductData, "createdate");
            String billremark = BusiUtil.getValue(allProductData, "billremark");

            // The views are looked up in slidingMenu because they belong to the menu layout set in
            // init.
            TextView takNo = (TextView)slidingMenu.findViewById(R.id.takNo);
            TextView operatorName = (TextView)slidingMenu.findViewById(R.id.operatorName);
            TextView busiDate = (TextView)slidingMenu.findViewById(R.id.busiDate);
            TextView createUser = (TextView)slidingMenu.findViewById(R.id.createUser);
            TextView createTime = (TextView)slidingMenu.findViewById(R.id.createTime);
            TextView adjRemark = (TextView)slidingMenu.findViewById(R.id.adjRemark);

            takNo.setText(takbillno);

            operatorName.setText(operatoridname);

            busiDate.setText(takingdate);

            createUser.setText(createusername);

            createTime.setText(createdate);

            // Only the remark gets a label prefix, so an empty remark still shows the label.
            adjRemark.setText("备注：" + billremark);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化listItem相应的key
     */
    @Override
    public void initListItemKey() {
        // The same ten keys are appended to the current tab's key list; nothing here clears the
        // list first.
        if(1 == now_tab){
            listItemKey_one.add(InventoryCountsDetailDataAdapter.PARAM_ProductName);
            listItemKey_one.add(InventoryCountsDetailDataAdapter.PARAM_TakSaveCount);
            listItemKey_one.add(InventoryCountsDetailDataAdapter.PARAM_TakCount);
            listItemKey_one.add(InventoryCountsDetailDataAdapter.PARAM_UnitName);
            listItemKey_one.add(InventoryCountsDetailDataAdapter.PARAM_TakRealCount);
            listItemKey_one.add(InventoryCountsDetailDataAdapter.PARAM_ProductImg);
            listItemKey_one.add(InventoryCountsDetailDataAdapter.PARAM_Overage);
            listItemKey_one.add(InventoryCountsDetailDataAdapter.PARAM_Shortage);
            listItemKey_one.add(InventoryCountsDetailDataAdapter.PARAM_Barcode);
            listItemKey_one.add(InventoryCountsDetailDataAdapter.PARAM_takremark);
        }else if(2 == now_tab) {
            listItemKey_two.add(InventoryCountsDetailDataAdapter.PARAM_ProductName);
            listItemKey_two.add(InventoryCountsDetailDataAdapter.PARAM_TakSaveCount);
            listItemKey_two.add(InventoryCountsDetailDataAdapter.PARAM_TakCount);
            listItemKey_two.add(InventoryCountsDetailDataAdapter.PARAM_UnitName);
            listItemKey_two.add(InventoryCountsDetailDataAdapter.PARAM_TakRealCount);
            listItemKey_two.add(InventoryCountsDetailDataAdapter.PARAM_ProductImg);
            listItemKey_two.add(InventoryCountsDetailDataAdapter.PARAM_Overage);
            listItemKey_two.add(InventoryCountsDetailDataAdapter.PARAM_Shortage);
            listItemKey_two.add(InventoryCountsDetailDataAdapter.PARAM_Barcode);
            listItemKey_two.add(InventoryCountsDetailDataAdapter.PARAM_takremark);
        }else{
            listItemKey_three.add(InventoryCountsDetailDataAdapter.PARAM_ProductName);
            listItemKey_three.add(InventoryCountsDetailDataAdapter.PARAM_TakSaveCount);
            listItemKey_three.add(InventoryCountsDetailDataAdapter.PARAM_TakCount);
            listItemKey_three.add(InventoryCountsDetailDataAdapter.PARAM_UnitName);
            listItemKey_three.add(InventoryCountsDetailDataAdapter.PARAM_TakRealCount);
            listItemKey_three.add(InventoryCountsDetailDataAdapter.PARAM_ProductImg);
            listItemKey_three.add(InventoryCountsDetailDataAdapter.PARAM_Overage);
            listItemKey_three.add(InventoryCountsDetailDataAdapter.PARAM_Shortage);
            listItemKey_three.add(InventoryCountsDetailDataAdapter.PARAM_Barcode);
            listItemKey_three.add(InventoryCountsDetailDataAdapter.PARAM_takremark);
        }
    }

    /**
     * 设置listView的适配器
     * @return adapter
     */
    @Override
    public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
        // Builds a new adapter over the current tab's list on each call, passing the tab number 1,
        // 2 or 3 as its third argument.
        return 1 == now_tab? new InventoryCountsDetailDataAdapter(this,listData_one, 1):(2 == now_tab ? new InventoryCountsDetailDataAdapter(this,listData_two, 2): new InventoryCountsDetailDataAdapter(this,listData_three, 3));
    }

    /**
     * 侧边菜单打开时，返回键用于关闭侧边菜单
     * @param keyCode
     * @param event
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the side menu is open, back closes it and consumes the key; otherwise the base
        // class handles back.
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setNoData(boolean isNoData) {
        // Swaps between the current tab's pull-down list and its no-data view, so exactly one of
        // the two is visible.
        if(isNoData){
            if(1 == now_tab){
                mPullDownView_one.setVisibility(View.GONE);
                llNoDataRoot_one.setVisibility(View.VISIBLE);
            }else if(2 == now_tab){
                mPullDownView_two.setVisibility(View.GONE);
                llNoDataRoot_two.setVisibility(View.VISIBLE);
            }else{
                mPullDownView_three.setVisibility(View.GONE);
                llNoDataRoot_three.setVisibility(View.VISIBLE);
            }
        }else{
            if(1 == now_tab){
                mPullDownView_one.setVisibility(View.VISIBLE);
                llNoDataRoot_one.setVisibility(View.GONE);
            }else if(2 == now_tab){
                mPullDownView_two.setVisibility(View.VISIBLE);
                llNoDataRoot_two.setVisibility(View.GONE);
            }else{
                mPullDownView_three.setVisibility(View.VISIBLE);
                llNoDataRoot_three.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Sets now_tab and the indicator, then moves the pager. When the page changes,
        // onPageSelected repeats the indicator update, sets the button colors and loads the tab if
        // needed. Tapping the tab already shown changes no page, so nothing is reloaded.
        switch(view.getId()) {
            case R.id.all_btn:
                now_tab = 1;
                curentTabIndex = 0;
                all_select.setVisibility(View.VISIBLE);
                gains_select.setVisibility(View.GONE);
                losses_select.setVisibility(View.GONE);
                mPager.setCurrentItem(curentTabIndex);
                break;
            // losses_btn maps to tab 2 and page 1, even though init registers it after gains_btn.
            case R.id.losses_btn:
                now_tab = 2;
                curentTabIndex = 1;
                all_select.setVisibility(View.GONE);
                losses_select.setVisibility(View.VISIBLE);
                gains_select.setVisibility(View.GONE);
                mPager.setCurrentItem(curentTabIndex);
                break;
            case R.id.gains_btn:
                now_tab = 3;
                curentTabIndex = 2;
                all_select.setVisibility(View.GONE);
                losses_select.setVisibility(View.GONE);
                gains_select.setVisibility(View.VISIBLE);
                mPager.setCurrentItem(curentTabIndex);
                break;
        }
    }
}
