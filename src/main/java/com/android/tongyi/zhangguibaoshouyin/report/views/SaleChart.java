/*
 * A sales summary card that shows total sales amount, profit and sale count from a JSON object,
 * above a ReportDateChart header. The profit is shown only when the price permission check passes;
 * otherwise a dash and a no-permission state are shown.
 */
package com.android.tongyi.zhangguibaoshouyin.report.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import org.json.JSONObject;

public class SaleChart extends RelativeLayout{

    private Context context = null;
    private ReportDateChart reportDateChart = null;

    /**
     * Only this constructor inflates the layout and finds the date header; the two-argument
     * constructor does neither.
     */
    public SaleChart(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.sale_chart, this,
                true);
        reportDateChart = (ReportDateChart) findViewById(R.id.report_date);
    }

    public SaleChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Lets callers drive the embedded date header.
     */
    public ReportDateChart getReportDateChart(){
        return reportDateChart;
    }

    public void setData(JSONObject data){
        this.findViewById(R.id.sale_chart_ll).setVisibility(View.VISIBLE);
        // Reads the SaleCount, SaleProfitAmt and SaleAmt keys; the sales amount is passed on
        // unformatted, while the count and profit pass through StringUtil first.
        String saleTotalCount = StringUtil.getStockCount(BusiUtil.getValue(data, "SaleCount"));
        String SaleProfitAmt = StringUtil.parseMoneyEdit(BusiUtil.getValue(data,"SaleProfitAmt"));
        String saleAmt = BusiUtil.getValue(data, "SaleAmt");
        AmtView saleAmtView = (AmtView)findViewById(R.id.sale_amt);
        saleAmtView.setAmt(saleAmt, context.getResources().getColor(R.color.white));
        AmtView saleProfitView = (AmtView)findViewById(R.id.sale_profit);
        // Profit is visible only when BusiUtil.getBasePerm reports the Perm_CBPrice permission.
        if(BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice))
            saleProfitView.setAmt(SaleProfitAmt, context.getResources().getColor(R.color.white));
        else{
            saleProfitView.setAmt("-", context.getResources().getColor(R.color.white));
            saleProfitView.setNoPerm();
        }
        TextView buyCount = (TextView)findViewById(R.id.sale_count);
        buyCount.setText(saleTotalCount);


    }
}
