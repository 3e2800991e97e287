/*
 * Launch screen that shows a splash image, asks the server for a promotional splash image and the
 * latest app version, then moves on to the help or login screen. onCreate records a start time and
 * starts a timer that ticks every 300 ms; once more than 4000 ms have passed, checkNetAndVersion
 * stops the timer and either moves on at once when offline or requests the version. Server replies
 * arrive in handle, which loads the promo image or passes version data to the base class's update
 * logic. Any failed reply other than the splash-image one calls turnNext, and turnFlag makes
 * turnNext act only once.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.tongyi.zhangguibaoshouyin.report.JoyinWiseApplication;
import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.help.HelpActivity;
import com.android.tongyi.zhangguibaoshouyin.report.business.CheckVersionBusiness;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.LocalUserInfo;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.AsyncImageLoader;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.LogUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.db.LoginUserDBHelper;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用入口activity<br>
 * 
 */
public class Splash extends BaseActivity implements AsyncImageLoader.ImageCallback {
	static Context context;//记录上下文
	/**
	 * Static references to the running splash; handle uses mContext to pass version data to
	 * updateAppVersion, and onRestart passes it to cancleUpdate.
	 */
	private static BaseActivity mContext;
	static int appState = 0;

	AnimationDrawable bgAnimDraw = null;
	FrameLayout splashAnimBg = null;

	long adverShowstartTime = 0;// 广告页面显示起始时间，用于控制显示时长，毫秒

	long adverShowendTime = 0; // 广告页面显示结束时间

	// 记录业务逻辑对象，用于检查系统版本是否需要更新
	CheckVersionBusiness checkVersionBusiness = null;

	/**
	 * Set on the first call to turnNext so that a later call, from the offline path or a failed
	 * reply, does not start a second activity.
	 */
	private boolean turnFlag = false;

	Timer timer = new Timer(); // 定时器

	/**
	 * Runs on the timer thread, so it posts to the UI thread; with ticks at 0, 300, ... ms, the
	 * tick at 3900 ms falls short and the one at 4200 ms is the first past 4000 and triggers
	 * checkNetAndVersion.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					adverShowendTime = Calendar.getInstance().getTimeInMillis();
					if (adverShowendTime - adverShowstartTime > 4000) {
						checkNetAndVersion();
					}
				}
			});
		}
	};

	/**
	 * Activity 创建
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 添加默认变量存储，用于版本更新时显示升级说明
		SharedPreferences settings = getSharedPreferences(APPConstants.SharedPreferences_URL, 0);
		// The key joins the first-run constant with the current version name, so each app version
		// has its own flag.
		String param = HelpActivity.PARAM_IS_FIRST + AndroidUtil.getAppVersionName(this);
		settings.edit().putBoolean(param, true).commit();

		// Set before super.onCreate runs, so the value is already in place while the base class
		// creates the activity.
		mustLogin = false;
		super.onCreate(savedInstanceState);

		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏

		// The window feature and fullscreen flag are set before setContentView, as Android
		// requires requestWindowFeature to come before content is added.
		setContentView(R.layout.splash);

		checkVersionBusiness = new CheckVersionBusiness(this);
		String AppVers = AndroidUtil.getAppVersionName(this);
		// Only sends the request; the reply comes back through handle.
		try {
			//获取最新闪屏广告图片
			checkVersionBusiness.ActivityGetSplash(AppVers);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		adverShowstartTime = Calendar.getInstance().getTimeInMillis();

		// Delay 0 and period 300 ms, so the first tick runs at once and each later one re-checks
		// elapsed time.
		timer.schedule(task, 0, 300);

		// The user database must be ready before the schema check below queries sys_local_user.
		LoginUserDBHelper.initDb(this);// 初始化用户中心相关数据库依赖对象
		context = this;
		mContext = this;

		fileName = "xiaodongjia.apk";// 设置版本更新的文件名

		try {
			// count(*) makes SQLite return one row even for an empty table, so the columns can be
			// checked; a column missing from the result is added with ALTER TABLE.
			JSONObject obj = LoginUserDBHelper.queryJSONObject("select *,count(*) as b from sys_local_user",null);
			if(!obj.has(LocalUserInfo.PARAM_PWD_TYPE)){
				LoginUserDBHelper.exeSQL(" alter table sys_local_user add pwd_type int default 0");
			}

			if(!obj.has(LocalUserInfo.PARAM_DEAD_LINE)){
				LoginUserDBHelper.exeSQL(" alter table sys_local_user add dead_line varchar(200)");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 处理HttpService广播过来的消息方法,但是完成相应的消息逻辑操作<br>
	 * 
	 * @param data
	 *            返回数据
	 * @param messageType
	 *            消息类型
	 */
	public void handle(Object data, MessageType messageType) {
		try {
			if (data instanceof BusinessData) {
				BusinessData businessData = (BusinessData) data;
				JSONObject rpData = businessData.getData();

				// 请求后台成功
				if (rpData.getBoolean(BusinessData.RP_IsSuccess)) {
					if(CheckVersionBusiness.ACT_GetMobileVersion.equals(businessData.getActionName())){
						JSONObject versionData = rpData.getJSONObject("Data");
						mContext.updateAppVersion(versionData,true);
					}else if(CheckVersionBusiness.ACT_GetActivitySplash.equals(businessData.getActionName())){
						if(businessData.getData().has(BusinessData.PARAM_DATA)){
							String activityBigImageUrl = BusiUtil.getValue(businessData.getData().getJSONObject(BusinessData.PARAM_DATA),"ActivityBigImage");
							AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
							ImageView activityImg = (ImageView) findViewById(R.id.activity_splash);
							if(StringUtil.isStringNotEmpty(activityBigImageUrl)){
								// A non-null return is shown at once; imageLoaded below also sets
								// the image when the loader calls back with one.
								Drawable photoDrawable = asyncImageLoader.loadDrawable(activityImg,activityBigImageUrl, this, true);
								if(photoDrawable!=null){
									activityImg.setImageDrawable(photoDrawable);
								}
							}
							
						}
					}
				}else if(!CheckVersionBusiness.ACT_GetActivitySplash.equals(businessData.getActionName())){
					// 校验失败也执行跳转逻辑
					turnNext();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 网络连接畅通时查询当前版本，否则直接跳转
	 * */
	private void checkNetAndVersion(){
		JoyinWiseApplication.setOnline(checkNetworkState());//设置当前在线状态
		// Cancelling here keeps later ticks from running this again and sending a second version
		// request.
		timer.cancel();
		if(!checkNetworkState()){
			turnNext();
		}else{
			try {
				// A successful reply goes to updateAppVersion in handle, a failed one to turnNext.
				checkVersionBusiness.GetMobileVersion(BusiUtil.getAppId(), AndroidUtil.getAppVersionName(this));//查询当前版本号
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 跳转到下一个activity
	 * */
	
	private void turnNext(){
		if(!turnFlag){
			turnFlag = true;
			SharedPreferences settings = getSharedPreferences(APPConstants.SharedPreferences_URL, 0);
			String param = HelpActivity.PARAM_IS_FIRST + AndroidUtil.getAppVersionName(this);
			// Defaults to false when no flag is stored for this version; in that case the help
			// screen opens and the flag is then saved as true.
			boolean isShowed = settings.getBoolean(param, false);
			Intent intent = new Intent();
			if(isShowed){
				try {
					// Both branches open the login screen; when a last-login user row exists it is
					// loaded into LocalUserInfo first, and the password type is logged as 0 when
					// the column is absent.
					JSONObject obj = LoginUserDBHelper.queryJSONObject("select * from sys_local_user where is_last_login = 1",null);
					if(obj == null){
						// 没有最近登录的用户，跳转登录页面
						intent.setAction(WiseActions.Login_Action);
					}else {
						LocalUserInfo.getInstances().setLocalLoginInfo(obj);

						int pwdType = 0;
						if (obj.has(LocalUserInfo.PARAM_PWD_TYPE)) {
							pwdType = obj.getInt(LocalUserInfo.PARAM_PWD_TYPE);
						}

						LogUtil.d("TAG", "pwdType value:" + pwdType);

						intent.setAction(WiseActions.Login_Action);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				intent.setAction(WiseActions.Help_Action);//帮助界面的action
				intent.putExtra(HelpActivity.PARAM_IS_FIRST, true);
				settings.edit().putBoolean(param, true).commit();
			}
			
			startActivity(intent);			
			// Finishing removes the splash so Back does not return to it.
			finish();
		}
	}
	
	/**
	 * Activity 重新启动
	 */
	public void onRestart() {
		BaseActivity.cancleUpdate(mContext);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Activity 暂停
	 */
	public void onPause() {
		super.onPause();

	}

	@Override
	public void imageLoaded(ImageView imageView, Drawable imageDrawable,
							String imageUrl) {
		// A null drawable leaves the current image in place.
		if(imageDrawable != null){
			imageView.setImageDrawable(imageDrawable);
		}
	}
}
