/*
 * Resets a forgotten password in two server requests: the user enters a phone number or email and
 * requests a verification code, then enters the six-character code and a new password twice. Four
 * text watchers record in isEditedList whether each field is non-empty, and ClickNextView enables
 * the title bar's 完成 button only when all four are. Requesting a code starts a 60-second Handler
 * countdown that locks the button and the phone field. Replies to both requests are processed in
 * handle, which after a successful reset clears the saved password for that account and opens
 * LoginActivity.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.business.ForgetPasswordBusiness;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.CommonUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.views.CustomEditText;
import com.obbedor.app.core.views.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ForgetPasswordActivity extends BaseActivity
{
	private String TAG = "ForgetPasswordActivity";
	
	/**
	 * Constructed with this activity; replies tagged with its action names are processed in
	 * handle.
	 */
	private ForgetPasswordBusiness forgetPasswordBusiness = null;
	
	private CustomEditText phone_num = null;
	private CustomEditText newPassword = null;
	private CustomEditText newPasswordConfirm = null;
	private EditText verCode = null;
	private Button get_msg_btn = null;
	private ImageView logo = null;
    /**
     * One flag per required field, by index: 0 phone or email, 1 new password, 2 confirmation, 3
     * verification code. init adds exactly four entries before any watcher is attached.
     */
    List<Boolean> isEditedList = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Assigned before super.onCreate, so the value is already in place when the base class's
    	// onCreate runs.
    	mustLogin = false;
	    super.onCreate(savedInstanceState); 
	    setContentView(R.layout.forget_password); 
	    init();
    }
    
    private void init()
    {
    	forgetPasswordBusiness = new ForgetPasswordBusiness(this);
    	
    	TitleBarView titleBar = (TitleBarView)findViewById(R.id.titleBar);
		titleBar.setTitle("忘记密码");
		
		// Starts with no click listener and the grey style, the same state ClickNextView sets
		// while any field is empty.
		titleBar.setBtnRightFirstText("完成", null, "完成",getResources().getColor(R.color.text_color_four));
		titleBar.setBtnRightFirstLLBackgroud(R.color.main_search_background_n);
	    
		logo = (ImageView) findViewById(R.id.logo);
        
        //判断是否为多店批发,切换logo
    	if(BusiUtil.isOpenManyStores())
    	{
    		logo.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_bg));
    	}
    	
	    phone_num = (CustomEditText) findViewById(R.id.phone_num);
	    phone_num.setHint("手机号或邮箱");
	    
	    newPassword = (CustomEditText) findViewById(R.id.password);
	    newPassword.setHint("新密码");
	    
	    newPasswordConfirm = (CustomEditText) findViewById(R.id.re_password);
	    newPasswordConfirm.setHint("确认密码");
	    
	    verCode = (EditText) findViewById(R.id.veri_code);
	    verCode.setHint("获得的验证码");
	    get_msg_btn = (Button) findViewById(R.id.get_veri_code_btn);
	    
	    get_msg_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				sendMsg();
			}
		});
	    
	    isEditedList = new ArrayList<Boolean>();
	    isEditedList.add(false);
	    isEditedList.add(false);
	    isEditedList.add(false);
	    isEditedList.add(false);
	    
	    // Each watcher recomputes its own flag and then re-evaluates the button, so the 完成 button
	    // follows every keystroke.
	    phone_num.addTextChangedListener(new TextWatcher() 
	    {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				if (StringUtil.isStringNotEmpty(phone_num.getTextStr())) 
				{
					isEditedList.set(0, true);
				} 
				else 
				{
					isEditedList.set(0, false);
				}
				
				ClickNextView();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
	    
	    newPassword.addTextChangedListener(new TextWatcher() 
	    {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
				// If the last character is a space, it is removed with a toast and the cursor is
				// moved back to the end, so "abc " becomes "abc". setText fires this watcher
				// again, but the last character is then no longer a space, so it stops after one
				// extra pass. Only the final character is checked.
				String passwordStr = newPassword.getTextStr();
				
				int strLength = passwordStr.length();
				
				if(strLength>0)
				{
					String lastStr = "";
					
					if(strLength==1)
					{
						lastStr = passwordStr;
					}
					else
					{
						// For length 1 the whole string is the last character, so both branches
						// yield a single character.
						lastStr = passwordStr.substring(passwordStr.length()-1, passwordStr.length());
					}
					
					if(lastStr.equals(" "))
					{
						AndroidUtil.showToastMessage(ForgetPasswordActivity.this, "请输入非空格字符", Toast.LENGTH_LONG);
						
						newPassword.setText(newPassword.getText().toString().substring(0, newPassword.getText().toString().length()-1));
						
						Selection.setSelection(newPassword.getText(), newPassword.getText().toString().length());
					}
				}
				
				if (StringUtil.isStringNotEmpty(passwordStr)) 
				{
					isEditedList.set(1, true);
				} 
				else 
				{
					isEditedList.set(1, false);
				}
				
				ClickNextView();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
	    
	    newPasswordConfirm.addTextChangedListener(new TextWatcher() 
	    {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
				// Same trailing-space removal as the new password field, writing flag index 2.
				String passwordStr = newPasswordConfirm.getTextStr();
				
				int strLength = passwordStr.length();
				
				if(strLength>0)
				{
					String lastStr = "";
					
					if(strLength==1)
					{
						lastStr = passwordStr;
					}
					else
					{
						lastStr = passwordStr.substring(passwordStr.length()-1, passwordStr.length());
					}
					
					if(lastStr.equals(" "))
					{
						AndroidUtil.showToastMessage(ForgetPasswordActivity.this, "请输入非空格字符", Toast.LENGTH_LONG);
						
						newPasswordConfirm.setText(newPasswordConfirm.getText().toString().substring(0, newPasswordConfirm.getText().toString().length()-1));
						
						Selection.setSelection(newPasswordConfirm.getText(), newPasswordConfirm.getText().toString().length());
					}
				}
				
				if (StringUtil.isStringNotEmpty(passwordStr)) 
				{
					isEditedList.set(2, true);
				} 
				else 
				{
					isEditedList.set(2, false);
				}
				
				ClickNextView();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
	    
	    verCode.addTextChangedListener(new TextWatcher() 
	    {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				// verCode is a plain EditText, so its text is read through getText.
				if (StringUtil.isStringNotEmpty(verCode.getText().toString())) 
				{
					isEditedList.set(3, true);
				} 
				else 
				{
					isEditedList.set(3, false);
				}
				
				ClickNextView();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
				
			}

			@Override
			public void afterTextChanged(Editable s) 
			{
				
			}
		});
    }
    
    /**
     * Any false flag clears isCanClick. With all four true, a fresh listener that calls
     * modPassword is attached and the text turns white; otherwise a null listener and the grey
     * style are set.
     */
    private void ClickNextView() 
    {
		TitleBarView titleBar = (TitleBarView)findViewById(R.id.titleBar);
		
		boolean isCanClick = true;
		
		for (int i = 0; i < isEditedList.size(); i++) {
			boolean perIfEdited = isEditedList.get(i);
			if (!perIfEdited) {
				isCanClick = false;
			}
		}
		
		if(isCanClick)
		{
			titleBar.setBtnRightFirstText("完成", new android.view.View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					modPassword();
				}
				
			}, "完成",getResources().getColor(R.color.white));
			titleBar.setBtnRightFirstLLBackgroud(R.drawable.quick_title_back_btn);
		}
		else
		{
			titleBar.setBtnRightFirstText("完成", null, "完成",getResources().getColor(R.color.text_color_four));
			titleBar.setBtnRightFirstLLBackgroud(R.color.main_search_background_n);
		}
    }
    
    /**
     * Checks run in a fixed order and only the first failure is reported, with focus moved to the
     * field to correct. The reset request is sent only when every check passes.
     */
    private void modPassword()
    {
    	String phoneNum = phone_num.getText().toString();
    	String newPwd = newPassword.getText().toString();
    	String newPwdConfirm = newPasswordConfirm.getText().toString();
    	String verifyCode = verCode.getText().toString();
    	
    	if(!StringUtil.isStringNotEmpty(phoneNum))
    	{
    		AndroidUtil.showToastMessage(ForgetPasswordActivity.this, "手机号或邮箱不能为空", Toast.LENGTH_LONG);
    		phone_num.requestFocus();
    	}
    	else if(!CommonUtil.checkMobileNum(phoneNum)&&!CommonUtil.checkEmail(phoneNum))
    	{
    		// Reached when the text passes neither the mobile number check nor the email check.
    		AndroidUtil.showToastMessage(ForgetPasswordActivity.this, "手机号或邮箱不合法", Toast.LENGTH_LONG);
    		phone_num.requestFocus();
    	}
    	else if(!StringUtil.isStringNotEmpty(verifyCode))
    	{
    		AndroidUtil.showToastMessage(ForgetPasswordActivity.this, "验证码不能为空", Toast.LENGTH_LONG);
    		verCode.requestFocus();
    	}
    	else if(verifyCode.length()!=6)
    	{
    		// The code must be exactly 6 characters, so "12345" and "1234567" are both rejected
    		// here.
    		AndroidUtil.showToastMessage(ForgetPasswordActivity.this, "验证码为6位", Toast.LENGTH_LONG);
    		verCode.requestFocus();
    	}
    	else if(!StringUtil.isStringNotEmpty(newPwd))
    	{
    		AndroidUtil.showToastMessage(ForgetPasswordActivity.this, "新密码不能为空", Toast.LENGTH_LONG);
    		newPassword.requestFocus();
    	}
    	else if(newPwd.length()<6||newPwd.length()>14)
    	{
    		// Bounds are inclusive: 6 and 14 characters pass, 5 and 15 fail.
    		AndroidUtil.showToastMessage(ForgetPasswordActivity.this, "新密码长度需为介于6~14个字符之间的非空格字符", Toast.LENGTH_LONG);
    		newPassword.requestFocus();
    	}
    	else if(!StringUtil.isStringNotEmpty(newPwdConfirm))
    	{
    		AndroidUtil.showToastMessage(ForgetPasswordActivity.this, "确认新密码不能为空", Toast.LENGTH_LONG);
    		newPasswordConfirm.requestFocus();
    	}
    	else if(newPwdConfirm.length()<6||newPwdConfirm.length()>14)
    	{
    		AndroidUtil.showToastMessage(ForgetPasswordActivity.this, "确认新密码长度需为介于6~14个字符之间的非空格字符", Toast.LENGTH_LONG);
    		newPasswordConfirm.requestFocus();
    	}
    	else if(!newPwd.equals(newPwdConfirm))
    	{
    		// A mismatch moves focus to the new password field, not to the confirmation.
    		AndroidUtil.showToastMessage(ForgetPasswordActivity.this, "确认密码与新密码不一致", Toast.LENGTH_LONG);
    		newPassword.requestFocus();
    	}
    	else
    	{
    		try 
    		{
				// The outcome is shown later in handle, not here.
				forgetPasswordBusiness.SetNewPasswordBySms(phoneNum, verifyCode, newPwd);
			} 
    		catch (JSONException e) 
    		{
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Applies the same two phone checks as modPassword. The countdown starts only if
     * findPhoneSendSms returns without a JSONException.
     */
    private void sendMsg()
    {
    	String phoneNum = phone_num.getText().toString();

    	if(!StringUtil.isStringNotEmpty(phoneNum))
    	{
    		AndroidUtil.showToastMessage(ForgetPasswordActivity.this, "手机号或邮箱不能为空", Toast.LENGTH_LONG);
    		phone_num.requestFocus();
    	}
    	else if(!CommonUtil.checkMobileNum(phoneNum)&&!CommonUtil.checkEmail(phoneNum))
    	{
    		AndroidUtil.showToastMessage(ForgetPasswordActivity.this, "手机号或邮箱不合法", Toast.LENGTH_LONG);
    		phone_num.requestFocus();
    	}
    	else
    	{
    		try 
    		{
				forgetPasswordBusiness.findPhoneSendSms(phoneNum);
				turnToCount();
			} 
    		catch (JSONException e) 
    		{
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Seconds left in the countdown; turnToWait restores it to 60.
     */
    int second = 60;

    /**
     * Created with the activity on the main thread, so it uses that thread's looper and the
     * runnable may update the button.
     */
    Handler handler=new Handler();
    
    /**
     * Each run subtracts one and reposts itself a second later. The first run comes a second after
     * turnToCount, so the button first shows "59 秒". On the 60th run second reaches zero, and
     * turnToWait is called instead of reposting.
     */
    Runnable runnable = new Runnable() 
    {
        @Override
        public void run() 
        {
        	second --;
        	if(second==0)
        	{
        		turnToWait();
        	}
        	else
        	{
        		get_msg_btn.setText(second+" 秒");
        		// handler自带方法实现定时器  
                handler.postDelayed(this, 1000);
        	}
        }
    };

	private void turnToWait() 
	{
		get_msg_btn.setText("获取校验码");
		
		second = 60;
		
		// Drops any pending tick. This matters when handle calls this early after a failed send,
		// because a queued run would otherwise keep counting down from the reset value.
		handler.removeCallbacks(runnable);
		
		get_msg_btn.setBackgroundResource(R.drawable.btn_login);
		get_msg_btn.setEnabled(true);
		
		phone_num.setEnabled(true);
	}
    
    private void turnToCount()
    {
    	// handler自带方法实现定时器  
    	handler.postDelayed(runnable, 1000);
    	
    	get_msg_btn.setBackgroundColor(getResources().getColor(R.color.no_click_color));
    	get_msg_btn.setEnabled(false);
    	
    	// Locking the phone field keeps the number the code was sent to fixed until turnToWait
    	// unlocks it.
    	phone_num.setEnabled(false);
    }
	
	@Override
	public void handle(Object data, MessageType messageType)
	{
		try 
		{
			if(data instanceof BusinessData)
			{
				BusinessData businessData=(BusinessData)data;
				// getBoolean throws JSONException when the flag is missing or not a boolean. That
				// is caught below, and nothing else happens.
				if(businessData.getData().getBoolean(BusinessData.RP_IsSuccess))
				{
					// A successful code send needs no further step, because turnToCount has
					// already started the countdown.
					if(ForgetPasswordBusiness.ACT_FindPhoneSendSms.equals(businessData.getActionName()))
					{
								
					}
					else if(ForgetPasswordBusiness.ACT_SetNewPasswordBySms.equals(businessData.getActionName()))
					{
						String msg=businessData.getData().getString(BusinessData.RP_Message);
						AndroidUtil.showToastMessage(ForgetPasswordActivity.this, msg, Toast.LENGTH_LONG);
						
						// Three separate edits, each committed synchronously. The remember flag
						// for this account is cleared, its stored password is emptied, and the
						// account is saved under "Phone". The per-account keys are the field text
						// followed by a fixed suffix.
						SharedPreferences loginlist = getSharedPreferences(APPConstants.SharedPreferences_URL, Context.MODE_PRIVATE);
						loginlist.edit().putBoolean(phone_num.getText().toString()+"isRememberPhone", false).commit();
			    		
						loginlist.edit().putString(phone_num.getText().toString()+"PhonePassword", "").commit();
				    	loginlist.edit().putString("Phone", phone_num.getText().toString()).commit();
				    	
						Intent intent = new Intent(baseAct, LoginActivity.class);
						startActivity(intent);
						this.finish();
					}
				}
				else
				{
					// A failed send re-enables the button at once instead of leaving the countdown
					// running. A failure of either action then shows the server message as a
					// toast.
					if(ForgetPasswordBusiness.ACT_FindPhoneSendSms.equals(businessData.getActionName()))
					{
						turnToWait();
					}
					
					sendMessageToActivity(businessData.getData().getString(BusinessData.RP_Message), MessageType.SHOW_TOAST);
				}
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
}
