/*
 * Shows one day's takings split by payment method, as a pie chart plus a total and per-method
 * rows. initPieChart calls setData, which reads six formatted amounts from the JSON, fills the
 * total and the cash and bank rows, and adds the stored-value, Alipay and WeChat amounts according
 * to the login flags. setData then builds accountAmtPieData, and initPieChart styles the PieChart
 * and attaches that data only when setData returns true. setData also fills ListAmtViewValue,
 * which setPayAmtView turns into up to three extra rows. The embedded ReportDateChart is exposed
 * through getReportDateChart.
 */
package com.android.tongyi.zhangguibaoshouyin.report.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.utils.Legend;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.views.OneDayReportPayAmtView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单日营业额
 */
public class OneDayMoneyChart extends RelativeLayout{
	private Context context = null;
	private ArrayList<String> accountNameList = null;
	/**
	 * Rebuilt only on setData's positive-data path; initPieChart reads it straight after.
	 */
	private PieData accountAmtPieData = null;
	/**
	 * 字体样式
	 */
	private Typeface mTf;
	private ReportDateChart reportDateChart = null;
	/**
	 * PayAmtView3 to PayAmtView5 are found once in the constructors, while the cash and bank views
	 * are looked up again on every setData call.
	 */
	private OneDayReportPayAmtView PayAmtViewBankAmt = null;
	private OneDayReportPayAmtView PayAmtViewCashAmt = null;
	private OneDayReportPayAmtView PayAmtView3;
	private OneDayReportPayAmtView PayAmtView4;
	private OneDayReportPayAmtView PayAmtView5 = null;
	/**
	 * Holds one map per enabled optional method, with the keys drawable, textlable and amt, in the
	 * order stored value, Alipay, WeChat; it holds at most three entries.
	 */
	private List<Map<String, Object>> ListAmtViewValue = new ArrayList<Map<String, Object>>();
	
	public OneDayMoneyChart(Context context){
		super(context);
		this.context = context;
		mTf = Typeface.createFromAsset(context.getAssets(),
				"OpenSans-Regular.ttf");
		LayoutInflater.from(this.context).inflate(R.layout.one_day_money_chart,this,true);
		reportDateChart = (ReportDateChart)findViewById(R.id.report_date);

		// Pie labels are fixed in the order setData adds the amounts (stored value, Alipay, WeChat),
		// while amtList only adds those three when enabled; with Alipay on but stored value off,
		// the third slice carries Alipay's amount under the third label here.
		accountNameList =  new ArrayList<String>();
		accountNameList.add("现金收银");
		accountNameList.add("银联卡");
		accountNameList.add("储值卡");
		accountNameList.add("支付宝");
		accountNameList.add("微信");
		
		PayAmtView3 =			(OneDayReportPayAmtView) findViewById(R.id.PayAmtView3);
		PayAmtView4 = (OneDayReportPayAmtView) findViewById(R.id.PayAmtView4);
		PayAmtView5 = (OneDayReportPayAmtView) findViewById(R.id.PayAmtView5);
	}
	
	/**
	 * This constructor is used when the view is declared in an XML layout.
	 */
	public OneDayMoneyChart(Context context,AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		mTf = Typeface.createFromAsset(context.getAssets(),
				"OpenSans-Regular.ttf");
		LayoutInflater.from(this.context).inflate(R.layout.one_day_money_chart,this,true);
		reportDateChart = (ReportDateChart)findViewById(R.id.report_date);

		accountNameList =  new ArrayList<String>();
		accountNameList.add("现金收银");
		accountNameList.add("银联卡");
		accountNameList.add("储值卡");
		accountNameList.add("支付宝");
		accountNameList.add("微信");
		
		PayAmtView3 = (OneDayReportPayAmtView) findViewById(R.id.PayAmtView3);
		PayAmtView4 = (OneDayReportPayAmtView) findViewById(R.id.PayAmtView4);
		PayAmtView5 = (OneDayReportPayAmtView) findViewById(R.id.PayAmtView5);
	}
	
	/**
	 * The JSONException declared by setData is caught and printed here. In that case no chart
	 * setup runs and the view keeps whatever state setData reached.
	 */
	public void initPieChart(JSONObject obj){
		try{

			boolean isHasData = setData(obj);
			if(isHasData){
				PieChart pieChart = (PieChart) findViewById(R.id.pie_chart);
				
				pieChart.setValueTypeface(mTf);
				
				pieChart.setDescription("");
				
				pieChart.setHoleRadius(0);
				pieChart.setHoleColor(getResources().getColor(R.color.transparent));
		        
				pieChart.setTransparentCircleRadius(65);
				pieChart.setCenterText("");
		        pieChart.setCenterTextTypeface(mTf);
		        pieChart.setCenterTextSize(18f);
		        
		        pieChart.setUsePercentValues(true);
		        
		        
		        pieChart.setData(accountAmtPieData);
		        
		        
		        Legend l = pieChart.getLegend();
		        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		        
		        
		        pieChart.animateXY(900, 900);
		        
		        pieChart.setBackgroundColor(context.getResources().getColor(R.color.title_bg));//整体背景色
		        // The chart is configured in two passes. Where a setting repeats (hole radius,
		        // description, animation), the later call is the last one applied, so the hole
		        // radius ends at 5 and not 0.
		        pieChart.setHoleRadius(5f);//图表中间的空心边框宽度
		        pieChart.setDrawXValues(false);
		        pieChart.setDrawYValues(true);
		        pieChart.setDescription("");
		        pieChart.setHighlightEnabled(true);
		        pieChart.animateX(1000);
		        pieChart.setDrawLegend(false);
		        
		        // "#.00" prints exactly two decimals and no leading zero, so a share of 37.5 shows
		        // as 37.50 and 0.5 shows as .50.
		        DecimalFormat df = new DecimalFormat("#.00");
		        pieChart.setValueFormatter(df);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when at least one amount is positive and none is negative; every other
	 * case shows no_data and hides the pie. Cash and bank always form the first two slices and
	 * colours. Stored value, Alipay and WeChat follow, in that order, only when their login flag
	 * equals 1.
	 */
	public boolean setData(JSONObject obj) throws JSONException{
		boolean result = false;
		if(obj != null){
			List<Float> amtList = new ArrayList<Float>();
			
			String cashAmt = StringUtil.parseMoneyEdit(BusiUtil.getValue(obj, "cashamt"));
			String bankAmt = StringUtil.parseMoneyEdit(BusiUtil.getValue(obj, "bankamt"));
			String totalAmt = StringUtil.parseMoneyEdit(BusiUtil.getValue(obj, "totalamt"));
			String PreAmt = StringUtil.parseMoneyEdit(BusiUtil.getValue(obj, "preamt"));
			String AlipayAmt = StringUtil.parseMoneyEdit(BusiUtil.getValue(obj, "alipayamt"));
			String WeChatAmt = StringUtil.parseMoneyEdit(BusiUtil.getValue(obj, "wechatamt"));
			
			AmtView allAmtView = (AmtView)findViewById(R.id.all_amt);
			PayAmtViewCashAmt =(OneDayReportPayAmtView)findViewById(R.id.PayAmtView_cash_amt);
			PayAmtViewBankAmt =(OneDayReportPayAmtView) findViewById(R.id.PayAmtView_bank_amt);
			
			allAmtView.setAmt(totalAmt,context.getResources().getColor(R.color.white));
			PayAmtViewCashAmt.setView(R.drawable.light_gray_dot,"现金收银",cashAmt);
			PayAmtViewBankAmt.setView(R.drawable.blue_dot,"银联卡",bankAmt);
			
			amtList.add(Float.parseFloat(cashAmt));
			amtList.add(Float.parseFloat(bankAmt));
			
			ArrayList<Integer> colors = new ArrayList<Integer>();
			colors.add(context.getResources().getColor(R.color.BarChart_light_gray));
			colors.add(context.getResources().getColor(R.color.blue));
			
			// Cleared first so that repeated setData calls do not pile up rows; entries 0, 1 and 2
			// then go to PayAmtView3, PayAmtView4 and PayAmtView5.
			ListAmtViewValue.clear();
			// The flags are read from the UserLoginInfo singleton on each call, so the slice set
			// follows whatever the login info holds at that moment.
			if (1 == (UserLoginInfo.getInstances().getIsMemberStore())){
				amtList.add(Float.parseFloat(PreAmt));
				colors.add(context.getResources().getColor(R.color.yellow));
				
				Map<String, Object> AmtVale = new HashMap<String, Object>();
				AmtVale.put("drawable", R.drawable.yellow_dot);
				AmtVale.put("textlable", "储值卡");
				AmtVale.put("amt", PreAmt);
				ListAmtViewValue.add(AmtVale);
			}
			
			
			if (1 == (UserLoginInfo.getInstances().getIsOpenAlipay())){
				amtList.add(Float.parseFloat(AlipayAmt));
				colors.add(context.getResources().getColor(R.color.quick_menu_top_s));
				

				Map<String, Object> AmtVale = new HashMap<String, Object>();
				AmtVale.put("drawable", R.drawable.violet_dot);
				AmtVale.put("textlable", "支付宝");
				AmtVale.put("amt", AlipayAmt);
				ListAmtViewValue.add(AmtVale);
			}
			
			if (1 == (UserLoginInfo.getInstances().getIsOpenWXpay())) {
				amtList.add(Float.parseFloat(WeChatAmt));
				colors.add(context.getResources().getColor(R.color.light_red));
				
				Map<String, Object> AmtVale = new HashMap<String, Object>();
				AmtVale.put("drawable", R.drawable.light_red_dot);
				AmtVale.put("textlable", "微信");
				AmtVale.put("amt", WeChatAmt);
				ListAmtViewValue.add(AmtVale);
			}
			
			// Runs before the sign checks, so the text rows are updated even when the pie ends up
			// hidden.
			setPayAmtView();
			
			// The checks read all five amounts, including those whose flag is off and that are not
			// in amtList. For example, cash 10 with a disabled stored-value amount of -1 still
			// leads to no_data.
			if(Float.parseFloat(cashAmt) > 0 || Float.parseFloat(bankAmt) > 0
					|| Float.parseFloat(PreAmt)>0 || Float.parseFloat(AlipayAmt)>0
					|| Float.parseFloat(WeChatAmt) >0
					){
				if(Float.parseFloat(cashAmt) < 0 || Float.parseFloat(bankAmt) < 0
						|| Float.parseFloat(PreAmt)<0 || Float.parseFloat(AlipayAmt)<0
						|| Float.parseFloat(WeChatAmt) <0){
					this.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
					this.findViewById(R.id.pie_chart).setVisibility(View.GONE);
					result = false;
				}else{
					this.findViewById(R.id.no_data).setVisibility(View.GONE);
					this.findViewById(R.id.pie_chart).setVisibility(View.VISIBLE);
					
					// amtList and colors have matching order and length (two to five items), while
					// accountNameList always supplies five labels.
					accountAmtPieData = BusiUtil.generateDataPie(context,amtList, accountNameList, 5f,colors);
					result = true;
				}
				
			}else{
				this.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
				this.findViewById(R.id.pie_chart).setVisibility(View.GONE);
				result = false;
			}
		}else{
			this.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
			this.findViewById(R.id.pie_chart).setVisibility(View.GONE);
			result = false;
		}
		return result;
	}
	
	/**
	 * Copies up to three ListAmtViewValue entries into PayAmtView3, PayAmtView4 and PayAmtView5 by
	 * index. For example, with Alipay and WeChat on and stored value off, Alipay fills
	 * PayAmtView3, WeChat fills PayAmtView4, and PayAmtViewSecond is shown because the list holds
	 * two entries. This method only makes views visible; it never hides any.
	 */
	private void setPayAmtView(){
		
		int length = ListAmtViewValue.size();
		if(length != 0){
			for (int i = 0; i < length; i++) {
				Map<String, Object> AmtViewValue = new HashMap<String, Object>();
				AmtViewValue = ListAmtViewValue.get(i);
				if(i == 0){
					// The drawable id was stored as an Integer in the map, so it is turned back
					// into an int through its string form.
					PayAmtView3.setView(StringUtil.StringToInt(AmtViewValue.get("drawable").toString()), 
							BusiUtil.getValueFromMap(AmtViewValue, "textlable"),
							BusiUtil.getValueFromMap(AmtViewValue, "amt"));
					PayAmtView3.setVisibility(View.VISIBLE);
					
				}
				if(1 == i){
					PayAmtView4.setView(StringUtil.StringToInt(AmtViewValue.get("drawable").toString()), 
							BusiUtil.getValueFromMap(AmtViewValue, "textlable"),
							BusiUtil.getValueFromMap(AmtViewValue, "amt"));
					
				}
				
				if(2 == i){
					PayAmtView5.setView(StringUtil.StringToInt(AmtViewValue.get("drawable").toString()), 
							BusiUtil.getValueFromMap(AmtViewValue, "textlable"),
							BusiUtil.getValueFromMap(AmtViewValue, "amt"));
				}
			}
			
			if(length >=2){
				findViewById(R.id.PayAmtViewSecond).setVisibility(View.VISIBLE);
			}
		}
	}
	
	public ReportDateChart getReportDateChart(){
		return reportDateChart;
	}
}
