/*
 * Compound form field made of a label, an editable box, a read-only text mirror, a clear button
 * and an error icon, configured from XML attributes read by name through StyleableUtil. Edit mode
 * shows the box and read-only mode shows the mirror. setText fills both, formatting the mirror as
 * money when isMoney is set. A text watcher on the box toggles the clear button and, while the box
 * is enabled and focused, enforces the maximum length and the no-spaces rule. Focus, click and
 * text listeners registered on this view are forwarded to the inner box.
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
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.listener.IntegerKeyListener;

public class CustomEditText extends RelativeLayout {
	
	TextView txtLabel = null;
	EditText txtValue = null;
	ImageView errorInput = null;
	TextView runtxtValue = null;
	private boolean isMoney = false;
	private Context context;
	private AttributeSet attrs;
	ImageButton btnClear;
	
	/**
	 * Inflates nothing and leaves the child views null, so the other methods expect the attribute
	 * constructor.
	 */
	public CustomEditText(Context context) {
		super(context);
		this.context=context;
	}
	
	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		this.attrs = attrs;
		LayoutInflater.from(context).inflate(R.layout.custom_edittext, this, true);
        txtLabel = (TextView)findViewById(R.id.txtLabel);
        txtValue  = (EditText)findViewById(R.id.txtValue);
        errorInput = (ImageView)findViewById(R.id.error_input);
        runtxtValue = (TextView)findViewById(R.id.runtxtValue);
        btnClear = (ImageButton) findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setText("");
			}
		});
        
        // isMoney decides how setText renders the read-only mirror.
        isMoney = StyleableUtil.getBoolean(attrs, "isMoney",false);
        LinearLayout ll_line = (LinearLayout)findViewById(R.id.line);
        if(StyleableUtil.getBoolean(attrs, "showline", true))
        	ll_line.setVisibility(VISIBLE);
        else
        	ll_line.setVisibility(GONE);
        
        String label = StyleableUtil.getString(attrs, "label");
        setLabel(label);
        
        
        // Codes: 1 number, 2 phone, 3 email variation, 4 a raw type value, 5 signed decimal;
        // anything else keeps the layout default.
        String inputtype = StyleableUtil.getString(attrs, "inputtype");
        if("1".equals(inputtype))
        	txtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        else if("2".equals(inputtype))
        	txtValue.setInputType(InputType.TYPE_CLASS_PHONE);
        else if("3".equals(inputtype))
        	txtValue.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        else if("4".equals(inputtype))
        	txtValue.setInputType(4099);
        else if("5".equals(inputtype))
        	txtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        
        boolean isPassword = StyleableUtil.getBoolean(attrs, "isPassword",false);
        // Applied after inputtype, so it replaces any type chosen above.
        if(isPassword)
		{
        	txtValue.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);  
		}
        
        String hint = StyleableUtil.getString(attrs, "hint");
        if(StringUtil.isStringNotEmpty(hint))
        	txtValue.setHint(hint);

        
        boolean isNumericKeypad = StyleableUtil.getBoolean(attrs, "isNumericKeypad",false);
        if(isNumericKeypad)
        {
        	// Accepts digits and a decimal point, with no sign.
        	KeyListener inputListener= new DigitsKeyListener(false,true);
        	txtValue.setKeyListener(inputListener);
        }      
 
        boolean isIntegerKeypad = StyleableUtil.getBoolean(attrs, "isIntegerKeypad",false);
        // Checked after the numeric keypad, so the integer listener wins when both are set.
        if(isIntegerKeypad)
        {
        	IntegerKeyListener inputListener= new IntegerKeyListener();
        	txtValue.setKeyListener(inputListener);
        } 
        // Defaults to 200 and is captured by the text watcher below.
        int maxLength = StyleableUtil.getInt(attrs, "maxLength",200); 
        
        txtValue.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching a focused box first drops its focus, and returning false lets the
				// EditText still handle the touch.
				if(CustomEditText.this.isFocused())
					CustomEditText.this.clearFocus();
				
				return false;
			}
		});
        
        Boolean allowBlank = StyleableUtil.getBoolean(attrs, "allowBlank", true);
        
        txtValue.addTextChangedListener(new TextWatcher()
        {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setBtnClear(String.valueOf(txtValue.getText()));
				
				// Only edits on an enabled, focused box are checked; text set while the box lacks
				// focus passes unchecked.
				if(txtValue.isEnabled() && txtValue.isFocused()) {
					Editable   editable   =   txtValue.getText(); 
			        
					
					// For example, with a limit of 200, a paste giving 205 characters fails here.
					// The text is cut to 200 and a cursor at 205 is clamped to 200.
					boolean b = checkLength(String.valueOf(txtValue.getText()), maxLength);
					if(!b){
			            Toast toast = null;
			            toast = Toast.makeText(context, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
			            int selEndIndex = Selection.getSelectionEnd(editable); 
			            String  str  =  editable.toString(); 
			              
			            String  newStr  =  str.substring(0,maxLength); 
			            // This setText re-enters the watcher, but the shortened text passes the
			            // length check.
			            txtValue.setText(newStr);
			            editable  =  txtValue.getText(); 
			              
			            int  newLen  =   editable.length(); 
			            if(selEndIndex  >  newLen)   
			            {  
			                selEndIndex  =  editable.length();  
			            }  
			            Selection.setSelection(editable,selEndIndex);
					}
					
					if(!allowBlank){
						// Removes every space, then puts the cursor at the old index of the first
						// space; for example, "ab c" becomes "abc" with the cursor at 2.
						if(editable.toString().contains(" ")){
							 int index = editable.toString().indexOf(" ");
					         AndroidUtil.showToastMessage(CustomEditText.this.context, "请输入非空字符", Toast.LENGTH_SHORT);
					         txtValue.setText(txtValue.getText().toString().replace(" ", ""));
					         txtValue.setSelection(index);
						}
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
        
        // Enabled state is applied before the initial text, so setText sees it when deciding
        // whether to show the clear button.
        boolean isEnabled = StyleableUtil.getBoolean(attrs, "enabled",true);
        setEnabled(isEnabled);
        
        String text = StyleableUtil.getString(attrs, "text");
        setText(text);	
        
        // Value 2 switches the mirror colour; other values keep the layout colour.
        int valueColor = StyleableUtil.getInt(attrs, "valuecolor",1);
        if(2==valueColor){
        	runtxtValue.setTextColor(getResources().getColor(R.color.text_color_six));
        }
        boolean isEdit = StyleableUtil.getBoolean(attrs, "isEdit", true);
        if(!isEdit){
        	setState(false);
        }
  }
	
	public void setFocusChangeListener(OnFocusChangeListener listener){
		txtValue.setOnFocusChangeListener(listener);
	}
	
	/**
	 * Returns true when the text length does not exceed the limit, so equal length passes.
	 */
	public boolean checkLength(String text, int length) {
        if (text.length() > length) {
        	return false;
        }
        else
        	return true;
	}
	
	/**
	 * 设置输入框可输入内容
	 * @param inputtype 输入框内容类型：1 数字 2 电话 3 邮箱 5 带符号小数
	 */
	public  void setTextInputtype(String inputtype){
		if("1".equals(inputtype))
        	txtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        else if("2".equals(inputtype))
        	txtValue.setInputType(InputType.TYPE_CLASS_PHONE);
        else if("3".equals(inputtype))
        	txtValue.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        else if("4".equals(inputtype))
        	txtValue.setInputType(4099);
        else if("5".equals(inputtype))
        	txtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
	}
	
	public void setLabel(String label){
		// A failed read of labelcolor is ignored. The default 1 keeps the layout colour, and 2
		// makes the label white.
		int labelColor = 1;
		try{
			labelColor = StyleableUtil.getInt(attrs, "labelcolor",1);
		}catch (Exception e) {
		}
        if(2==labelColor){
        	txtLabel.setTextColor(getResources().getColor(R.color.white));
        }
		// An empty label hides the whole label container, not just the text.
		if(StringUtil.isStringNotEmpty(label))
			txtLabel.setText(label);
		else
			findViewById(R.id.llLabel).setVisibility(GONE);
	}
	
	public void setLabelColor(int colorId){
		txtLabel.setTextColor(colorId);
	}
	
	/**
	 * Appends other to the label; unlike the one-argument form, it does not apply labelcolor.
	 */
	public void setLabel(String label,String other){
		if(StringUtil.isStringNotEmpty(label))
			txtLabel.setText(label+other);
		else
			findViewById(R.id.llLabel).setVisibility(GONE);
	}
	
	public String getLabel(){
		return String.valueOf(txtLabel.getText());
	}
	
	public void setIntegerKeypad(){
		IntegerKeyListener inputListener= new IntegerKeyListener();
    	txtValue.setKeyListener(inputListener);
	}
	
	public void setNumericKeypad(){
		KeyListener inputListener= new DigitsKeyListener(false,true);
    	txtValue.setKeyListener(inputListener);
	}	
		

	/**
	 * Edit mode shows the box and read-only mode shows the mirror, each with its own label colour.
	 */
	public void setState(boolean isEdit){
    	if(isEdit){
            txtLabel.setTextColor(getResources().getColor(R.color.form_label));
    		txtValue.setVisibility(VISIBLE);
    		runtxtValue.setVisibility(GONE);
    	}else{
            txtLabel.setTextColor(getResources().getColor(R.color.detail_label));
    		txtValue.setVisibility(GONE);
    		runtxtValue.setVisibility(VISIBLE);
    	}
	}
	
	/**
	 * Redirected to the inner box, so the listener fires for clicks on the box only.
	 */
	@Override
	public void setOnClickListener(OnClickListener l){
		txtValue.setOnClickListener(l);
	}
	
	@Override
	public boolean isFocused(){
		return txtValue.isFocused();
	}
	
	@Override
	public void clearFocus(){
		txtValue.clearFocus();
	}
	
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l){
		txtValue.setOnFocusChangeListener(l);
	}
	
	public void addTextChangedListener(TextWatcher l){
		txtValue.addTextChangedListener(l);
	}
	
	public Editable getText(){
		return txtValue.getText();
	}
	
	public String getTextStr(){
		return txtValue.getText().toString();
	}
	
	public String getHint(){
		// String.valueOf turns a missing hint into the text "null".
		return String.valueOf(txtValue.getHint());
	}	
	
	public void setText(String txt_value){
    	// Null and the literal string "null" both become empty.
    	if(txt_value==null||"null".equals(txt_value.toString()))
    		txt_value="";

    	txtValue.setText(txt_value);
		
    	// The mirror shows money formatting while the box keeps the raw text.
    	if(isMoney){
    		runtxtValue.setText(StringUtil.parseMoneySplitView(txt_value));
    	}else{
    		runtxtValue.setText(StringUtil.replaceNullStr(txt_value));
    	}
    	
       	setBtnClear(txt_value);
	}
	
	public void setRunTextColor(int colorId){
		runtxtValue.setTextColor(colorId);
	}
	
	/**
	 * Enables or disables the edit box with the field, and shows the clear button to match.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		txtValue.setEnabled(enabled);
		setBtnClear(String.valueOf(txtValue.getText()));
	}
	
	private void setBtnClear(String FormEditTextTitle) {
		// Hides the clear button for empty text or a disabled field, and shows it otherwise.
		if (!StringUtil.isStringNotEmpty(FormEditTextTitle) || !txtValue.isEnabled()) {
			btnClear.setVisibility(View.GONE);
		} else {
			btnClear.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * INVISIBLE keeps the icon's space in the layout, so the row does not shift.
	 */
	public void setErrorImgVisiable(boolean isVisiable){
		if(isVisiable)
			errorInput.setVisibility(VISIBLE);
		else
			errorInput.setVisibility(INVISIBLE);
	}
	
	public EditText getTextValueView(){
		return txtValue;
	}
	
	public void setHint(String hint){
		txtValue.setHint(hint);
	}
	
	/**
	 * Only shows the required marker; nothing here enforces input.
	 */
	public void setMustInput(){
		findViewById(R.id.mustInput).setVisibility(VISIBLE);
	}
}
