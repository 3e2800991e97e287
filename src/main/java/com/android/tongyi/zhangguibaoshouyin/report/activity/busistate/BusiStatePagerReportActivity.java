/*
 * Shows a paged business-state report (daily, monthly or yearly, per the ReportType extra) for one
 * contact. Sales, profit, fund-account balances, member sales and employee performance each get
 * their own ViewPager page. onCreate runs initData, initViews, initDots and showIndex in that
 * order: initData decides the branch-summary mode and fires the report queries, and initViews
 * builds only the pages that mode uses. Query results arrive in handle, which routes each one by
 * action name to the chart views built in initViews. Page changes update the dot indicator, header
 * title and detail button, and onClick uses the remembered page to open a detail report after a
 * permission check.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.busistate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.android.tongyi.zhangguibaoshouyin.report.views.AmtView;
import com.android.tongyi.zhangguibaoshouyin.report.views.BusinessStateSaleChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.EmployeeSaleChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.SaleProfitChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.VipSaleChart;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.adapter.HelpViewPagerAdapter;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.AsyncImageLoader;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.NewWizard3Dialog;
import com.obbedor.app.core.views.ProfitItem;
import com.obbedor.app.core.views.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, page-change and image-load listener, so all three callbacks share the
 * fields below.
 */
public class BusiStatePagerReportActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, AsyncImageLoader.ImageCallback
{
	/**
	 * Prefix of the preference key that showIndex uses to remember that the guide dialog was
	 * shown.
	 */
	public static String PARAM_IS_FIRST_TO_MAIN = "IS_FIRST_TO_MAIN_BSPRA";
    /**
     * Index of the dot currently shown disabled; it tracks the selected page and starts at 0 in
     * initDots.
     */
    private int currentIndex;
    /*各条目的序列号*/
    private final int Sale_Position = 0;
    /**
     * Not final because initData moves profit to 0 and money to 1 in branch-summary mode, where
     * only those two pages exist.
     */
    private int Profit_Position = 1;
    private int Money_Position = 2;
    private final int Vip_sale_Position = 3;
    private final int Employee_Position = 4;
    /**
     * Read from the ReportType extra; 0, 1 and 2 pick the title, and any other value leaves the
     * title and date text unset.
     */
    private int reportType = 0;     //  日报、月报、年报

    private ViewPager vp = null;
    private HelpViewPagerAdapter vpAdapter = null;
	private ImageView[] dots = null;
    private List<View> views = null;
    /**
     * Last page selected by the user; onClick reads it to choose which detail report to open. It
     * stays 0 until the first page change, matching the page shown first.
     */
    private int reportPosition = 0;
    private ReportBusiness reportBusiness = null;
    private BusinessStateSaleChart busiStateSaleChart = null;
    private SaleProfitChart saleProditChart = null;
    private VipSaleChart vipSaleChart = null;
    private EmployeeSaleChart employeeSaleChart = null;

    /**
     * Payload of the total-data response, kept so the employee-sales response can be merged with
     * it later.
     */
    private JSONObject totalData = null;
    private NewWizard3Dialog newWizard3Dialog = null;

    AsyncImageLoader asyncImageLoader = null;

    /**
     * True only when multi-store mode is on, the logged-in user is flagged as the system branch,
     * and the ContactId extra equals the login contact id ignoring case.
     */
    private boolean isSysBranch = false; //分店总报表
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.busi_state_view_pager);

        // Order matters: initData sets isSysBranch and the shifted positions that initViews relies
        // on, and initDots sizes the dot array from the list that initViews fills.
        initData();
        initViews();
        initDots();
        showIndex();
    }

    private void initData()
    {
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
        ImageView logo = (ImageView) findViewById(R.id.logo);
        TextView contactName = (TextView) findViewById(R.id.contact_name);
        TextView date = (TextView) findViewById(R.id.date);

        String contactId = BusiUtil.getValueFromIntent(getIntent(),"ContactId");

        // This comparison ignores case, unlike the logo check below, which uses plain equals.
        if(UserLoginInfo.getInstances().isOpenManyStores()
                 && UserLoginInfo.getInstances().getIsSysBranch()
                && UserLoginInfo.getInstances().getContactId().toLowerCase().equals(contactId.toLowerCase())){
            isSysBranch = true; //当前登录人是主账号 则展示如下内容
            // Shifts the positions to match the two pages initViews builds in this mode.
            Profit_Position = 0;
            Money_Position  = 1;
        }

        // Page 0 is shown first, so its title and detail button are set before any page change; in
        // branch-summary mode page 0 is profit, otherwise sales.
        setReportInfo(0); //分店的总报表显示利润 ，总店则默认显示 销售情况
        asyncImageLoader = new AsyncImageLoader(this);
        Bitmap bitmap;

        // The logged-in contact gets the app icon; anyone else gets the image named by the
        // ContactLogo extra, when one is given.
        if (contactId.equals(UserLoginInfo.getInstances().getContactId())){
            bitmap = AndroidUtil.getIcon(this);
            logo.setImageBitmap(bitmap);
        }else{
            String contactLogoStr = BusiUtil.getValueFromIntent(getIntent(), "ContactLogo");
            Drawable contactLogoDrawable = null;
            if(StringUtil.isStringNotEmpty(contactLogoStr))
                contactLogoDrawable = asyncImageLoader.loadDrawable(logo,contactLogoStr, this,false);
            // A non-null return is rounded and shown here; a null return leaves the logo as laid
            // out, and drawables handed to imageLoaded are applied there.
            if (contactLogoDrawable != null){
                bitmap = AndroidUtil.toRoundBitmap(asyncImageLoader.drawableToBitamp(contactLogoDrawable));
                logo.setImageBitmap(bitmap);
            }
        }
        String dateStr = BusiUtil.getValueFromIntent(getIntent(),"StartDate");
        String ContactNameStr = getIntent().getStringExtra("ContactName");
        // Falls back to the logged-in user's name when the ContactName extra is missing or empty.
        if(StringUtil.isStringEmpty(ContactNameStr))
            contactName.setText(UserLoginInfo.getInstances().getContactName());
        else
            contactName.setText(ContactNameStr);

        reportType = getIntent().getIntExtra("ReportType",0);
        // The date label is the StartDate extra with the report kind appended, e.g. a start date
        // followed by the daily-report suffix for type 0.
        if (reportType == 0) {
            titleBar.setTitle("日报");
            date.setText(dateStr + "日报");
        }else if(reportType == 1){
            titleBar.setTitle("月报");
            date.setText(dateStr + "月报");
        }else if(reportType == 2){
            titleBar.setTitle("年报");
            date.setText(dateStr + "年报");
        }
        reportBusiness = new ReportBusiness(this);
        // The queries are issued here, before initViews has created the chart views that handle
        // writes into.
        queryBusiStateData();
    }

	/**
	 * Issues one query per report section, using the same contact, date range, IsAll and SOBId
	 * extras and differing only in the last code argument. Branch-summary mode issues three
	 * queries and full mode five; a JSONException stops the remaining calls of that block.
	 */
	private void queryBusiStateData()
    {
    	String startDate = BusiUtil.getValueFromIntent(getIntent(),"StartDate");
    	String endDate = BusiUtil.getValueFromIntent(getIntent(),"EndDate");
    	String contactId = BusiUtil.getValueFromIntent(getIntent(),"ContactId");
    	String sobId = BusiUtil.getValueFromIntent(getIntent(),"SOBId");
        String isAll = BusiUtil.getValueFromIntent(getIntent(),"IsAll");

        if(isSysBranch){
            try {
                reportBusiness.queryBusiStateALLReportData(contactId, startDate, endDate, isAll, sobId, 7);
                reportBusiness.queryBusiStateALLReportData(contactId, startDate, endDate, isAll, sobId, 2);
                reportBusiness.queryBusiStateALLReportData(contactId, startDate, endDate, isAll, sobId, 4);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                reportBusiness.queryBusiStateALLReportData(contactId, startDate, endDate, isAll, sobId, 1);
                reportBusiness.queryBusiStateALLReportData(contactId, startDate, endDate, isAll, sobId, 7);
                reportBusiness.queryBusiStateALLReportData(contactId, startDate, endDate, isAll, sobId, 2);
                reportBusiness.queryBusiStateALLReportData(contactId, startDate, endDate, isAll, sobId, 4);
                reportBusiness.queryBusiStateALLReportData(contactId, startDate, endDate, isAll, sobId, 5);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the pages in a fixed order so list indexes match the position fields: full mode adds
     * sale, profit, money, member and employee pages at 0 to 4, and branch-summary mode adds only
     * profit and money at 0 and 1. For each page it skips, it hides one dot of the indicator
     * layout.
     */
    private void initViews()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        views = new ArrayList<View>();

        if (!isSysBranch) { //如果是分店总帐号 则不显示销售情况
			/*销售情况*/
            views.add(inflater.inflate(R.layout.busi_state_sale_inner, null));
            // Looked up by Sale_Position, which is 0 here because the sale page is the first one
            // added.
            busiStateSaleChart = (BusinessStateSaleChart) views.get(Sale_Position).findViewById(R.id.busi_state_sale_chart);
        }else{
            findViewById(R.id.dot1).setVisibility(View.GONE);
        }
        /*利润*/
        views.add(inflater.inflate(R.layout.busi_state_profit_inner, null));
        /*总资产TOP5*/
        views.add(inflater.inflate(R.layout.busi_state_account_inner , null));

        if (!isSysBranch) {
			/*会员销售分布柱状图*/
            views.add(inflater.inflate(R.layout.busi_state_vip_sale_inner, null));


            vipSaleChart = (VipSaleChart) views.get(Vip_sale_Position).findViewById(R.id.vip_sale_chart);
            // Hides the member chart's own date chart and total block on this page.
            vipSaleChart.getReportDateChart().setVisibility(View.GONE);
            vipSaleChart.findViewById(R.id.total_data).setVisibility(View.GONE);

            String startDate = BusiUtil.getValueFromIntent(getIntent(), "StartDate");
            // Gives the sale chart the report type and start date for its description.
            busiStateSaleChart.setChartDescription(reportType, startDate);
        }else{
            findViewById(R.id.dot2).setVisibility(View.GONE);
        }

        if (!isSysBranch) {
			/*员工开单排行榜*/
            View endView = inflater.inflate(R.layout.busi_state_employee_inner, null);
            views.add(endView);
            employeeSaleChart = (EmployeeSaleChart) views.get(Employee_Position).findViewById(R.id.employee_chart);
        }else{
            findViewById(R.id.dot3).setVisibility(View.GONE);
        }

        vpAdapter = new HelpViewPagerAdapter(views, this);
        vp = (ViewPager) findViewById(R.id.busi_state_pager);
        // The adapter gets the list in the order built above, so pager positions equal list
        // indexes.
        vp.setAdapter(vpAdapter);
        vp.setOnPageChangeListener(this);


        // Profit_Position already reflects the mode, so this finds the profit chart at index 1 in
        // full mode and at 0 in branch-summary mode.
        saleProditChart = (SaleProfitChart) views.get(Profit_Position).findViewById(R.id.busi_state_profit_chart);
        saleProditChart.getReportDateChart().setVisibility(View.GONE);
        // One detail button serves all pages; setReportInfo toggles its visibility per page.
        Button view_detail = (Button) findViewById(R.id.view_detail);
        view_detail.setOnClickListener(this);

    }

    /**
     * Takes the first views.size() children of the layout as dots, one per page. Enabled means not
     * current: all start enabled, and the dot for page 0 is disabled.
     */
    private void initDots()
    {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        dots = new ImageView[views.size()];
        for (int i = 0; i < views.size(); i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
        }
        currentIndex = 0;
        dots[currentIndex].setEnabled(false);
    }

	/**
	 * Receives query results; failed responses and messages that are not BusinessData are ignored
	 * here. Each successful result is routed by action name to its chart, and super.handle runs
	 * afterwards in every case, including after a JSONException.
	 */
	@Override
	public void handle(final Object data,final MessageType messageType)
    {
		try {
			if(data instanceof BusinessData){
			    BusinessData businessData = (BusinessData)data;
			    if (businessData.getData().getBoolean(BusinessData.RP_IsSuccess)){
                    if("ACT_queryBusiStateSaleData".equals(businessData.getActionName())){
                        JSONArray PointList = businessData.getData().getJSONObject(BusinessData.PARAM_DATA).getJSONArray("PointList");
                        busiStateSaleChart.initBarChart(PointList);
                    }else if("ACT_queryBusiStateTotalData".equals(businessData.getActionName())){
                        // Stored for the employee branch below. In full mode this response also
                        // starts one more query with the same extras and code 6, so that query
                        // begins only once totalData is set.
                        totalData = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);
                        busiStateSaleChart.setTotalData(totalData);
                        if(!isSysBranch) {
                            String startDate = BusiUtil.getValueFromIntent(getIntent(), "StartDate");
                            String endDate = BusiUtil.getValueFromIntent(getIntent(), "EndDate");
                            String contactId = BusiUtil.getValueFromIntent(getIntent(), "ContactId");
                            String sobId = BusiUtil.getValueFromIntent(getIntent(), "SOBId");
                            String isAll = BusiUtil.getValueFromIntent(getIntent(), "IsAll");
                            reportBusiness.queryBusiStateALLReportData(contactId, startDate, endDate, isAll, sobId, 6);
                        }
                    }else if("ACT_queryBusiStateProfitData".equals(businessData.getActionName())){
                        JSONObject resultData = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);
                        saleProditChart.setData(resultData);
                    }else if("ACT_queryBusiStateMoneyData".equals(businessData.getActionName())){
                        JSONObject resultData = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);
                        setAccountAmt(resultData);

                    }else if("ACT_queryBusiStateClientSaleData".equals(businessData.getActionName())){
                        JSONObject resultData = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);
                        setChartData(resultData);
                    }else if("ACT_queryBusiStateEmployeeSaleData".equals(businessData.getActionName())){
                        JSONObject resultData = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);
                        // Attaches the stored totals under TotalData before the chart is drawn.
                        resultData.put("TotalData", totalData);
                        employeeSaleChart.initBarChart(resultData);
                    }
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}

        super.handle(data, messageType);
    }

    /**
     * Reshapes the member-sales response for the pie chart: each SaleList entry's saleamt and
     * clientname become SaleAmt and ClientName in a new ClientList, and an empty ClientCount
     * object is added. For example {saleamt: 120, clientname: A} becomes {SaleAmt: 120,
     * ClientName: A}. A missing SaleList throws JSONException, so the pie chart is not drawn.
     */
    private void setChartData(JSONObject resultData){

        try {
            if(resultData != null)
            {
                JSONObject ClientCount = new JSONObject();

                resultData.put("ClientCount", ClientCount);

                JSONArray ClientList = new JSONArray();
                JSONArray TopList = resultData.getJSONArray("SaleList");

                if(TopList != null) {
                    for (int i=0;i<TopList.length();i++) {
                        JSONObject newObj = new JSONObject();
                        JSONObject obj = TopList.getJSONObject(i);

                        newObj.put("SaleAmt", BusiUtil.getValue(obj, "saleamt"));
                        newObj.put("ClientName", BusiUtil.getValue(obj, "clientname"));
                        ClientList.put(newObj);
                    }
                }

                resultData.put("ClientList", ClientList);
                vipSaleChart.initPieChart(resultData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the money page with the formatted grand total and one ProfitItem row per account. Rows
     * are cleared first so a repeated response does not duplicate them.
     */
    private void setAccountAmt(JSONObject resultData){

        LinearLayout listView = (LinearLayout)views.get(Money_Position).findViewById(R.id.list_view);
        AmtView total_amt = (AmtView) views.get(Money_Position).findViewById(R.id.total_amt);
        total_amt.setAmtTextSize(24);
        listView.removeAllViews();

        String AllAccountTotalAmt = StringUtil.parseMoneyEdit(BusiUtil.getValue(resultData,"AllAccountTotalAmt"));
        // Parsed from the formatted string, so the sign check below uses the same value that is
        // displayed.
        double AllAccountTotalAmtD = StringUtil.strToDouble(AllAccountTotalAmt);

        // ShowPercent defaults to true when the key is absent or cannot be read as a boolean.
        boolean ShowPercent = true;
        if (resultData.has("ShowPercent"))
            try {
                ShowPercent = resultData.getBoolean("ShowPercent");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        if (ShowPercent) {
            // A total of zero or below hides the percent image while the percent block stays
            // visible; e.g. total 0 with ShowPercent true shows the block without the image.
            if (AllAccountTotalAmtD <= 0) {
                views.get(Money_Position).findViewById(R.id.percent_img).setVisibility(View.GONE);
            }
            views.get(Money_Position).findViewById(R.id.total_amt_percent_ll).setVisibility(View.VISIBLE);
        } else {
            views.get(Money_Position).findViewById(R.id.total_amt_percent_ll).setVisibility(View.GONE);
        }

        total_amt.setAmt(AllAccountTotalAmt, getResources().getColor(R.color.white));

        try {
            JSONArray AccountList = resultData.getJSONArray("AccountList");
            if(AccountList != null){

                for(int i=0;i<AccountList.length();i++){
                    ProfitItem profitItem = new ProfitItem(this);
                    try {
                        JSONObject obj = AccountList.getJSONObject(i);
                        String name = "";
                        // Rows prefer accountname and fall back to contactname when that key is
                        // absent.
                        if(obj.has("accountname"))
                            name = BusiUtil.getValue(obj,"accountname");
                        else
                            name = BusiUtil.getValue(obj,"contactname");

                        // Accounts of type 4 are left out when getIsOpenWXpay() is 0, and type 5
                        // when getIsOpenAlipay() is 0; continue skips the row before it is added.
                        if("4".equals(BusiUtil.getValue(obj,"accounttype"))){
                            if(UserLoginInfo.getInstances().getIsOpenWXpay() == 0){
                                continue;
                            }
                        }

                        if("5".equals(BusiUtil.getValue(obj,"accounttype"))){
                            if(UserLoginInfo.getInstances().getIsOpenAlipay() == 0){
                                continue;
                            }
                        }
                        String percent = BusiUtil.getValue(obj,"percent");
                        String totalAmt = StringUtil.parseMoneyEdit(BusiUtil.getValue(obj,"totalAmt"));
                        // Each row gets its own percent and formatted amount, while ShowPercent
                        // from the response decides for every row whether the percent is shown.
                        profitItem.setBusiStateDate(name, percent, totalAmt, ShowPercent);

                        listView.addView(profitItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Adds no behaviour over the base class.
        return super.onKeyDown(keyCode, event);
    }


	/**
	 * Only page selection matters here, so scroll callbacks do nothing.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0)
	{

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{

	}

	@Override
	public void onPageSelected(int position) {
        // Keeps the dot, header and remembered position in step with the page shown.
        setCurrentDot(position);
        setReportInfo(position);
        reportPosition = position;
    }

    /**
     * Maps a page index to a header title and detail-button visibility. Indexes 0 and 1 depend on
     * the mode: in branch-summary mode 0 is profit and 1 is the fund-accounts page with no detail
     * button; in full mode 0 is sales and 1 is profit. Index 2 is the fund-accounts page, which
     * has no detail view.
     */
    private void setReportInfo(int position){
        TextView reportName = (TextView) findViewById(R.id.report_name);
        Button view_detail = (Button) findViewById(R.id.view_detail);

        switch (position) {
            case 0:
                if (isSysBranch) {
                    reportName.setText("利润");
                } else
                    reportName.setText("销售情况");

                view_detail.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (isSysBranch){
                    reportName.setText("资金账户TOP5");
                    view_detail.setVisibility(View.GONE);
                }else/*利润*/{
                    reportName.setText("利润");
                    view_detail.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                reportName.setText("资金账户TOP5");
                view_detail.setVisibility(View.GONE);
                break;
            case 3:
                reportName.setText("会员销售分布");
                view_detail.setVisibility(View.VISIBLE);
                break;
            case 4:
                reportName.setText("员工业绩");
                view_detail.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void setCurrentDot(int position){
        // Out-of-range positions and the page already current are ignored; otherwise the new
        // page's dot is disabled and the old one re-enabled, e.g. moving from 0 to 2 disables
        // dots[2] and enables dots[0].
        if (position < 0 || position > views.size() - 1 || currentIndex == position) {
			return;
		}
		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = position;
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.view_detail){

            // Passes the time range and report type on to the detail report, plus contact, SOBId
            // and contact name when a ContactId extra is present.
            long startTimeLong = getIntent().getLongExtra("StartTimeInMilli",0);
            long endTimeLong = getIntent().getLongExtra("EndTimeInMilli", 0);

            Intent intent = new Intent();
            intent.putExtra("StartTimeInMilli",startTimeLong);
            intent.putExtra("EndTimeInMilli", endTimeLong);
            intent.putExtra("ReportType", reportType);

            String contactId = BusiUtil.getValueFromIntent(getIntent(),"ContactId");
            String contactName = BusiUtil.getValueFromIntent(getIntent(),"ContactName");
            String sobId = BusiUtil.getValueFromIntent(getIntent(), "SOBId");
            if(StringUtil.isStringNotEmpty(contactId)){
                intent.putExtra("ContactId", contactId);
                intent.putExtra("SOBId", sobId);
                intent.putExtra("ContactName", contactName);
            }
            // Chooses the report from the remembered page. Page 0 opens profit in branch-summary
            // mode, since profit is the first page there, and sales otherwise. Page 2 has no case,
            // and page 1 hides the button in branch-summary mode, so no report opens from the
            // fund-accounts page.
            switch (reportPosition) {
                case Sale_Position:
                    if(isSysBranch){
                        // Each target needs its report permission code; without it a toast is
                        // shown instead of opening the report.
                        if(BusiUtil.getReportPerm("320401")){
                            intent.setAction(WiseActions.ProfitReport_Action); //利润报表
                            startActivity(intent);
                        }else{
                            AndroidUtil.showToastMessage(this,"您无利润报表权限",Toast.LENGTH_LONG);
                        }
                    }else {
                        if(BusiUtil.getReportPerm("320201")){
                            intent.setAction(WiseActions.SaleReport_Action); //销售报表
                            startActivity(intent);
                        }else{
                            AndroidUtil.showToastMessage(this,"您无商品销售报表权限",Toast.LENGTH_LONG);
                        }
                    }
                    break;
                case 1:
                    if(BusiUtil.getReportPerm("320401")){
                        intent.setAction(WiseActions.ProfitReport_Action); //利润报表
                        startActivity(intent);
                    }else{
                        AndroidUtil.showToastMessage(this,"您无利润报表权限",Toast.LENGTH_LONG);
                    }
                    break;
                case Vip_sale_Position:
                    if(BusiUtil.getReportPerm("320202")){
                        intent.setAction(WiseActions.VipSaleReport_Action); //会员销售报表
                        startActivity(intent);
                    }else{
                        AndroidUtil.showToastMessage(this,"您无会员销售报表权限",Toast.LENGTH_LONG);
                    }
                    break;
                case Employee_Position:
                    if(BusiUtil.getReportPerm("300108")){
                        intent.setAction(WiseActions.EmployeeSaleReport_Action); //员工业绩报表
                        startActivity(intent);
                    }else{
                        AndroidUtil.showToastMessage(this,"您无员工业绩报表权限",Toast.LENGTH_LONG);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the guide dialog once per key. The key joins suffix, PARAM_IS_FIRST_TO_MAIN and the
     * app version name, so a new version name shows it again. The flag is committed before the
     * dialog opens, so it counts as shown even if the user leaves at once.
     */
    private void showIndex(){
        SharedPreferences settings = getSharedPreferences(APPConstants.SharedPreferences_URL, 0);
        String param = PARAM_IS_FIRST_TO_MAIN + AndroidUtil.getAppVersionName(this);
        boolean isShowed = settings.getBoolean(suffix+param, false);
        if (!isShowed){
            settings.edit().putBoolean(suffix+param, true).commit();
            newWizard3Dialog = NewWizard3Dialog.createDialog(this,0,220);
            Button complete_btn = (Button)newWizard3Dialog.findViewById(R.id.complete_btn);
            // Both the complete button and the zoom image close the dialog.
            complete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newWizard3Dialog.dismiss();
                }
            });
            ImageView newwizardzoom = (ImageView)newWizard3Dialog.findViewById(R.id.newwizardzoom);
            newwizardzoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newWizard3Dialog.dismiss();
                }
            });
            newWizard3Dialog.show();
        }
    }


    /**
     * Callback for logos loaded by asyncImageLoader: a drawable is converted, rounded like the
     * logo in initData and set on the view that requested it, while null falls back to
     * default_logo.
     */
    @Override
    public void imageLoaded(ImageView imageView, Drawable imageDrawable, String imageUrl) {
        if(imageDrawable != null){
            Bitmap bitmap = asyncImageLoader.drawableToBitamp(imageDrawable);
            bitmap = AndroidUtil.toRoundBitmap(bitmap);
            imageView.setImageBitmap(bitmap);
        }else
            imageView.setImageResource(R.drawable.default_logo);
    }
}
