/*
 * Shows a receivables and payables screen with two pager tabs, clients on tab 0 and suppliers on
 * tab 1, whose rows come from ArrearsBusiness and open a detail screen when tapped. The String
 * field type ("1" or "2") is the shared switch: query, initListItemKey, getListDataAdapter,
 * setNoData, handle and onItemClick each read it to pick the _one or _two list state from
 * BaseTabListActivity. The tab buttons and the Select extra change tabs by moving the pager, and
 * the pager's listener sets type and does a tab's first load. Search text from the title bar is
 * kept in search_key and sent with every query.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.payments;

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

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.ClientArrearsAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.SupplierArrearsAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ArrearsBusiness;
import com.obbedor.app.core.activity.BaseTabListActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.TitleBarView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionAndPaymentActivity extends BaseTabListActivity implements View.OnClickListener{

	/**
	 * Tab indicators; every handler that changes tab makes exactly one of the two visible.
	 */
	private ImageView product_select,supplier_select;
	
	private TitleBarView tilteBar;
    
    /**
     * Shared by both tabs and replaced only when the search button is tapped while the search
     * field is open.
     */
    private String search_key = "";
    /**
     * Starts on the client tab, so the first load is for clients unless the Select extra is "2".
     */
    private String type  = "1";
    
    private ArrearsBusiness arrearsBusiness = null;
    
    /**
     * Assigned only in InitViewPager, so that method must have run before onCreate or onClick call
     * setCurrentItem on it.
     */
    private ViewPager mPager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
                
        // When Select is "2", no query runs here; moving the pager to page 1 calls onPageSelected,
        // which does the first load. Any other Select value, or no Select extra, loads tab 0 here
        // through query.
        if(getIntent().getExtras() != null){
        	if(getIntent().getExtras().containsKey("Select")){
        		if(getIntent().getExtras().getString("Select").equals("2")){
        			curentTabIndex = 1;
        			type = "2";
        			product_select.setVisibility(View.INVISIBLE);
        			supplier_select.setVisibility(View.VISIBLE);
        			setCurrentTabIndex(1);
        			mPager.setCurrentItem(curentTabIndex);
        		}
        		else{
        			query();
        		}
        	}
        	else{
        		query();
        	}
        }
        else{
        	query();
        }
    }

    @Override
    public int getLayout(){
    	return R.layout.collection_and_payment;
    }
    
    /**
     * arrearsBusiness is created last, and query dereferences it, so init must finish before the
     * first query in onCreate.
     */
    private void init(){
    	
    	product_select = (ImageView) findViewById(R.id.product_select);
        supplier_select = (ImageView) findViewById(R.id.supplier_select);
        product_select.setVisibility(View.VISIBLE);
        supplier_select.setVisibility(View.INVISIBLE);
        setCurrentTabIndex(0);
    	
    	tilteBar = (TitleBarView) findViewById(R.id.titleBar);
    	
    	String titleStr = BusiUtil.getValueFromIntent(getIntent(), "Duration");
        tilteBar.setTitle(titleStr+"应收应付款");
    	tilteBar.setBtnRightFirst(R.drawable.title_search_btn, new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			// Two-step search: the first tap opens the search field, and a tap while it is
    			// open reads the text and reloads the current tab.
    			if(tilteBar.getSearchIsShow()){
    				search_key = tilteBar.getSearchValue();
    				reLoad();
    			}else{
		          	 // The hint lists the fields each tab is searched by, chosen from the current
		          	 // type.
		          	 if("1".equals(type)){
		          		tilteBar.showSearchCondition(true,"名称、卡号、手机号");
                   	 }else if("2".equals(type)){
                   		tilteBar.showSearchCondition(true,"名称、编号、联系人、手机号");
                   	 }
    			}
    		}
    	},"搜索");
    	
    	Button product_btn=(Button)findViewById(R.id.product_btn);
        product_btn.setOnClickListener(this);
        Button supplier_btn=(Button)findViewById(R.id.supplier_btn);
        supplier_btn.setOnClickListener(this);

        arrearsBusiness = new ArrearsBusiness(this);
    }
    
    /**
     * Builds two pages from the same list layout, one per tab, and starts on page 0, because
     * setCurrentTabIndex(0) runs just before setCurrentItem reads curentTabIndex.
     */
    @Override
    public void InitViewPager(){
    	
    	setCurrentTabIndex(0);
    	mPager = (ViewPager) findViewById(R.id.vPager);
    	// 1.实例化布局对象
		LayoutInflater mInflater = getLayoutInflater();
		// 2.实例化页卡视图
		tabList.add(mInflater.inflate(R.layout.buy_record_inner_list, null));
		tabList.add(mInflater.inflate(R.layout.buy_record_inner_list, null));
		// 3.创建适配器
		
		TabPagerAdapter  mAdapter = new TabPagerAdapter(tabList);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(curentTabIndex);
		// 4.设置系列侦听器
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    	
    }
    
  //自定义页卡改变侦听器类
  	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

  		/**
  		 * Every tab switch ends here, whether from a swipe, a button or onCreate, so type and the
  		 * indicators are set again even when the caller already set them.
  		 */
  		@Override
  		public void onPageSelected(int position) {
  			switch (position) {
  			case 0:
  				type = "1";
                setCurrentTabIndex(0);
                product_select.setVisibility(View.VISIBLE);
                supplier_select.setVisibility(View.INVISIBLE);
                // The inherited already_load flag makes only the first visit to a tab trigger a
                // load; later visits keep the rows already shown.
                if(!already_load_tab_one)changeProductSupplier();
                tilteBar.setSearchHint("名称、卡号、手机号");
                break;
  			case 1:
  				type = "2";
                setCurrentTabIndex(1);
                product_select.setVisibility(View.INVISIBLE);
                supplier_select.setVisibility(View.VISIBLE);
                if(!already_load_tab_two)changeProductSupplier();
                tilteBar.setSearchHint("名称、编号、联系人、手机号");
                break;
  			}	
  		}

  		@Override
  		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  		}

  		@Override
  		public void onPageScrollStateChanged(int state) {

  		}
  	}
    
    /**
     * Only stores the index; it does not move the pager, so callers follow it with
     * mPager.setCurrentItem.
     */
    public void setCurrentTabIndex(int curentTabIndex) {
		this.curentTabIndex = curentTabIndex;
		
	}

    /**
     * Toggles the empty view of whichever tab type names, so type must already match the tab being
     * loaded when this is called.
     */
    @Override
    public void setNoData(boolean show) {
        if (show) {
        	if("1".equals(type)){
        		mPullDownView_one.setVisibility(View.GONE);
        		llNoDataRoot_one.setVisibility(View.VISIBLE);
        	}
        	else{
        		mPullDownView_two.setVisibility(View.GONE);
	            llNoDataRoot_two.setVisibility(View.VISIBLE);
        	}
        } else {
        	if("1".equals(type)){
        		mPullDownView_one.setVisibility(View.VISIBLE);
        		llNoDataRoot_one.setVisibility(View.GONE);
        	}
        	else{
	            mPullDownView_two.setVisibility(View.VISIBLE);
	            llNoDataRoot_two.setVisibility(View.GONE);
        	}
        }
    }
    
    /**
     * Sets type and the indicators at once, then moves the pager; the pager listener repeats this
     * state and loads the tab if it has not been loaded yet.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.product_btn:
            	curentTabIndex = 0;
            	type = "1";
                product_select.setVisibility(View.VISIBLE);
                supplier_select.setVisibility(View.INVISIBLE);
                setCurrentTabIndex(0);
                mPager.setCurrentItem(curentTabIndex);
                break;
            case R.id.supplier_btn:
            	curentTabIndex = 1;
            	type = "2";
                product_select.setVisibility(View.INVISIBLE);
                supplier_select.setVisibility(View.VISIBLE);
                setCurrentTabIndex(1);
                mPager.setCurrentItem(curentTabIndex);
                break;
        }
    }
    
    /**
     * Taps are ignored while a refresh is running; position indexes the list of the tab chosen by
     * type.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long l) {
        try {
            if (!getIsRefreshing()) {

                Intent intent = new Intent();
                String Id = "";
                String Phone = "";
                if("1".equals(type)){
                	Id = BusiUtil.getValueFromMap(listData_one.get(position), ClientArrearsAdapter.PARAM_Id);//客户对账详情
                	Phone = BusiUtil.getValueFromMap(listData_one.get(position), ClientArrearsAdapter.PARAM_Tel);
                	intent.putExtra("Type",type);
                	intent.putExtra("SearchKey","");
                	intent.putExtra("Id",Id);
                	intent.putExtra("StartDate","");
                	intent.putExtra("EndDate","");
                	// An empty phone number is replaced with a placeholder text before it is
                	// passed on.
                	if(Phone.equals("")){
					intent.putExtra("Phone", "无");
                	}
                	else{
				intent.putExtra("Phone",Phone);
                	}
				intent.setAction(WiseActions.ClientArreas_Action);
                }
                else{
                	Id = BusiUtil.getValueFromMap(listData_two.get(position), ClientArrearsAdapter.PARAM_Id);//供应对账详情
                	intent.putExtra("Type",type);
                	intent.putExtra("SearchKey","");
                	intent.putExtra("Id",Id);
                	intent.putExtra("StartDate","");
                	intent.putExtra("EndDate","");
                	intent.setAction(WiseActions.ClientArreas_Action);
                }
               
                startActivity(intent);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Back first closes an open search field and is consumed; only when no search is shown does it
     * reach the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean flag = true;
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		if (tilteBar.getSearchIsShow()) {
				tilteBar.hideSearch();
			} else{
				// Closing the search above leaves flag true, so that press is reported as handled.
				flag = super.onKeyDown(keyCode, event);
			}
    	}
    	else{
    		flag = super.onKeyDown(keyCode, event);
    	}
		return flag;
    }
    
    /**
     * Registers the seven map keys each tab's rows use, for the tab named by type.
     */
    @Override
    public void initListItemKey() {
    	if("1".equals(type)){
			// Clearing first keeps repeated calls from adding the same keys twice.
			listItemKey_one.clear();
			listItemKey_one.add(ClientArrearsAdapter.PARAM_Code);
			listItemKey_one.add(ClientArrearsAdapter.PARAM_Name);
			listItemKey_one.add(ClientArrearsAdapter.PARAM_Tel);
			listItemKey_one.add(ClientArrearsAdapter.PARAM_Receivables);
			listItemKey_one.add(ClientArrearsAdapter.PARAM_LinkMan);
			listItemKey_one.add(ClientArrearsAdapter.PARAM_Id);
			listItemKey_one.add(ClientArrearsAdapter.PARAM_CountObj);
    	}
    	else{
    		listItemKey_two.clear();
    		listItemKey_two.add(SupplierArrearsAdapter.PARAM_Code);
			listItemKey_two.add(SupplierArrearsAdapter.PARAM_Name);
			listItemKey_two.add(SupplierArrearsAdapter.PARAM_Tel);
			listItemKey_two.add(SupplierArrearsAdapter.PARAM_Receivables);
			listItemKey_two.add(SupplierArrearsAdapter.PARAM_LinkMan);
			listItemKey_two.add(SupplierArrearsAdapter.PARAM_Id);
			listItemKey_two.add(SupplierArrearsAdapter.PARAM_CountObj);
    	}
    }
    
    /**
     * A new adapter is built on each call, client or supplier by type, over that tab's list.
     */
    @Override
    public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
    	return "1".equals(type)?new ClientArrearsAdapter(this,listData_one):new SupplierArrearsAdapter(this,listData_two);
    }
    
    /**
     * Each tab keeps its own page index, so paging one tab leaves the other's position alone; both
     * tabs use the same request method, told apart by type.
     */
    @Override
    public void query() {
        try {
        	if("1".equals(type)){
        		arrearsBusiness.queryClientReceivablesData(type,search_key,curPageIndex_one,
    	                APPConstants.PageSize);
        	}
        	else{
    	        arrearsBusiness.queryClientReceivablesData(type,search_key,curPageIndex_two,
    	                APPConstants.PageSize);  
        	}
	    } catch (JSONException e) {
	            e.printStackTrace();
	    }
	        // Runs even after a JSONException, so the base class still carries out its own query
	        // steps.
	        super.query();
    }
    
    /**
     * 切换客户和供应商页卡并重新加载
     */
    private void changeProductSupplier() {
        // Resets the current tab's list state and then reloads it, so old rows and paging are
        // dropped before the new request.
        initBaseList();
        reLoad();
    }
    
    /**
     * A reply is used only if it is BusinessData; on success only the
     * ACT_queryClientReceivablesData action is turned into rows, and other successful actions pass
     * straight to super.handle.
     */
    @Override
    public void handle(Object data, MessageType messageType) {
        try {
            if (data instanceof BusinessData) {
                BusinessData businessData = (BusinessData) data;
                if (businessData.getData().getBoolean(BusinessData.RP_IsSuccess)) {

                    // The rows are moved from Data.ReceiveList into PARAM_DATA, where addData
                    // reads them.
                    if ("ACT_queryClientReceivablesData"
                            .equals(businessData.getActionName())) {
                        JSONObject obj = businessData.getData().getJSONObject(
                                "Data");

                        // Both branches read the same ReceiveList key; type only decides which
                        // tab's list addData fills.
                        if("1".equals(type)){
                        	JSONArray ProductList = obj.getJSONArray("ReceiveList");
                        	businessData.getData().put(BusinessData.PARAM_DATA,
                                    ProductList);
                        }
                        else{
                        	JSONArray SupplierList = obj.getJSONArray("ReceiveList");
	                        businessData.getData().put(BusinessData.PARAM_DATA,
	                                SupplierList);
                        }
                		addData(businessData,"");
                    }

                } else {
                    // On failure addData's failure branch shows the server's message in a dialog,
                    // adds no rows, and unlocks paging.
                    addData(businessData,"");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called for every reply, including ones whose JSON parsing failed above.
        super.handle(data, messageType);
    }
    
}
