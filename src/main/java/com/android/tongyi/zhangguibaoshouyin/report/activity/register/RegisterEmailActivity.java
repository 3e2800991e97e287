/*
 * Runs the second registration step for an account given as an email address. It shows the address
 * passed in by the previous screen, keeps a 60-second cooldown on the request-code button and
 * accepts a six-digit verification code. A text watcher rebuilds the title bar's next button so
 * that it submits only while the code field has text. submitData sends the code and the values
 * read in init through RegisterBusiness, whose replies arrive in handle. A successful submit
 * stores login preferences and moves to the login screen, and a failed code request re-enables the
 * button at once.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RegisterEmailActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "RegisterPhoneActivity";
	RegisterBusiness registerBusiness = null;
	private Button getveriCodeBtn = null;
	private String PhoneNumOrEmail = "";
	private String contact_name = "";
	private String password = "";
	private String rePassword = "";
	private String ContactIndustry_str = "";
	private EditText dt_vercode = null;
	private TextView btn_phoneRegister = null;
	/**
	 * Maps a mail domain, the text after the last '@', to the web address opened by the mailbox
	 * link; initEmailAddress fills it once, before init looks up the domain.
	 */
	private Map<String,String> emailAddressMap = null;
	/**
	 * mustLogin is cleared before super.onCreate so the flag already holds false while the base
	 * class's onCreate runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mustLogin = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_email);
		
        init();
	}



	private void init(){
		final TitleBarView titleBar = (TitleBarView)findViewById(R.id.titleBar);
		titleBar.setTitle("注册");
		// The next button starts in its disabled look with a click handler that does nothing; the
		// watcher below swaps in a submitting handler once the code field has text.
		titleBar.setBtnRightFirst(R.drawable.title_next_unavailabe_btn, new View.OnClickListener(){
			        public void onClick(View view){

			        }},"下一步");
		titleBar.setBtnRightFirstLLBackgroud(R.color.main_search_background_n);
		dt_vercode = (EditText)findViewById(R.id.veri_code);
		dt_vercode.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit: a non-empty field gets a handler that calls submitData plus
				// the active background, and an empty one goes back to the do-nothing handler, so
				// the button cannot submit while nothing is typed.
				if(StringUtil.isStringNotEmpty(dt_vercode.getText().toString())){
					titleBar.setBtnRightFirst(R.drawable.title_next_btn, new View.OnClickListener(){
				        public void onClick(View view){
				        	submitData();
				        }},"下一步");
					titleBar.setBtnRightFirstLLBackgroud(R.drawable.quick_title_back_btn);
				}else{
					titleBar.setBtnRightFirst(R.drawable.title_next_unavailabe_btn, new View.OnClickListener(){
                        public void onClick(View view){

                        }},"下一步");
					titleBar.setBtnRightFirstLLBackgroud(R.color.main_search_background_n);
				}
				Editable editable = dt_vercode.getText();
				// Caps the code at six characters. For example, typing a seventh digit at the end
				// gives length 7, so the text is cut to its first 6 and the cursor, at 7, is
				// clamped to 6. The setText call fires this watcher again, but at length 6 that
				// pass skips this block.
				if(dt_vercode.getText().toString().length()>6)
				  {
					Toast toast = Toast.makeText(RegisterEmailActivity.this, "你输入的字数已经超过了限制！",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				    int selEndIndex = Selection.getSelectionEnd(editable);
				    String str = editable.toString();
				    String newStr = str.substring(0,6);
				    dt_vercode.setText(newStr);
				    // Re-read after setText so the cursor is placed in the field's current text,
				    // not in the text captured before the trim.
				    editable = dt_vercode.getText();
				    final int newLen = editable.length();
				    if(selEndIndex > newLen)
				    {
				      selEndIndex = editable.length();
				    }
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
		// The table must exist before initEmailAddress fills it and before the domain lookup
		// further down.
		emailAddressMap = new HashMap<String,String>();
		initEmailAddress();
		getveriCodeBtn = (Button)findViewById(R.id.get_veri_code_btn);
		registerBusiness = new RegisterBusiness(this);
		// Values handed over by the previous registration screen as intent extras; they are kept
		// unchanged and sent along with the code in submitData.
		PhoneNumOrEmail = getIntent().getStringExtra("PhoneNumOrEmail");
		contact_name = getIntent().getStringExtra("contactName");
		password = getIntent().getStringExtra("password");
		rePassword = getIntent().getStringExtra("rePassword");
		ContactIndustry_str = getIntent().getStringExtra("ContactIndustry");
		TextView phoneNum = (TextView)findViewById(R.id.email);
		phoneNum.setText(PhoneNumOrEmail);
		// The cooldown starts as soon as the screen opens, so the request-code button stays
		// disabled and counts down from 59 until the runnable re-enables it.
		handler.postDelayed(runnable, 1000);
		getveriCodeBtn.setBackgroundResource(R.drawable.not_click_color);
		getveriCodeBtn.setEnabled(false);
		getveriCodeBtn.setOnClickListener(this);
		btn_phoneRegister = (TextView)findViewById(R.id.register_by_phone);
		btn_phoneRegister.setOnClickListener(this);
		//////////////////调用邮箱////////////////////
		TextView get_email_code= (TextView)findViewById(R.id.go_email);
		get_email_code.setText(Html.fromHtml("<u>去邮箱查收邮件</u>"));
		String lastMailAddress = PhoneNumOrEmail.substring(PhoneNumOrEmail.lastIndexOf("@")+1,PhoneNumOrEmail.length());
		// The link is shown and clickable only for domains in the table, so the go_email click
		// case always finds a URL for it.
		if(emailAddressMap.containsKey(lastMailAddress)){
			get_email_code.setVisibility(View.VISIBLE);
			get_email_code.setText(Html.fromHtml("<u>去邮箱查收邮件</u>"));
			get_email_code.setOnClickListener(this);
		}else{
			get_email_code.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Keys must match the domain exactly as typed after '@', because the lookup uses the raw text
	 * with no case folding.
	 */
	private void initEmailAddress(){
		emailAddressMap.put("qq.com", "http://mail.qq.com");
		emailAddressMap.put("gmail.com", "http://mail.google.com");
		emailAddressMap.put("sina.com", "http://mail.sina.com.cn");
		emailAddressMap.put("163.com", "http://mail.163.com");
		emailAddressMap.put("126.com", "http://mail.126.com");
		emailAddressMap.put("yeah.net", "http://www.yeah.net/");
		emailAddressMap.put("sohu.com", "http://mail.sohu.com/");
		emailAddressMap.put("tom.com", "http://mail.tom.com/");
		emailAddressMap.put("sogou.com", "http://mail.sogou.com/");
		emailAddressMap.put("139.com", "http://mail.10086.cn/");
		emailAddressMap.put("hotmail.com", "http://www.hotmail.com");
		emailAddressMap.put("live.com", "http://login.live.com/");
		emailAddressMap.put("live.cn", "http://login.live.cn/");
		emailAddressMap.put("live.com.cn", "http://login.live.com.cn");
		emailAddressMap.put("189.com", "http://webmail16.189.cn/webmail/");
		emailAddressMap.put("yahoo.com.cn", "http://mail.cn.yahoo.com/");
		emailAddressMap.put("yahoo.cn", "http://mail.cn.yahoo.com/");
		emailAddressMap.put("eyou.com", "http://www.eyou.com/");
		emailAddressMap.put("21cn.com", "http://mail.21cn.com/");
		emailAddressMap.put("188.com", "http://www.188.com/");
		emailAddressMap.put("foxmail.com", "http://www.foxmail.com");
		emailAddressMap.put("aliyun.com", "http://mail.aliyun.com/");
	}
	
	/**
	 * Checks the code before sending: an empty code and a code whose length is not 6 each show
	 * their own message and return focus to the field; only a six-character code reaches the
	 * server.
	 */
	private void submitData(){
		String verCode = dt_vercode.getText().toString();
		if(!StringUtil.isStringNotEmpty(verCode)){
			AndroidUtil.showToastMessage(RegisterEmailActivity.this, "验证码不能为空", 1);
			dt_vercode.requestFocus();
		}else if(verCode.length()!=6){
			AndroidUtil.showToastMessage(RegisterEmailActivity.this, "验证码长度不正确", 1);
			dt_vercode.requestFocus();
		}else{
			try {
				// The last two arguments go out as empty strings; the outcome arrives later in
				// handle under ACT_RegisterSubmitPhone.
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
		// Opens the login screen by its intent action, passing isRegister and the account under
		// "phoneNum", then finishes so that back does not return to this step.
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
	 * Created on the thread that builds the activity, the main thread, so the ticks' button
	 * updates run there; second holds the seconds left, and turnToWait resets it to 60.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
        // Each tick lowers second and reposts itself one second later; the tick that reaches 0
        // restores the button instead, so one cycle shows 59 down to 1.
        @Override
        public void run() {
        	second--;
        	if(second == 0){
    			turnToWait();
        	}else{
            	getveriCodeBtn.setText(second+" 秒");
				handler.postDelayed(this, 1000);
        	}
        }
    };
    //恢复验证码按钮
    private void turnToWait(){
		// Resetting second to 60 prepares the next cycle, and removeCallbacks drops any queued
		// tick so that it cannot keep counting.
		getveriCodeBtn.setText("获取验证码");
		getveriCodeBtn.setBackgroundResource(R.drawable.btn_login);
		second = 60;
		handler.removeCallbacks(runnable);
		getveriCodeBtn.setEnabled(true);
	}
    //开始计时
    private void turnToCount(){
		// Reached only after turnToWait has re-enabled the button, so second is back at 60 when
		// this first tick is posted.
		handler.postDelayed(runnable,1000);
		getveriCodeBtn.setBackgroundResource(R.drawable.not_click_color);
		getveriCodeBtn.setEnabled(false);
	}
	/**
	 * Receives RegisterBusiness replies. A successful code request needs no action because the
	 * countdown is already running. A successful submit stores preferences and leaves for login.
	 * Any failure shows the server message, and a failed code request also ends the countdown so
	 * the user can ask again. A JSONException while reading the reply is only printed.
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
            			AndroidUtil.showToastMessage(RegisterEmailActivity.this,msg,1);
            			SharedPreferences userLogin = getSharedPreferences(APPConstants.SharedPreferences_URL,
        						Context.MODE_PRIVATE);
        				// Marks this account as not remembered, blanks its saved password and
        				// records it as the last account, committing each edit separately; the
        				// keys are the account text plus a fixed suffix.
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
	/**
	 * Three views are handled: the request-code button, the switch back to phone registration and
	 * the webmail link.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.get_veri_code_btn:
			try {
				registerBusiness.getRegisterVericode(PhoneNumOrEmail);
				// The countdown starts right after the request is handed off, without waiting for
				// the reply; handle restores the button if the request fails.
				turnToCount();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.register_by_phone:
			setResult(1);
			finish();
			break;
		case R.id.go_email:
			String lastMailAddress = PhoneNumOrEmail.substring(PhoneNumOrEmail.lastIndexOf("@")+1,PhoneNumOrEmail.length());
			Intent intent= new Intent();        
            intent.setAction("android.intent.action.VIEW");    
            // A VIEW intent carrying the table's web URL opens it in an app that handles web
            // links.
            Uri content_url = Uri.parse(emailAddressMap.get(lastMailAddress));   
            intent.setData(content_url);  
            startActivity(intent);
			break;
		}
	}

}
