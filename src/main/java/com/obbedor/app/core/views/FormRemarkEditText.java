/*
 * Provides a multi-line remark field with a clear button. The attrs constructor inflates the
 * layout and wires a watcher that shows the clear button only when there is text and editing is
 * allowed. Setters adjust the hint, length limit, minimum lines, divider colour and editability.
 */
package com.obbedor.app.core.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.common.StringUtil;

public class FormRemarkEditText extends RelativeLayout {
	EditText txtValue = null;
	/**
	 * Checked by setBtnClear, so turning editing off also keeps the clear button hidden.
	 */
	private boolean canEdit = true;//是否可编辑
	ImageButton btnClear;
	private LinearLayout lineLL = null;
	private Context context;
	private AttributeSet attrs;
	
	public FormRemarkEditText(Context context) {
		super(context);
		this.context = context;
	}

	public FormRemarkEditText(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;
		LayoutInflater.from(context).inflate(R.layout.form_remark_edittext, this, true);
		txtValue = (EditText) findViewById(R.id.txtValue);
		lineLL = (LinearLayout)findViewById(R.id.line);
		context.obtainStyledAttributes(attrs, R.styleable.Form);
		
		btnClear = (ImageButton)findViewById(R.id.btnClear);
		// Clearing goes through setText so the button visibility is refreshed too.
		btnClear.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setText("");
			}
		});
		
		// 添加文本框值改变时的监听处理事件
		txtValue.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every change, typed or programmatic, keeping the clear button in step
				// with the text.
				setBtnClear(String.valueOf(txtValue.getText()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	public String getText()
	{
		return txtValue.getText().toString();
	}
	/**
	 * 设置备注控制的提示字段
	 */
	public void setTextHint (String hint){
		txtValue.setHint(hint) ;
	}
	/**
	 * 设置备注控制文本框的最大字数
	 */
	public void setMaxLength(int maxLength){
		// Replaces every existing input filter with a single length filter; the filter limits new
		// input only.
		txtValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
	}
	/**
	 * 设置备注框的最小行数
	 */
	public void setMinLines(int minLines){
		txtValue.setMinLines(minLines);
	}
	/**
	 * 设置备注控制的第一条线背景颜色
	 */

	public void setFirstLineBackgrountt(int backgroundId){
		lineLL.setBackgroundColor(backgroundId);
	}
	public void setText(String txt_value)
	{
		// Both null and the literal string "null" become empty.
		if(txt_value == null || "null".equals(txt_value.toString()))
			txt_value = "";
		txtValue.setText(txt_value);
		setBtnClear(txt_value);
	}
	private void setBtnClear(String FormEditTextTitle){
		if(StringUtil.isStringNotEmpty(FormEditTextTitle) && canEdit)
			btnClear.setVisibility(View.VISIBLE);
		else
			btnClear.setVisibility(View.GONE);
	}
	
	/**
	 * Both branches refresh the clear button, so disabling hides it at once and enabling shows it
	 * again if text is present.
	 */
	public void setCanEdit(boolean isCanEdit){
		canEdit = isCanEdit;
		txtValue.setEnabled(canEdit);
		if(canEdit){
			txtValue.setTextColor(getResources().getColor(R.color.form_value));
			setBtnClear(txtValue.getText().toString());
		}
		else{
			txtValue.setTextColor(getResources().getColor(R.color.detail_content));
			setBtnClear(txtValue.getText().toString());
		}
	}
}
