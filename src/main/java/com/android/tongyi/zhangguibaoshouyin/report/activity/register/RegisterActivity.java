/*
 * Registration screen that collects a phone number or email, a password typed twice, an optional
 * contact name and a merchant industry. Text watchers clean each field as it is typed and record
 * which required fields are filled; the title bar's "next" button only calls submitData once all
 * four required slots are filled. submitData validates the fields in order and asks
 * RegisterBusiness for a verification code. A successful reply reaches handle(), which opens a
 * phone or email verification screen carrying the collected values. Results from those screens
 * switch the first field between phone and email mode.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.register;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.JoyinWiseApplication;
import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.business.RegisterBusiness;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.CommonUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.CustomEditText;
import com.obbedor.app.core.views.DropDownView;
import com.obbedor.app.core.views.TitleBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Also acts as the click listener for the industry picker, the usage-tip link and the phone link.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "RegisterActivity";
	RegisterBusiness registerBusiness = null;
	TitleBarView titleBar = null;
	private CustomEditText PhoneNum,contactName,LoginPassword,ReLoginPassword;
	private DropDownView contactIndustry = null;
	/**
	 * Re-entry guard for the contact-name watcher, whose own setText call fires the watcher again.
	 */
	private boolean flag = true;
	/**
	 * Filled by submitData and read later by turnNext, so they hold the last values that passed
	 * validation.
	 */
	private String PhoneNumOrEmail = "",contact_name = "",password = "",rePassword = "";
	/**
	 * Stays empty until the industry picker returns a result under request code 1.
	 */
	private String selectedContactIndustryId = "";
	String[][] IndustrysList;
	/**
	 * Four slots: 0 phone or email, 1 password, 2 confirm password, 3 industry. Contact name has
	 * no slot, so it never gates the next button.
	 */
	List<Boolean> isEditedList = null;
	/**
	 * True means the first field takes phone digits. False means it takes an email.
	 * onActivityResult toggles it.
	 */
	private boolean isPhone = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate runs, so any use of it during base setup already gets
		// false.
		mustLogin = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		JoyinWiseApplication.setOnline(checkNetworkState());
		init();
	}

	private  void init(){
		titleBar = (TitleBarView) this.findViewById(R.id.titleBar);
		titleBar.setTitle("注册");
		// The button starts with no listener and the disabled colour. ClickNextView replaces both
		// later.
		titleBar.setBtnRightFirstText("下一步", null, "下一步",getResources().getColor(R.color.title_btn_unable_bg));
		titleBar.setBtnRightFirstLLBackgroud(R.color.main_search_background_n);

		//判断是否编辑过
		isEditedList = new ArrayList<>();
		// One false per required slot, matching the indices listed on the field.
		isEditedList.add(false);
		isEditedList.add(false);
		isEditedList.add(false);
		isEditedList.add(false);

		registerBusiness = new RegisterBusiness(RegisterActivity.this);

		PhoneNum = (CustomEditText)findViewById(R.id.phoneNum);
		PhoneNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isPhone) {// 只允许输入数字且不以0开头
					String input = PhoneNum.getTextStr();
					// Accepts an empty string, or a string that starts with 1-9 and is followed
					// only by digits. "0" and "12a" both fail.
					Pattern p = Pattern.compile("^(([1-9](\\d*)))?");
					Matcher m = p.matcher(input);
					if (!m.matches()) {
						if (start == input.length()) {
							PhoneNum.setText(input.substring(0, start));
						} else {
							// Drops the character just typed at start. For example, typing "a"
							// after "135" gives input "135a" with start 3, and the text becomes
							// "135" + "" = "135". The setText call re-fires this watcher, but the
							// corrected text matches, so it stops there.
							PhoneNum.setText(input.substring(0, start)
									+ input.substring(start + 1, input.length()));
						}
						// Puts the caret back where the rejected character was, since setText
						// moves it.
						Selection.setSelection(PhoneNum.getText(), start);
					}
				}
				// In phone mode or email mode, any non-empty text marks slot 0 as filled.
				if(StringUtil.isStringNotEmpty(PhoneNum.getTextStr())){
					isEditedList.set(0,true);
				}else{
					isEditedList.set(0,false);
				}
				ClickNextView();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		PhoneNum.setMustInput();
		
		contactName = (CustomEditText)findViewById(R.id.contactName);
		contactIndustry = (DropDownView)findViewById(R.id.ContactIndustry);
		contactIndustry.setOnClickListener(this);

		LoginPassword = (CustomEditText)findViewById(R.id.LoginPassword);
		LoginPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String passwordStr = LoginPassword.getTextStr();
				int passwordStrLength = passwordStr.length();
				// Only the final character is checked. A trailing space triggers a toast and is
				// cut off.
				if (passwordStrLength > 0) {
					String lastStr;
					if (passwordStrLength == 1) {
						lastStr = passwordStr;
					} else {
						lastStr = passwordStr.substring(
								passwordStr.length() - 1, passwordStr.length());
					}
					if (lastStr.equals(" ")) {
						AndroidUtil.showToastMessage(RegisterActivity.this,
								"请输入非空格字符", 1);
						// Removes the last character. The nested watcher call then sees text
						// without a trailing space and leaves it alone.
						LoginPassword.setText(LoginPassword.getText()
								.toString().substring(
										0,
										LoginPassword.getText().toString()
												.length() - 1));
						Selection.setSelection(LoginPassword.getText(),
								LoginPassword.getText().toString().length());
					}
				}
				// Slot 1 tracks whether the password field has any text, so the next button can
				// update after each keystroke.
				if(StringUtil.isStringNotEmpty(LoginPassword.getTextStr())){
					isEditedList.set(1,true);
				}else{
					isEditedList.set(1,false);
				}
				ClickNextView();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		LoginPassword.setMustInput();
		
		ReLoginPassword = (CustomEditText)findViewById(R.id.ReLoginPassword);
		ReLoginPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String passwordStr = ReLoginPassword.getTextStr();
				int passwordStrLength = passwordStr.length();
				// Same trailing-space rule as the password field, tracked in slot 2.
				if (passwordStrLength > 0) {
					String lastStr;
					if (passwordStrLength == 1) {
						lastStr = passwordStr;
					} else {
						lastStr = passwordStr.substring(passwordStr.length() - 1, passwordStr.length());
					}
					if (lastStr.equals(" ")) {
						AndroidUtil.showToastMessage(RegisterActivity.this,"请输入非空格字符", 1);
						ReLoginPassword.setText(ReLoginPassword.getText()
								.toString().substring(0,ReLoginPassword.getText().toString().length() - 1));
						Selection.setSelection(ReLoginPassword.getText(),
								ReLoginPassword.getText().toString().length());
					}
				}
				if(StringUtil.isStringNotEmpty(ReLoginPassword.getTextStr())){
					isEditedList.set(2,true);
				}else{
					isEditedList.set(2,false);
				}
				ClickNextView();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ReLoginPassword.setMustInput();
		
		contactName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When the name contains a space, the text is trimmed and reset with flag cleared.
				// The nested call from setText takes the else branch and restores flag. For
				// example, " Li" becomes "Li". A space inside the name, as in "a b", survives the
				// trim.
				if(contactName.getText().toString().indexOf(" ") > -1 && flag){
					flag = false;
					String temp_str = contactName.getText().toString().trim();
					contactName.setText(temp_str);
					try{
						// Failures while placing the caret are swallowed.
						Selection.setSelection(contactName.getText(), temp_str.length());
					}catch(Exception e){}
				}else if(!flag){
					flag = true;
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

		
		TextView use_tip = (TextView)findViewById(R.id.use_tip);
		TextView ourTel = (TextView)findViewById(R.id.ourTel);
		
		use_tip.setOnClickListener(this);
		ourTel.setOnClickListener(this);
	}
	
	/**
	 * Checks fields in a fixed order and stops at the first failure, showing a toast and moving
	 * focus, usually with an error icon. The code request is sent only when every check passes and
	 * an industry is selected.
	 */
	private void submitData(){
		PhoneNum.setErrorImgVisiable(false);
		LoginPassword.setErrorImgVisiable(false);
		ReLoginPassword.setErrorImgVisiable(false);
		
		// The value is trimmed before it is checked, so leading or trailing spaces do not count
		// toward emptiness or format.
		PhoneNumOrEmail = PhoneNum.getText().toString().trim();
		
		// The empty-field message depends on isPhone, but both branches focus and flag the same
		// field.
		if(StringUtil.isStringEmpty(PhoneNumOrEmail)){
			if(isPhone){
				AndroidUtil.showToastMessage(RegisterActivity.this, "手机号码不能为空", 1);
				PhoneNum.requestFocus();
			}else{
				AndroidUtil.showToastMessage(RegisterActivity.this, "邮箱不能为空", 1);
				PhoneNum.requestFocus();
			}
			PhoneNum.setErrorImgVisiable(true);
			
		}else{
			if(isPhone){
				if(!CommonUtil.checkMobileNum(PhoneNumOrEmail)){
					AndroidUtil.showToastMessage(RegisterActivity.this, "手机号码格式错误", 1);
					PhoneNum.requestFocus();
					PhoneNum.setErrorImgVisiable(true);
					return;
				}
			}else{
				if(!CommonUtil.checkEmail(PhoneNumOrEmail)){
					AndroidUtil.showToastMessage(RegisterActivity.this, "邮箱格式错误", 1);
					PhoneNum.requestFocus();
					PhoneNum.setErrorImgVisiable(true);
					return;
				}
			}
			
			password = LoginPassword.getText().toString().trim();
			if(StringUtil.isStringEmpty(password)){
				AndroidUtil.showToastMessage(RegisterActivity.this, "登录密码不能为空", 1);
				LoginPassword.requestFocus();
				LoginPassword.setErrorImgVisiable(true);
			}else if(password.length() < 6 || password.length() > 14){
				AndroidUtil.showToastMessage(RegisterActivity.this, "密码长度需为介于6~14个字符之间的非空格字符", 1);
				LoginPassword.requestFocus();
				LoginPassword.setErrorImgVisiable(true);
			}else{
				rePassword = ReLoginPassword.getText().toString().trim();
				if(StringUtil.isStringEmpty(rePassword)){					
					AndroidUtil.showToastMessage(RegisterActivity.this, "确认密码不能为空", 1);
					ReLoginPassword.requestFocus();
					ReLoginPassword.setErrorImgVisiable(true);
				}else if(rePassword.length() < 6 || rePassword.length() > 14){
					AndroidUtil.showToastMessage(RegisterActivity.this, "确认密码长度需为介于6~14个字符之间的非空格字符", 1);
					ReLoginPassword.requestFocus();
				}else if(!password.equals(rePassword)){
					AndroidUtil.showToastMessage(RegisterActivity.this, "确认密码与密码不一致", 1);
				}else{
					// Contact name is optional and is taken untrimmed.
					contact_name = contactName.getText().toString();
					if(StringUtil.isStringEmpty(selectedContactIndustryId)){
						AndroidUtil.showToastMessage(RegisterActivity.this,"请选择商户行业",1);
					}else{
						try {
							// handle() moves on when a successful reply names ACT_RegisterYzm.
							registerBusiness.getRegisterVericode(PhoneNumOrEmail);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	@Override
	public void handle(Object data,MessageType messageType){
		try {
			if(data instanceof BusinessData){
			   BusinessData businessData = (BusinessData)data;
				if(businessData.getData().getBoolean(BusinessData.RP_IsSuccess)){
					if(RegisterBusiness.ACT_RegisterYzm.equals(businessData.getActionName())){
						turnNext();
					} 
				}else{
					sendMessageToActivity(businessData.getData().getString(BusinessData.RP_Message),MessageType.SHOW_DIALOG);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends every collected value to the verification screen. The request code follows the value's
	 * format, not isPhone: an email uses 3 and anything else uses 2. onActivityResult matches
	 * those codes.
	 */
	private void turnNext(){
		Intent intent = new Intent();
		intent.putExtra("PhoneNumOrEmail", PhoneNumOrEmail);
		intent.putExtra("contactName", contact_name);
		intent.putExtra("password", password);
		intent.putExtra("rePassword", rePassword);
		intent.putExtra("ContactIndustry", selectedContactIndustryId);
		
		if(CommonUtil.checkEmail(PhoneNumOrEmail)){
			intent.setAction(WiseActions.RegisterEmail_Verify_Action);
			this.startActivityForResult(intent,3);
		}else{
			intent.setAction(WiseActions.RegisterPhone_Verify_Action);
			this.startActivityForResult(intent,2);
		}
		
	}
	
	protected void onResume() {
		super.onResume();
		// Puts focus back on the first field each time the screen resumes.
		PhoneNum.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ContactIndustry:
				// Request code 1. The current id and name are passed so the picker can show the
				// existing choice.
				Intent intentToSelectIndustry = new Intent();
				intentToSelectIndustry.putExtra("ClassType",WiseActions.Register_Action);
				intentToSelectIndustry.setAction(WiseActions.CommonSelect_Action);
				intentToSelectIndustry.putExtra("SelectedId", selectedContactIndustryId);
				intentToSelectIndustry.putExtra("Name", contactIndustry.getText());
				startActivityForResult(intentToSelectIndustry,1);	
			break;
			case R.id.use_tip:
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this,UseTipActivity.class);
				startActivity(intent);
			break;
			case R.id.ourTel:
				// ACTION_CALL dials immediately and on Android needs the CALL_PHONE permission.
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+this.getResources().getString(R.string.link_phone)));
		        startActivity(phoneIntent);
			break;
			default :break;
		}
	}

	/**
	 * Enables the button only if every slot is true. If so, it attaches submitData with the white
	 * style. If not, it attaches a no-op listener with the grey style. Runs on each change, so the
	 * listener is replaced every time.
	 */
	private void ClickNextView(){
		boolean isCanClick = true;
		for (int i = 0; i < isEditedList.size(); i++) {
			boolean perIfEdited = isEditedList.get(i);
			if(!perIfEdited){
				isCanClick = false;
			}
		}
		if(isCanClick){
			titleBar.setBtnRightFirstText("下一步", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitData();
				}
			}, "下一步",getResources().getColor(R.color.white));
			titleBar.setBtnRightFirstLLBackgroud(R.drawable.quick_title_back_btn);
		}else{
			titleBar.setBtnRightFirstText("下一步", new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			}, "下一步",getResources().getColor(R.color.text_color_four));
			titleBar.setBtnRightFirstLLBackgroud(R.color.main_search_background_n);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Slot 3 is set only when the returned id is non-empty, and nothing here clears it again.
		if (requestCode == 1 && resultCode == 1) {
			selectedContactIndustryId = data.getStringExtra("SelectedId");
			String Name = data.getStringExtra("Name");
			contactIndustry.setText(Name);
			if(StringUtil.isStringNotEmpty(selectedContactIndustryId)){
				isEditedList.set(3,true);
				ClickNextView();
			}
		}else if(requestCode == 2 && resultCode == 1){
			isPhone = false;
			PhoneNum.setLabel("邮箱");
			PhoneNum.setHint("邮箱");
			PhoneNum.setText("");
			PhoneNum.setTextInputtype("3");
		}else if(requestCode == 3 && resultCode == 1){
			isPhone = true;
			PhoneNum.setLabel("手机号");
			PhoneNum.setText("");
			PhoneNum.setHint("手机号");
			PhoneNum.setTextInputtype("2");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
