/*
 * Builds a labelled form row whose value can be shown either as an editable field or as a
 * read-only text view. The attrs constructor inflates the layout and reads each setting through
 * StyleableUtil by name: required marker, divider, password, input type, hint, keypad, length
 * limit, enabled, initial text, colours and edit mode. One internal text watcher runs on every
 * change. It keeps the clear button in step with the text, and while the field is focused and
 * enabled it also enforces the length limit, strips single quotes and trims money decimals.
 * setState switches between the editable and read-only views, and setText fills both.
 */
package com.obbedor.app.core.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.LogUtil;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.listener.IntegerKeyListener;

public class FormEditText extends RelativeLayout {
	TextView txtLabel = null;
	EditText txtValue = null;
	ImageView mustInput = null;
	TextView runtxtValue = null;
	/**
	 * Edit mode from setState or the isEdit attribute; it is one of the conditions setBtnClear
	 * checks before showing the clear button.
	 */
	Boolean isEdit = true;
	ImageButton btnClear;
	/**
	 * When true, setText puts the raw string in the editor but a money-formatted copy in the
	 * read-only view.
	 */
	private boolean isMoney = false;
	private boolean isMoneyRound = false;
	/**
	 * When true, the watcher cuts typed decimals to the price decimal digits from UserLoginInfo.
	 */
	private boolean isInputMoney = false;
	private Context context;
	private AttributeSet attrs;
	/**
	 * Only stores the context; the layout is inflated and the child views are found in the attrs
	 * constructor.
	 */
	public FormEditText(Context context) {
		super(context);
		this.context = context;
	}

	public FormEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;
		LayoutInflater.from(context).inflate(R.layout.form_edittext, this, true);
		txtLabel = (TextView) findViewById(R.id.txtLabel);
		txtValue = (EditText) findViewById(R.id.txtValue);
		mustInput = (ImageView) findViewById(R.id.mustInput);
		runtxtValue = (TextView) findViewById(R.id.runtxtValue);
		btnClear = (ImageButton)findViewById(R.id.btnClear);
		// Clearing goes through setText so the editor, the read-only view and the clear button all
		// update together.
		btnClear.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setText("");
			}
		});
		
		
		// Kept in a local so the read-only switch at the end of the constructor can pass the same
		// required flag to setState.
		Boolean mustinput = StyleableUtil.getBoolean(attrs,FormStyleable.mustinput,false);
		
		if(!mustinput){
			mustInput.setVisibility(View.INVISIBLE);
		}
		else{
			mustInput.setVisibility(View.VISIBLE);
		}
		
		isMoney = StyleableUtil.getBoolean(attrs,"isMoney",false);
		isMoneyRound = StyleableUtil.getBoolean(attrs,"isMoneyRound",false);
		isInputMoney = StyleableUtil.getBoolean(attrs,"isInputMoney",false);

		LinearLayout ll_line = (LinearLayout)findViewById(R.id.line);
		
		if(StyleableUtil.getBoolean(attrs,FormStyleable.showline,true))
			ll_line.setVisibility(View.VISIBLE);
		else
			ll_line.setVisibility(View.GONE);
		
		// Any recognised inputtype below calls setInputType again and replaces this password type.
		if(StyleableUtil.getBoolean(attrs,FormStyleable.isPassword,false)){
			txtValue.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		String label = StyleableUtil.getString(attrs,FormStyleable.label);
		setLabel(label);
		
		String inputtype = StyleableUtil.getString(attrs,FormStyleable.inputtype);
		// Codes: 1 number, 2 phone, 3 email, 5 signed decimal, 6 unsigned decimal. Any other
		// value, or none, leaves the input type from the layout.
		if("1".equals(inputtype))
			txtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
		else if("2".equals(inputtype))
			txtValue.setInputType(InputType.TYPE_CLASS_PHONE);
		else if("3".equals(inputtype))
			txtValue.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		else if("4".equals(inputtype))
			txtValue.setInputType(4099);
		else if("5".equals(inputtype))
			txtValue.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_SIGNED+InputType.TYPE_NUMBER_FLAG_DECIMAL);
		else if("6".equals(inputtype))
			txtValue.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		// Applied after setLabel, so a non-empty hint attribute replaces the "填写"+label hint.
		String hint = StyleableUtil.getString(attrs,FormStyleable.hint);
		if(StringUtil.isStringNotEmpty(hint))
			txtValue.setHint(hint);
		
		//数字键盘
		if(StyleableUtil.getBoolean(attrs,FormStyleable.isNumericKeypad,false)){
			KeyListener inputListener = new DigitsKeyListener(false, true);
			txtValue.setKeyListener(inputListener);
		}
		
		//整型小键盘
		if(StyleableUtil.getBoolean(attrs,FormStyleable.isIntegerKeypad,false)){
			IntegerKeyListener inputListener = new IntegerKeyListener();
			txtValue.setKeyListener(inputListener);
		}
		// Defaults to 200 characters; it is final so the watcher below can capture it.
		final int maxLength = StyleableUtil.getInt(attrs,FormStyleable.maxLength,200);
		txtValue.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// isFocused and clearFocus here are this view's overrides, which act on the inner
				// editor. Returning false lets the editor still handle the touch.
				if(isFocused()){
					clearFocus();
				}
				return false;
			}
		});
		txtValue.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Runs on every change, including programmatic ones, so the clear button always
				// matches the current text.
				setBtnClear(String.valueOf(txtValue.getText()));
				// The remaining rules apply only while the user is editing; text set from code
				// while unfocused skips them.
				if(txtValue.isEnabled() && txtValue.isFocused()){
				Editable editable = txtValue.getText();
				
				boolean b = checkLength(String.valueOf(txtValue.getText()),maxLength);
				if(!b){
					Toast toast = Toast.makeText(context, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					 // Example: with the limit at 200, a 205-character paste is cut to its first
					 // 200 characters, and a cursor at 205 is pulled back to 200.
					 int selEndIndex = Selection.getSelectionEnd(editable);
				      String str = editable.toString();
				      //截取新字符串  
				      String newStr = str.substring(0,maxLength);
				      // setText re-enters this callback with the shortened text, which then passes
				      // the length check.
				      txtValue.setText(newStr);
				      editable = txtValue.getText();
				      int newLen = editable.length();
				      if(selEndIndex > newLen)  
					      {  
					          selEndIndex = editable.length();  
					      }  
					      //设置新光标所在的位置  
					      Selection.setSelection(editable, selEndIndex);  
				}
				//如果输入单引号
				if(txtValue.getText().toString().indexOf("'") > -1){
					String str = txtValue.getText().toString();
					// Every quote is removed and the cursor goes to the end; a text that is only
					// one quote is cleared.
					if(str.length() > 1){
						txtValue.setText(str.replace("'", ""));
						int newLen = txtValue.getText().length();
						if(newLen > 0)
						Selection.setSelection(editable, newLen);
					}
					else
						txtValue.setText("");
				}
				if(isInputMoney){
					if(txtValue.getText().toString().indexOf(".") > -1){
						String str = txtValue.getText().toString();
						
						LogUtil.d("FormEditText",str);
						// Example: "12.3456" with 2 price digits gives 7-2-1 = 4 digits after the
						// dot, so it is cut to substring(0, 5) = "12.34".
						int after_dot_char_count = str.length() - str.indexOf(".") - 1;
						if(after_dot_char_count > UserLoginInfo.getInstances().getPriceDecimalDigits()){
							str = str.substring(0,str.indexOf(".") + 1 + UserLoginInfo.getInstances().getPriceDecimalDigits());
							txtValue.setText(str);
						}
					}
				}
				// Whenever the text holds a decimal point, the cursor is moved to the end after
				// these rewrites.
				if(txtValue.getText().toString().indexOf(".") > -1){
					int newLen = txtValue.getText().length();
					if(newLen > 0)
					Selection.setSelection(editable, newLen);
				}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The enabled attribute defaults to true and is copied to the editor, which setBtnClear
		// and setLabel consult.
		setEnabled(StyleableUtil.getBoolean(attrs,FormStyleable.enabled,true));
		txtValue.setEnabled(isEnabled());
		
		// The watcher already exists here, but since the editor is unfocused only the clear button
		// reacts to this initial text.
		String text = StyleableUtil.getString(attrs,FormStyleable.text);
		
		setText(text);
		
		// 1 keeps the layout colour; 2 and 3 choose fixed colours for the read-only text.
		int valueColor = StyleableUtil.getInt(attrs,FormStyleable.valuecolor,1);
		if(2 == valueColor)
		runtxtValue.setTextColor(getResources().getColor(
				R.color.text_color_six));
		if(3 == valueColor)
		runtxtValue.setTextColor(getResources().getColor(
				R.color.text_color_one));
		// When isEdit is false the row starts read-only, and the required marker is hidden by
		// setState.
		isEdit = StyleableUtil.getBoolean(attrs,FormStyleable.isEdit,true);
		if(!isEdit)
			setState(false,mustinput);
	}
	
	/**
	 * Moves the cursor to offset newLen, which must lie between 0 and the text length.
	 */
	public void setValueSelected(int newLen) {
		Selection.setSelection(txtValue.getText(), newLen);
	}
	public void setTxtValueHint(String hint){
		txtValue.setHint(hint);
	}
	
	/**
	 * The watcher reads this flag on each change, so it applies from the next edit.
	 */
	public void setIsInputMoney(boolean isInputMoney){
		this.isInputMoney = isInputMoney;
	}
	
	/**
	 * Adds a watcher next to the internal one rather than replacing it.
	 */
	public void setOnTextChangedListener(TextWatcher listener){
		txtValue.addTextChangedListener(listener);
	}
	public void setFocusChangeListener(OnFocusChangeListener listener){
		txtValue.setOnFocusChangeListener(listener);
	}
	
	/**
	 * A text exactly as long as the limit passes; only longer text fails.
	 */
	public boolean checkLength(String text,int length){
		return text.length() <= length;
	}
	/**
	 * labelcolor 2 turns the label white; a failed attribute read keeps the default 1. An empty
	 * label hides the whole label container.
	 */
	public void setLabel(String label){
		int labelColor = 1;
		try{
		labelColor = StyleableUtil.getInt(attrs,FormStyleable.labelcolor,1);
		}catch(Exception e){}
		if(2 == labelColor)
		txtLabel.setTextColor(getResources().getColor(
				R.color.white));
		if(StringUtil.isStringNotEmpty(label)){
			txtLabel.setText(label);
			if(txtValue.isEnabled())
				txtValue.setHint("填写" + label);
		}else
			findViewById(R.id.llLabel).setVisibility(View.GONE);
	}
	/**
	 * 设定标签文本的颜色
	 * @param colorId 颜色值
	 */
	public void setLabelColor(int colorId){
		txtLabel.setTextColor(colorId);
	}
	/**
	 * Shows label plus other, but the generated hint uses label alone, and labelcolor is not read
	 * here.
	 */
	public void setLabel(String label,String other){
		if(StringUtil.isStringNotEmpty(label)){
			txtLabel.setText(label+other);
			if(txtValue.isEnabled())
				txtValue.setHint("填写" + label);
		}else
			findViewById(R.id.llLabel).setVisibility(View.GONE);
	}
	public String getLabel(){
		return String.valueOf(txtLabel.getText());
	}
	
	public void setIntegerKeypad(){
		IntegerKeyListener inputListener = new IntegerKeyListener();
		txtValue.setKeyListener(inputListener);
	}
	
	public void setNumericKeypad(){
		KeyListener inputListener = new DigitsKeyListener(false, true);
		txtValue.setKeyListener(inputListener);
	}
	/**
	 * Editable mode shows the editor and hides the read-only view; read-only mode does the reverse
	 * and also hides the clear button and required marker.
	 */
	public void setState(boolean isEdit,boolean must_input)
	{
		this.isEdit = isEdit;
		
		if(isEdit)
		{
			// When must_input is false the marker keeps whatever visibility it had.
			if(must_input)
			mustInput.setVisibility(View.VISIBLE);
			txtLabel.setTextColor(context.getResources().getColor(R.color.form_label));
			txtValue.setVisibility(View.VISIBLE);
			setBtnClear(txtValue.getText().toString());
			runtxtValue.setVisibility(View.GONE);
		}
		else
		{	
			mustInput.setVisibility(View.INVISIBLE);
			txtLabel.setTextColor(context.getResources().getColor(R.color.form_hint_value));
			runtxtValue.setTextColor(context.getResources().getColor(R.color.form_label));
			txtValue.setVisibility(View.GONE);
			btnClear.setVisibility(View.GONE);
			runtxtValue.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Clicks are routed to the inner editor, not to the row container.
	 */
	public void setOnClickListener(OnClickListener l){
		txtValue.setOnClickListener(l);
	}
	/**
	 * Focus is answered by the inner editor, which the touch listener relies on.
	 */
	public boolean isFocused(){
		return txtValue.isFocused();
	}
	public void clearFocus(){
		txtValue.clearFocus();
	}
	public void setOnFocusChangeListener(OnFocusChangeListener l){
		txtValue.setOnFocusChangeListener(l);
	}
	public void addTextChangedListener(TextWatcher l){
		txtValue.addTextChangedListener(l);
	}
	public String getText()
	{
		return txtValue.getText().toString();
	}
	
	public String getHint(){
		return String.valueOf(txtValue.getHint());
	}
	
	public void setText(String txt_value)
	{
		// Both null and the literal string "null" become empty.
		if(txt_value == null || "null".equals(txt_value.toString()))
			txt_value = "";
		if(isMoney){
			txtValue.setText(txt_value);
			if(isMoneyRound)
				runtxtValue.setText(StringUtil.parseMoneyView(txt_value));
			else
				runtxtValue.setText(StringUtil.parseMoneySplitView(txt_value));
		}
		else{
			// Non-money values pass through StringUtil.replaceNullStr for display only; the editor
			// gets the value unchanged.
			runtxtValue.setText(StringUtil.replaceNullStr(txt_value));
			txtValue.setText(txt_value);
		}
		setBtnClear(txt_value);
	}
	
	public void setNoPermText(){
		runtxtValue.setText("-");
	}
	public void setRunTextColor(int colorId){
		runtxtValue.setTextColor(colorId);
	}
	
	/**
	 * The button is shown only for non-empty text while the editor is enabled and the row is in
	 * edit mode.
	 */
	private void setBtnClear(String FormEditTextTitle){
		if(StringUtil.isStringNotEmpty(FormEditTextTitle) && txtValue.isEnabled() && isEdit)
			btnClear.setVisibility(View.VISIBLE);
		else
			btnClear.setVisibility(View.GONE);
	}
	/**
	 * The hint changes only while the editor is enabled.
	 */
	private void setTextHint (String hintStr)
	{
		if(txtValue.isEnabled()){
			txtValue.setHint(hintStr);
		}
	}
	
	public void setTextValueColor(int color){
		txtValue.setTextColor(color);
		runtxtValue.setTextColor(color);
	}
	
	/**
	 * Controls the same divider as the showline attribute.
	 */
	public void setShowLine(boolean showline){
		LinearLayout ll_line = (LinearLayout)findViewById(R.id.line);
		if(showline)
			ll_line.setVisibility(View.VISIBLE);
		else
			ll_line.setVisibility(View.GONE);
	}
	
}
