/*
 * A date header with previous and next arrows for reports, in one of three modes: a single day, a
 * single month, or a free-text period with the arrows hidden. setCurDate fills the centre label
 * and the two neighbour labels, and setStartEndDate switches to period mode. getCurTime turns the
 * displayed text back into a friendly caption such as 今日 or 上个月 by matching it against today's
 * date. The stored Calendar is the caller's own object, and getCurDate hands that same object
 * back, so callers step dates by changing it and calling setCurDate again.
 */
package com.android.tongyi.zhangguibaoshouyin.report.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReportDateChart extends LinearLayout {
    private Context context = null;
    /**
     * The child views are looked up only by the two-argument constructor; the other constructor
     * leaves them null.
     */
    TextView curDateView = null;
    LinearLayout previewsViewLL = null;
    LinearLayout nextViewLL = null;
    Calendar calendar = Calendar.getInstance();
    TextView previewDateView = null;
    TextView nextDateView = null;
    /**
     * Set by setCurDate or setStartEndDate; getCurTime reads it to decide how to read the text
     * shown in curDateView.
     */
    private int timeType = 0;  //0 report_by_day 表示日；1 report_by_month 表示月；2 时间段


    public ReportDateChart(Context context) {
        super(context);
        this.context = context;
    }

    public ReportDateChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.report_data_view, this,
                true);
        curDateView = (TextView) findViewById(R.id.today);
        previewsViewLL = (LinearLayout) findViewById(R.id.previews_date_ll);
        nextViewLL = (LinearLayout) findViewById(R.id.next_date_ll);
        previewDateView = (TextView) findViewById(R.id.previews_date);
        nextDateView = (TextView) findViewById(R.id.next_date);
        // Shows the current day on first display, in day mode.
        setCurDate(calendar, 0);
    }

    public LinearLayout getPreviewsDateView() {
        return previewsViewLL;
    }

    public LinearLayout getNextDateView() {
        return nextViewLL;
    }

    public Calendar getCurDate() {
        return calendar;
    }

    /**
     *
     * @param mCalendar
     * @param timeType   //0 report_by_day 表示日；1 report_by_month 表示月 2 时间段
     */
    public void  setCurDate(Calendar mCalendar, int timeType) {
        this.timeType = timeType;
        // The caller's Calendar is kept by reference, not copied.
        this.calendar = mCalendar;
        Date curDate = new Date(mCalendar.getTimeInMillis());
        String dateStr;
        if(timeType == 0){

            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateStr = sDateFormat.format(curDate);
            curDateView.setText(dateStr);

            // The shared calendar is moved back one day, forward two and back one, so it ends
            // where it began; for example, on the 1st of a month that follows a 30-day month, the
            // labels read 30日 and 2日.
            mCalendar.add(Calendar.DATE, -1);
            previewDateView.setText(mCalendar.get(Calendar.DATE) + "日");
            mCalendar.add(Calendar.DATE, 2);
            nextDateView.setText(mCalendar.get(Calendar.DATE) + "日");
            mCalendar.add(Calendar.DATE, -1);
        }else if (timeType == 1){

            // No zero padding (for example 2024年3月), which matches the string getCurTime builds
            // for comparison.
            dateStr = mCalendar.get(Calendar.YEAR) + "年"
                    + (mCalendar.get(Calendar.MONTH) + 1) + "月";
            curDateView.setText(dateStr);

            //设置之前的年月
            mCalendar.add(Calendar.MONTH, -1);
            previewDateView.setText((mCalendar.get(Calendar.MONTH) + 1) + "月");
            //设置后一月的年月
            mCalendar.add(Calendar.MONTH, 2);
            nextDateView.setText((mCalendar.get(Calendar.MONTH) + 1) + "月");

            mCalendar.add(Calendar.MONTH, -1);
        }
        // Any timeType, including values other than 0 or 1, shows both arrows, even though no text
        // is set for other values.
        previewsViewLL.setVisibility(View.VISIBLE);
        nextViewLL.setVisibility(View.VISIBLE);
    }

    /**
     * Period mode: the caller supplies the finished text, and the arrows are hidden because there
     * is no neighbour to step to.
     */
    public void setStartEndDate(String timeDuration){
        this.timeType = 2;
        curDateView.setText(timeDuration);
        previewsViewLL.setVisibility(View.GONE);
        nextViewLL.setVisibility(View.GONE);
    }

    /**
     * Formats exactly like day mode in setCurDate, but leaves timeType and the arrow visibility
     * unchanged.
     */
    public void setCurMonth(Calendar mCalendar) {
        this.calendar = mCalendar;
        Date curDate = new Date(mCalendar.getTimeInMillis());
        String dateStr;

            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateStr = sDateFormat.format(curDate);
            curDateView.setText(dateStr);

            mCalendar.add(Calendar.DATE, -1);
            previewDateView.setText(mCalendar.get(Calendar.DATE) + "日");
            mCalendar.add(Calendar.DATE, 2);
            nextDateView.setText(mCalendar.get(Calendar.DATE) + "日");
            mCalendar.add(Calendar.DATE, -1);
    }

    public String getCurTime(boolean isShowDetaiDate){
        String curTime = "";
        Calendar today = Calendar.getInstance();
        // The result is worked out from the label text, not from the stored calendar, so it
        // depends on the formats written by setCurDate.
        String nowDate = curDateView.getText().toString();
        if(timeType == 0){
            Date todayDate = new Date(today.getTimeInMillis());
            SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd");
            String todayDateStr =dateFormat.format(todayDate);
            if(nowDate.equals(todayDateStr)){
                if(isShowDetaiDate){
                    curTime = "今日（"+todayDateStr+"）";
                }else
                    curTime = "今日";
            }else{
                // The comparison falls back to yesterday only after today fails to match.
                today.add(Calendar.DATE, - 1);
                Date yestodayDate = new Date(today.getTimeInMillis());
                String yestodayDateStr = dateFormat.format(yestodayDate);
                if(nowDate.equals(yestodayDateStr)){
                    if(isShowDetaiDate){
                        curTime = "昨日（"+yestodayDateStr+"）";
                    }else
                        curTime = "昨日";
                }else{

                    // The label is assumed to be yyyy-MM-dd; the three parts keep their leading
                    // zeros, giving for example 2024年03月05日.
                    String[] nowDateStr = nowDate.split("-");
                    curTime = nowDateStr[0]+"年"+nowDateStr[1]+
                            "月"+nowDateStr[2]+"日";
                }
            }
        }else if(timeType == 1){
            String curMonthStr = today.get(Calendar.YEAR) + "年"
                    + (today.get(Calendar.MONTH) + 1) + "月";
            if(curMonthStr.equals(nowDate)){
                if(isShowDetaiDate){
                    curTime = "本月（"+nowDate+"）";
                }else
                    curTime = "本月";
            }else{
                // Calendar.add moves January back to December of the previous year, so last month
                // also works across a year boundary.
                today.add(Calendar.MONTH, -1);
                String lastMonthStr =  today.get(Calendar.YEAR) + "年"
                        + (today.get(Calendar.MONTH) + 1) + "月";
                if(lastMonthStr.equals(nowDate)){
                    if(isShowDetaiDate){
                        curTime = "上个月（"+nowDate+"）";
                    }else
                        curTime = "上个月";
                }else{
                    curTime = nowDate;
                }
            }
        }else if(timeType == 2){
            // Both branches return the displayed text as it stands.
            if("全部".equals(nowDate)){
                curTime = nowDate;
            }else
                curTime =  nowDate;
        }
        // Returns an empty string when timeType is not 0, 1 or 2.
        return curTime;
    }
}
