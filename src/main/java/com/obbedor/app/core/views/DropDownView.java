/*
 * A form row that shows a label and a value and acts in one of three modes picked by widget_type:
 * "0" shows text set by callers, "1" opens a date picker when the row is tapped, and "2" shows an
 * image whose tap flips a "0"/"1" state. Callers fill the row through the setText overloads, and
 * getSelectValue returns either that state or the id stored by setText(id, name). In date mode
 * showDatePick builds the dialog from the current value, and setChildDisplay enables only the
 * picker columns that flag_str from setFlag asks for. The listener then writes the chosen date
 * back through setText. setState and setDisable switch between the editable value view txtValue
 * and the read-only view runtxtValue.
 */
package com.obbedor.app.core.views;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.DateUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.Calendar;

public class DropDownView extends RelativeLayout implements View.OnClickListener {
	
	TextView txtLabel = null;
	TextView txtValue = null;
	ImageView mustInput = null;
	TextView runtxtValue = null;
	private LinearLayout arrowLL = null;
	/**
	 * Holds "year", "month" or anything else for a full date; it decides which picker columns stay
	 * enabled and the shape of the text written back by the listener.
	 */
	private String flag_str;
	private Context context = null;
	private DatePickerDialog datePickerDialog = null;
	/**
	 * Only the value 2 changes behaviour, in setShowType, where it forces month mode; at 1 the
	 * picker is left as built.
	 */
	private int showType = 1;
	private ImageView stateImg = null;
	/**
	 * Toggle state for type "2", kept as "0" or "1" text; "0" shows the unable image and reads as
	 * 停用 in read-only mode, any other value reads as 启用.
	 */
	private String state = "0";
	private String widget_type = "";
	private AttributeSet attrs = null;
	private String relateId = "";//关联id
	private String relateName = "";//关联名称
	LinearLayout ll_line = null;
	/**
	 * Earliest selectable date in epoch milliseconds, or -1 for no limit; setMinOrMaxDate sets it
	 * and showDatePick applies it.
	 */
	private long minDate = -1;
	
	/**
	 * Used when the row is built from code: with no attributes the row is type "0", the required
	 * marker is hidden and the row gets no click listener, so no date picker opens from a tap.
	 */
	public DropDownView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.form_dropdown, this, true);
		txtLabel = (TextView)findViewById(R.id.txtLabel);
		txtValue = (TextView)findViewById(R.id.txtValue);
		mustInput = (ImageView)findViewById(R.id.mustInput);
		runtxtValue = (TextView)findViewById(R.id.runtxtValue);
		stateImg = (ImageView)findViewById(R.id.state_img);
		arrowLL = (LinearLayout)findViewById(R.id.arrow_ll);
		ll_line = (LinearLayout)findViewById(R.id.line);
		mustInput.setVisibility(View.INVISIBLE);
		widget_type = "0";
		stateImg.setOnClickListener(this);
	}
	/**
	 * isEdit is also checked by onClick, so a date row ignores taps while it is read-only. With
	 * isEdit true and must_input false, the required marker keeps whatever visibility it had
	 * before.
	 */
	public void setState(boolean isEdit,boolean must_input)
	{

		this.isEdit = isEdit;
		
		if(isEdit)
		{
			if(must_input)
			mustInput.setVisibility(View.VISIBLE);;
			txtLabel.setTextColor(getResources().getColor(R.color.form_label));
			txtValue.setVisibility(View.VISIBLE);
			runtxtValue.setVisibility(View.GONE);
		}
		else
		{
			mustInput.setVisibility(View.INVISIBLE);;
			txtLabel.setTextColor(getResources().getColor(R.color.detail_label));
			txtValue.setVisibility(View.GONE);
			runtxtValue.setVisibility(View.VISIBLE);
			
			// In read-only mode a toggle row replaces its image with a word chosen from state.
			if("2".equals(widget_type))
			{
				stateImg.setVisibility(View.GONE);
				if("0".equals(state))
					runtxtValue.setText("停用");
				else
					runtxtValue.setText("启用");
			}
			
		}
	}
	
	/**
	 * Restyles the row for a dark background: white label, light-gray value and a white arrow
	 * image.
	 */
	public void setSelectBranchUI()
	{
	    txtLabel.setTextColor(getResources().getColor(R.color.white));
	    txtValue.setTextColor(getResources().getColor(R.color.BarChart_light_gray));
	    ImageView arrowImg = (ImageView)findViewById(R.id.right_arrow);
	    arrowImg.setImageResource(R.drawable.right_arrow_white);
	}
	
	public void setFirstLineVisiable(boolean showline)
	{
		if(showline)
			ll_line.setVisibility(View.VISIBLE);
		else
			ll_line.setVisibility(View.GONE);
	}
	
	/**
	 * Puts the row in read-only form like setState(false, ...), but it also forces the text
	 * container visible and the toggle container hidden, and lets the caller keep or hide the
	 * arrow. It does not change isEdit, so a date row can still open its picker on tap.
	 */
	public void setDisable(boolean isArrow)
	{
		if(isArrow)
			arrowLL.setVisibility(View.VISIBLE);
		else
			arrowLL.setVisibility(View.GONE);
		
		mustInput.setVisibility(View.INVISIBLE);;
		txtLabel.setTextColor(getResources().getColor(R.color.detail_label));
		txtValue.setVisibility(View.GONE);
		runtxtValue.setVisibility(View.VISIBLE);
		findViewById(R.id.ll_txt).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_state).setVisibility(View.GONE);
		
		if("2".equals(widget_type))
		{
			stateImg.setVisibility(View.GONE);
			if("0".equals(state))
				runtxtValue.setText("停用");
			else
				runtxtValue.setText("启用");
		}
	}
	
	/**
	 * Clears both the value and its hint, while setOnlyLabel builds the hint from 请选择 plus the
	 * label.
	 */
	public void setLabel(String label)
	{
		txtLabel.setText(label);
		txtValue.setText("");
		txtValue.setHint("");
	}
	
	public void setHint(String hint)
	{
		txtValue.setHint(hint);
	}

	public void setOnlyLabel(String label)
	{
		txtLabel.setText(label);
		txtValue.setHint("请选择" + label);
	}
	/**
	 * Shows the editable value view and writes the value to both text views, turning null or the
	 * literal text "null" into empty. Unlike setText(String), it does not clear the related id or
	 * update the toggle state.
	 */
	public void setText(String txt_value,boolean isShowArrow)
	{
		if(isShowArrow)
		{
			arrowLL.setVisibility(View.VISIBLE);
		}
		else
			arrowLL.setVisibility(View.GONE);
		
		txtValue.setVisibility(View.VISIBLE);
		runtxtValue.setVisibility(View.GONE);
		
		if(txt_value == null || "null".equals(txt_value.toString()))
			txt_value = "";
		
		txtValue.setText(txt_value);
		runtxtValue.setText(StringUtil.replaceNullStr(txt_value));
	}
	
	
	/**
	 * Works like the two-argument setText without touching the arrow, and also centres runtxtValue
	 * with a 12 pixel right margin; the cast expects runtxtValue to sit inside a LinearLayout.
	 */
	public void setTextShowArrow(String txt_value)
	{

		txtValue.setVisibility(View.VISIBLE);
		runtxtValue.setVisibility(View.GONE);
		if(txt_value == null || "null".equals(txt_value.toString()))
			txt_value = "";
		
		txtValue.setText(txt_value);
		runtxtValue.setText(StringUtil.replaceNullStr(txt_value));
		
		LinearLayout.LayoutParams linearParamsRun = (LinearLayout.LayoutParams)runtxtValue.getLayoutParams(); 
		linearParamsRun.gravity = Gravity.CENTER;
		linearParamsRun.setMargins(0,0,12,0);
		runtxtValue.setLayoutParams(linearParamsRun);
	}
	
	/**
	 * Returns the shown text, not the related id; on a toggle row, after a tap, this is the
	 * "0"/"1" state that onClick wrote.
	 */
	public String getText()
	{
		return txtValue.getText().toString();
	}
	
	/**
	 * 返回选择项的值（id或状态）
	 * @return
	 */
	public String getSelectValue()
	{
		// relateId stays empty until setText(id, name) is called with a non-empty name.
		if("2".equals(widget_type)){
			return state;
		}else{
			return relateId;
		}
	}
	
	/**
	 * 设置关联id与关联名称，但是显示在UI上的是名称
	 * @param id
	 * @param name
	 */
	public void setText(String id,String name){
		// The id is stored before setText(name) runs because that call clears both fields when
		// name is empty, so an empty name does not leave an id behind.
		this.relateId = id;
		this.relateName = name;
		setText(name);
	}
	
	/**
	 * An empty value also drops the related id and name. On toggle rows the text itself becomes
	 * the new state and picks the image: "0" shows unable and any other text shows able.
	 */
	public void setText(String txt_value)
	{
		if(txt_value == null || "null".equals(txt_value.toString()))
			txt_value = "";
		
		this.txtValue.setText(txt_value);
		this.runtxtValue.setText(txt_value);
		//关联
		if(StringUtil.isStringEmpty(txt_value)){
			relateId = "";
			relateName = "";
		}
		
		if("2".equals(widget_type))
		{
			state = txt_value;
			if("0".equals(txt_value))
				stateImg.setImageResource(R.drawable.unable);
			else
				stateImg.setImageResource(R.drawable.able);
		}
		
	}
	
	public void setArrawVisible(boolean isShowArrow)
	{
		if(isShowArrow)
		{
			arrowLL.setVisibility(View.VISIBLE);
		}
		else
			arrowLL.setVisibility(View.GONE);
	}
	
	
	/**
	 * Opens a date picker that starts at the current value, or at today when the value is empty.
	 * The value is split on "-", so "Y-05-07" gives the dialog month index 4 and day 7, and each
	 * missing part gets 1. The dialog is shown before its window is searched because the
	 * DatePicker is found in that window's view tree. After that, the minimum date, showType and
	 * the setFlag column rules are applied in that order.
	 */
	@SuppressLint("NewApi")
	/**
	 * 设置日期
	 */
	public void showDatePick()
	{
		String contentDate = txtValue.getText().toString();
		if(contentDate == null || "".equals(contentDate.toString()))
		{
			Calendar calendar = Calendar.getInstance();
			datePickerDialog = new DatePickerDialog(getContext(), 
					listener, 
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			
		}
		else
		{
			String[] dateArray = contentDate.toString().split("-");
			
			datePickerDialog = new DatePickerDialog(getContext(), 
					listener, 
					Integer.parseInt(dateArray[0]), dateArray.length >= 2 ? Integer.parseInt(dateArray[1])-1 : 1,
					dateArray.length >= 3 ? Integer.parseInt(dateArray[2]) : 1);
			
		}

        datePickerDialog.show();

		//隐藏输入法
		datePickerDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        DatePicker dp = findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
        // The minimum date is applied only from API 11 on, and only when setMinOrMaxDate has
        // stored one.
        if (AndroidUtil.getSDKVersion() >= 11 && minDate != -1) {
        	dp.setMinDate(minDate);
        }

        setShowType(dp);
        setChildDisplay(flag_str);
	}

	/**
	 * Stores the earliest allowed date for later pickers as milliseconds; an empty string keeps
	 * the earlier limit, including the -1 default.
	 */
	public void setMinOrMaxDate(String minDateStr){
		if (StringUtil.isStringNotEmpty(minDateStr)){
			minDate = DateUtil.addDay(DateUtil.parseDateStrToDate(minDateStr), 0).getTime();
		}
	}
	/**
	 * Maps flag to picker columns through the system date order. For "year" with a day-month-year
	 * or month-day-year order only the third column stays on, otherwise only the first. For
	 * "month" with "dd-mm-yyyy" the second and third columns stay on. Any other flag enables all
	 * three columns. The method reads datePickerDialog, so it must run after showDatePick has
	 * created the dialog.
	 */
	public void setChildDisplay(String flag){
		DatePicker dp = findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
		//获取系统设置的日期格式
		String dateFormatStr = AndroidUtil.getSystemDateFormat(BaseActivity.baseContext).toLowerCase();
		if ( dp != null ) {
			if ("year".equals(flag)) {
				//系统设置为日月年或月日年形式，年在第三列，只保留年列可用
				if("mm-dd-yyyy".equals(dateFormatStr) || "dd-mm-yyyy".equals(dateFormatStr)){
					setDisplay(dp,false,false,true);
				}else{//年月日，年在第一列，只保留年列可用
					setDisplay(dp,true,false,false);
				}
			}else if ("month".equals(flag)) {
				//系统设置为月日年形式
				if("mm-dd-yyyy".equals(dateFormatStr)){
					setDisplay(dp, true, false, true);
				}else if("dd-mm-yyyy".equals(dateFormatStr)){
					setDisplay(dp, false, true, true);
				}else{
					setDisplay(dp, true, true, false);
				}
            }else{
				setDisplay(dp, true, true, true);
            }
		}
	}
	//设置datepicker前三列是否可用，可用为true，不可用为false
	private void setDisplay(DatePicker dp,boolean year,boolean month,boolean day){
		((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(0).setEnabled(year);;
		((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(1).setEnabled(month);
		((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setEnabled(day);
	}
	/**
	 * setState sets this; while it is false, taps on a date row do not open the picker.
	 */
	private boolean isEdit = true;
	/**
	 * Writes the picked date back through setText in the shape flag_str asks for, padding month
	 * and day to two digits. For example, monthOfYear 0 and dayOfMonth 9 become "01" and "09", so
	 * a full date reads year-01-09 and a "month" flag gives year-01.
	 */
	private DatePickerDialog.OnDateSetListener listener =new DatePickerDialog.OnDateSetListener()
    {
    	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    		String mouth = String.valueOf(monthOfYear+1);
    		String day = String.valueOf(dayOfMonth);
    		if((monthOfYear+1) < 10)
    		{
    			mouth = "0" + (monthOfYear+1);
    		}
    		if((dayOfMonth) < 10)
    		{
    			day = "0" + dayOfMonth;
    		}
    		
    		if ("year".equals(flag_str)) {
            	setText(year+"");
			}else if ("month".equals(flag_str)) {
            	setText(year+"-"+mouth);				
			}else{
				setText(year+"-"+mouth+"-"+day);
            }
    	}
    };
    
    
    /**
     * Only reports the VerifyWarehousePerm attribute read by the attribute constructor; nothing in
     * this view acts on it.
     */
    public boolean getVerifyWarehousePerm()
    {
    	return VerifyWarehousePerm;
    }

    private boolean VerifyWarehousePerm = false;//是否需要校验仓库权限，默认不需要校验
    
	/**
	 * Builds the row from XML attributes: mustinput and showline set the marker and the divider,
	 * widgetType picks the mode, and label fills the label plus a 请选择 hint. Type "2" hides the
	 * arrow and the text container, shows the toggle and starts from the integer value attribute,
	 * 0 when it is absent. Type "1" makes the whole row tappable so that it opens the picker.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public DropDownView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;
		LayoutInflater.from(context).inflate(R.layout.form_dropdown, this, true);
		txtLabel = (TextView)findViewById(R.id.txtLabel);
		txtValue = (TextView)findViewById(R.id.txtValue);
		mustInput = (ImageView)findViewById(R.id.mustInput);
		runtxtValue = (TextView)findViewById(R.id.runtxtValue);
		stateImg = (ImageView)findViewById(R.id.state_img);
		
		arrowLL = (LinearLayout)findViewById(R.id.arrow_ll);
		context.obtainStyledAttributes(attrs, R.styleable.Form);
		
		Boolean mustinput =  StyleableUtil.getBoolean(attrs,"mustinput",false);
		if(!mustinput)
			mustInput.setVisibility(View.INVISIBLE);
		else
			mustInput.setVisibility(View.VISIBLE);
		
		ll_line = (LinearLayout)findViewById(R.id.line);
		Boolean showline =  StyleableUtil.getBoolean(attrs,"showline",true);
		if(showline)
			ll_line.setVisibility(View.VISIBLE);
		else
			ll_line.setVisibility(View.GONE);
		
		widget_type = StyleableUtil.getString(attrs, "widgetType");//0,1,2
		if(StringUtil.isStringEmpty(widget_type))
			widget_type = "0";
		
		VerifyWarehousePerm = StyleableUtil.getBoolean(attrs, "VerifyWarehousePerm", false);
		
		String label = StyleableUtil.getString(attrs, "label");
		txtLabel.setText(label);
		txtValue.setHint("请选择" + label);
		
		stateImg.setOnClickListener(this);
		if("2".equals(widget_type))
		{
			arrowLL.setVisibility(View.GONE);
			state = "" + StyleableUtil.getInt(attrs, "value",0);
			if("0".equals(state))
				stateImg.setImageResource(R.drawable.unable);
			else
				stateImg.setImageResource(R.drawable.able);
			findViewById(R.id.ll_state).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_txt).setVisibility(View.GONE);
		}	
		
		
		if("1".equals(widget_type))
		{
			findViewById(R.id.ll_main).setOnClickListener(this);
		}
		
	}

	/**
	 * Must be called before showDatePick for the column rules to apply; the listener reads the
	 * flag again when a date is picked.
	 */
	public void setFlag(String str){
    	flag_str = str;
    }
	//采用深度遍历，遍历出DatePicker对象
	private DatePicker findDatePicker(ViewGroup group) {
	   // Depth-first search that returns the first DatePicker found, or null when the tree holds
	   // none.
	   if (group != null) {
	      for (int i = 0, j = group.getChildCount(); i < j; i++) {
	         View child = group.getChildAt(i);
	         if (child instanceof DatePicker) {
	            return (DatePicker) child;
	         } else if (child instanceof ViewGroup) {
	            DatePicker result = findDatePicker((ViewGroup) child);
	            if (result != null)
	               return result;
	         }
	      }
	   }
	   return null;
	}
	/**
	 * When showType is 2 this overrides setFlag with "month" and hides the third column, relying
	 * on the DatePicker's first child holding the column views in order.
	 */
	private void setShowType(DatePicker dp) {
		if (2 == showType) {
			flag_str = "month";
			((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * A tap on the row opens the picker only for type "1" in edit mode. A tap on the toggle image
	 * flips state between "0" and "1" and writes the new state into txtValue, which getText then
	 * returns.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_main:
			if("1".equals(widget_type) && isEdit)
			{
				showDatePick();
			}
			break;
		case R.id.state_img:
			if("0".equals(state))
			{
				state = "1";
				stateImg.setImageResource(R.drawable.able);
			}
			else
			{
				state = "0";
				stateImg.setImageResource(R.drawable.unable);
			}
			txtValue.setText(state);
			
			break;
		default:
			break;
		}
	}
}
