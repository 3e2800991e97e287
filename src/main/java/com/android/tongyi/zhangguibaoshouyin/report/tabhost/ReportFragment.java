/*
 * Shows the report home tab: a chart chosen from the user's menu permissions above a grid of
 * report shortcuts, each opening a report screen by intent action. onCreateView inflates the
 * layout, setReportType picks reportType and the menu list, setChartView adds the matching chart,
 * and setGridView fills the grid; getMainData then asks ReportBusiness for data for that chart.
 * Results come back through send, which passes them to SimulatedData to fill whichever chart field
 * reportType selected. reportType and curDate are shared by all these steps, and the date-bar
 * arrows shift curDate and query again.
 */
package com.android.tongyi.zhangguibaoshouyin.report.tabhost;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.main.MainActivity;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.GridViewAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.android.tongyi.zhangguibaoshouyin.report.views.BusinessStateChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.BuyChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.EmployeeSaleChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.OneDayMoneyChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.ReportDateChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.SaleChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.SaleProfitChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.StockAmtChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.StockQueryChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.VipSaleChart;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.MainGridView;
import com.obbedor.app.core.views.NewWizard1Dialog;
import com.obbedor.app.core.views.NewWizard2Dialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportFragment extends Fragment{
	/**
	 * Root of the inflated layout; setChartView and setGridView find their child views through it,
	 * so it must be set before either runs.
	 */
	private View view = null;
	/**
	 * Cached instance handed out by getInstance.
	 */
	private static ReportFragment single = null;
	ReportBusiness business = null;
	
	/**
	 * Chart selector from "1" to "9", set by setReportType and read by setChartView, getMainData
	 * and SimulatedData to agree on one chart.
	 */
	String reportType = "";
	
	/**
	 * Only the chart field for the current reportType is created; the others stay null.
	 */
	BusinessStateChart busiStateChart = null;
	EmployeeSaleChart employeeSaleChart = null;
	OneDayMoneyChart oneDayMoneyChart = null;
	SaleChart saleChart = null;
	VipSaleChart vipSaleChart = null;
	BuyChart buyChart=null;
	SaleProfitChart saleProfitChart=null;
	StockAmtChart stockAmtChart=null;
	StockQueryChart stockQueryChart=null;
	
	/**
	 * Message type that send routes to SimulatedData; other type values are ignored.
	 */
	public static final int QUERY_Main_Report_Data = 901;
	
	GridViewAdapter gridViewAdapter = null;

	/**
	 * Date sent with each query; for dated charts setChartView replaces it with the Calendar
	 * returned by the chart's date bar, and the arrow handlers then shift this object in place.
	 */
	private Calendar curDate = Calendar.getInstance();
	
	private ReportDateChart reportDateChart = null;
	private NewWizard1Dialog newWizard1Dialog = null;
	private NewWizard2Dialog newWizard2Dialog = null;
	
	/**
	 * Creates the fragment on the first call and returns the same object afterwards; the null
	 * check and assignment are not synchronized.
	 */
	public static ReportFragment getInstance() {
		if (single == null) {
			single = new ReportFragment();
		}

		return single;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated first because setReportType, through setChartView and setGridView, looks up
		// views in it.
		view = inflater.inflate(R.layout.fragment_report, null);
		
		try {
			// A JSONException here is only printed, and getMainData still runs with whatever
			// reportType was set before the failure.
			setReportType();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Runs after the chart exists, so the chart field that SimulatedData fills for this
		// reportType has already been created.
		getMainData();

		return view;
	}
	
	/**
	 * The list passed in is padded in place with empty ids, so for an admin the padding is
	 * appended to APPConstants.AllPermList itself, since that same list object is passed.
	 */
	private void setGridView(final List<String> orderedMenuIdList) {
		if(orderedMenuIdList != null) {
			// 补齐到4的整数倍
			int menuIdSize = orderedMenuIdList.size();
			// Pads the grid to full rows of four; for example 5 ids give a remainder of 1, so 3
			// empty ids are added for a total of 8, while 8 ids give 0 and nothing is added.
			int addMenunIdCount = menuIdSize % 4;
			if(addMenunIdCount > 0 && addMenunIdCount < 4) {
				for(int i = 0; i < 4 - addMenunIdCount; i++)
					orderedMenuIdList.add("");
			}
			
			// The click handler reads positions from the padded list, so grid positions and list
			// indexes match.
			MainGridView gridview = (MainGridView) view.findViewById(R.id.GridView);
	        gridViewAdapter = new GridViewAdapter(getActivity(),orderedMenuIdList);
	        gridview.setAdapter(gridViewAdapter);
	        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    		@Override
	    		public void onItemClick(AdapterView<?> parent, View view,
	    				int position, long id) {
	    			String menuId = orderedMenuIdList.get(position);
	    			// Padding entries are empty strings, so tapping a blank tile does nothing.
	    			if(StringUtil.isStringNotEmpty(menuId)) {
	    				Intent intent = new Intent();
	    				// Each permitted menu id opens one report screen by intent action; an id
	    				// that matches none of these does nothing.
	    				if("320101".equals(menuId)) {
	    					intent.setAction(WiseActions.OneDayReport_Action);
	    					getActivity().startActivity(intent);
	    				} else if("320302".equals(menuId)) {
	    					intent.setAction(WiseActions.StockState_Action);
	    					getActivity().startActivity(intent);
	    				} else if("320202".equals(menuId)) {
	    					intent.setAction(WiseActions.VipSaleReport_Action);
	    					startActivity(intent);
	    				} else if("320301".equals(menuId)) {
	    					intent.setAction(WiseActions.BuyReport_Action);
	    					startActivity(intent);
	    				} else if("320201".equals(menuId)) {
	    					intent.setAction(WiseActions.SaleReport_Action);
	    					startActivity(intent);
	    				} else if("320401".equals(menuId)) {
	    					intent.setAction(WiseActions.ProfitReport_Action);
	    					startActivity(intent);
	    				} else if("300108".equals(menuId)) {
	    					intent.setAction(WiseActions.EmployeeSaleReport_Action);
	    					startActivity(intent);
	    				}
	    			}
	    		}
	    	});
		}
	}
	
	private void getMainData() {
		// A new ReportBusiness is built for each query, and the cast requires the hosting activity
		// to be a MainActivity.
		business = new ReportBusiness((MainActivity)getActivity());
		
		
		SimpleDateFormat dateFormat ;

		// Types 1, 6 and 8 query by month ("yyyy-MM"); all others query by day ("yyyy-MM-dd").
		if(reportType.equals("6")||reportType.equals("1")||reportType.equals("8")){
			dateFormat = new SimpleDateFormat("yyyy-MM");
		}else{
			dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		}
		Date date = new Date(curDate.getTimeInMillis());
		String dateStr = dateFormat.format(date);

		try {
			// A JSONException while building the query is printed and no query is sent.
			business.queryMainPageData(reportType, dateStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Builds the grid's menu ids in AllPermList order, keeping only ids found in the user's
	 * permissions, and sets reportType to the chart type of the first permitted id, the one its
	 * grid tile and chart tap pair it with (320101 -> 2, 320201 -> 4, 320202 -> 5, 320301 -> 6,
	 * 320302 -> 7, 320401 -> 8, 300108 -> 9). With no match, or for an admin, it stays "1". setChartView must run after reportType is final, since
	 * it picks the chart from it.
	 */
	private void setReportType() throws JSONException {
		List<String> orderedMenuIdList = new ArrayList<String>();
		JSONArray userPerm = UserLoginInfo.getInstances().getLoginUserPerm();
		// Index in AllPermList of the first entry the user holds, or -1 when none match.
		int curPosition = -1;
		reportType = "1";
		if(!UserLoginInfo.getInstances().getIsAdmin()) {
			int len = APPConstants.AllPermList.size();
			for(int i = 0; i < len; i++) {
				// Scans the user's permissions for the current AllPermList id, so the grid follows
				// AllPermList order rather than the order of the user's permissions.
				int j = 0,j_len = userPerm.length();
				for(; j < j_len; j++) {
					JSONObject obj = userPerm.getJSONObject(j);
					boolean isFind = false;
					// getString throws a JSONException when an entry has no MenuId, which aborts
					// the whole method, so neither the chart nor the grid is set up.
					if(APPConstants.AllPermList.get(i).equals(obj.getString("MenuId"))) {
						if(curPosition == -1) {
							curPosition = i;
						}
						isFind = true;
					}

					if(isFind) {
						orderedMenuIdList.add(obj.getString("MenuId"));
						// Stops at the first match, so each AllPermList id is added at most once
						// even if the permissions list it twice.
						break;
					}
				}
			}
			if(curPosition != -1) {
				// Index 0 maps to "2" and any other index to index plus 3; for example, index 1
				// gives "4" and index 5 gives "8".
				reportType = (curPosition == 0 ? 2 : curPosition + 3) + "";
			}
		} else {
			// Admins get every menu and the business-state chart.
			orderedMenuIdList = APPConstants.AllPermList;
			reportType = "1";
		}

		
		// The chart is built before the grid, and both after reportType is settled.
		setChartView();
		setGridView(orderedMenuIdList);
	}
	
	private void setChartView(){
		// Container that receives the chosen chart; a tap on it opens the full report for that
		// chart.
		LinearLayout chartView = (LinearLayout)view.findViewById(R.id.chart_view);
		if("1".equals(reportType)){
			busiStateChart = new BusinessStateChart((MainActivity)getActivity());
			chartView.addView(busiStateChart);
			busiStateChart.setClickable(false);		//不让点击
			// A tap on chart_view opens the business-state report, as each other type opens its own.
			chartView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(WiseActions.BusiStateReport_Action);
					startActivity(intent);
				}
			});
			
		} else if("2".equals(reportType)){
			oneDayMoneyChart = new OneDayMoneyChart((MainActivity)getActivity());
			reportDateChart = oneDayMoneyChart.getReportDateChart();
			// From here on, the date bar's Calendar drives both the displayed date and the queried
			// date.
			curDate = reportDateChart.getCurDate();
			
			LinearLayout previewsDateView = reportDateChart.getPreviewsDateView();
			LinearLayout nextDateView = reportDateChart.getNextDateView();
			
			previewsDateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Steps back one day, redraws the bar in mode 0 (day steps), and queries again
					// with the new date.
					curDate.add(Calendar.DAY_OF_MONTH,-1);
					reportDateChart.setCurDate(curDate, 0);
					getMainData();
				}
			});
	        
	        nextDateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					curDate.add(Calendar.DAY_OF_MONTH,1);
					reportDateChart.setCurDate(curDate, 0);
					getMainData();
				}
			});
			
			chartView.addView(oneDayMoneyChart);
			chartView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(WiseActions.OneDayReport_Action);
					startActivity(intent);
				}
			});
		} else if("3".equals(reportType)){
			stockQueryChart = new StockQueryChart((MainActivity)getActivity());
			chartView.addView(stockQueryChart);
			chartView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(WiseActions.StockQuerySearch_Action);
					startActivity(intent);
				}
			});
		}  else if("4".equals(reportType)){
			saleChart = new SaleChart((MainActivity)getActivity());
			reportDateChart = saleChart.getReportDateChart();
			curDate = reportDateChart.getCurDate();
			
			LinearLayout previewsDateView = reportDateChart.getPreviewsDateView();
			LinearLayout nextDateView = reportDateChart.getNextDateView();
			
			previewsDateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					curDate.add(Calendar.DAY_OF_MONTH,-1);
					reportDateChart.setCurDate(curDate, 0);
					getMainData();
				}
			});
			nextDateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					curDate.add(Calendar.DAY_OF_MONTH,1);
					reportDateChart.setCurDate(curDate, 0);
					getMainData();
				}
			});
			
			chartView.addView(saleChart);
			chartView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(WiseActions.SaleReport_Action);
					startActivity(intent);
				}
			});
		}  else if("5".equals(reportType)){
			vipSaleChart = new VipSaleChart((MainActivity)getActivity());
			reportDateChart = vipSaleChart.getReportDateChart();
			curDate = reportDateChart.getCurDate();
			
			LinearLayout previewsDateView = reportDateChart.getPreviewsDateView();
			LinearLayout nextDateView = reportDateChart.getNextDateView();
			
			previewsDateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					curDate.add(Calendar.DAY_OF_MONTH,-1);
					reportDateChart.setCurDate(curDate, 0);
					getMainData();
				}
			});
			
			nextDateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					curDate.add(Calendar.DAY_OF_MONTH,1);
					reportDateChart.setCurDate(curDate, 0);
					getMainData();
				}
			});
			chartView.addView(vipSaleChart);
			chartView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(WiseActions.VipSaleReport_Action);
					startActivity(intent);
				}
			});
		} else if("6".equals(reportType)){
			buyChart = new BuyChart((MainActivity)getActivity());
			reportDateChart = buyChart.getReportDateChart();
			curDate = reportDateChart.getCurDate();
			// Mode 1 is applied before the first query, because types 6 and 8 query and step by
			// month.
			reportDateChart.setCurDate(curDate, 1);
			
			LinearLayout previewsDateView = reportDateChart.getPreviewsDateView();
			LinearLayout nextDateView = reportDateChart.getNextDateView();
			
			previewsDateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Steps back one month, with mode 1 kept on the bar, and queries again using
					// the "yyyy-MM" format.
					curDate.add(Calendar.MONTH, -1);
					reportDateChart.setCurDate(curDate, 1);
					getMainData();
				}
			});
			
			nextDateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					curDate.add(Calendar.MONTH, +1);
					reportDateChart.setCurDate(curDate, 1);
					getMainData();
				}
			});
			chartView.addView(buyChart);
			chartView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(WiseActions.BuyReport_Action);
					startActivity(intent);
				}
			});
		}else if("7".equals(reportType)){
			stockAmtChart = new StockAmtChart((MainActivity)getActivity());
			chartView.addView(stockAmtChart);
			chartView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(WiseActions.StockState_Action);
					startActivity(intent);
				}
			});
		}else if("8".equals(reportType)){
			saleProfitChart = new SaleProfitChart((MainActivity)getActivity());
			reportDateChart = saleProfitChart.getReportDateChart();
			curDate = reportDateChart.getCurDate();
			reportDateChart.setCurDate(curDate, 1);
			
			LinearLayout previewsDateView = reportDateChart.getPreviewsDateView();
			LinearLayout nextDateView = reportDateChart.getNextDateView();
			
			previewsDateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					curDate.add(Calendar.MONTH, -1);
					reportDateChart.setCurDate(curDate, 1);
					getMainData();
				}
			});
			nextDateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					curDate.add(Calendar.MONTH, +1);
					reportDateChart.setCurDate(curDate, 1);
					getMainData();
				}
			});
			
			// Type 8 adds month arrows but sets no tap handler on chart_view.
			chartView.addView(saleProfitChart);
		} else if("9".equals(reportType)){
			// Type 9 reuses the VipSaleChart view and field, filled through setChartData, while a
			// tap opens the employee sales report.
			vipSaleChart = new VipSaleChart((MainActivity)getActivity());
			reportDateChart = vipSaleChart.getReportDateChart();
			curDate = reportDateChart.getCurDate();
			
			LinearLayout previewsDateView = reportDateChart.getPreviewsDateView();
			LinearLayout nextDateView = reportDateChart.getNextDateView();
			
			previewsDateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					curDate.add(Calendar.DAY_OF_MONTH,-1);
					reportDateChart.setCurDate(curDate, 0);
					getMainData();
				}
			});
			
			nextDateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					curDate.add(Calendar.DAY_OF_MONTH,1);
					reportDateChart.setCurDate(curDate, 0);
					getMainData();
				}
			});
			chartView.addView(vipSaleChart);
			chartView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(WiseActions.EmployeeSaleReport_Action);
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Reshapes employee-sales data into the fields initPieChart reads: ClientCount holds totals,
	 * with SalePro renamed to SaleProfitAmt, and ClientList holds one entry per TopList row, with
	 * saleamt as SaleAmt and worknumber as ClientName.
	 */
	private void setChartData(JSONObject resultData){
		try {
			if(resultData != null) {
				JSONObject ClientCount = new JSONObject();
				ClientCount.put("SaleAmt", BusiUtil.getValue(resultData,"SaleAmt"));
				ClientCount.put("SaleCount", BusiUtil.getValue(resultData,"SaleCount"));
				ClientCount.put("SaleProfitAmt", BusiUtil.getValue(resultData,"SalePro"));

				resultData.put("ClientCount", ClientCount);
				JSONArray ClientList = new JSONArray();
				// org.json's getJSONArray throws when TopList is missing; the catch below prints
				// the error, and the pie chart is not filled.
				JSONArray TopList = resultData.getJSONArray("TopList");
				if(TopList != null) {
					for(int i = 0; i < TopList.length();i++){
						JSONObject newObj = new JSONObject();
						JSONObject obj = TopList.getJSONObject(i);
						newObj.put("SaleAmt", BusiUtil.getValue(obj,"saleamt"));
						newObj.put("ClientName", BusiUtil.getValue(obj,"worknumber"));
						ClientList.put(newObj);
					}
				}
				
				resultData.put("ClientList", ClientList);
				// Needs vipSaleChart to exist, which setChartView ensures for type 9.
				vipSaleChart.initPieChart(resultData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Entry point for results delivered to this fragment; only QUERY_Main_Report_Data is handled,
	 * and parse errors are printed.
	 */
	public void send(int type, JSONObject jo)
	{
		switch (type) {
		case QUERY_Main_Report_Data:
			try {
				SimulatedData(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	/**
	 * Feeds the result to the chart field that setChartView created for the same reportType; type
	 * 3 has no branch, so its chart receives no data from here.
	 */
	public void SimulatedData(JSONObject resultData) throws JSONException {
		if("1".equals(reportType)){
			// The business-state chart takes only the SaleList array, not the whole result.
			JSONArray saleList = resultData.getJSONArray("SaleList");
			busiStateChart.initBarChart(saleList);
		} else if("2".equals(reportType)){
			oneDayMoneyChart.initPieChart(resultData);
		} else if("4".equals(reportType)){
			saleChart.setData(resultData);
		} else if("5".equals(reportType)){
			vipSaleChart.initPieChart(resultData);
		} else if("6".equals(reportType)){
			buyChart.setData(resultData);
		}else if("7".equals(reportType)){
			stockAmtChart.setData(resultData);
		}else if("8".equals(reportType)){
			saleProfitChart.setData(resultData);
		} else if("9".equals(reportType)){
			// Type 9 data is reshaped by setChartData before it reaches the pie chart.
			setChartData(resultData);
		}
	}

}
