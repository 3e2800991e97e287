/*
 * Base activity for screens with up to three tabs, each holding a pull-down list with its own page
 * index, adapter, row list, key list and empty-state image; curentTabIndex picks which of the
 * three sets every method touches. Subclasses supply the layout, tab views, adapter, item keys and
 * query(), and feed each server reply back through addData, which turns JSON rows into maps,
 * inserts group header rows, updates hasNext and refreshes the list. Pull gestures arrive at
 * onRefresh and onMore, which post to _dataHandler, which then messages mUIHandler to reload,
 * fetch the next page or tell the PullDownView the load is finished. isloading blocks overlapping
 * page loads and is cleared by addData and handle_error.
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

public class BaseTabListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullDownView.OnPullDownListener
{
	/**
	 * Message codes for mUIHandler: first-page load finished, pull-down refresh, and scroll-to-end
	 * request for more rows.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private String TAG = "BaseTabListActivity";
	
    /**
     * Static, so it is shared by every instance; onRestart reloads once when it is set and clears
     * it, letting another screen force this list to refresh on return.
     */
    public static boolean isRunReloadOnce = false;//是否重新加载列表数据
    
    /**
     * Fields ending in _one, _two and _three belong to tab indexes 0, 1 and 2.
     */
    public PullDownView mPullDownView_one;
    public PullDownView mPullDownView_two;
    public PullDownView mPullDownView_three;
    
    /**
     * Pages start at 1; loadNextPage raises the index, reLoad resets it, and a failed reply in
     * addData steps it back.
     */
    public int curPageIndex_one = 1;//当前是第几页
    public int curPageIndex_two = 1;//当前是第几页
    public int curPageIndex_three = 1;//当前是第几页
    
    /**
     * Set by addData to true when a page returned at least APPConstants.PageSize rows, otherwise
     * false.
     */
    public boolean hasNext_one = false;//是否还有下一页
	public boolean hasNext_two = false;
	public boolean hasNext_three = false;
	
	public ArrayAdapter<Map<String, Object>> adapter_one = null;
	public ArrayAdapter<Map<String, Object>> adapter_two = null;
	public ArrayAdapter<Map<String, Object>> adapter_three = null;
	
	public List<Map<String, Object>> listData_one = new ArrayList<Map<String,Object>>();
	public List<Map<String, Object>> listData_two = new ArrayList<Map<String,Object>>();
	public List<Map<String, Object>> listData_three = new ArrayList<Map<String,Object>>();

	/**
	 * Only these keys are copied from each JSON row into an item map; a row without a key gets no
	 * entry for it.
	 */
	public List<String> listItemKey_one = new ArrayList<String>(); // oneTab hashmap key
	public List<String> listItemKey_two = new ArrayList<String>(); // twoTab hashmap key
	public List<String> listItemKey_three = new ArrayList<String>();// threeTab hashmap key
	
	/**
	 * When false, addData forces hasNext off and tells the PullDownView to stop paging after every
	 * load.
	 */
	public boolean needPaging = true;//是否需要分页
	
	public ListView listView_one = null;
	public ListView listView_two = null;
	public ListView listView_three = null;
	
	public ImageView llNoDataRoot_one = null;
	public ImageView llNoDataRoot_two = null;
	public ImageView llNoDataRoot_three = null;
	
	/**
	 * Index of the last adapter item after the previous load, used to scroll back to where the old
	 * rows ended once a new page is appended.
	 */
	public int nowItemIndex_one = 0;
	public int nowItemIndex_two = 0;
	public int nowItemIndex_three = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Order matters: the layout must exist before InitViewPager can fill tabList, and
		// initBaseList then looks its views up inside tabList.
		super.onCreate(savedInstanceState);				
		setContentView(getLayout());	
		InitViewPager();
		initBaseList();
	}
	
	@Override
    public boolean isLock() {
    	// True only when the inherited state equals 3.
    	return state == 3;
    }
	
    /**
     * Only ever sets isRefreshing to true, when the current tab's header view has positive height;
     * it never resets it to false.
     */
    public boolean getIsRefreshing() {
        if (curentTabIndex == 0) {
            if (mPullDownView_one.mHeaderViewParams.height > 0) {
                isRefreshing = true;
            }
        } else if(1 == curentTabIndex) {
            if (mPullDownView_two.mHeaderViewParams.height > 0) {
                isRefreshing = true;
            }
        }else if(2 == curentTabIndex) {
            if (mPullDownView_three.mHeaderViewParams.height > 0) {
                isRefreshing = true;
            }
        } 
    	
		return isRefreshing;
    }
	
	/** 
     * 流程状态配置，writeBack为"0"时可以修改
     * 如需其他规则重写该方法即可
     * @param writeBack
     * @return
     */
    public boolean canWriteBack(String writeBack){
    	// Returns true for "0" and false for anything else, including null.
    	return "0".equals(writeBack);
    }

	/**
	 * 用于多Tab，用于初始化Tab和每个Tab上对应的ListView
	 */
	public void InitViewPager()
	{
		//如果有需要在该方法写内容
	}
	
	/**
	 * Wires only the tab at curentTabIndex; the other tabs' views and adapters stay null until
	 * this runs again with their index. addData later calls notifyDataSetChanged on the adapter,
	 * so getListDataAdapter must return a real adapter.
	 */
	protected void initBaseList()
	{
		// Keys are loaded before the adapter is built, so a subclass adapter can already rely on
		// them.
		initListItemKey();
		if (curentTabIndex == 0) {			
			mPullDownView_one = (PullDownView) tabList.get(0).findViewById(R.id.pull_down_view);
			listView_one = mPullDownView_one.getListView();
			llNoDataRoot_one = (ImageView) tabList.get(0).findViewById(R.id.llNoDataRoot);
			mPullDownView_one.setOnPullDownListener(this);
			adapter_one = getListDataAdapter();
			listView_one.setAdapter(adapter_one);
			
			mPullDownView_one.enableAutoFetchMore(true, 1);
			
			listView_one.setOnItemClickListener(this);
			listView_one.setOnItemLongClickListener(this);
			
		}else if(1 == curentTabIndex){
			mPullDownView_two = (PullDownView) tabList.get(1).findViewById(R.id.pull_down_view);
			listView_two = mPullDownView_two.getListView();
			llNoDataRoot_two = (ImageView) tabList.get(1).findViewById(R.id.llNoDataRoot);
			mPullDownView_two.setOnPullDownListener(this);
			adapter_two = getListDataAdapter();
			listView_two.setAdapter(adapter_two);
			
			mPullDownView_two.enableAutoFetchMore(true, 1);
			
			listView_two.setOnItemClickListener(this);
			listView_two.setOnItemLongClickListener(this);
			
		}else if(2 == curentTabIndex){
			mPullDownView_three = (PullDownView) tabList.get(2).findViewById(R.id.pull_down_view);
			listView_three = mPullDownView_three.getListView();
			llNoDataRoot_three = (ImageView) tabList.get(2).findViewById(R.id.llNoDataRoot);
			mPullDownView_three.setOnPullDownListener(this);
			adapter_three = getListDataAdapter();
			listView_three.setAdapter(adapter_three);
			
			mPullDownView_three.enableAutoFetchMore(true, 1);
			
			listView_three.setOnItemClickListener(this);
			listView_three.setOnItemLongClickListener(this);
		}
	}
	
	@Override
    public void onRestart() {
        super.onRestart();
        // Clearing the flag first means one request produces exactly one reload.
        if (isRunReloadOnce) {
            isRunReloadOnce = false;
            reLoad();
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{		
		return super.onKeyDown(keyCode, event);
	}	
	
	
	/**
	 * 重新加载，列表数据源等
	 */
	public void reLoad()
	{
		// All three loaded flags are cleared, but only the current tab's rows and page index are
		// reset.
		already_load_tab_one = false;
		already_load_tab_two = false;
		already_load_tab_three = false;
		
		if (curentTabIndex == 0) {
			listData_one.clear();
			curPageIndex_one = 1;
		}else if(1 == curentTabIndex){
			listData_two.clear();
			curPageIndex_two = 1;
		}else if(2 == curentTabIndex){
			listData_three.clear();
			curPageIndex_three = 1;
		}
		
		query();
		
		// Hides the keyboard, since reloads often follow a search entry.
		AndroidUtil.hideSoftInputFromWindow(this);
	}
	
	public int getLayout()
	{
		return R.layout.base_list;
	}
	
	/**
	 * Hook for subclasses to start the request for the current tab and page; its reply is expected
	 * to reach addData or handle_error.
	 */
	public void query() {};
	
	/**
	 * Hook for subclasses; the base version returns null.
	 */
	public ArrayAdapter<Map<String, Object>> getListDataAdapter()
	{
		return null;
	};
	
	/**
	 * Hook for subclasses to fill the listItemKey list of the current tab.
	 */
	public void initListItemKey()
	{
		
	}
	
	
	/**
	 * isloading is set before query runs and cleared only by addData or handle_error, so until one
	 * of them runs no further page is requested.
	 */
	private void loadNextPage() {
		if (!isloading) {
			isloading = true;
			
			// 上拉加载更多
			if (curentTabIndex == 0) {
				curPageIndex_one++;
			}else if(1 == curentTabIndex){
				curPageIndex_two++;
			}else if(2 == curentTabIndex){
				curPageIndex_three++;
			}
				
            query();
        }
	}
	
	/**
	 * HeadName, when non-empty, names the field whose change between consecutive rows starts a new
	 * group header.
	 */
	@SuppressWarnings("unchecked")
	public void addData(BusinessData businessData, String HeadName) throws JSONException
	{
		JSONObject rpData = businessData.getData();
		// On failure the page index is stepped back and the server message shown instead.
		if(rpData.getBoolean(BusinessData.RP_IsSuccess))//操作成功,才加载数据源
    	{
			JSONArray dataJSONArray = rpData.getJSONArray(BusinessData.PARAM_DATA);
			for(int i=0;i<dataJSONArray.length();i++)
			{
				Map<String, Object> itemData = new HashMap<String, Object>();
				
				if (curentTabIndex == 0) {
					for (String itemKey : listItemKey_one) {
						
						// A JSON null or the text "null" is stored as an empty string, so adapters
						// never see it.
						if(dataJSONArray.getJSONObject(i).has(itemKey)){
							
							Object value = dataJSONArray.getJSONObject(i).get(itemKey);
							if (value != null && !"null".equals(value.toString()))
							{
								itemData.put(itemKey,value);
							}else{
								itemData.put(itemKey,"");
							}
						}
					}
					
					// Example with HeadName values A, A, B: the first row finds an empty list and
					// adds a header copy of A then A, the second A matches the last row and is
					// added alone, B differs and adds a header copy of B then B, giving five
					// entries, two flagged with PARAM_ShowHead.
					if(StringUtil.isStringNotEmpty(HeadName))
					{
						if (listData_one.size() == 0 || !listData_one.get(listData_one.size()-1).get(HeadName).equals(itemData.get(HeadName))) {
							Map<String,Object> temp_itemData = new HashMap<String,Object>();
							temp_itemData.putAll(itemData);
							temp_itemData.put(BusinessData.PARAM_ShowHead, true);
							listData_one.add(temp_itemData);
						}
					}
					
					listData_one.add(itemData);
					
				}else if(1 == curentTabIndex){
					for (String itemKey : listItemKey_two) {
						
						if(dataJSONArray.getJSONObject(i).has(itemKey)){
							Object value = dataJSONArray.getJSONObject(i).get(itemKey);
							if (value != null && !"null".equals(value.toString()))
							{
								itemData.put(itemKey,value);
							}else{
								itemData.put(itemKey,"");
							}
						}
					}
					
					if(StringUtil.isStringNotEmpty(HeadName))
					{
						if (listData_two.size() == 0 || !listData_two.get(listData_two.size()-1).get(HeadName).equals(itemData.get(HeadName))) {
							Map<String,Object> temp_itemData = new HashMap<String,Object>();
							temp_itemData.putAll(itemData);
							temp_itemData.put(BusinessData.PARAM_ShowHead, true);
							listData_two.add(temp_itemData);
						}
					}
					
					listData_two.add(itemData);
					
				}else if(2 == curentTabIndex){
					for (String itemKey : listItemKey_three) {
						
						if(dataJSONArray.getJSONObject(i).has(itemKey)){
							Object value = dataJSONArray.getJSONObject(i).get(itemKey);
							if (value != null && !"null".equals(value.toString()))
							{
								itemData.put(itemKey,value);
							}else{
								itemData.put(itemKey,"");
							}
						}
					}
					
					if(StringUtil.isStringNotEmpty(HeadName))
					{
						if (listData_three.size() == 0 || !listData_three.get(listData_three.size()-1).get(HeadName).equals(itemData.get(HeadName))) {
							Map<String,Object> temp_itemData = new HashMap<String,Object>();
							temp_itemData.putAll(itemData);
							temp_itemData.put(BusinessData.PARAM_ShowHead, true);
							listData_three.add(temp_itemData);
						}
					}
					
					listData_three.add(itemData);
				}
			}
			
			// Example with PageSize 20: a full page of 20 rows sets hasNext true, 15 rows sets it
			// false.
			if(dataJSONArray.length() >= APPConstants.PageSize)
			{
				if (curentTabIndex == 0) {
					hasNext_one = true;
				}else if(1 == curentTabIndex){
					hasNext_two = true;
				}else if(2 == curentTabIndex){
					hasNext_three = true;
				}
			}
			else
			{
				if (curentTabIndex == 0) {
					hasNext_one = false;
				}else if(1 == curentTabIndex){
					hasNext_two = false;
				}else if(2 == curentTabIndex){
					hasNext_three = false;
				}
			}
			
			// The list is hidden while the adapter is notified and then shown again.
			if (curentTabIndex == 0) {
				listView_one.setVisibility(View.GONE);
				adapter_one.notifyDataSetChanged();
				listView_one.setVisibility(View.VISIBLE);
				
				if(curPageIndex_one > 1)
				{
					// Uses itemsLastIndex and visibleItemCount, which are set elsewhere; for
					// example 19 and 8 select position 13.
					listView_one.setSelection(itemsLastIndex - visibleItemCount + 2);
				}
				
				// A list count of exactly one counts as empty and shows the no-data image.
				if(listView_one.getCount() == 1)//没有数据,显示没有数据时的空白页
				{
					setNoData(true);
				}
				else
				{
					setNoData(false);
				}
				
				// The first page triggers loadData so the PullDownView is told the load is done;
				// later pages put the previous last item at the top of the screen.
				if(curPageIndex_one == 1)
					loadData();
				else
					listView_one.setSelectionFromTop(nowItemIndex_one, 0);
				
				nowItemIndex_one = adapter_one.getCount() - 1;
				
			}else if(1 == curentTabIndex){
				listView_two.setVisibility(View.GONE);
				adapter_two.notifyDataSetChanged();
				listView_two.setVisibility(View.VISIBLE);
				
				if(curPageIndex_two > 1)
				{
					listView_two.setSelection(itemsLastIndex - visibleItemCount + 2);
				}
				
				if(listView_two.getCount() == 1)//没有数据,显示没有数据时的空白页
				{
					setNoData(true);
				}
				else
				{
					setNoData(false);
				}
				
				if(curPageIndex_two == 1)
					loadData();
				else
					listView_two.setSelectionFromTop(nowItemIndex_two, 0);
				
				nowItemIndex_two = adapter_two.getCount() - 1;
				
			}else if(2 == curentTabIndex){
				listView_three.setVisibility(View.GONE);
				adapter_three.notifyDataSetChanged();
				listView_three.setVisibility(View.VISIBLE);
				
				if(curPageIndex_three > 1)
				{
					listView_three.setSelection(itemsLastIndex - visibleItemCount + 2);
				}
				
				if(listView_three.getCount() == 1)//没有数据,显示没有数据时的空白页
				{
					setNoData(true);
				}
				else
				{
					setNoData(false);
				}
				
				if(curPageIndex_three == 1)
					loadData();
				else
					listView_three.setSelectionFromTop(nowItemIndex_three, 0);
				
				nowItemIndex_three = adapter_three.getCount() - 1;
			}
					
			// Runs after the hasNext update above, so it overrides it.
			if(!needPaging)
			{
				if (curentTabIndex == 0) {
					hasNext_one = false;
					mPullDownView_one.setNotNeedPageing();
				}else if(1 == curentTabIndex){
					hasNext_two = false;
					mPullDownView_two.setNotNeedPageing();
				}else if(2 == curentTabIndex){
					hasNext_three = false;
					mPullDownView_three.setNotNeedPageing();
				}
			}
		}
		else
		{
			// Stepping back lets the next load ask for the same page again: page 3 failing leaves
			// 2, so loadNextPage requests 3 again. Page 1 never drops below 1.
			if (curentTabIndex == 0) {
				if(curPageIndex_one > 1) curPageIndex_one--;
				if(listView_one.getCount() == 1)//没有数据,显示没有数据时的空白页
				{
					setNoData(true);
				}
				else
				{
					setNoData(false);
				}
			}else if(1 == curentTabIndex){
				if(curPageIndex_two > 1) curPageIndex_two--;
				if(listView_two.getCount() == 1)//没有数据,显示没有数据时的空白页
				{
					setNoData(true);
				}
				else
				{
					setNoData(false);
				}
			}else if(2 == curentTabIndex){
				if(curPageIndex_three > 1) curPageIndex_three--;
				if(listView_three.getCount() == 1)//没有数据,显示没有数据时的空白页
				{
					setNoData(true);
				}
				else
				{
					setNoData(false);
				}
				
			}
			
			// Shows the server's failure message as a dialog through the base activity.
			sendMessageToActivity(rpData.getString(BusinessData.RP_Message),MessageType.SHOW_DIALOG);
		}
		// Cleared on both success and failure so the next scroll can load another page.
		isloading = false;
	}
	
	//列表是否无数据
	public void setNoData(boolean isNoData)
	{
		// Keeps exactly one of the current tab's list and empty image visible.
		LogUtil.d(TAG, "是否有数据:" + isNoData);
		
		if (curentTabIndex == 0) {
			if(isNoData)
			{
				mPullDownView_one.setVisibility(View.GONE);
				llNoDataRoot_one.setVisibility(View.VISIBLE);
			}
			else
			{
				mPullDownView_one.setVisibility(View.VISIBLE);
				llNoDataRoot_one.setVisibility(View.GONE);
			}
			
		}else if(1 == curentTabIndex){
			if(isNoData)
			{
				mPullDownView_two.setVisibility(View.GONE);
				llNoDataRoot_two.setVisibility(View.VISIBLE);
			}
			else
			{
				mPullDownView_two.setVisibility(View.VISIBLE);
				llNoDataRoot_two.setVisibility(View.GONE);
			}
			
		}else if(2 == curentTabIndex){
			if(isNoData)
			{
				mPullDownView_three.setVisibility(View.GONE);
				llNoDataRoot_three.setVisibility(View.VISIBLE);
			}
			else
			{
				mPullDownView_three.setVisibility(View.VISIBLE);
				llNoDataRoot_three.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}
	
	/** UIHandler */
	private Handler mUIHandler = new Handler()
	{
		// Reads hasNext for the current tab before branching; any exception inside is caught and
		// ignored.
		public void handleMessage(Message msg) 
		{
			try
			{
				boolean hasNext = false;
				
				if (curentTabIndex == 0) {
					hasNext = hasNext_one;
				}else if(1 == curentTabIndex){
					hasNext = hasNext_two;
				}else if(2 == curentTabIndex){
					hasNext = hasNext_three;
				}
				
				switch (msg.what) 
			    {
					// With more pages the PullDownView is told a fetch finished and more may
					// follow; otherwise it is told loading is complete.
					case WHAT_DID_LOAD_DATA:
						LogUtil.d(TAG,"hasNext:"+hasNext);
						if(hasNext)
						{
							if (curentTabIndex == 0) {
								mPullDownView_one.notifyDidMore();
							}else if(1 == curentTabIndex){
								mPullDownView_two.notifyDidMore();
							}else if(2 == curentTabIndex){
								mPullDownView_three.notifyDidMore();
							}
							
						}
						else
						{
							if (curentTabIndex == 0) {
								mPullDownView_one.notifyDidLoad();
							}else if(1 == curentTabIndex){
								mPullDownView_two.notifyDidLoad();
							}else if(2 == curentTabIndex){
								mPullDownView_three.notifyDidLoad();
							}
							
						}
						break;
					case WHAT_DID_REFRESH:
						// The data is reset and queried again before the header is told the
						// refresh is done.
						reLoad();
						if (curentTabIndex == 0) {
							mPullDownView_one.notifyDidRefresh();
						}else if(1 == curentTabIndex){
							mPullDownView_two.notifyDidRefresh();
						}else if(2 == curentTabIndex){
							mPullDownView_three.notifyDidRefresh();
						}
						
						break;
					case WHAT_DID_MORE:
						// A new page is requested only when none is loading, but the PullDownView
						// is told the fetch is over either way.
						if (hasNext) 
						{
							if(!isloading)
							{
								loadNextPage();
							}
							if (curentTabIndex == 0) {
								mPullDownView_one.notifyDidMore();
							}else if(1 == curentTabIndex){
								mPullDownView_two.notifyDidMore();
							}else if(2 == curentTabIndex){
								mPullDownView_three.notifyDidMore();
							}
						} 
						else 
						{
							if (curentTabIndex == 0) {
								mPullDownView_one.notifyDidLoad();
							}else if(1 == curentTabIndex){
								mPullDownView_two.notifyDidLoad();
							}else if(2 == curentTabIndex){
								mPullDownView_three.notifyDidLoad();
							}
						}
						break;
					default:
						break;
				}
			}
			catch(Exception e)
			{
				
			}
			
		}
	};

	/**
	 * Created without a looper argument, so it posts to the thread that builds the activity; each
	 * gesture becomes a post here followed by a message to mUIHandler, two hops on the same queue.
	 */
	private Handler _dataHandler = new Handler();

	public void loadData() {
		LogUtil.d(TAG, "执行了：loadData方法");
		_dataHandler.post(new Runnable() {
			@Override
			public void run() {
				// Sent from a post rather than directly, so it is handled after the current list
				// update has finished.
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.sendToTarget();
			}
		});
	}

	@Override
	public void onRefresh()
	{
		LogUtil.d(TAG, "执行了：onRefresh方法");
		_dataHandler.post(new Runnable() {
			@Override
			public void run() {
				// refreshingHandler, from BaseActivity, receives message 0 one second after the
				// refresh starts.
				isRefreshing = true;
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				refreshingHandler.sendEmptyMessageDelayed(0, 1000);
				msg.obj = "After refresh " + System.currentTimeMillis();
				msg.sendToTarget();
			}
		});
	}

	@Override
	public void onMore()
	{
		LogUtil.d(TAG, "执行了：more方法");
		_dataHandler.post(new Runnable() {
			@Override
			public void run() {
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				msg.sendToTarget();
			}
		});
	}
	
	/**
	 * Picks which tab's fields every method uses; values other than 0 to 2 make every tab branch
	 * do nothing.
	 */
	public int curentTabIndex = 0;
	
	//one fragment  是否已经加载数据
	public boolean already_load_tab_one = false;
	//two fragment  是否已经加载数据
	public boolean already_load_tab_two = false;
	
	//three fragment  是否已经加载数据
	public boolean already_load_tab_three = false;
	
	/**
	 * Passes this activity to HelpViewPagerAdapter along with the tab page views.
	 */
	public class TabPagerAdapter extends HelpViewPagerAdapter {

		public TabPagerAdapter(List<View> mListViews) {
			super(mListViews, BaseTabListActivity.this);
		}
	}
	
	/**
	 * True from loadNextPage until addData or handle_error runs; shared by all three tabs.
	 */
	public boolean isloading = false;
	
	/**
	 * Read only by addData to pick the scroll position after a later page; nothing here sets it.
	 */
	public int visibleItemCount = 0;
	
	public int itemsLastIndex = 0;
	
	/**
	 * Entries 0 to 2 are the tab pages; each must contain the pull_down_view and llNoDataRoot
	 * views that initBaseList looks up.
	 */
	public List<View> tabList = new ArrayList<View>();
	
    /**
     * Clears isloading so paging can resume, and shows the empty image when the error is not
     * BusinessData or its reply reports failure; the page index is not stepped back here.
     */
    @Override  
    public void handle_error(Object data,MessageType messageType)
    {
    	isloading = false;
    	if(data instanceof BusinessData)
    	{	
    		BusinessData businessData = (BusinessData)data;
			try {
				if(!businessData.getData().getBoolean(BusinessData.RP_IsSuccess))
					setNoData(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

    	}
    	else
    	{
    		setNoData(true);
    	}
    }
    
}
