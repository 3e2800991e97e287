/*
 * A line chart of sales amounts over time, built from the PointList array in a JSON object.
 * initLineChart first calls setDataList, which parses each point into two parallel lists, decides
 * whether the Y axis should start at zero and builds lineData. Only when that succeeds does it
 * style the chart and attach the data. When the JSON or its PointList is missing, the have_data_ll
 * area is hidden and the no_data view is shown instead. The class registers itself as the chart's
 * selection and gesture listener.
 */
package com.android.tongyi.zhangguibaoshouyin.report.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartGestureListener;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.LogUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleLineChart extends RelativeLayout implements OnChartValueSelectedListener,
        OnChartGestureListener {


    private Context context = null;
    private Typeface mTf;
    /**
     * X-axis labels; kept index-aligned with saleAmtList because setDataList appends to both lists
     * in the same loop step.
     */
    ArrayList<String> timeList = new ArrayList<String>();

    List<Float> saleAmtList = new ArrayList<Float>();
    /**
     * Built by generateDataLine inside setDataList; stays null if no PointList array could be
     * read.
     */
    LineData lineData = null;

    /**
     * Written by setDataList and read later in initLineChart, so setDataList must run first.
     */
    private boolean isStartAtZero = false;

    public SaleLineChart(Context context) {
        super(context);
        this.context = context;
        // Loads the font from the app's assets folder; a missing file makes
        // Typeface.createFromAsset fail here.
        mTf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        LayoutInflater.from(context).inflate(R.layout.sale_line_chart, this,
                true);
    }

    public SaleLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void initLineChart(JSONObject data){
        // Parsing must come first: it fills lineData and isStartAtZero, which the styling code
        // below uses.
        boolean isHasData = setDataList(data);
        if(isHasData){
            LineChart lineChart = ((LineChart)findViewById(R.id.line_chart));
            // Overridden by setDrawYValues(false) further down, so values are not drawn on the
            // points.
            lineChart.setDrawYValues(true);
            lineChart.setDescription("");
            lineChart.setDrawVerticalGrid(false);
            lineChart.setDrawGridBackground(false);

            XLabels xLabels = lineChart.getXLabels();
            xLabels.setTextSize(11);
            xLabels.setCenterXLabelText(false);
            xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
            xLabels.setAvoidFirstLastClipping(true);
            xLabels.setTypeface(mTf);

            YLabels yLabels = lineChart.getYLabels();
            yLabels.setSeparateThousands(false);
            yLabels.setTypeface(mTf);
            // Six Y-axis labels.
            yLabels.setLabelCount(6);
            yLabels.setTextSize(11);
            yLabels.setSeparateThousands(false);

            lineChart.setBackgroundColor(context.getResources().getColor(R.color.white));
            xLabels.setTextColor(context.getResources().getColor(R.color.form_label));
            yLabels.setTextColor(context.getResources().getColor(R.color.form_label));
            lineChart.setBorderColor(context.getResources().getColor(R.color.form_top_line));
            lineChart.setBorderWidth(2);
            lineChart.setGridColor(context.getResources().getColor(R.color.line_chart_color));

            // lineData was produced by setDataList; it can still be null when setDataList returned
            // true after a JSONException.
            lineChart.setData(lineData);
            // Animates drawing along the X axis over 1000 ms.
            lineChart.animateX(1000);

            lineChart.setDoubleTapToZoomEnabled(true);
            lineChart.setDrawGridBackground(false);


            lineChart.setOnChartValueSelectedListener(this);
            // With highlighting off, taps do not mark any point.
            lineChart.setHighlightEnabled(false);
            lineChart.setOnChartGestureListener(this);
            lineChart.setDrawLegend(false);

            lineChart.setPadding(20, 0, 0, 20);

            //设置是否开始的值在零的位置
            if(this.isStartAtZero){
                lineChart.setStartAtZero(true);
            }else
                lineChart.setStartAtZero(false);

            lineChart.setDrawYValues(false);
        }

    }
    private LineData generateDataLine() {
        ArrayList<Entry> entries = new ArrayList<Entry>();

        for (int i = 0; i < saleAmtList.size(); i++) {
            // The X position is the list index, so point i lines up with timeList.get(i) as its
            // label.
            entries.add(new Entry(saleAmtList.get(i), i));
        }

        LineDataSet d = new LineDataSet(entries, "");
        d.setLineWidth(2.0f);
        d.setCircleSize(5.0f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        // the last point is drawn in a different colour
        int colorCount = saleAmtList.size();
        // With three points the circle colours are [line_chart_color, line_chart_color, blue], so
        // only the latest point stands out.
        for (int i = 0; i < colorCount; i++) {
            if(i == colorCount - 1){
                colors.add(context.getResources().getColor(R.color.blue));
            }else
                colors.add(context.getResources().getColor(R.color.line_chart_color));
        }

        d.setCircleColors(colors);
        d.setColor(context.getResources().getColor(R.color.line_chart_color));
        ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
        sets.add(d);

        // timeList gives the X labels; it is the same length as the entries because both lists
        // grow together.
        LineData cd = new LineData(timeList, sets);
        return cd;
    }

    public boolean setDataList(JSONObject data){
        // Stays true whenever a PointList key exists, including an empty array or a JSONException;
        // only a null object or a missing key gives false.
        boolean result = true;
        if(data != null){
            //是否有数据
            if(data.has("PointList")){
                JSONArray PointList;
                try {
                    PointList = data.getJSONArray("PointList");
                    if(PointList != null){
                        // Points are appended without clearing the lists, so a second call adds to
                        // the points already loaded.
                        for(int i=0;i<PointList.length();i++){
                            JSONObject obj = PointList.getJSONObject(i);
                            // A saleamt value that Float.parseFloat cannot read throws
                            // NumberFormatException, which is not caught here.
                            float saleAmt = Float.parseFloat(StringUtil.parseMoneyEdit(BusiUtil.getValue(obj, "saleamt")));
                            LogUtil.e("saleAmt",saleAmt+"=====");
                            String dateStr = BusiUtil.getValue(obj, "datestring");
                            saleAmtList.add(saleAmt);
                            timeList.add(dateStr);
                        }

                        // Starting at zero is turned off exactly when
                        // BusiUtil.isContainPositiveAndNagtive returns true for the collected
                        // amounts.
                        this.isStartAtZero = !BusiUtil.isContainPositiveAndNagtive(saleAmtList);

                        lineData = generateDataLine();
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
            else{
                findViewById(R.id.have_data_ll).setVisibility(View.GONE);
                findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                result = false;
            }

        }else{
            findViewById(R.id.have_data_ll).setVisibility(View.GONE);
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            result = false;
        }
        return result;
    }

    /**
     * The selection and gesture callbacks below have empty bodies, so registering this view as
     * listener adds no behaviour of its own.
     */
    @Override
    public void onValueSelected(Entry entry, int dataSetIndex) {

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }
}
