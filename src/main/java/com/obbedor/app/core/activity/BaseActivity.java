/*
 * Base screen class that records the current activity in static fields and a shared list, restores
 * cached login details from shared preferences, and posts messages to the UI thread through a
 * handler. It gates features by the static account-set state, builds confirm and alert dialogs,
 * and provides logout and exit, both of which finish every tracked activity. It also drives app
 * updates: updateAppVersion chooses a path from AppState, updateVersion opens a progress dialog
 * and starts a DownloadTask thread, and that thread reports through the static progress field and
 * fileUploadOrDownloadHandler until installApk hands the stored package to the installer. Most
 * state is static, so every subclass and instance shares it, and the most recently created or
 * started activity owns baseAct and the download views.
 */
package com.obbedor.app.core.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tongyi.zhangguibaoshouyin.report.JoyinWiseApplication;
import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.help.HelpActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.main.MainActivity;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.LocalUserInfo;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.CommonUtil;
import com.obbedor.app.core.common.LogUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.db.LoginUserDBHelper;
import com.obbedor.app.core.handler.BaseActivityHandler;
import com.obbedor.app.core.security.MD5;
import com.obbedor.app.core.task.CheckNetTask;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses inherit login restore, message routing, dialogs and update handling; calling
 * super.onCreate first sets up callbackHandler, which sendMessageToActivity and alert(String)
 * depend on.
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Reassigned in onCreate and onStart, so these point to the latest activity to start;
	 * installApk and the update-cancel path act through baseAct rather than the calling instance.
	 */
	public static Context baseContext = null;
	public static BaseActivity baseAct = null;
	public static Object thisObj = null;
	/**
	 * onKeyDown compares the exact runtime class with this value, so only this class asks to leave
	 * the app on Back while every other screen just closes.
	 */
	public static Class<?> Main_Menu_Class = MainActivity.class;
	/**
	 * Filled in onStart and emptied in onDestroy, on Back, and in finishHisAct, which finishes
	 * every entry at logout or exit.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();
	/**
	 * canChangeStore reads the codes as 0 opening period, 2 closed, 3 locked; any other value lets
	 * the feature run.
	 */
	public static int state = 1; //账套状态 1表示已开账 0 表示期初
	public static int sob_state = 1;//系统全局账套状态
	
	//立即更新
	public static String fileName = "";
	/**
	 * Set by updateAppVersion and read by cancleUpdate: after cancelling, 2 moves on to help or
	 * login and 3 exits the app. The static fileName holds the package name built there and also
	 * serves as the preference key that marks a finished download.
	 */
	static int appState = 0;// 2--选择更新 3--强制更新 其它--为最新
	public static boolean isLogin = false;
	public static boolean isJustWifi = false;
	public static boolean isAcceptNotification = true;
	
	//登录的usrId 和 sobId的md5
	public static String suffix = "";
	
	/**
	 * Created in onCreate on that thread's looper and cleared on pause and on destroy; before
	 * onCreate it is null, and sendMessageToActivity then drops the message.
	 */
	protected BaseActivityHandler callbackHandler;

	/**
	 * The download views below are static so the handler and DownloadTask can reach them;
	 * initDownloadDialog sets them and clearDownload resets them.
	 */
	public static DownloadTask downloadTask = null;
	public static int progress = 0;
	public static Dialog dialog_download = null;
	public static ProgressBar downloadProgressBar = null;
	public static Button btn_yes = null;
	public static TextView titleDown = null;
	
	public boolean mustLogin = true; //是否必须登录才能使用
	public View menuroot=null;
	protected boolean IsShowMenu = true; //是否显示标题栏菜单
	
	AlertDialog.Builder builder = null;
	
	//用于获取其它模块报表统计数变量
	ReportBusiness saleAndstorageBusiness = null;
	static ProgressBar synProgressBar = null;
	static Dialog synDialog = null;
	public static int synProgress = 0;
	public static String synError = "";
	public static int deltaMakeData = 15;
	public static int deltaUpload = 40;
	public static int deltaDownload = 65;
	public static int deltaSyn = 100;
	
	public boolean isRefreshing = false;//是否在刷新
	
	public boolean isSearching = false;//是否在搜索
	
	/**
	 * Any message, whatever its what value, marks the refresh as finished.
	 */
	Handler refreshingHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			isRefreshing = false;
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 下载进度处理：1表示下载链接出错，其它表示刷新进度
	 */
	public Handler fileUploadOrDownloadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			try {
				// DownloadTask sends what 1 only when it catches FileNotFoundException; it sends 0
				// after each chunk to refresh the bar.
				if(1 == msg.what){
					if(dialog_download!=null)
						dialog_download.dismiss();
					alert("文件下载链接有问题,请联系客服!");
				}else{
					// progress is written by the download thread. This runs on the looper of the
					// thread that built the activity, so touching the views here is allowed.
					downloadProgressBar.setProgress(progress);
					// At 100 the install button is enabled and restyled, and the thread is told to
					// stop; by then its read loop has usually ended already.
					if(100 == progress){
						btn_yes.setEnabled(true);
						stopAllThreed();
						btn_yes.setBackgroundResource(R.drawable.alert_btn_bg);
						btn_yes.setTextColor(getResources().getColor(R.color.alert_btn_text_n));
					}
				}
			} catch (Exception e) {
				
			}
		}
	};
	
	public void handle(Object data,MessageType msgType){
		try {
			if(data instanceof BusinessData){
				BusinessData businessData = (BusinessData)data;
				// getBoolean throws JSONException when the key is missing or not a boolean; that
				// is caught and printed, and the value is not used.
				businessData.getData().getBoolean(BusinessData.RP_IsSuccess);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void handle_error(Object data,MessageType msgType){
		
	}
	
	/**
	 * The result is returned at once and does not wait for the dialog. For example, with state 2
	 * the method shows the closed-account alert, returns false, and finishes act only if isClose
	 * was true and the user presses OK.
	 */
	public boolean canChangeStore(final Activity act,final boolean isClose){
		boolean result = false;
		
		if(state==0){
			showOpenOsDialog("当前账套为期初状态，请先进行开账操作！");
		}else if(state==2){
			alert("当前账套为封账状态，不能使用该功能",new DialogInterface.OnClickListener() {
			
			@Override
				public void onClick(DialogInterface dialog, int which) {
					if(isClose)
						act.finish();
				}
			});
		}else if(state==3){
			alert("账套已锁定，请联系管理员进行解锁!");
		} else {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Unlike the two-argument form, this one has no closed-state branch, so state 2 returns true
	 * here.
	 */
	public boolean canChangeStore(){
		boolean result = false;
		
		if(state==0){
			showOpenOsDialog("当前账套为期初状态，请先进行开账操作！");
		}else if(state==3){
			alert("账套已锁定，请联系管理员进行解锁!");
		} else {
			result = true;
		}
		
		return result;
	}
	/**
	 * 账套是否被锁定
	 * @return 是否锁定
	 */
	public boolean isLock(){
		//账套被锁定
		return state==3;
	}
	
	/**
	 * Pressing OK closes the activity only for non-admin users, after a toast; Cancel always
	 * closes it.
	 */
	public void showOpenOsDialog(String msg){
		confirm("当前账套为期初状态，请先进行开账操作！", "开账", "取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(!UserLoginInfo.getInstances().getIsAdmin())
		        {
			        AndroidUtil.showToastMessage(BaseActivity.this, "您无开账权限，请联系管理员", Toast.LENGTH_LONG);
			        BaseActivity.this.finish();
		        }
			}
		},new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BaseActivity.this.finish();
				
			}
		});
	}
	/**
	 * 账套是否处于初始化状态
	 * @return
	 */
	public boolean isSOBStateInit(){
		return state==0;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user id and set-of-books id are joined without a separator and then hashed; if MD5
		// throws, suffix keeps the raw joined text.
		suffix = UserLoginInfo.getInstances().getUserId()+""+UserLoginInfo.getInstances().getSobId();
		try {
			suffix = MD5.md5(suffix);
		} catch (Exception e) {
			e.printStackTrace();
		}
		baseContext = this;
		baseAct = this;
		thisObj = this;
		
		// A network check task starts on every create, including recreation.
		new CheckNetTask().execute("");
		
		if(mustLogin){
			// Restoring from preferences happens only when the in-memory login is empty. A parse
			// failure on LastLoginInfo jumps to the catch, so LastLocalLoginInfo is then not
			// restored either.
			if(UserLoginInfo.getInstances().isEmpty()){
				try{
					SharedPreferences settings = baseAct.getSharedPreferences(APPConstants.SharedPreferences_URL, Context.MODE_PRIVATE);
					String LastLoginInfo = settings.getString("LastLoginInfo", "");
					String LastLocalLoginInfo = settings.getString("LastLocalLoginInfo", "");
					
					if(StringUtil.isStringNotEmpty(LastLoginInfo))
					{
						UserLoginInfo.getInstances().setLoginInfo(new JSONObject(LastLoginInfo));
					}
					
					if(StringUtil.isStringNotEmpty(LastLocalLoginInfo))
						LocalUserInfo.getInstances().setLocalLoginInfo(new JSONObject(LastLocalLoginInfo));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// 监听类初始化
		Looper looper = Looper.myLooper();
		// Looper.myLooper() is the looper of the thread running onCreate, so messages posted from
		// any thread are handled on that thread.
		callbackHandler = new BaseActivityHandler(looper, this);
		
		LogUtil.i("BaseActivity", "onCreate");
		
		saleAndstorageBusiness = new ReportBusiness(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// onStart runs again when a stopped screen returns, which makes it the current activity in
		// the static fields once more.
		activityList.add(this);
		baseContext = this;
		baseAct = this;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The analytics session is paused here and resumed in onResume; the two calls must stay
		// paired.
		MobclickAgent.onPause(this);
		try {
			// Any exception from clear is ignored, on pause here and again on destroy.
			callbackHandler.clear();
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			callbackHandler.clear();
			// Removal shares the try with clear, so if clear throws, this activity stays in
			// activityList.
			activityList.remove(this);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 发送消息到主线程
	 * @param msg
	 * @param type
	 */
	public void sendMessageToActivity(Object msg,MessageType type){
		LogUtil.d("BaseActivity", "callbackHandler is "+callbackHandler);
		if(callbackHandler!=null)
		{
			Message m=callbackHandler.obtainMessage();
			// The handler tells message kinds apart by MessageType.getDesc(), so that value must
			// be unique across types.
			m.what= type.getDesc();
			m.obj=msg;
			callbackHandler.sendMessage(m);
		}
	}
	
	/**
	 * 监听物理返回键，主界面确认退出系统，其它界面直接关闭
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	
        	// A subclass of Main_Menu_Class fails this exact-class test and is closed rather than
        	// asking to exit.
        	if(this.getClass()==Main_Menu_Class){
        		exitConfirm();
        	}
        	else{
				this.finish();
				// onDestroy later tries to remove the activity again; List.remove simply returns
				// false once it is gone.
				activityList.remove(this);
        	}
			
        	// Back is consumed on both paths, so the default back handling never runs.
        	result = true;
		} else {
	        result = super.onKeyDown(keyCode, event);
        }
		return result;
	}
	
	/**
	 * 退出系统
	 */
	public static void exitSystem(){
		try {
			// The login is cleared and all screens finished before the process is killed.
			UserLoginInfo.getInstances().clean();
		
			finishHisAct();
			
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 清除访问的历史页面Activity
	 */
	public static void finishHisAct(){
		LogUtil.i("finishHisAct", activityList.size()+"");
		// finish() only schedules destruction and onDestroy runs later, so nothing removes entries
		// while this loop is iterating.
		for(Activity activity : activityList)
		{
			activity.finish();
		}
		activityList.clear();
		isLogin = false;
	}
	
	public void logout(){
		LocalUserInfo.getInstances().clean();
		UserLoginInfo.getInstances().clean();
		// The local user database must be opened before queryJSONObject is called.
		LoginUserDBHelper.initDb(this);
		
		Intent intent = new Intent();
		try {
			// Both branches start the login screen; a found last user is also loaded into
			// LocalUserInfo so that screen can fill it in.
			JSONObject obj =  LoginUserDBHelper.queryJSONObject("select * from sys_local_user where is_last_login = 1",null);
			if(obj==null)
			{
				intent.setAction(WiseActions.Login_Action);
			}
			else
			{
				LocalUserInfo.getInstances().setLocalLoginInfo(obj);
				intent.setAction(WiseActions.Login_Action);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        startActivity(intent);
        // The server-reachable flag is reset before every tracked screen, usually including this
        // one, is finished.
        JoyinWiseApplication.setServer_can_connection(false);
        finishHisAct();
	}
	/**
	 * 操作确认提示对话框
	 * @param msg  提示消息
	 * @param l 确认执行的监听器
	 */
	 public void confirm(String msg,final DialogInterface.OnClickListener l) {
		 // Default labels with no cancel listener.
		 confirm(msg, "确定", "取消",l,null);
	}
	 
	/**
	 * 带取消按钮，操作确认提示对话框
	 * @param msg  提示消息
	 * @param okText 确定按钮显示的文本
	 * @param cancelText 取消按钮文本
	 * @param okL  确定按钮监听器
	 * @param cancelL 取消按钮监听器
	 */
	 public void confirm(String msg,String okText,String cancelText,final DialogInterface.OnClickListener okL,final DialogInterface.OnClickListener cancelL) {
		 Dialog dialog = AndroidUtil.initDialog(this, msg, null, okText, cancelText,okL , cancelL,false);
		 dialog.show();
	 }
	 
	 /**
	  * 在有标题栏的情况下显示带取消按钮的提示对话框
	  * @param msg 提示文本
	  * @param titleMsg 标题内容
	  * @param okText 确定按钮显示的文本
 	  * @param cancelText 取消按钮文本
	  * @param okL 确定按钮监听器
	  */
	 public void confirm(String msg,String titleMsg,String okText,String cancelText ,final DialogInterface.OnClickListener okL,final DialogInterface.OnClickListener cancelL) {
		 // Same as the five-argument form except that it passes a title to initDialog.
		 Dialog dialog = AndroidUtil.initDialog(this, msg, titleMsg, okText, cancelText,okL , cancelL,false);
		 dialog.show();
	}
	/**
	 * 操作提示对话框
	 * @param msg  提示消息
	 */
	 public void alert(String msg) {
		 // Because this only posts a message, it can be called from any thread; the dialog is
		 // built when callbackHandler processes SHOW_DIALOG.
		 sendMessageToActivity(msg, MessageType.SHOW_DIALOG);
	}

	/**
	 * 操作提示对话框
	 * @param msg  提示消息
	 * @param listener 按钮监听器
	 */
	 public void alert(String msg,String okText,final DialogInterface.OnClickListener listener) {
		 Dialog dialog = AndroidUtil.initDialog(this, msg, null, okText, null,listener ,null,true);
		 dialog.show();
	}
	
	/**
	 * 编辑确认对话框弹出
	 * @param msg
	 * @param okText 确认按钮显示文本
	 * @param listener 确认按钮事件处理
	 */
	public void alertConfirm(String msg,String okText,final DialogInterface.OnClickListener listener) {
		// Same as alert(msg, okText, listener) except that it passes false instead of true as
		// initDialog's last argument.
		Dialog dialog = AndroidUtil.initDialog(this, msg, null, okText, null,listener, null,false);
		dialog.show();
	}
	
	public Dialog initAlertDialog(String title,String msg,final DialogInterface.OnClickListener okL){
		// The dialog is returned without being shown, so the caller decides when to show it; both
		// button texts are left null.
		Dialog dialog = AndroidUtil.initDialog(this, msg, title, null, null,okL , null,true);
		return dialog;
	}
	/**
	 * 操作提示对话框
	 * @param msg  提示消息
	 * @param listener 按钮监听器
	 */
	 public void alert(String msg,final DialogInterface.OnClickListener listener) {
		 alert(msg, "确定", listener);
	}
	 
	 public boolean checkNetworkState() {
			boolean result = false;
			// 得到连接管理器对象
			ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netinfo = cm.getActiveNetworkInfo();
			// This is true only for an active and connected network; it says nothing about whether
			// the server answers.
			if (netinfo != null && netinfo.isConnected()) {
				result = true;
				LogUtil.d("NetStatus", "服务器可链接");
			}else{
				LogUtil.d("NetStatus", "无法链接服务器!");
			}
	
			return result;
	 }
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// When IsShowMenu is false no items are added, but true is still returned.
		if (IsShowMenu) {
			super.onCreateOptionsMenu(menu);
			// The ids FIRST+1 for logout and FIRST+2 for exit must match the cases in
			// onOptionsItemSelected.
			menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "注销").setIcon(
					R.drawable.sys_loginout);
			menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, "退出").setIcon(
					R.drawable.sys_exit);
		}

		return true;
	}
		
	/**
	 * 响应系统顶部菜单栏操作事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
			case Menu.FIRST+1://注销
				logout();
				break;
			case Menu.FIRST+2:
				exitConfirm();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	
	
	private void exitConfirm(){
		String msg = "慧铺收银软件";
		// The product_type resource must be numeric or parseInt throws; a value of 1 selects the
		// chain-store product name.
		int type = Integer.parseInt(getResources().getString(R.string.product_type));
		if(1==type)
			msg = "慧铺连锁收银软件";
	
		 confirm("确定离开"+msg+"？",new DialogInterface.OnClickListener() {
			@Override
			
			public void onClick(DialogInterface dialog, int which) {
				exitSystem();
			}
		}); 
	}
	/**
	 * 取得安装文件存放的文件夹
	 * @return
	 */
	public String getCachePath() {

		String path = null;
		// When external storage is mounted the external root is used, otherwise the app cache
		// directory. The result always ends with a slash, for example root +
		// "/JOYINWISE_FILE_CACHE/", so callers can append a file name directly.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		File sdDir = null;
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		} else {
			sdDir = this.getCacheDir();
		}

		path = sdDir.toString() +"/JOYINWISE_FILE_CACHE/";

		return path;
	}
	
	/**
	 * 取得备份存放的文件夹
	 * @return
	 */
	public String getBackupDataCachePath() {

		String path = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		File sdDir = null;
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		} else {
			sdDir = this.getCacheDir();
		}

		// Backups go into a subfolder per contact id, for example
		// .../JOYINWISE_BACKUP_FILE_CACHE/<contactId>/.
		path = sdDir.toString() +"/JOYINWISE_BACKUP_FILE_CACHE/" + UserLoginInfo.getInstances().getContactId() + "/";

		return path;
	}
	
	/**
	 * 取得商品图片存放的文件夹
	 * @return
	 */
	public String getProductPhotoCachePath() {

		String path = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		File sdDir = null;
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		} else {
			sdDir = this.getCacheDir();
		}

		path = sdDir.toString() +"/JOYINWISE_PHOTO_FILE_CACHE/";

		return path;
	}
	
	/**
	 * filePath is a folder and must end with a separator, because the thread writes to filePath +
	 * fileName. The folder is created if missing, and any previous downloadTask reference is
	 * replaced without being stopped here.
	 */
	public void download(String apk_url, String filePath) {
		File file = new File(filePath);
		try {
			if (!file.exists())
				file.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (downloadProgressBar != null)
			downloadProgressBar.setProgress(0);
		downloadTask = new DownloadTask(apk_url, filePath + fileName);
		downloadTask.start();
	}
	
	public static Dialog initDownloadDialog(Activity act,String titleMsg,String okTxt,String cancelTxt,final View.OnClickListener okl,final View.OnClickListener cancelL) {
		View dialogView = act.getLayoutInflater().inflate(R.layout.download_dialog, null);
		// The new dialog is stored statically before its views are wired, so the listeners can
		// dismiss it through dialog_download.
		dialog_download = new Dialog(act);

		dialog_download.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_download.setContentView(dialogView);

		titleDown = (TextView) dialogView.findViewById(R.id.alert_title);
		if(titleMsg!=null)
			titleDown.setText(titleMsg);
		
		downloadProgressBar = (ProgressBar) dialogView
				.findViewById(R.id.downloadProgressBar);
		// A maximum of 100 matches the whole-number percentage that DownloadTask writes to
		// progress.
		downloadProgressBar.setMax(100); // 设置进度的最大值
		downloadProgressBar.setProgress(0);

		Button btn_no = (Button) dialogView.findViewById(R.id.alert_btn_no);
		if (cancelTxt != null)
			btn_no.setText(cancelTxt);

		btn_no.setOnClickListener(cancelL);

		btn_yes = (Button) dialogView.findViewById(R.id.alert_btn_yes);

		btn_yes.setOnClickListener(okl);
		
		
		// The dialog cannot be cancelled, so only its two buttons close it.
		if(dialog_download!=null)
			dialog_download.setCancelable(false);
		

		if (okTxt != null) {
			btn_yes.setText(okTxt);
		}

		return dialog_download;
	}
	
	public static void stopAllThreed() {
		if (downloadTask != null) {
			// The flag is checked after each read returns, so the stop takes effect after the
			// current read; interrupt alone does not end a blocking stream read.
			downloadTask.isStop = true;
			downloadTask.interrupt();
		}
	}
	
	public void clearDownload()
	{
		// All shared download state is reset so that a new dialog and thread start from zero.
		downloadProgressBar = null;
		btn_yes = null;
		downloadTask = null;
		progress = 0;
	}
	
	public class DownloadTask extends Thread {
		String urlStr;
		String fileName;

		boolean isStop = false;

		public DownloadTask(String urlStr, String fileName) {
			LogUtil.d("DownloadTask",fileName+"==="+urlStr);
			this.urlStr = urlStr;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			InputStream is = null;
			FileOutputStream fileOut = null;
				try {
					int downloadedSize = 0;

					URL url = new URL(urlStr);
					URLConnection conn = url.openConnection();

					// getContentLength returns -1 when the server sends no length; the loop then
					// skips the percentage and progress jumps to 100 at the end.
					int fileSize = conn.getContentLength();

					File file = new File(fileName);
					if (!file.exists()) {
						file.createNewFile();
					}
					is = conn.getInputStream();
					
					// FileOutputStream truncates an existing file, so a partial package from an
					// earlier attempt is overwritten, not appended to.
					fileOut = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					while (true) {
						int numread = is.read(buffer);
						// When isStop is seen, the bytes from that last read are thrown away
						// before being written.
						if (numread == -1 || isStop)
							break;

						downloadedSize += numread;

						fileOut.write(buffer, 0, numread);

						// Double arithmetic keeps large sizes from overflowing an int. Example:
						// 2,048,000 of 4,096,000 bytes gives 0.5 × 100, so progress is 50.
						if (fileSize > 0)
							BaseActivity.progress = Double.valueOf(
									((downloadedSize * 1.0) / (fileSize * 1.0))
											* 100).intValue();

						fileUploadOrDownloadHandler.sendEmptyMessage(0);
					}
					fileOut.flush();
					// With an unknown length, a run that was not stopped is counted as complete.
					if (!isStop && fileSize <= 0) {
						BaseActivity.progress = 100;
						fileUploadOrDownloadHandler.sendEmptyMessage(0);
					}
					// A whole download is marked, so the next start installs the stored file instead of
					// fetching it again.
					if (fileSize > 0 ? downloadedSize == fileSize : !isStop)
						BusiUtil.setSharedPreferencesValue(BaseActivity.this, BaseActivity.fileName, true);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					// Only a missing file or URL resource triggers the error dialog; other
					// failures are just printed and the bar stays where it stopped.
					fileUploadOrDownloadHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					LogUtil.d("finally", "finally 执行了");
					// Both streams are closed on every path, including after a stop or an error.
					try {
						if(fileOut!=null)
						fileOut.close();
						
						if(is!=null)
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		}
	}
	
	/**
	 * 更新版本操作
	 * @param rpData 更新信息
	 * @param isFromSplash 是否从启动页过来的
	 * @throws JSONException
	 */
	public void updateAppVersion(JSONObject rpData,boolean isFromSplash) throws JSONException {
		// A missing AppState counts as 0, which the else branch treats as already up to date.
		if(rpData.has("AppState"))
			appState = rpData.getInt("AppState");
		else
			appState = 0;
		
        String appDes = rpData.getString("AppDes");
        String appUrl = "";
        String AppVers = BusiUtil.getValue(rpData, "AppVers");
        // Dots are removed from the version, so 1.2.3 with many stores open gives
        // xiaodongjia1231.apk; this name is also the completion-marker key.
        AppVers = AppVers.replace(".", "");

        fileName = "xiaodongjia"+AppVers+ (BusiUtil.isOpenManyStores()?"1":"0")+".apk";
        // With optional updates, the user's auto-update setting decides whether to install a
        // stored package, download silently over Wi-Fi, or ask.
        if(2 == appState)
        {
        	appUrl = rpData.getString("AppUrl");
        	boolean isUpdateAuto = BusiUtil.getSharedPreferencesValue(this, MainActivity.PARAM_AppUpdateSet,false);
        	if(isUpdateAuto)
        	{
        		//查看安装包文件是否存在
        		boolean isDownloadedSuccess = BusiUtil.getSharedPreferencesValue(this, fileName,false);
        		// Installing needs both the file on disk and the preference flag that DownloadTask
        		// sets only after a full download, so a partial file is never installed.
        		String filePath = getCachePath()+(BusiUtil.isOpenManyStores()?"1":"0")+"/"+fileName;
        		File file = new File(filePath);
        		if(file.exists() && isDownloadedSuccess){
					//弹出界面选择安装文件安装
					installApk(filePath);
    			}else {
        			// 网络环境为wifi时，立即更新
    				if ("wifi".equals(AndroidUtil.getNetWorkType(this))) {
    					// The store-mode subfolder is emptied first so old packages do not pile
    					// up, then the download goes into it.
    					String path = getCachePath()+(BusiUtil.isOpenManyStores()?"1":"0");
    					delAllFile(path);
    					download(appUrl, path + "/");
    				}else{
    					confirm(appDes,"更新","以后再说",createUpdateVersionListener(appUrl),new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							dialog.dismiss();
    						}
    					});
    				}
    			}
        	}
        	else
        	{
        		// Without auto-update, Later continues to help or login when coming from the
        		// splash screen and otherwise only closes the dialog.
        		confirm(appDes,"更新","以后再说",createUpdateVersionListener(appUrl),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(isFromSplash)
							turnNext();
						else
							dialog.dismiss();
					}
				});
        	}
		} else if (3 == appState) { // 强制更新，不可取消对话框，点击马上更新直接下载安装新的应用
			appUrl = rpData.getString("AppUrl");
			alert(appDes, "更新", createUpdateVersionListener(appUrl));
		} else {
			// When already up to date, stored packages in the store-mode subfolder are removed.
			String path = getCachePath()+(BusiUtil.isOpenManyStores()?"1":"0");
			LogUtil.i("删除之前的安装包");
			delAllFile(path);
			if(isFromSplash)
				turnNext();
			else
				AndroidUtil.showToastMessage(baseContext, "当前是最新版本", Toast.LENGTH_LONG);
		}
    }
	/**
	 * 删除指定文件夹下所有文件
	 * @param path 文件夹完整绝对路径
	 * @return
	 */
   public static boolean delAllFile(String path) {
       boolean flag = false;
       File file = new File(path);
       if (!file.exists()) {
           return flag;
       }
       if (!file.isDirectory()) {
           return flag;
       }
       String[] tempList = file.list();
       File temp = null;
       // Only regular files directly inside the folder are deleted; subfolders and their contents
       // stay.
       for (int i = 0; i < tempList.length; i++) {
           // Joining works with or without a trailing separator: "a/b/" + name and "a/b" + "/" +
           // name give the same path.
           if (path.endsWith(File.separator)) {
               temp = new File(path + tempList[i]);
           } else {
               temp = new File(path + File.separator + tempList[i]);
           }
           if (temp.isFile()) {
               temp.delete();
          }
       }
       return flag;
   }
	
	private void turnNext() {
		SharedPreferences settings = getSharedPreferences(APPConstants.SharedPreferences_URL, Context.MODE_PRIVATE);
		// The key includes the version name, so the help screen is shown once for each new app
		// version.
		String param = HelpActivity.PARAM_IS_FIRST + AndroidUtil.getAppVersionName(this);
		boolean isShowed = settings.getBoolean(param, false);
		
		Intent intent = new Intent();
		if (!isShowed) {
			// 第一次进入程序，跳转帮助界面
			intent.setAction(WiseActions.Help_Action);
			intent.putExtra(HelpActivity.PARAM_IS_FIRST, true);
			// The flag is saved before navigating, so the next launch goes to login.
			settings.edit().putBoolean(param, true).commit();
		} else { 
			//查询当前最后登陆者信息
			try {
				JSONObject obj =  LoginUserDBHelper.queryJSONObject("select * from sys_local_user where is_last_login = 1",null);
				if(obj==null)
				{
					intent.setAction(WiseActions.Login_Action);
				}
				else
				{
					LocalUserInfo.getInstances().setLocalLoginInfo(obj);
					if(obj.has(LocalUserInfo.PARAM_PWD_TYPE))
					{
						int pwdType = obj.getInt(LocalUserInfo.PARAM_PWD_TYPE);
						// Every pwdType value, like a record without one, leads to the login
						// screen; only the last user info is loaded.
						switch(pwdType)
						{
							case 0:
								intent.setAction(WiseActions.Login_Action);
								break;
							case 1:
								intent.setAction(WiseActions.Login_Action);
								break;
							default:
								intent.setAction(WiseActions.Login_Action);
								break;
						}
					}
					else
					{
						intent.setAction(WiseActions.Login_Action);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		startActivity(intent);
		// finish removes the launching screen from the back stack.
		finish();
	}

	//立即更新
	private void updateVersion(String url) {
		clearDownload();
		// Install uses getCachePath() + fileName, the same place download writes to below; Cancel
		// stops the thread, deletes the partial file and applies the cancel rules for appState.
		dialog_download = initDownloadDialog(this,"下载进度","安装","取消",new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog_download.dismiss();
				installApk(getCachePath()+fileName);
			}
		},new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog_download.dismiss();
				stopAllThreed();
				File file = new File(getCachePath()+fileName);
				if(file.exists())
					file.delete();
				cancleUpdate(baseAct);
			}
		});
		dialog_download.show();
		// The dialog is shown before the thread starts, so the static views exist when the first
		// progress message arrives.
		download(url, getCachePath());
	}
	
	//用户点击取消更新后的处理
	protected static void cancleUpdate(Activity act) {
	    // Optional updates continue to help or login the same way turnNext does; forced updates
	    // end the whole app.
	    if(2 == appState) // 可选升级
    	{
	    	SharedPreferences settings = act.getSharedPreferences(APPConstants.SharedPreferences_URL, Context.MODE_PRIVATE);
	    	String param = HelpActivity.PARAM_IS_FIRST+AndroidUtil.getAppVersionName(act);
	    	boolean isShowed = settings.getBoolean(param, false);
	    	
	    	Intent intent = new Intent();
        	if(!isShowed){
	    		//第一次进入程序，跳转帮助界面
        		intent.setAction(WiseActions.Help_Action);
	        	intent.putExtra(HelpActivity.PARAM_IS_FIRST, true);
	        	settings.edit().putBoolean(param, true).commit();
	    	}else{
	    		//查询当前最后登陆者信息
				try {
					JSONObject obj =  LoginUserDBHelper.queryJSONObject("select * from sys_local_user where is_last_login = 1",null);
					if(obj==null)
					{
						intent.setAction(WiseActions.Login_Action);
					}
					else
					{
						LocalUserInfo.getInstances().setLocalLoginInfo(obj);
						intent.setAction(WiseActions.Login_Action);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
			act.startActivity(intent);
	    	
		    act.finish();
    	}
    	else if(3 == appState)//强制升级
    	{
	        exitSystem();
    	}
	}

	private static void installApk(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			String permission = "644";
			String permission_dir = "755";
			try {
				// 644 lets every user read the package and 755 lets them enter its folder before
				// it is passed to the installer; a failed chmod is printed and installing still
				// proceeds.
				String command = "chmod " + permission + " " + file.getAbsolutePath();
				String command_dir = "chmod " + permission_dir + " "+ file.getParentFile().getAbsolutePath();
				Runtime runtime = Runtime.getRuntime();
				runtime.exec(command);
				runtime.exec(command_dir);
			} catch (IOException e) {
				e.printStackTrace();
			}
			LogUtil.d("MainActivity", "file is exist");
			// The installer gets the static fileName, baseAct as context and the parent folder
			// path, not the full path of the checked file.
			CommonUtil.InstallUpdatePackage(fileName, baseAct, file.getParentFile().getAbsolutePath());
		} else {
			LogUtil.d("MainActivity", "file is exist");
		}
	}
	
	private DialogInterface.OnClickListener createUpdateVersionListener(final String appUrl){
    	// The listener captures appUrl so the right package is downloaded whenever the button is
    	// pressed.
    	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateVersion(appUrl);
			}
		};
		return listener;
    }
	
	/*
	 * 判断当前界面是否是桌面
	 */
	public boolean isHome() {
		ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<String> rList = getHomes();
		// The package of the top activity in the first running task is compared with the packages
		// that answer the home intent.
		return rList.contains(mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName());
	}
	
	/*
	 * 获得属于桌面的应用的应用包名称
	 * @return 返回包含所有包名的字符串列表
	 */
	private List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Lists activities that handle MAIN with the HOME category, which are the installed
		// launchers.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
			LogUtil.i(ri.activityInfo.packageName);
		}
		return names;
	}
	 
	 @Override
	 protected void onResume() {
		 super.onResume();
		 MobclickAgent.onResume(this);
	 }
	 
	 public SlidingMenu slidingMenu = null;
	 /**
	  * 初始化滑动菜单
	  * @param menuLayout 菜单内容
	  * @return
	  */
	 public SlidingMenu initSlidingMenu(int menuLayout){
		 slidingMenu = new SlidingMenu(this);
		 // The menu opens from the right, only by dragging near the edge, and leaves 120 pixels of
		 // content showing; closing it hides the soft keyboard.
		 slidingMenu.setMode(SlidingMenu.RIGHT);
		 slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		 slidingMenu.setBehindOffset(120);
		 
		 slidingMenu.setFadeEnabled(true);
		 slidingMenu.setFadeDegree(0.35f);
		 slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		 slidingMenu.setMenu(menuLayout);
		 slidingMenu.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
		 slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {  
            @Override
            public void onClosed() {  
                AndroidUtil.hideSoftInputFromWindow(BaseActivity.this);   
            } 
		 });
		 
		 return slidingMenu;
	}
	 /**
	  * 清除本地保存的登录用户信息
	  * @param loginName 登录用户名
	  */
	 public void clearLoginUserInfo(String loginName){
		 
		 // 登录名作为字符串常量拼入，转义单引号
		 String sql = "delete from sys_local_user where login_name = " + (loginName == null ? "null" : "'" + loginName.replace("'", "''") + "'");
		 // Example: for login name a'b the statement ends with login_name = 'a''b'. A null name
		 // becomes login_name = null, which SQL never matches, so no row is deleted.
		 LoginUserDBHelper.exeSQL(sql);
		 SharedPreferences userLogin = getSharedPreferences(APPConstants.SP_USERLOGIN_URL, Context.MODE_PRIVATE);
		 // The entry keyed by the same login name is removed from the user-login preferences as
		 // well.
		 userLogin.edit().remove(loginName).commit();
	 }
}
