/*
 * Runs the login screen. It gathers a user name and password, or the demo account's credentials
 * from string resources, and hands them to LoginBusiness.phoneLogin; handle then acts on the
 * BusinessData reply. A successful reply fills the UserLoginInfo and LocalUserInfo singletons,
 * writes remembered-login entries to SharedPreferences, inserts or updates the user's row in
 * sys_local_user, and opens the main menu, sometimes after an expiry alert. The static flag
 * is_show_account_login is set by the demo and login buttons, and every later step reads it to
 * choose between screen input and resource strings.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.JoyinWiseApplication;
import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.business.LoginBusiness;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.LocalUserInfo;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.AsyncImageLoader;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.DateUtil;
import com.obbedor.app.core.common.LogUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.db.LoginUserDBHelper;
import com.obbedor.app.core.db.SqlBuilder;
import com.obbedor.app.core.task.CheckNetTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	String TAG = "LoginActivity";
	// 默认当前页面登陆的不是是演示用户
	public static boolean is_show_account_login = false;
	private Button btn_show;

	/**
	 * Set by the demo button and again in handle; it is the key for the per-user SharedPreferences
	 * entries and the sys_local_user lookup.
	 */
	private String login_name;

	private String login_password;
	/**
	 * Filled from Data.DeadLineDateStr only when the login reply carries IsDeadLine;
	 * startMainActivity copies it into LocalUserInfo.
	 */
	private String deadline;

	private static final int MSG_SET_ALIAS = 1001;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already in place while the base class's
		// onCreate runs.
		mustLogin = false;
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.login);
			IsShowMenu = false;
			imageLoader = new AsyncImageLoader(this);
			init();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Key fragments for the APPConstants.SharedPreferences_URL store; per-user keys are the login
	 * name followed by a suffix, e.g. user "alice" gives "alicePhonePassword" and
	 * "aliceisRememberPhone", while PARAM_Phone alone holds the last phone entered.
	 */
	String PARAM_ContactCode = "ContactCode";
	String PARAM_UserLoginName = "UserLoginName";
	String PARAM_Password = "Password";
	String PARAM_PhonePassword = "PhonePassword";
	String PARAM_LoginType = "LoginType";
	String PARAM_ContactLogo = "Circle_ContactLogo";
	String PARAM_PIC_PASSWORD_SECURITY = "PIC_PASSWORD_SECURITY";
	String PARAM_Phone = "Phone";
	String PARAM_isRememberPhone = "isRememberPhone";

	EditText txtPhonePassword = null;
	EditText txtPhone = null;

	ImageView btnRemmberPhone = null;
	/**
	 * The true default is replaced in init by the stored per-user flag, which itself defaults to
	 * false.
	 */
	boolean isRememberPhone = true;
	Button btn_pic_password = null;

	LoginBusiness loginBusiness = null;
	private ImageView logo = null;
	TextView phone_login = null;
	
	/**
	 * Created with the activity, so posted Runnables run on the UI thread; used to show alert
	 * dialogs from the login reply path.
	 */
	private Handler _dataHandler = new Handler();

	/**
	 * Wires every view, then restores saved values. Order matters: the phone field's text watcher
	 * blanks the password on each change, so a stored password must be set only after the phone
	 * text is set.
	 */
	private void init() {
		
		boolean isFromClickForget = getIntent().getBooleanExtra("isFromClickForget", false);

		btn_show = (Button) findViewById(R.id.btn_show);
		btn_show.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set before login() so that login takes the credentials from resources instead of
				// the fields.
				is_show_account_login = true;
				try {
					// 获取json文件信息
					InputStream is = getAssets().open("login.json");
					int size = is.available();
					// Read the entire asset into a local byte buffer.
					byte[] buffer = new byte[size];
					is.read(buffer);
					is.close();
					// Convert the buffer into a string.
					String text = new String(buffer, "UTF-8");
					// 校验json后将演示账号登录信息存入SharedPreferences
					try {
						// Parsed only to validate; if parsing fails nothing is stored, but login()
						// below still runs.
						new JSONObject(text);
						SharedPreferences userLogin = getSharedPreferences(APPConstants.SP_USERLOGIN_URL, 0);
						login_name = getResources().getString(R.string.show_username);
						// Stored under the demo user name in SP_USERLOGIN_URL, the same store
						// where goToNextPage saves the full login reply.
						userLogin.edit().putString(login_name, text).commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				login();
			}
		});

		Button forgetPassword = (Button) findViewById(R.id.btn_forget);
		forgetPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(WiseActions.ForgetPasswordActivity_Action);
				LoginActivity.this.startActivity(intent);
			}
		});

		boolean is_register = getIntent().getBooleanExtra("isRegister", false);
		String phoneNum = getIntent().getStringExtra("phoneNum");

		loginBusiness = new LoginBusiness(this);
		logo = (ImageView) findViewById(R.id.logo);

		// When many stores are enabled, a background drawable is placed behind the logo before the
		// icon bitmap is set.
		if (BusiUtil.isOpenManyStores())
			logo.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.icon_bg));
		SharedPreferences loginlist = getSharedPreferences(
				APPConstants.SharedPreferences_URL, 0);
		Bitmap bitmap = AndroidUtil.getIcon(this);
		logo.setImageBitmap(bitmap);
		
		txtPhonePassword = (EditText) findViewById(R.id.password);
		txtPhone = (EditText) findViewById(R.id.phoneNum);
		txtPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
				// Any edit to the phone blanks the password and reloads the logo for the typed
				// name, so a password restored earlier would be lost.
				txtPhonePassword.setText("");
				logo.setImageBitmap(AndroidUtil.getIcon(baseAct, txtPhone
						.getText().toString().trim()));
				// The clear button shows only when the phone text is non-empty and the field has
				// focus; the focus listener below applies the same rule.
				if(StringUtil.isStringNotEmpty(txtPhone.getText().toString()) && userNameHasFocus)				
					findViewById(R.id.btnClear).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.btnClear).setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		txtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				userNameHasFocus = hasFocus;
				if(hasFocus && StringUtil.isStringNotEmpty(txtPhone.getText().toString()))				
					findViewById(R.id.btnClear).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.btnClear).setVisibility(View.GONE);
			}
		});

		txtPhonePassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Strips every space and puts the caret where the first space was, e.g. "ab c"
				// becomes "abc" with the caret at 2. The setText call fires this watcher again,
				// but the text then has no spaces, so it stops.
				if (txtPhonePassword.getText().toString().contains(" ")) {
					int index=txtPhonePassword.getText().toString().indexOf(" ");
					txtPhonePassword.setText(txtPhonePassword.getText().toString().replace(" ", ""));
					txtPhonePassword.setSelection(index);
				}
			}
		});
		
		findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				txtPhone.setText("");
			}
		});
		
		// The "more users" entry appears only when sys_local_user has at least one row; the
		// picker's reply arrives in onActivityResult under request code 100.
		boolean isHasLoginedUser = isHasLoginedUser();
		if(isHasLoginedUser)
		{
			findViewById(R.id.more_user).setVisibility(View.VISIBLE);
			findViewById(R.id.more_user).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LoginActivity.this, LoginUserSelectActivity.class);
					startActivityForResult(intent, 100);
				}
			});
		}
		else
			findViewById(R.id.more_user).setVisibility(View.GONE);
		
		btnRemmberPhone = (ImageView) findViewById(R.id.btn_rember);
		// After registration the new phone becomes the last phone and its stored password is
		// blanked, before the restore steps below read these keys.
		if (is_register) {
			loginlist.edit().putString(PARAM_Phone, phoneNum).commit();
			loginlist.edit().putString(phoneNum + PARAM_PhonePassword, "")
					.commit();
			loginlist.edit().putBoolean("IS_INIT", false).commit();
		}
		// 读取上次登录的号码
		txtPhone.setText(loginlist.getString(PARAM_Phone, ""));
		// The key is the restored phone plus "PhonePassword"; this runs after the phone setText so
		// the watcher's clearing does not undo it.
		txtPhonePassword.setText(loginlist.getString(txtPhone.getText()
				.toString() + PARAM_PhonePassword, ""));
				
		isRememberPhone = loginlist.getBoolean(txtPhone.getText().toString()
				+ PARAM_isRememberPhone, false);
		setRemberPasswordButton();

		btnRemmberPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the in-memory flag and the icon change here; goToNextPage writes the flag
				// to storage after a successful login.
				if (isRememberPhone) {
					isRememberPhone = false;
					btnRemmberPhone.setImageResource(R.drawable.checked_n);
				} else {
					isRememberPhone = true;
					btnRemmberPhone.setImageResource(R.drawable.already_add_menu_icon);
					AndroidUtil.showToastMessage(LoginActivity.this, "已记住密码", 1);
				}
			}
		});
		
		boolean IsFromSelectUserLogin = getIntent().getBooleanExtra("IsFromSelectUserLogin", false);
		
		// Same restore as in onActivityResult, using the login name already placed in
		// LocalUserInfo: the password is filled only if that user's remember flag is true.
		if(IsFromSelectUserLogin){
			String loginName = LocalUserInfo.getInstances().getLoginName(); // 其他用户的帐号

			isRememberPhone = loginlist.getBoolean(loginName+ PARAM_isRememberPhone, false);
			txtPhone.setText(LocalUserInfo.getInstances().getLoginName());
			if(isRememberPhone){
				String password;
				password = loginlist.getString(loginName + PARAM_PhonePassword, "");
				txtPhonePassword.setText(password);
			}
			else
				txtPhonePassword.setText("");
			
			setRemberPasswordButton();
		}
		// Coming from the forgot-password flow, the saved password for the shown phone is erased
		// both on screen and in storage.
		if (isFromClickForget) {
			txtPhonePassword.setText("");
			loginlist.edit().putString(txtPhone.getText().toString() + PARAM_PhonePassword, "").commit();
		}
		if (getIntent().hasExtra("OtherUser")) {
			txtPhonePassword.setText("");
			txtPhone.setText("");
		}
		
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				is_show_account_login = false;
				// synError is inherited; when it holds the system-reset message, it is emptied and
				// clearLoginUserInfo runs for the typed name before the login attempt.
				if (synError.contains("系统已重置")) {
					synError = "";
					clearLoginUserInfo(txtPhone.getText().toString().trim());				
				}
				login();
			}
		});

		findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(WiseActions.Register_Action);
				LoginActivity.this.startActivity(intent);
			}
		});
	}
	
	/**
	 * Returns true only when the query yields a non-null array with at least one row; a
	 * JSONException gives false.
	 */
	private boolean isHasLoginedUser(){
		
		try
		{
			JSONArray loginUserInfos = LoginUserDBHelper.queryJSONArray("select * from sys_local_user", null);
			if(loginUserInfos != null && loginUserInfos.length() > 0)
				return true;
		}
		catch(JSONException ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Keeps the checkbox icon in step with isRememberPhone; call it after each change to the flag.
	 */
	private void setRemberPasswordButton() {
		if (isRememberPhone) {
			btnRemmberPhone.setImageResource(R.drawable.already_add_menu_icon);
		} else {
			btnRemmberPhone.setImageResource(R.drawable.checked_n);
		}
	}

	/**
	 * Starts CheckNetTask without waiting for it and sets the online state from checkNetworkState
	 * right away. Demo logins skip validation. Otherwise an empty name, an empty password, or a
	 * trimmed password under 6 characters stops with a toast; e.g. "  12345 " trims to length 5
	 * and is rejected.
	 */
	private void login() {
		// 检查网络是否通畅
		new CheckNetTask().execute("");
		JoyinWiseApplication.setOnline(checkNetworkState());

		
		String phoneNumStr;
		String password;

		if (is_show_account_login) {
			phoneNumStr = getResources().getString(R.string.show_username);
			password = getResources().getString(R.string.show_passsword);
		} else {
			phoneNumStr = txtPhone.getText().toString().trim();
			password = txtPhonePassword.getText().toString().trim();
			if (StringUtil.isStringEmpty(phoneNumStr)) {
				AndroidUtil.showToastMessage(this,
						"请输入用户名/手机号/邮箱", 1);
				return;
			}
			if (StringUtil.isStringEmpty(password)) {
				AndroidUtil.showToastMessage(this, "请输入登录密码", 1);
				return;
			}
			if (password.length() < 6) {
				AndroidUtil.showToastMessage(this, "密码输入有误，请重新输入", 1);
				return;
			}
		}
		try {
			// The device id is passed to phoneLogin as the push channel id.
			String pushChannelId=AndroidUtil.getDeviceId(LoginActivity.this);
			loginBusiness.phoneLogin(phoneNumStr.trim(), password, null, 1, pushChannelId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 统一的消息处理机制
	 * 
	 * @param data
	 * @param messageType
	 */
	public void handle(Object data, MessageType messageType) {
		// Only BusinessData payloads are handled. On failure, a message containing the mismatch
		// text opens a download prompt and any other message is shown as a toast. On success, only
		// the ACT_PhoneLogin action is processed.
		try {
			if (data instanceof BusinessData) {
				BusinessData businessData = (BusinessData) data;
				final JSONObject rpData = businessData.getData();

				if (rpData.getBoolean(BusinessData.RP_IsSuccess)) {
					LogUtil.d(TAG, businessData.getActionName());

					if (LoginBusiness.ACT_PhoneLogin.equals(businessData
							.getActionName())) {
						UserLoginInfo.getInstances().setLoginInfo(
								rpData.getJSONObject("Data"));

						// Taken from the field first; for the demo account it is replaced by the
						// resource name below, before goToNextPage uses it as a key.
						login_name = txtPhone.getText().toString().trim();

						if (is_show_account_login) {
							LocalUserInfo
									.getInstances()
									.setLoginName(
											getResources().getString(
													R.string.show_username));
							UserLoginInfo.getInstances().setUserLoginName(
									getResources().getString(
											R.string.show_username));
						} else {
							LocalUserInfo.getInstances()
									.setLoginName(login_name);
							UserLoginInfo.getInstances()
									.setUserLoginName(login_name);
						}

						// Read from the field before the demo override, so demo logins end up with
						// the resource password.
						login_password = txtPhonePassword.getText().toString();

						if (is_show_account_login) {
							login_name = getResources().getString(
									R.string.show_username);
							login_password = getResources().getString(
									R.string.show_passsword);
						}

						LocalUserInfo.tempPwd = login_password;

						// Navigation continues only when Data holds an IsDeadLine key; without
						// that key this branch does nothing more.
						if (rpData.getJSONObject("Data").has("IsDeadLine")) {

							deadline = rpData.getJSONObject("Data").getString(
									"DeadLineDateStr");

							if (is_show_account_login) {
								LocalUserInfo
										.getInstances()
										.setLoginName(
												getResources()
														.getString(
																R.string.show_username));
								UserLoginInfo.getInstances()
										.setUserLoginName(
												getResources()
														.getString(
																R.string.show_username));
							} else {
								LocalUserInfo.getInstances().setLoginName(
										login_name);
								UserLoginInfo.getInstances().setUserLoginName(
										login_name);
							}
							LocalUserInfo.getInstances().setDeadLine(deadline);

							// An expired account of product type "1" first sees a posted alert and
							// moves on only when it is dismissed; every other case goes straight
							// to goToNextPage.
							if (rpData.getJSONObject("Data").getBoolean(
									"IsDeadLine")
									&& getResources().getString(
											R.string.product_type).equals("1")) {
								_dataHandler.post(new Runnable() {
									public void run() {
										String str = "您的账号已到期，请至网页端续费，以免影响您的正常使用。网址：www.shop-vendor.example";
										// The renewal message depends on whether many stores are
										// enabled.
										if (!UserLoginInfo.getInstances()
												.isOpenManyStores()) {
											str = "您的账号已到期，请联系总店人员续费，以免影响您的正常使用";
										}
										alert(str, "我知道了",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														goToNextPage(rpData);
													}
												});
									}
								});
							} else {
								goToNextPage(rpData);
							}
						}

					}
				} else {
					if (rpData.getString(BusinessData.RP_Message).contains("不匹配")) {

						// The download address comes from Data.DownloadUrl; the positive button
						// opens it with ACTION_VIEW, and the negative button only dismisses.
						final String downLoadUrl = BusiUtil.getValue(
								rpData.getJSONObject("Data"), "DownloadUrl");

						confirm("您的账号与软件不匹配，请重新下载安装后登录", "温馨提示",
								"下载安装", "知道了",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Uri uri = Uri.parse(downLoadUrl);
										Intent it = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(it);
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								});

					} else {
						AndroidUtil.showToastMessage(this,
								rpData.getString(BusinessData.RP_Message), 1);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Calls startMainActivity first and writes preferences afterwards. finish() does not stop this
	 * method, so the later writes still happen. It saves the last phone, the full reply under
	 * login_name, and either the field password or "" depending on the remember flag; the flag
	 * itself is saved last.
	 */
	private void goToNextPage(JSONObject rpData) {
		SharedPreferences loginlist = getSharedPreferences( // 记住登录手机号相关信息
				APPConstants.SharedPreferences_URL, 0);
		startMainActivity(rpData);

		/* 设置记住登录号码，密码 */
		loginlist.edit()
				.putString(PARAM_Phone, txtPhone.getText().toString())
				.commit();
		// 添加已登录用户信息到系统中
		SharedPreferences userLogin = getSharedPreferences(
				APPConstants.SP_USERLOGIN_URL, 0);
		userLogin.edit().putString(login_name, rpData.toString()).commit();

		if (isRememberPhone) {
			loginlist.edit()
					.putString(login_name + PARAM_PhonePassword,
							txtPhonePassword.getText().toString()).commit();

			// The logo key is the user login name plus "_Circle_ContactLogo", e.g.
			// "alice_Circle_ContactLogo"; a download is started only when the stored URL is empty
			// or differs from the current one.
			String lastLogoURL = loginlist.getString(UserLoginInfo
					.getInstances().getUserLoginName()
					+ "_" + PARAM_ContactLogo, "");
			final String nowLogoURL = UserLoginInfo.getInstances()
					.getContactLogo();

			if (StringUtil.isStringEmpty(lastLogoURL)
					|| !lastLogoURL.equals(nowLogoURL)) {
				loginlist.edit()
						.putString(
								UserLoginInfo.getInstances().getUserLoginName()
										+ "_" + PARAM_ContactLogo, nowLogoURL)
						.commit();

				// The image loads on a new thread and is cached under "<name>_Circle_LOGO" so the
				// UI thread is not blocked.
				new Thread() {
					public void run() {
						imageLoader
								.loadImageByUrl(nowLogoURL, UserLoginInfo
										.getInstances().getUserLoginName()
										+ "_Circle_LOGO");
						LogUtil.d(TAG, "load thread is start");
					}
				}.start();
			}
		} else {
			loginlist.edit().putString(login_name + PARAM_PhonePassword, "")
					.commit();
		}
		loginlist.edit().putBoolean(login_name + PARAM_isRememberPhone, isRememberPhone).commit();
	}

	/**
	 * Reads an int state from the reply's data field. State 0 shows a confirm dialog: its first
	 * button only warns non-admins, and its second continues to startMainActivity. Any other state
	 * continues directly.
	 */
	public void getSOBState(BusinessData businessData) throws JSONException {
		final JSONObject rpData = businessData.getData();
		this.state = rpData.getInt(BusinessData.PARAM_DATA);
		if (this.state == 0) {
			confirm("当前账套为期初状态，请先进行开账操作！", "开账", "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!UserLoginInfo.getInstances().getIsAdmin())
								AndroidUtil.showToastMessage(LoginActivity.this,
										"您无开账权限，请联系管理员", 1);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startMainActivity(rpData);
						}
					});
		} else {
			startMainActivity(rpData);
		}
	}

	/**
	 * For real, non-demo logins, writes the user into sys_local_user, then decides whether an
	 * expiry notice comes before the main page.
	 */
	public void startMainActivity(JSONObject rpData) {
		UserLoginInfo.getInstances().setLoginFlag(is_show_account_login);
		if (!is_show_account_login) {
			// 在本地数据库查询是否存在用户记录（单引号转义）
			String sql = "select * from sys_local_user where login_name = '"
					+ login_name.trim().replace("'", "''") + "'";

			LocalUserInfo.getInstances().setIsLastLogin(1);
			LocalUserInfo.getInstances().setLoginName(login_name.trim());
			LocalUserInfo.getInstances().setDeadLine(deadline);
			LocalUserInfo.getInstances().setLoginPassword(login_password, null);
			// All rows are reset to is_last_login=0 before this user's row is written with 1, so
			// only the newest login is marked.
			String update_sql = "update sys_local_user set is_last_login=0";
			LoginUserDBHelper.exeSQL(update_sql);
			try {
				JSONObject obj = LoginUserDBHelper.queryJSONObject(sql, null);
				LocalUserInfo.getInstances().setPwdType(1);
				String user_sql;
				// An existing row keeps its id so the update targets it; otherwise a new UUID id
				// is set and a row inserted. Afterwards the row is read back into LocalUserInfo.
				if (obj == null) { // 如果该用户名下无数据则插入，否则更新
					LocalUserInfo.getInstances().setId(
							UUID.randomUUID().toString());
					user_sql = SqlBuilder.buildInsertJSON(LocalUserInfo
							.getInstances().getLocalLoginInfo(),
							"sys_local_user");
				} else {
					LocalUserInfo.getInstances().setId(obj.getString("id"));
					user_sql = SqlBuilder.buildUpdateJSON(LocalUserInfo
							.getInstances().getLocalLoginInfo(),
							"sys_local_user", "id");
				}
				LoginUserDBHelper.exeSQL(user_sql);

				LocalUserInfo.getInstances().setLocalLoginInfo(
						LoginUserDBHelper.queryJSONObject(sql, null));
				List<String> sqlList = new LinkedList<String>();
				
				String escapedLoginName = String.valueOf(UserLoginInfo.getInstances()
						.getUserLoginName()).replace("'", "''");
				JSONObject userobj = LoginUserDBHelper.queryJSONObject(
						"select * from sys_local_user where login_name = '"
								+ escapedLoginName + "'", null);
				// 旧版本表中缺少提示字段时补充字段并设置默认值
				if (userobj != null && !userobj.has("IsShowTip")) {
					sqlList.add("alter table sys_local_user add IsShowTip int ");
					sqlList.add("update sys_local_user set IsShowTip=1 where login_name = '"
							+ escapedLoginName
							+ "'");
				}
				
				if (userobj != null && !userobj.has("IsShowTabTip")) {
					sqlList.add("alter table sys_local_user add IsShowTabTip int ");
					sqlList.add("update sys_local_user set IsShowTabTip=1 where login_name = '"
							+ escapedLoginName
							+ "'");
				}
				LoginUserDBHelper.exeSQLList(sqlList);
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		boolean IsDeadLine = false;
		try {
			IsDeadLine = rpData.getJSONObject("Data").getBoolean("IsDeadLine");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// 已付费且未到期时进行有效期提示，否则直接登录
		if (!UserLoginInfo.getInstances().getIsPay() || IsDeadLine) {
			goMainPage();
		} else {
			if (LocalUserInfo.getInstances().getDeadLine()
					.compareTo(DateUtil.addDay(new Date(), 15)) > 0) {// 到期日在15天之后，直接跳转
				goMainPage();
			} else {// 否则给出提示信息后跳转
				final String dl = DateUtil
						.format(LocalUserInfo.getInstances().getDeadLine());
				_dataHandler.post(new Runnable() {
					public void run() {
						String str = "当前账户将于"+"\""+dl+"\""+" 到期，请至网页端续费，以免影响您的正常试用。网址：www.shop-vendor.example";
						if (!UserLoginInfo.getInstances().isOpenManyStores()) {
							str = "当前账户将于"+"\""+dl+"\""+" 到期，请联系总店人员续费，以免影响您的正常使用";
						}

						alert(str, "我知道了", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								goMainPage();
							}
						});
					}
				});
			}
		}

	}


	/**
	 * 接收onActivityResult()的数据： Param1 ：请求码
	 * 
	 * Param2 ：结果码 Param3 ：传回的数据
	 **/
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Acts only on result code 3 from the picker opened with request code 100, reloading the
		// chosen user's phone, password and remember flag as init does.
		if (intent != null && requestCode == 100 && resultCode == 3) {

			boolean IsFromSelectUserLogin = intent.getBooleanExtra("IsFromSelectUserLogin", false);
			if(IsFromSelectUserLogin){
				String loginName = LocalUserInfo.getInstances().getLoginName(); // 其他用户的帐号

				// 记住登录手机号相关信息
				SharedPreferences loginlist = getSharedPreferences(APPConstants.SharedPreferences_URL, 0);

				isRememberPhone = loginlist.getBoolean(loginName + PARAM_isRememberPhone, false);
				txtPhone.setText(LocalUserInfo.getInstances().getLoginName());
				if(isRememberPhone){
					String password;
					password = loginlist.getString(loginName + PARAM_PhonePassword, "");
					txtPhonePassword.setText(password);
				}
				else
					txtPhonePassword.setText("");
				
				setRemberPasswordButton();
			}
		}
		
	}

	// 跳转到主页面
	public void goMainPage() {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, BaseActivity.Main_Menu_Class);
		UserLoginInfo.getInstances().setUserPassword(
				txtPhonePassword.getText().toString());
		intent.putExtra("Is_show", is_show_account_login);
		startActivity(intent);
		finish();
		isLogin = true;
	}

	//响应返回事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is consumed and handed to finishHisAct; every other key goes to the base class.
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finishHisAct();
			result = true;
		}
		else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
	
	/**
	 * Written by the phone field's focus listener and read by its text watcher to decide whether
	 * the clear button shows.
	 */
	private boolean userNameHasFocus = false;
	int is_open_pic = 0;
	/**
	 * Created in onCreate; goToNextPage uses it to fetch the contact logo on a background thread.
	 */
	private AsyncImageLoader imageLoader;
}
