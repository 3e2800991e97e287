/*
 * Builds a two-date range picker (start and end) out of six WheelView widgets found inside a
 * supplied layout view. initDateTimePicker must run before getStartTime or getEndTime, because it
 * looks up the wheels, gives them numeric adapters and sets their starting positions. It also
 * registers listeners so that a change to a year or month wheel replaces that side's day adapter
 * with 28, 29, 30 or 31 days. The static START_YEAR offset is shared by every step, turning year
 * values into wheel indices and back again.
 */
package com.android.tongyi.zhangguibaoshouyin.report.views;

import android.view.View;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.NumericWheelAdapter;
import com.obbedor.app.core.listener.OnWheelChangedListener;
import com.obbedor.app.core.views.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class TwoWheelTime {
    /**
     * Read only at the end of initDateTimePicker, so assign it before that call; at its default of
     * 0 the extra item height becomes 0.
     */
    public int screenheight;
    private View view;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
    /**
     * Static, so shared by every instance. They bound both year wheels, and START_YEAR is also the
     * offset used by the listeners and getters to turn a wheel index back into a year. Change them
     * before initDateTimePicker and leave them alone until the dates are read, so that every
     * conversion uses the same offset.
     */
    private static int START_YEAR = 1990, END_YEAR = 2100;

    public static int getSTART_YEAR() {
        return START_YEAR;
    }

    public static void setSTART_YEAR(int sTART_YEAR) {
        START_YEAR = sTART_YEAR;
    }

    public static int getEND_YEAR() {
        return END_YEAR;
    }

    public static void setEND_YEAR(int eND_YEAR) {
        END_YEAR = eND_YEAR;
    }
    /**
     * Null until initDateTimePicker assigns them, and getStartTime/getEndTime read them directly.
     */
    private WheelView start_year,start_month,start_day,end_year,end_month,end_day;

    /**
     * Only keeps the layout; no wheel is looked up until initDateTimePicker.
     */
    public TwoWheelTime(View view) {
        super();
        this.view = view;
        setView(view);
    }
    /**
     * @Description: 初始化开始和结束日期选择器
     */
    public void initDateTimePicker(int start_year_num,int start_month_num,int start_day_num,
    		int end_year_num,int end_month_num,int end_day_num){
	  	//添加大小月月份并将其转换为list,方便之后的判断
        String[] months_big = {"1","3","5","7","8","10","12"};
        String[] months_little = {"4","6","9","11"};	 	
	  	// Month numbers are stored 1-based as strings, and the lookups build them from a month
	  	// index plus one, so the month arguments are 0-based (0 = January) while the day arguments
	  	// are 1-based. February is in neither list and falls through to the leap-year test.
	  	final List<String> list_big = Arrays.asList(months_big);
	  	final List<String> list_little = Arrays.asList(months_little);

	  	//获取开始年份
    	start_year = (WheelView) view.findViewById(R.id.start_year);
    	// Wheel index = year minus START_YEAR; with the default 1990, a start_year_num of 2015
    	// selects index 25.
    	@SuppressWarnings("rawtypes") NumericWheelAdapter numericWheelAdapter1=new NumericWheelAdapter(START_YEAR, END_YEAR);
    	start_year.setAdapter(numericWheelAdapter1);
    	start_year.setCyclic(true);//可循环滚动
    	start_year.setLabel("年");//添加文字
    	start_year.setCurrentItem(start_year_num - START_YEAR);//初始化时显示的数据

	  	//获取结束年份
    	end_year = (WheelView) view.findViewById(R.id.end_year);
    	@SuppressWarnings("rawtypes") NumericWheelAdapter numericWheelAdapter5=new NumericWheelAdapter(START_YEAR, END_YEAR);
    	end_year.setAdapter(numericWheelAdapter5);
    	end_year.setCyclic(true);//可循环滚动
    	end_year.setLabel("年");//添加文字
    	end_year.setCurrentItem(end_year_num - START_YEAR);//初始化时显示的数据

    	//获取开始月份
    	start_month = (WheelView) view.findViewById(R.id.start_month);
    	@SuppressWarnings("rawtypes") NumericWheelAdapter numericWheelAdapter2=new NumericWheelAdapter(1, 12);
    	start_month.setAdapter(numericWheelAdapter2);
    	start_month.setCyclic(true);
    	start_month.setLabel("月");
    	// The 0-based month argument is used directly as the wheel index.
    	start_month.setCurrentItem(start_month_num );

	  	//获取结束月份
    	end_month = (WheelView) view.findViewById(R.id.end_month);
    	@SuppressWarnings("rawtypes") NumericWheelAdapter numericWheelAdapter6=new NumericWheelAdapter(1, 12);
    	end_month.setAdapter(numericWheelAdapter6);
    	end_month.setCyclic(true);
    	end_month.setLabel("月");
    	end_month.setCurrentItem(end_month_num );

    	//获取开始日
    	start_day = (WheelView) view.findViewById(R.id.start_day);
    	// The day adapter is chosen before setCurrentItem so the index is applied against the
    	// right day count; index 0..n-1 stands for day 1..n.
    	start_day.setCyclic(true);
    	//判断大小月及是否闰年,用来确定"日"的数据
    	if(list_big.contains(String.valueOf(start_month_num + 1))){
    		@SuppressWarnings("rawtypes") NumericWheelAdapter numericWheelAdapter3=new NumericWheelAdapter(1, 31);
    		start_day.setAdapter(numericWheelAdapter3);
    	}else if(list_little.contains(String.valueOf(start_month_num + 1))){
    		@SuppressWarnings("rawtypes") NumericWheelAdapter numericWheelAdapter4=new NumericWheelAdapter(1, 30);
    		start_day.setAdapter(numericWheelAdapter4);
    	}else{
    		// Gregorian rule: 2024 gives 29 days, while 2100 (divisible by 100 but not 400) gives
    		// 28. For example, start_month_num 1 builds "2", matches neither list, and reaches
    		// this test.
    		if((start_year_num % 4 == 0 && start_year_num % 100 != 0) || start_year_num % 400 == 0)
    			start_day.setAdapter(new NumericWheelAdapter(1, 29));
    		else
    			start_day.setAdapter(new NumericWheelAdapter(1, 28));
    	}
    	start_day.setLabel("日");
    	// Day 15 becomes index 14.
    	start_day.setCurrentItem(start_day_num -1);

    	//获取结束日
    	end_day = (WheelView) view.findViewById(R.id.end_day);
    	// Same month and leap-year choice as the start day, driven by the end arguments.
    	end_day.setCyclic(true);
    	//判断大小月及是否闰年,用来确定"日"的数据
    	if(list_big.contains(String.valueOf(end_month_num + 1))){
    		@SuppressWarnings("rawtypes") NumericWheelAdapter numericWheelAdapter3=new NumericWheelAdapter(1, 31);
    		end_day.setAdapter(numericWheelAdapter3);
    	}else if(list_little.contains(String.valueOf(end_month_num + 1))){
    		@SuppressWarnings("rawtypes") NumericWheelAdapter numericWheelAdapter4=new NumericWheelAdapter(1, 30);
    		end_day.setAdapter(numericWheelAdapter4);
    	}else{
    		if((end_year_num % 4 == 0 && end_year_num % 100 != 0) || end_year_num % 400 == 0)
    			end_day.setAdapter(new NumericWheelAdapter(1, 29));
    		else
    			end_day.setAdapter(new NumericWheelAdapter(1, 28));
    	}
    	end_day.setLabel("日");
    	end_day.setCurrentItem(end_day_num -1);

        //开始年变化切换
    	OnWheelChangedListener wheelListener_startYear = new OnWheelChangedListener() {
            // The listeners are added only after every setCurrentItem call above, so the initial
            // positioning does not run them. Here the new index is turned back into a year (25 +
            // 1990 = 2015), and the month is read from the start month wheel, which is still in
            // its 0-based index form.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + START_YEAR;
                //判断大小月及是否闰年,用来确定"日"的数据
                if(list_big.contains(String.valueOf(start_month.getCurrentItem() + 1))){
                	start_day.setAdapter(new NumericWheelAdapter(1, 31));
                }else if(list_little.contains(String.valueOf(start_month.getCurrentItem() + 1))){
                	start_day.setAdapter(new NumericWheelAdapter(1, 30));
                }else{
                	if((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
                		start_day.setAdapter(new NumericWheelAdapter(1, 29));
                	else
                		start_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };

        //开始月变化切换
        OnWheelChangedListener wheelListener_startMonth = new OnWheelChangedListener() {
            // The new month index is shifted to 1-based before the list lookup, and for February
            // the year is rebuilt from the start year wheel's current index.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            	int month_num = newValue +1;
            	//判断大小月及是否闰年,用来确定"日"的数据
            	if(list_big.contains(String.valueOf(month_num))){
            		start_day.setAdapter(new NumericWheelAdapter(1, 31));
            	}else if(list_little.contains(String.valueOf(month_num))){
            		start_day.setAdapter(new NumericWheelAdapter(1, 30));
            	}else{
            		if(((start_year.getCurrentItem()+START_YEAR) % 4 == 0 && (start_year.getCurrentItem()+START_YEAR) % 100 != 0) || (start_year.getCurrentItem()+START_YEAR) % 400 == 0)
            			start_day.setAdapter(new NumericWheelAdapter(1, 29));
            		else
            			start_day.setAdapter(new NumericWheelAdapter(1, 28));
            	}
            }
        };

        //开始年变化监听
        start_year.addChangingListener(wheelListener_startYear);
        //开始月变化监听
        start_month.addChangingListener(wheelListener_startMonth);

        //结束年变化切换
    	OnWheelChangedListener wheelListener_endYear = new OnWheelChangedListener() {
            // Mirror of the start-year listener, reading end_month and refilling end_day.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + START_YEAR;
                //判断大小月及是否闰年,用来确定"日"的数据
                if(list_big.contains(String.valueOf(end_month.getCurrentItem() + 1))){
                	end_day.setAdapter(new NumericWheelAdapter(1, 31));
                }else if(list_little.contains(String.valueOf(end_month.getCurrentItem() + 1))){
                	end_day.setAdapter(new NumericWheelAdapter(1, 30));
                }else{
                	if((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
                		end_day.setAdapter(new NumericWheelAdapter(1, 29));
                	else
                		end_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };

        //结束月变化切换
        OnWheelChangedListener wheelListener_endMonth = new OnWheelChangedListener() {
            // Mirror of the start-month listener, reading end_year and refilling end_day.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            	int month_num = newValue +1;
            	//判断大小月及是否闰年,用来确定"日"的数据
            	if(list_big.contains(String.valueOf(month_num))){
            		end_day.setAdapter(new NumericWheelAdapter(1, 31));
            	}else if(list_little.contains(String.valueOf(month_num))){
            		end_day.setAdapter(new NumericWheelAdapter(1, 30));
            	}else{
            		if(((end_year.getCurrentItem()+START_YEAR) % 4 == 0 && (end_year.getCurrentItem()+START_YEAR) % 100 != 0) || (end_year.getCurrentItem()+START_YEAR) % 400 == 0)
            			end_day.setAdapter(new NumericWheelAdapter(1, 29));
            		else
            			end_day.setAdapter(new NumericWheelAdapter(1, 28));
            	}
            }
        };

        //结束年变化监听
        end_year.addChangingListener(wheelListener_endYear);
        //结束月变化监听
        end_month.addChangingListener(wheelListener_endMonth);

        // Integer division: a screenheight of 1920 gives 42 (42.67 truncated).
        int hight = screenheight / 45;

        // A static field on WheelView, so the value reaches every wheel, not only the six here.
        WheelView.ADDITIONAL_ITEM_HEIGHT = hight;
    }

    /**
     * Starts from Calendar.getInstance(), so any field not set below keeps the current time. The
     * year is the index plus START_YEAR and the day is the index plus one; indices 25 and 9 give
     * year 2015 and day 10.
     */
    public Calendar getStartTime() {

        Calendar curDate = Calendar.getInstance();
        curDate.set(Calendar.YEAR, start_year.getCurrentItem()
                + START_YEAR);
        curDate.set(Calendar.MONDAY, start_month.getCurrentItem());
        curDate.set(Calendar.DAY_OF_MONTH, start_day.getCurrentItem() + 1);
        return curDate;
    }

    /**
     * Same conversion as getStartTime, applied to the three end wheels.
     */
    public Calendar getEndTime() {
        Calendar curDate = Calendar.getInstance();
        curDate.set(Calendar.YEAR, end_year.getCurrentItem()
                + START_YEAR);
        curDate.set(Calendar.MONDAY, end_month.getCurrentItem());
        curDate.set(Calendar.DAY_OF_MONTH, end_day.getCurrentItem() + 1);
        return curDate;
    }
}
