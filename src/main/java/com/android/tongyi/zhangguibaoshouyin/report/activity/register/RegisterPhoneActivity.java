/*
 * Runs the second registration step for an account given as a phone number. It shows the number
 * passed in, keeps a 60-second cooldown on the request-code button and accepts a six-digit code. A
 * text watcher rebuilds the title bar's next button so that it submits only while the field has
 * text. submitData sends the code and the other extras through RegisterBusiness, and handle reacts
 * to the replies. A successful submit stores login preferences and opens the login screen, and a
 * failed code request re-enables the button at once.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.business.RegisterBusiness;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.TitleBarView;

import org.json.JSONException;

public class RegisterPhoneActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "RegisterPhoneActivity";
	RegisterBusiness registerBusiness = null;
	private String PhoneNumOrEmail = "";
	private String contact_name = "";
	private String password = "";
	private String rePassword = "";
	private String ContactIndustry_str = "";
	private EditText dt_vercode = null;
	private TextView registerByEmail = null;
	TitleBarView titleBar = null;
	private Button get_msg_btn;
	/**
	 * mustLogin is cleared before super.onCreate so the base class sees false while it runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mustLogin = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_phone);
		
        init();
	}



	private void init(){
		titleBar = (TitleBarView)findViewById(R.id.titleBar);
		titleBar.setTitle("注册");
		// The next button starts with a muted text color and a do-nothing handler; the watcher
		// switches it to white text and a submitting handler once the field has text.
		titleBar.setBtnRightFirstText("下一步",new View.OnClickListener(){
			        public void onClick(View view){

			        }},"下一步", getResources().getColor(R.color.title_btn_unable_bg));
		titleBar.setBtnRightFirstLLBackgroud(R.color.main_search_background_n);
		dt_vercode = (EditText)findViewById(R.id.veri_code);
		dt_vercode.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Re-evaluated on every edit, so deleting the last character returns the button to
				// a do-nothing handler with the text_color_four color.
				if(StringUtil.isStringNotEmpty(dt_vercode.getText().toString())){
					titleBar.setBtnRightFirstText("下一步",new View.OnClickListener(){
				        public void onClick(View view){
				        	submitData();
				        }},"下一步", getResources().getColor(R.color.white));
					titleBar.setBtnRightFirstLLBackgroud(R.drawable.quick_title_back_btn);
				}else{
					titleBar.setBtnRightFirstText("下一步", new View.OnClickListener(){
                        public void onClick(View view){

                        }},"下一步",getResources().getColor(R.color.text_color_four));
					titleBar.setBtnRightFirstLLBackgroud(R.color.main_search_background_n);
				}
				Editable editable = dt_vercode.getText();
				// Over six characters, the text is cut back to the first six and the cursor is
				// clamped. For example, pasting "12345678" with the cursor ending at 8 leaves
				// "123456" with the cursor at 6. The setText call re-enters this watcher at length
				// 6, which skips this branch.
				if(dt_vercode.getText().toString().length()>6)
				  {
					Toast toast = Toast.makeText(RegisterPhoneActivity.this, "你输入的字数已经超过了限制！",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				    int selEndIndex = Selection.getSelectionEnd(editable);
				    String str = editable.toString();
				    //截取新字符
				    String newStr = str.substring(0,6);
				    dt_vercode.setText(newStr);
				    // Fetched again after setText so the cursor is placed in the field's current
				    // text.
				    editable = dt_vercode.getText();
				    final int newLen = editable.length();
				    if(selEndIndex > newLen)
				    {
				      selEndIndex = editable.length();
				    }
				    //设置新光标所在的位置
				    Selection.setSelection(editable, selEndIndex);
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
		registerByEmail = (TextView)findViewById(R.id.register_by_email);
		registerByEmail.setOnClickListener(this);
		get_msg_btn = (Button)findViewById(R.id.get_veri_code_btn);
		registerBusiness = new RegisterBusiness(this);
		// Values from the previous screen's intent extras, kept unchanged and sent with the code
		// in submitData.
		PhoneNumOrEmail = getIntent().getStringExtra("PhoneNumOrEmail");
		contact_name = getIntent().getStringExtra("contactName");
		password = getIntent().getStringExtra("password");
		rePassword = getIntent().getStringExtra("rePassword");
		ContactIndustry_str = getIntent().getStringExtra("ContactIndustry");
		TextView phoneNum = (TextView)findViewById(R.id.phone);
		phoneNum.setText(PhoneNumOrEmail);
		// The countdown starts as soon as the screen opens, keeping the request-code button
		// disabled for about 60 seconds.
		handler.postDelayed(runnable, 1000);
		get_msg_btn.setBackgroundResource(R.drawable.not_click_color);
		get_msg_btn.setEnabled(false);
		get_msg_btn.setOnClickListener(this);
	}
	
	/**
	 * Only a six-character code is sent; an empty code or one of any other length shows a message
	 * and refocuses the field.
	 */
	private void submitData(){
		String verCode = dt_vercode.getText().toString();
		if(!StringUtil.isStringNotEmpty(verCode)){
			AndroidUtil.showToastMessage(RegisterPhoneActivity.this, "验证码不能为空", 1);
			dt_vercode.requestFocus();
		}else if(verCode.length()!=6){
			AndroidUtil.showToastMessage(RegisterPhoneActivity.this, "验证码长度不正确", 1);
			dt_vercode.requestFocus();
		}else{
			try {
				// The last two arguments are sent empty; the reply reaches handle under
				// ACT_RegisterSubmitPhone.
				registerBusiness.registerSubmitPhone(PhoneNumOrEmail, 
						ContactIndustry_str, 
						password, 
						rePassword,
						verCode,contact_name,"","");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	//跳转登录界面
	public void goLogin(){
		// Passes isRegister and the number as "phoneNum" to the login screen, then finishes so
		// that back does not return here.
		Intent intent = new Intent();
		intent.setAction(WiseActions.Login_Action);
		intent.putExtra("isRegister", true);
		intent.putExtra("phoneNum", PhoneNumOrEmail);
		startActivity(intent);
		finish();
	}
	//计数闹钟
	int second = 60;
	/**
	 * A main-thread handler for the countdown ticks; second holds the seconds left and starts at
	 * 60.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
        // Ticks once a second, showing 59 down to 1; when second reaches 0, turnToWait re-enables
        // the button instead of reposting the tick.
        @Override
        public void run() {
        	second--;
        	if(second == 0){
    			turnToWait();
        	}else{
				get_msg_btn.setText(second+" 秒");
				handler.postDelayed(this, 1000);
        	}
        }
    };
    //恢复验证码按钮
    private void turnToWait(){
		// Resetting second here gives the next countdown a full 60 seconds, and removing callbacks
		// drops any tick still pending.
		get_msg_btn.setText("获取校验码");
		second = 60;
		handler.removeCallbacks(runnable);
		get_msg_btn.setBackgroundResource(R.drawable.btn_login);
		get_msg_btn.setEnabled(true);
	}
    //开始计时
    private void turnToCount(){
    	// Reachable only after turnToWait has re-enabled the button, so second is 60 when this
    	// posts the first tick.
    	handler.postDelayed(runnable,1000);
		get_msg_btn.setBackgroundColor(getResources().getColor(R.color.no_click_color));
		get_msg_btn.setEnabled(false);
	}
	/**
	 * Handles RegisterBusiness replies. A successful code request needs nothing because the
	 * countdown is already running, and a successful submit saves preferences and goes to login.
	 * Any failure shows the server message, and a failed code request also stops the countdown.
	 * JSON errors while reading the reply are only printed.
	 */
	@Override
	public void handle(Object data, MessageType messageType) {
		try {
            if(data instanceof BusinessData) {
            	BusinessData busiData = (BusinessData) data;
            	if(busiData.getData().getBoolean(BusinessData.RP_IsSuccess))
            	{
            		if(RegisterBusiness.ACT_RegisterYzm.equals(busiData.getActionName()))
            		{
            			
            		}else if(RegisterBusiness.ACT_RegisterSubmitPhone.equals(busiData.getActionName())){
            			String msg = busiData.getData().getString(BusinessData.RP_Message);
            			AndroidUtil.showToastMessage(RegisterPhoneActivity.this,msg,1);
            			SharedPreferences userLogin = getSharedPreferences(APPConstants.SharedPreferences_URL, Context.MODE_PRIVATE);
        				// Marks this number as not remembered, empties its saved password and
        				// records it as the last account, committing each edit on its own; the
        				// keys combine the number with a fixed suffix.
        				userLogin.edit().putBoolean(PhoneNumOrEmail + "isRememberPhone", false).commit();
        				userLogin.edit().putString(PhoneNumOrEmail + "PhonePassword", "").commit();
        				userLogin.edit().putString("Phone", PhoneNumOrEmail).commit();
            			goLogin();
            		}
            	}else{
            		if(RegisterBusiness.ACT_RegisterYzm.equals(busiData.getActionName()))
            		{
            			turnToWait();
            		}
            		sendMessageToActivity(busiData.getData().getString(BusinessData.RP_Message), MessageType.SHOW_TOAST);
            	}
            	
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.get_veri_code_btn:
			try {
				// The countdown starts right after the request is handed off; handle restores the
				// button if the request fails.
				registerBusiness.getRegisterVericode(PhoneNumOrEmail);
				turnToCount();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.register_by_email:
			setResult(1);
			finish();
			break;
		}
	}

}
