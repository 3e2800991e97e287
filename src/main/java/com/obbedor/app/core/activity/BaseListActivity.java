/*
 * Serves as the base for a paged, pull-to-refresh list screen whose rows are maps of String to
 * Object. Subclasses supply the layout, the adapter, the row keys and query(). onCreate inflates
 * the layout and gives subclasses a hook to fill tabList, then initBaseList binds the
 * PullDownView, ListView and empty-state image. addData turns each server reply into rows, sets
 * hasNext from the page size and shows or hides the empty view. Pull gestures post through
 * _dataHandler to mUIHandler, which either reloads page one or advances curPageIndex, while
 * isloading blocks overlapping page loads.
 */
package com.obbedor.app.core.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.BaseContainsSubViewListAdapter;
import com.obbedor.app.core.adapter.HelpViewPagerAdapter;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.LogUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.views.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带下来刷新以及更多的Activity
 */
public class BaseListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        PullDownView.OnPullDownListener {
    /**
     * Message codes for mUIHandler: the first page has loaded, a pull-to-refresh happened, or the
     * user reached the end of the list.
     */
    private static final int WHAT_DID_LOAD_DATA = 0;// 已经装载了新数据
    private static final int WHAT_DID_REFRESH = 1;// 执行刷新
    private static final int WHAT_DID_MORE = 2;// 执行添加更多
    private String TAG = "BaseListActivity";
    /**
     * Starts at 1. loadNextPage increments it, reLoad resets it, and a failed reply steps it back.
     */
    public int curPageIndex = 1;// 当前页数,每次默认加载第一页数据
    /**
     * Set by addData when a reply holds a full page, and forced to false when needPaging is false.
     */
    public boolean hasNext = false;//是否有下一页数据

    /**
     * Comes from getListDataAdapter. The base version returns null, so a subclass must override
     * it, because reLoad and addData call methods on it without a check.
     */
    public ArrayAdapter<Map<String, Object>> adapter = null;
    public List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    /**
     * addData copies only these keys from each JSON row; initListItemKey fills the list before the
     * views are wired.
     */
    public List<String> listItemKey = new ArrayList<String>();

    public boolean needPaging = true;// 是否显示分页功能

    public PullDownView mPullDownView;
    public ListView listView = null;// 带下拉刷新的列表
    public ImageView llNoDataRoot = null;// 没有数据时提示的内容

    /**
     * After each page this holds the last adapter position, so a later page can scroll back to
     * where the user was.
     */
    public int nowItemIndex = 0;//当前列表项下标

    /**
     * Pull callbacks post runnables here, and those runnables forward messages to mUIHandler.
     */
    private Handler _dataHandler = new Handler();// 加载数据
    public int curentTabIndex = 0;
    public List<View> tabList = new ArrayList<View>();
    /**
     * Static, so one flag is shared by every instance; the next onRestart clears it and reloads.
     */
    public static boolean isRunReloadOnce = false;
    /**
     * Set by loadNextPage and cleared at the end of addData and in handle_error; while it stays
     * set, no further page is requested.
     */
    public boolean isloading = false;//是否正在加载更多
    protected boolean isFirstNotIn =false;
    /**
     * visibleItemCount and itemsLastIndex are read in addData to place the scroll after later
     * pages; nothing in this class writes them.
     */
    public int visibleItemCount = 0;
    public int itemsLastIndex = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayout());

        InitViewPager();//方便子Activity进行viewpager的初始化

        initBaseList();
    }

    @Override
    public boolean isLock() {
        return state == 3;
    }

    public void InitViewPager(){

    }

    /**
     * Any header height above zero marks the list as refreshing; this method never sets the flag
     * back to false.
     */
    public boolean getIsRefreshing(){
        if(mPullDownView.mHeaderViewParams.height>0){
            isRefreshing=true;
        }
        return isRefreshing;
    }

    /**
     * 子类修改 是否需要自动弹出软键盘
     */
    public boolean canWriteBack(String writeBack)  {
        // Returns true only for the exact string "0"; null and any other text give false.
        return "0".equals(writeBack);
    }

    /**
     * Without tabs, views are looked up in the activity only if not yet set. With tabs, they are
     * looked up in the page at curentTabIndex on every call, so calling this again after changing
     * the index rebinds to that page.
     */
    protected void initBaseList(){
        initListItemKey();

        if(tabList.size()==0 && mPullDownView==null){
            try{
                mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
            }catch (Exception e){
            }
        }else if(tabList.size()>0){
            mPullDownView=(PullDownView)tabList.get(curentTabIndex).findViewById(R.id.pull_down_view);
        }

        // Lookup exceptions above are swallowed, so a layout without pull_down_view fails here
        // instead.
        listView = mPullDownView.getListView();

        if(tabList.size()==0 && llNoDataRoot==null){
            try{
                llNoDataRoot = (ImageView) findViewById(R.id.llNoDataRoot);
            }catch (Exception e){
            }
        }else if(tabList.size()>0){
            llNoDataRoot=(ImageView)tabList.get(curentTabIndex).findViewById(R.id.llNoDataRoot);
        }

        mPullDownView.setOnPullDownListener(this);
        adapter=getListDataAdapter();
        listView.setAdapter(adapter);

        mPullDownView.enableAutoFetchMore(true, 1);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    /**
     * 重启
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (isRunReloadOnce) {
            isRunReloadOnce = false;
            reLoad();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The adapter's static subView cache is cleared, and the old rows are dropped and the adapter
     * notified before query() runs, so stale rows do not show while the first page loads.
     */
    public void reLoad() {
        LogUtil.i("BaseList", "reload");
        if(adapter instanceof BaseContainsSubViewListAdapter){
            BaseContainsSubViewListAdapter.subViewList.clear();
        }
        curPageIndex = 1;//每次默认加载第一页数据
        isFirstNotIn=true;
        listData.clear();
        adapter.notifyDataSetChanged();
        query();

        AndroidUtil.hideSoftInputFromWindow(this);
    }

    public int getLayout() {
        return R.layout.base_list;
    }

    public void query() {
    }

    public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
        return null;
    }

    public void initListItemKey(){}

    /**
     * The page number goes up only when no load is running, so repeated end-of-list events ask for
     * each page once.
     */
    private void loadNextPage() {
        if(!isloading){
            isloading=true;
            curPageIndex++;
            query();
        }
    }

    //如果HeadName不为空加列表大标题
    public void addData(BusinessData businessData,String HeadName) throws JSONException {
        // A reply whose RP_IsSuccess is false skips row building, shows the server message in a
        // dialog and still clears isloading.
        JSONObject rpData = businessData.getData();

        if (rpData.getBoolean(BusinessData.RP_IsSuccess)) {
            JSONArray dataJSONArray = rpData
                    .getJSONArray(BusinessData.PARAM_DATA);
            for (int i = 0; i < dataJSONArray.length(); i++) {

                Map<String, Object> itemData = new HashMap<String, Object>();

                for (String itemKey : listItemKey) {
                    if (dataJSONArray.getJSONObject(i).has(itemKey)) {

                        Object value = dataJSONArray.getJSONObject(i).get(
                                itemKey);

                        // A JSON null becomes the text "null", which is stored as an empty string;
                        // keys missing from a row are left out of the map.
                        if (value != null
                                && !"null".equals(value
                                .toString()))
                        {
                            itemData.put(itemKey, value);
                        }
                        else {
                            itemData.put(itemKey, "");
                        }
                    }
                }

                try{
                    // With HeadName set, a flagged copy of the row is inserted before the first
                    // row and whenever the HeadName value changes. For values A, A, B the rows
                    // are: header A, A, A, header B, B. A missing HeadName value throws, is
                    // caught, and the row is still added without a header.
                    if(StringUtil.isStringNotEmpty(HeadName)){
                        if(listData.size()==0){
                            Map<String, Object> temp_itemData = new HashMap<String, Object>();
                            temp_itemData.putAll(itemData);
                            temp_itemData.put(BusinessData.PARAM_ShowHead, true);
                            listData.add(temp_itemData);
                            adapter.notifyDataSetChanged();
                        }
                        else if(!listData.get(listData.size() - 1).get(HeadName).toString().equals(itemData.get(HeadName).toString())){
                            Map<String, Object> temp_itemData = new HashMap<String, Object>();
                            temp_itemData.putAll(itemData);
                            temp_itemData.put(BusinessData.PARAM_ShowHead, true);
                            listData.add(temp_itemData);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                listData.add(itemData);
                adapter.notifyDataSetChanged();
            }

            // A reply with at least a full page of rows allows a further load; a shorter one ends
            // paging.
            if (dataJSONArray.length() >= APPConstants.PageSize) {
                // 数据页大小等于默认页大小,允许分页
                hasNext = true;
            } else {
                hasNext = false;
            }
            listView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);

            if (curPageIndex > 1) {
                listView.setSelection(itemsLastIndex-visibleItemCount+2);
            }

            // A list count of exactly one is treated the same as no rows.
            if (listView.getCount() == 1) {
                this.setNoData(true);
            } else {
                this.setNoData(false);
            }

            // The first page reports more or done to PullDownView through loadData; later pages
            // jump to the last row of the previous page.
            if (curPageIndex == 1) {
                loadData();
            } else {
                listView.setSelectionFromTop(nowItemIndex, 0);
            }
            nowItemIndex=adapter.getCount()-1;
            if (!needPaging) {
                hasNext = false;

                mPullDownView.setNotNeedPageing();
            }
        } else {
            // Step the page back so the next load-more asks for the failed page again.
            if (curPageIndex > 1) curPageIndex--;
            if (listView.getCount() == 1) {
                this.setNoData(true);
            } else {
                this.setNoData(false);
            }
            sendMessageToActivity(rpData.getString(BusinessData.RP_Message), MessageType.SHOW_DIALOG);
        }
        isloading=false;
    }



    /**
     * Shows either the pull-down list or the empty-state image, never both.
     */
    public void setNoData(boolean isNoData) {
        LogUtil.d(TAG,"是否有数据:"+isNoData);
        if (isNoData) {

            mPullDownView.setVisibility(View.GONE);

            llNoDataRoot.setVisibility(View.VISIBLE);
        } else {

            mPullDownView.setVisibility(View.VISIBLE);

            llNoDataRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        return false;
    }

    public void loadData() {
        LogUtil.d(TAG,"执行了：loadData方法");
        _dataHandler.post(new Runnable() {
            @Override
            public void run() {
                // Goes through the handler so notifyDidMore or notifyDidLoad runs after addData
                // has updated hasNext.
                Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
                msg.sendToTarget();
            }
        });
    }


    @Override
    public void onRefresh() {
        LogUtil.d(TAG,"执行了：onRefresh方法");
        _dataHandler.post(new Runnable() {
            @Override
            public void run() {
                // Schedules the BaseActivity refreshingHandler one second later; the text in
                // msg.obj is not read by mUIHandler.
                isRefreshing=true;
                Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
                msg.obj = "After refresh " + System.currentTimeMillis();
                refreshingHandler.sendEmptyMessageDelayed(0, 1000);
                msg.sendToTarget();
            }
        });
    }

    @Override
    public void onMore() {
        LogUtil.d(TAG,"执行了：more方法");
        _dataHandler.post(new Runnable() {
            @Override
            public void run() {
                // mUIHandler decides whether to fetch, based on hasNext and isloading.
                Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
                msg.sendToTarget();
            }
        });
    }

    //当服务器无数据的时候显示没有数据界面
    @Override
    public void handle_error(Object data, MessageType messageType){
        // Clearing isloading here lets the next end-of-list event retry. A failure that is not a
        // BusinessData reply always shows the empty view, even when rows are already shown.
        isloading=false;
        if(data instanceof BusinessData){
            BusinessData businessData=(BusinessData)data;
            try {
                if(!businessData.getData().getBoolean(BusinessData.RP_IsSuccess)){
                    setNoData(true);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            setNoData(true);
        }
    }

    /**
     * Exceptions thrown while handling a message are swallowed, so a failed reload or page load
     * leaves the pull view in its current state.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {

                    case WHAT_DID_LOAD_DATA:
                        //是否有更多数据
                        LogUtil.d(TAG,"hasNext:"+hasNext);
                        if (hasNext) {
                            mPullDownView.notifyDidMore();
                        } else {
                            mPullDownView.notifyDidLoad();
                        }
                        break;
                    case WHAT_DID_REFRESH:
                        reLoad();
                        mPullDownView.notifyDidRefresh();
                        break;
                    // A new page is fetched only when more data exists and no load is in progress;
                    // the pull view is told it can load more either way.
                    case WHAT_DID_MORE:
                        //如果还有更多的话
                        if (hasNext) {
                            //正在加载时不重复加载下一页
                            if(!isloading){
                                loadNextPage();
                            }

                            mPullDownView.notifyDidMore();
                        } else {
                            mPullDownView.notifyDidLoad();
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Builds tab pages from views in tabList, bound to this activity.
     */
    public class TabPagerAdapter extends HelpViewPagerAdapter {

        public TabPagerAdapter(List<View> mListViews) {
            super(mListViews, BaseListActivity.this);
        }
    }

}
