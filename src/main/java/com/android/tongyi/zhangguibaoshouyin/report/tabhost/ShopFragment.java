/*
 * Drives a shop dashboard screen. It has three chart views and a three-page ViewPager with dot
 * indicators, and selecting a page shows one chart and hides the other two. onCreateView reads the
 * login permissions, inflates the layout, wires the pages and dots, and fixes the query
 * parameters. onActivityCreated then uses those parameters to start today's queries. The two send
 * overloads route a result to a chart by its type code. The click handlers on the pages check the
 * permission flags at click time and either open a screen or show a no-permission dialog.
 */
package com.android.tongyi.zhangguibaoshouyin.report.tabhost;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.main.MainActivity;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.android.tongyi.zhangguibaoshouyin.report.business.SettingBusiness;
import com.android.tongyi.zhangguibaoshouyin.report.views.BusinessStateSaleChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.EmployeeSaleChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.SaleTopSaleChart;
import com.obbedor.app.core.adapter.HelpViewPagerAdapter;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.WiseActions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends Fragment implements ViewPager.OnPageChangeListener{
	
	private BusinessStateSaleChart busiStateSaleChart = null;
	private EmployeeSaleChart employeeSaleChart = null;
	/**
	 * Despite its name, this is the TOP5/stock chart; it is shown on page 1 and filled by
	 * QUERY_Sto_Data.
	 */
	private SaleTopSaleChart employeeSaleChart1 = null;
	/**
	 * One indicator per pager page; a disabled dot marks the selected page and enabled dots are
	 * unselected.
	 */
	private ImageView[] dots = null; 
    private List<View> views = null;
    private ViewPager vp = null;  
    private HelpViewPagerAdapter vpAdapter = null;
    /**
     * Index of the dot currently drawn as selected; setCurrentDot compares against it and updates
     * it.
     */
    private int currentIndex;
    private View view_item1,view_item2,view_item3;
	private ReportBusiness reportBusiness = null;
	/**
	 * Recomputed in onCreateView before any query uses it, so this initial value is overwritten.
	 */
	private String isAll = "0";
	private boolean isSysBranch = UserLoginInfo.getInstances().getIsSysBranch();
	
	/**
	 * Lazily created shared instance handed out by getInstance.
	 */
	private static ShopFragment single = null;	
	
	/**
	 * Type codes for send: 901 is accepted only by the JSONArray overload, and 902 to 904 only by
	 * the JSONObject overload.
	 */
	public static final int QUERY_Sale_Data = 901;		//查询首页数据使用
	public static final int QUERY_Total_Data = 902;		//查询首页数据使用
	public static final int QUERY_Employee_Data = 903;		//查询首页数据使用
	public static final int QUERY_Sto_Data = 904;		//查询首页数据使用
	
	/**
	 * Captured at construction and read again in onCreateView, so queries use the values current
	 * when the view is built.
	 */
	String contentId = UserLoginInfo.getInstances().getContactId();
	String sobId = UserLoginInfo.getInstances().getSobId();
	/**
	 * Today's date as yyyy-MM-dd, set in onCreateView and passed as both start and end of every
	 * query.
	 */
	String dateStr = "";
	private View view;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ShopFragment getInstance() {
		if(single==null)
			single = new ShopFragment();
		
		return single;
	}
	
	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) { 
		// Runs first so the permission flags hold the current user's rights before the page click
		// handlers can fire.
		getPermessition();
		// The inflated root is kept in the view field because initViewPager and initDots look up
		// their widgets through it.
		view = inflater.inflate(R.layout.fragment_shop, null);
		busiStateSaleChart = (BusinessStateSaleChart) view.findViewById(R.id.busi_state_sale_chart);
		employeeSaleChart = (EmployeeSaleChart) view.findViewById(R.id.employee_chart);
		employeeSaleChart.setTitle("当班人数","会员数","供应商数");
		employeeSaleChart1 = (SaleTopSaleChart) view.findViewById(R.id.employee_chart2);
		employeeSaleChart1.setTitle("今日销售量TOP5","库存量","商品种类","库存预警");
		// initViewPager must run before initDots, which sizes the dots array from the views list
		// built here.
		initViewPager();
        initDots();
        
        // isAll becomes "1" only when multi-store mode is on and the user is on the system branch;
        // otherwise it is set to "0" and is passed to every business-state query below.
        isAll = "0";
        if(UserLoginInfo.getInstances().isOpenManyStores() && UserLoginInfo.getInstances().getIsSysBranch()){
        	isAll = "1";
        }

		// The cast requires the host activity to be MainActivity; any other host throws
		// ClassCastException here.
		reportBusiness = new ReportBusiness((MainActivity)getActivity());
	
		contentId = UserLoginInfo.getInstances().getContactId();
		sobId = UserLoginInfo.getInstances().getSobId();
		
		Calendar ca = Calendar.getInstance();
		Date d = new Date(ca.getTimeInMillis());
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    dateStr = sDateFormat.format(d);
	    
        
		return view;  
    }
	
	@Override
	public void onResume(){
		super.onResume();
	}

	/**
	 * 初始化ViewPager，包括为ViewPager添加监听等
	 */
	public void initViewPager(){
        views = new ArrayList<View>();
        
        LayoutInflater inflater1 =   LayoutInflater.from(getActivity());
        view_item1 = inflater1.inflate(R.layout.main_item_sale,  null);
        view_item2 = inflater1.inflate(R.layout.main_item_goods,  null);
        view_item3 = inflater1.inflate(R.layout.main_item_staff,  null);
        
        views.add(view_item1);	        
        views.add(view_item2);	        
        views.add(view_item3);	        
   
        vpAdapter = new HelpViewPagerAdapter(views,getActivity());
        
        vp = (ViewPager) view.findViewById(R.id.busi_state_pager);
        vp.setAdapter(vpAdapter);
        // Registering this fragment means each page change goes through onPageSelected to update
        // the dots and charts.
        vp.setOnPageChangeListener(this); 
        initItemMenu();
	}
	/**
	 * Every page layout reuses the ids item_rela_1 and item_rela_2, so each lookup is scoped to
	 * its own page view to get distinct rows.
	 */
	public void initItemMenu(){
		
        
        RelativeLayout account_1 = (RelativeLayout)view_item1.findViewById(R.id.item_rela_1);
		RelativeLayout account_2 = (RelativeLayout)view_item1.findViewById(R.id.item_rela_2);
		
		RelativeLayout goods_1 = (RelativeLayout)view_item2.findViewById(R.id.item_rela_1);
		RelativeLayout goods_2 = (RelativeLayout)view_item2.findViewById(R.id.item_rela_2);
		
		RelativeLayout staff_1 = (RelativeLayout)view_item3.findViewById(R.id.item_rela_1);
		RelativeLayout staff_2 = (RelativeLayout)view_item3.findViewById(R.id.item_rela_2);
		account_1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The flag is read at click time, so a later call to getPermessition changes what
				// this row allows without re-registering the listener.
				if(sale){
					Intent intent = new Intent();
					intent.setAction(WiseActions.SalesRecords_Action);
					getActivity().startActivity(intent);
				}else{
					((MainActivity)getActivity()).sendMessageToActivity("您没有查看此功能的权限", MessageType.SHOW_DIALOG);	
				}
			}
		});
		account_2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(payment){
					Intent intent = new Intent();
					intent.setAction(WiseActions.CollectionAndPay_Action);
					getActivity().startActivity(intent);
				}else{
					((MainActivity)getActivity()).sendMessageToActivity("您没有查看此功能的权限", MessageType.SHOW_DIALOG);	
				}
			}
		});
		
		
		goods_1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(sto){
					Intent intent = new Intent();
					intent.setAction(WiseActions.NewStockQuery_Action);
					getActivity().startActivity(intent);
				}else{
					((MainActivity)getActivity()).sendMessageToActivity("您没有查看此功能的权限", MessageType.SHOW_DIALOG);	
				}
			}
		});
		goods_2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(buyorreutrn){
					Intent intent = new Intent();
					intent.setAction(WiseActions.RetreatGoods_Action);
					getActivity().startActivity(intent);
				}else{
					((MainActivity)getActivity()).sendMessageToActivity("您没有查看此功能的权限", MessageType.SHOW_DIALOG);	
				}
			}
		});
		
		staff_1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// shift and staff are set only in the admin branch of getPermessition, so for
				// non-admin users these two rows always show the no-permission dialog.
				if(shift){
					Intent intent = new Intent();
					intent.setAction(WiseActions.Shift_Action);
					getActivity().startActivity(intent);
				}else{
					((MainActivity)getActivity()).sendMessageToActivity("您没有查看此功能的权限", MessageType.SHOW_DIALOG);	
				}
			}
		});
		
		staff_2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(staff){
					Intent intent = new Intent();
					intent.setAction(WiseActions.StaffInformation_Action);
					getActivity().startActivity(intent);
				}else{
					((MainActivity)getActivity()).sendMessageToActivity("您没有查看此功能的权限", MessageType.SHOW_DIALOG);	
				}
			}
		});
	}
	
	/**
	 * Expects layout ll to have at least views.size() ImageView children; dots are matched to
	 * pages by child index.
	 */
	private void initDots() {  
	      LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);  
	  
	      dots = new ImageView[views.size()];  
	  
	      // 循环取得小点图片  
	      for (int i = 0; i < views.size(); i++) {   
	            dots[i] = (ImageView) ll.getChildAt(i);  
	            dots[i].setEnabled(true);// 都设为未选中状态  
	      }  
	      
	      currentIndex = 0;  
	      dots[currentIndex].setEnabled(false);// 设置为选中状态  
	      }  
	  
	      @Override  
	      public void onPageScrollStateChanged(int position) {  
	            
	      }  
	  
	      /**
	       * This method will be invoked when the current page is scrolled,
	       * either as part of a programmatically initiated smooth scroll or a user initiated touch scroll. 
	       */
	      @Override  
	      public void onPageScrolled(int position, float arg1, int arg2) {  
	      }  
	  
	      /**
	       * This method will be invoked when a new page becomes selected.
	       */
	      @Override  
	      public void onPageSelected(int position) {  
	    	  // Page 0 shows the business-state chart, page 1 the TOP5/stock chart and page 2 the
	    	  // headcount chart; any other position leaves visibility unchanged.
	    	  setCurrentDot(position);  
	          switch(position){
		          case 0:
		        	  busiStateSaleChart.setVisibility(View.VISIBLE);
		        	  employeeSaleChart.setVisibility(View.INVISIBLE);
		        	  employeeSaleChart1.setVisibility(View.INVISIBLE);
		        	  break;
		          case 1:
		        	  busiStateSaleChart.setVisibility(View.INVISIBLE);
		        	  employeeSaleChart.setVisibility(View.INVISIBLE);
		        	  employeeSaleChart1.setVisibility(View.VISIBLE);
		        	  break;
		          case 2:
		        	  busiStateSaleChart.setVisibility(View.INVISIBLE);
		        	  employeeSaleChart.setVisibility(View.VISIBLE);
		        	  employeeSaleChart1.setVisibility(View.INVISIBLE);
		        	  break;
	          }
	      }  
	  
	      /**
	       * Ignores out-of-range positions and the already selected one. For example, moving from
	       * 0 to 2 disables dots[2], re-enables dots[0] and sets currentIndex to 2.
	       */
	      private void setCurrentDot(int positon) {  
	          if (positon < 0 || positon > views.size() - 1   
	           || currentIndex == positon) {  
	         return;  
	      }  
	      
	      dots[positon].setEnabled(false);  
	      dots[currentIndex].setEnabled(true);  
	      
	      currentIndex = positon;  
	      
	 }  	
	
	/**
	 * Routes an object result to its chart by type; codes not listed here, including
	 * QUERY_Sale_Data, are ignored without error.
	 */
	public void send(int type,JSONObject jo){
		switch (type){
			case QUERY_Total_Data:
				busiStateSaleChart.setTotalData(jo);
				break;
			case QUERY_Employee_Data:
				employeeSaleChart.initBarChart(jo);
				break;
			case QUERY_Sto_Data:
				employeeSaleChart1.initBarChart(jo);
				break;
		}
	}
	
	/**
	 * Only QUERY_Sale_Data is handled for array results; any other type does nothing.
	 */
	public void send(int type,JSONArray ja){
		switch (type){
			case QUERY_Sale_Data:
				busiStateSaleChart.initBarChart(ja);
				break;
		}
	}
	/**
	 * Depends on reportBusiness, contentId, sobId, isAll and dateStr from onCreateView, so it must
	 * run after that method.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// All calls share one try block, so a JSONException from any call skips the calls after
		// it.
		try {
			// Passing dateStr as both start and end limits every report to the current day.
			reportBusiness.queryBusiStateALLReportData(contentId,dateStr,dateStr,isAll,sobId,7);
			reportBusiness.queryBusiStateALLReportData(contentId,dateStr,dateStr,isAll,sobId,6);
			reportBusiness.queryBusiStateALLReportData(contentId,dateStr,dateStr,isAll,sobId,1);
			reportBusiness.queryInventoryReportData(dateStr,dateStr);
			SettingBusiness settingBusiness = new SettingBusiness((MainActivity)getActivity());
			settingBusiness.QueryWarning();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Permission gates read by the page click handlers; they stay false until getPermessition sets
	 * them.
	 */
	public boolean sale = false;
	public boolean payment = false;
	public boolean sto = false;
	public boolean buyorreutrn = false;
	public boolean shift = false;
	public boolean staff = false;
	
	/**
	 * Admins get every flag. Other users start with all flags false and gain only the flags whose
	 * MenuId appears in the login permission array.
	 */
	public void getPermessition(){
		List<Boolean> list = new ArrayList<Boolean>();
		JSONArray userPerm = UserLoginInfo.getInstances().getLoginUserPerm();
		if(UserLoginInfo.getInstances().getIsAdmin()){
			sale = true;
			payment = true;
			sto = true;
			buyorreutrn = true;
			shift = true;
			staff = true;
		}else{
			shift = false;
			staff = false;
			sale = false;
			payment = false;
			sto = false;
			buyorreutrn = false;
			// A permission entry that fails to parse is logged and skipped, so one bad entry does
			// not stop the rest of the loop. The four flags are reset to false above, so a second
			// call reflects only the current user's permissions.
			for(int i=0;i<userPerm.length();i++){
				try {
					JSONObject obj = userPerm.getJSONObject(i);
					// MenuId 310101 grants sale, 310102 payment, 310103 buyorreutrn and 310104
					// sto. Any other id is ignored, and repeated entries just set the same flag
					// again.
					if(obj.getString("MenuId").equals("310101")){
						sale = true;
					}else if(obj.getString("MenuId").equals("310102")){
						payment = true;
					}else if(obj.getString("MenuId").equals("310103")){
						buyorreutrn = true;
					}else if(obj.getString("MenuId").equals("310104")){
						sto = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
	}
	}

}
