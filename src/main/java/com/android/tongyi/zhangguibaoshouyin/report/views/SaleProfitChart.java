/*
 * Renders a two-amount comparison panel with three permission-dependent amount cells. The
 * constructor inflates sale_profit_chart into this layout, and setData then reads InAmt, OutAmt
 * and either AccountAmt or ProfitAmt from one JSON object. It shows exactly one of three panels:
 * no permission, no data, or the charts. With charts, the larger amount gets the fixed circle and
 * the smaller amount gets a circle scaled from 300 pixels by the ratio of the two. It then fills
 * the three AmtViews for whichever of Perm_JHPrice and Perm_CBPrice the user holds.
 */
package com.android.tongyi.zhangguibaoshouyin.report.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import org.json.JSONObject;

/**
 * 销售分析 - 销售利润图形
 *
 */
public class SaleProfitChart extends RelativeLayout {

    /**
     * Kept so setData can resolve the white text color for the AmtViews.
     */
    private Context context = null;
    /**
     * Looked up once from the inflated layout and handed out by getReportDateChart.
     */
    private ReportDateChart reportDateChart = null;

    public SaleProfitChart(Context context) {
        super(context);
        this.context = context;
        // attachToRoot is true, so the inflated views become children of this layout; every later
        // findViewById here depends on that.
        LayoutInflater.from(context).inflate(R.layout.sale_profit_chart, this, true);
        reportDateChart = (ReportDateChart) findViewById(R.id.report_date);
    }

    /**
     * Does the same work as the one-argument constructor when the view is built from XML
     * attributes.
     */
    public SaleProfitChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.sale_profit_chart, this, true);
        reportDateChart = (ReportDateChart) findViewById(R.id.report_date);
    }

    public ReportDateChart getReportDateChart() {
        return this.reportDateChart;
    }

    /**
     * data must be non-null because data.has is called on it. InAmt and OutAmt must parse as
     * floats, or Float.parseFloat throws NumberFormatException before any panel is chosen.
     */
    public void setData(JSONObject data){
        findViewById(R.id.profit_chart_ll).setVisibility(View.VISIBLE);
        String inAmt = BusiUtil.getValue(data, "InAmt");
        String outAmt = BusiUtil.getValue(data, "OutAmt");
        // AccountAmt wins when both keys exist. When neither exists, saleProfit stays an empty
        // string and is only shown when both permissions hold.
        String saleProfit = "";
        if(data.has("AccountAmt"))
            saleProfit = BusiUtil.getValue(data, "AccountAmt");
        else if(data.has("ProfitAmt"))
            saleProfit = BusiUtil.getValue(data, "ProfitAmt");
        String inAmtMoneyView = StringUtil.parseMoneyView(inAmt);
        String outAmtMoneyView = StringUtil.parseMoneyView(outAmt);
        // The raw values are parsed, not the display strings, so formatting added by
        // parseMoneyView cannot break the number.
        float inAmtF = Float.parseFloat(inAmt);
        float outAmtF = Float.parseFloat(outAmt);
        //两种价格权限都没有时显示无权限
        if (!BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice) && !BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice)) {
            // Each branch sets all three of charts, no_data and no_permission, so exactly one
            // panel is visible whatever an earlier call left behind.
            findViewById(R.id.charts).setVisibility(View.GONE);
            findViewById(R.id.no_data).setVisibility(View.GONE);
            findViewById(R.id.no_permission).setVisibility(View.VISIBLE);
        }
        else if (inAmtF <= 0 || outAmtF <= 0) {
            findViewById(R.id.charts).setVisibility(View.GONE);
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            findViewById(R.id.no_permission).setVisibility(View.GONE);
        } else {
            findViewById(R.id.charts).setVisibility(View.VISIBLE);
            findViewById(R.id.no_data).setVisibility(View.GONE);
            findViewById(R.id.no_permission).setVisibility(View.GONE);
            // Income larger: image1 is the full-size light gray circle for "收入", and image2 is the
            // blue circle for the smaller "支出" amount.
            if (inAmtF > outAmtF) {
                TextView income_outcome_text1 = (TextView) findViewById(R.id.income_outcome_text1);
                income_outcome_text1.setText("收入" + inAmtMoneyView);
                TextView income_outcome_text2 = (TextView) findViewById(R.id.income_outcome_text2);
                income_outcome_text2.setText("支出" + outAmtMoneyView);

                //设置图片高度
                ImageView income_outcome_image1 = (ImageView) findViewById(R.id.income_outcome_image1);
                income_outcome_image1.setBackgroundResource(R.drawable.light_gray_circle);
                ImageView income_outcome_image2 = (ImageView) findViewById(R.id.income_outcome_image2);
                income_outcome_image2.setBackgroundResource(R.drawable.blue_circle);

                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) income_outcome_image2.getLayoutParams();//取控件当前的布局参数

                // The blue circle's side is 300 px times out/in, floored at 0.08. For example, in
                // 1000 and out 250 gives 0.25 and 75 px, while out 50 gives 0.05, which is raised
                // to 0.08 and gives 24 px.
                double scale = outAmtF / inAmtF;
                if (scale < 0.08)
                    scale = 0.08;
                // LayoutParams sizes are in pixels, and the int cast truncates the fraction.
                param.height = (int) (300 * scale);
                param.width = (int) (300 * scale);

                income_outcome_image2.setLayoutParams(param);

                //权限处理
                if( (outAmtF <= 0) || !BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice) ){
                    findViewById(R.id.income_outcome_rl).setVisibility(View.GONE);
                    findViewById(R.id.income_outcome_ll).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.income_outcome_rl).setVisibility(View.VISIBLE);
                    findViewById(R.id.income_outcome_ll).setVisibility(View.VISIBLE);
                }
                // chart_1 follows Perm_CBPrice here; the mirrored branch below uses Perm_JHPrice
                // instead.
                if(BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice)){
                    findViewById(R.id.chart_1).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.chart_1).setVisibility(View.GONE);
                }

            } else if (inAmtF == outAmtF) {
                //设置图片高度
                ImageView income_outcome_image1 = (ImageView) findViewById(R.id.income_outcome_image1);
                // Equal amounts draw one light gray circle, and image2 is hidden because no ratio
                // is shown.
                income_outcome_image1.setBackgroundResource(R.drawable.light_gray_circle);
                ImageView income_outcome_image2 = (ImageView) findViewById(R.id.income_outcome_image2);
                income_outcome_image2.setVisibility(View.GONE);

                TextView income_outcome_text1 = (TextView) findViewById(R.id.income_outcome_text1);
                // This branch runs only when at least one permission holds, so one of these two
                // texts is always written: "收入" takes priority when Perm_CBPrice holds.
                if (BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice)) {
                    income_outcome_text1.setText("收入" + inAmtMoneyView);
                } else if (BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice)) {
                    income_outcome_text1.setText("支出" + outAmtMoneyView);
                }

                findViewById(R.id.income_outcome_rl).setVisibility(View.GONE);
                findViewById(R.id.income_outcome_ll).setVisibility(View.GONE);

            } else if (inAmtF < outAmtF) {
                // Expense larger: the label order is swapped so text1 and image1 still describe
                // the larger amount, now in blue.
                TextView income_outcome_text1 = (TextView) findViewById(R.id.income_outcome_text1);
                income_outcome_text1.setText("支出" + outAmtMoneyView);
                TextView income_outcome_text2 = (TextView) findViewById(R.id.income_outcome_text2);
                income_outcome_text2.setText("收入" + inAmtMoneyView);

                //设置图片高度
                ImageView income_outcome_image1 = (ImageView) findViewById(R.id.income_outcome_image1);
                income_outcome_image1.setBackgroundResource(R.drawable.blue_circle);
                ImageView income_outcome_image2 = (ImageView) findViewById(R.id.income_outcome_image2);
                income_outcome_image2.setBackgroundResource(R.drawable.light_gray_circle);

                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) income_outcome_image2.getLayoutParams();//取控件当前的布局参数

                // Same 0.08 floor with the ratio inverted. For example, in 200 and out 800 gives
                // 0.25 and a 75 px gray circle.
                double scale = inAmtF / outAmtF;
                if (scale < 0.08)
                    scale = 0.08;
                param.height = (int) (300 * scale);
                param.width = (int) (300 * scale);

                income_outcome_image2.setLayoutParams(param);

                //权限控制
                if( (inAmtF <= 0) || !BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice) ){
                    findViewById(R.id.income_outcome_rl).setVisibility(View.GONE);
                    findViewById(R.id.income_outcome_ll).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.income_outcome_rl).setVisibility(View.VISIBLE);
                    findViewById(R.id.income_outcome_ll).setVisibility(View.VISIBLE);
                }
               if(BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice)){
                   findViewById(R.id.chart_1).setVisibility(View.VISIBLE);
                }else{
                   findViewById(R.id.chart_1).setVisibility(View.GONE);
                }

            }
        }

        AmtView saleProfitView = (AmtView) findViewById(R.id.sale_profit);
        AmtView account1AmtView = (AmtView) findViewById(R.id.account1_amt);
        AmtView account2AmtView = (AmtView) findViewById(R.id.account2_amt);
        //权限控制
        if ( BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice) && BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice)) {
            saleProfitView.setAmt(StringUtil.parseMoneyEdit(saleProfit), context.getResources().getColor(R.color.white));
            account1AmtView.setAmt(StringUtil.parseMoneyEdit(inAmt), context.getResources().getColor(R.color.white));
            account2AmtView.setAmt(StringUtil.parseMoneyEdit(outAmt), context.getResources().getColor(R.color.white));
        } else if (!BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice) && !BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice) ) {
            saleProfitView.setAmt("-", context.getResources().getColor(R.color.white));
            saleProfitView.setNoPerm();
            account1AmtView.setAmt("-", context.getResources().getColor(R.color.white));
            account1AmtView.setNoPerm();
            account2AmtView.setAmt("-", context.getResources().getColor(R.color.white));
            account2AmtView.setNoPerm();
        } else if (BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice) &&   !BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice) ) {
            saleProfitView.setAmt("-", context.getResources().getColor(R.color.white));
            saleProfitView.setNoPerm();
            account1AmtView.setAmt("-", context.getResources().getColor(R.color.white));
            account1AmtView.setNoPerm();
            account2AmtView.setAmt(StringUtil.parseMoneyEdit(outAmt), context.getResources().getColor(R.color.white));
        } else if (!BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice) && BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice) ) {
            saleProfitView.setAmt("-", context.getResources().getColor(R.color.white));
            saleProfitView.setNoPerm();
            account1AmtView.setAmt(StringUtil.parseMoneyEdit(inAmt), context.getResources().getColor(R.color.white));
            account2AmtView.setAmt("-", context.getResources().getColor(R.color.white));
            account2AmtView.setNoPerm();

        }
    }


}
