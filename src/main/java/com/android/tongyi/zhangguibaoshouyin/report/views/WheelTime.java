package com.android.tongyi.zhangguibaoshouyin.report.views;

import android.view.View;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.NumericWheelAdapter;
import com.obbedor.app.core.listener.OnWheelChangedListener;
import com.obbedor.app.core.views.WheelView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One-date twin of TwoWheelTime over the wheels year, month and day found in the given view, with
 * the same item conventions and the same year range (TwoWheelTime's START_YEAR and END_YEAR).
 * initDateTimePicker must run before getTime.
 */
public class WheelTime {
    /**
     * This must be set before initDateTimePicker, which divides it into the row height. Left at 0,
     * no extra height is added.
     */
    public int screenheight;
    private View view;
    private WheelView wv_year, wv_month, wv_day;

    public WheelTime(View view) {
        this.view = view;
    }

    /**
     * @param month zero-based, as Calendar.MONTH
     * @param day one-based
     */
    public void initDateTimePicker(int year, int month, int day) {
        int startYear = TwoWheelTime.getSTART_YEAR();

        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_year.setAdapter(new NumericWheelAdapter(startYear, TwoWheelTime.getEND_YEAR()));
        wv_year.setCyclic(true);
        wv_year.setLabel("年");
        // The wheel index is counted from START_YEAR, so the year must lie between START_YEAR and
        // END_YEAR.
        wv_year.setCurrentItem(year - startYear);

        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCyclic(true);
        wv_month.setLabel("月");
        // A zero-based month is also the index of its number on the 1 to 12 wheel: month 0 shows
        // 1.
        wv_month.setCurrentItem(month);

        wv_day = (WheelView) view.findViewById(R.id.day);
        wv_day.setCyclic(true);
        // The adapter is set before setCurrentItem(day - 1), so the index is measured against this
        // month's length.
        setDayAdapter(year, month);
        wv_day.setLabel("日");
        wv_day.setCurrentItem(day - 1);

        // The day wheel follows the month length, and February follows the year.
        OnWheelChangedListener dayRangeListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Year and month are read back from the wheel indices, in the same way getTime
                // reads them.
                setDayAdapter(wv_year.getCurrentItem() + TwoWheelTime.getSTART_YEAR(), wv_month.getCurrentItem());
            }
        };
        wv_year.addChangingListener(dayRangeListener);
        wv_month.addChangingListener(dayRangeListener);

        // Same extra row height as TwoWheelTime: for a 1800-pixel screen it is 40.
        WheelView.ADDITIONAL_ITEM_HEIGHT = screenheight / 45;
    }

    private void setDayAdapter(int year, int month) {
        // Month 1 is February, so a leap year gives 29 days and any other year gives 28.
        Calendar c = new GregorianCalendar(year, month, 1);
        wv_day.setAdapter(new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /**
     * The date on the wheels; hour, minute and second carry the present time, as in TwoWheelTime.
     */
    public Calendar getTime() {
        // getInstance starts from the present moment, which is why the time of day is carried
        // over.
        Calendar curDate = Calendar.getInstance();
        curDate.set(wv_year.getCurrentItem() + TwoWheelTime.getSTART_YEAR(), wv_month.getCurrentItem(),
                wv_day.getCurrentItem() + 1);
        return curDate;
    }
}
