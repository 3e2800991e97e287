/*
 * Recommended-apps screen: on creation it requests an activity list for the banner and a list of
 * recommended apps, and handle fills the view for whichever reply arrives. The app list becomes
 * one item view per entry, each with a download listener that records the click on the server and
 * then either reports the app as installed or opens its download URL. The banner reply starts a
 * timer that advances the banner every 5 seconds, and onDestroy cancels it. Failed replies show
 * the server message in a dialog, except for click-record failures.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.about;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.business.SettingBusiness;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.views.BannerView;
import com.obbedor.app.core.views.RecommendAppItemView;
import com.obbedor.app.core.views.TitleBarView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *推荐应用列表界面<br>
 * */
public class RecommendAppActivity extends BaseActivity{
	SettingBusiness settingBusiness = null;//记录业务逻辑对象
	
	private BannerView bannerView = null;

	/**
	 * At most one banner timer is kept: setBannerTimer cancels the old one before creating
	 * another, and onDestroy cancels and clears it.
	 */
	private Timer timer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recommend_app);
		initUIAndData();
	}

	@Override
	public void onDestroy() {
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	/**
	 *初始化界面和数据加载<br>
	 * */
	private void initUIAndData(){
		settingBusiness = new SettingBusiness(this);
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.titleBar);
		mTitleBar.setTitle("推荐");
		bannerView = (BannerView)findViewById(R.id.banner_view);
		String appVers = AndroidUtil.getAppVersionName(this);
		try {
			// Two separate requests whose replies may come in either order; handle tells them
			// apart by action name.
			settingBusiness.getActivityListData(appVers);
			settingBusiness.getRecommendAppListData(appVers);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 *将数据加载到列表LayOut<br>
	 * */
	private void setListViewAndData(JSONArray jsonArray){
		// A null or empty list shows the no-data view in place of the list.
		if(jsonArray == null || jsonArray.length()<=0){
			findViewById(R.id.no_data).setVisibility(View.VISIBLE);
			findViewById(R.id.list_view_ll).setVisibility(View.GONE);
			return;
		}
		LinearLayout listView = (LinearLayout)findViewById(R.id.list_view);
		findViewById(R.id.no_data).setVisibility(View.GONE);
		findViewById(R.id.list_view_ll).setVisibility(View.VISIBLE);
		for(int i=0;i<jsonArray.length();i++){
			final RecommendAppItemView item = new RecommendAppItemView(this);
			// A JSON error on one entry is printed and that item is still added, just without a
			// download listener.
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				item.setAllData(obj);
				// Read into finals so the click listener below can use them after this loop step
				// ends.
				final String recAppId = BusiUtil.getValue(obj, "RecAppId");
				final String recAppPackageName = BusiUtil.getValue(obj, "RecAppPackageName");
				final String RecAppUrl = BusiUtil.getValue(obj, "RecAppUrl");
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String appVers = AndroidUtil.getAppVersionName(RecommendAppActivity.this);
						try {
							// The click is recorded before the install check, so taps on installed
							// apps are counted too; a failed reply for this record is ignored in
							// handle.
							settingBusiness.setRecommendAppClickRecord(appVers, recAppId, "1");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if(isAppInstalled(recAppPackageName)){
							AndroidUtil.showToastMessage(RecommendAppActivity.this, "该应用已安装，无需再下载", Toast.LENGTH_LONG);
						}else{
							Uri uri = Uri.parse(RecAppUrl);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					}
				};
				item.setDownloadOnClickListener(onClickListener);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The first row hides its top line.
			if(i==0){
				item.setTopLineVisibility(false);
			}
			listView.addView(item);
		}
	}
	private void setBannerTimer(){
		if(timer != null){
			timer.cancel();
		}
		timer = new Timer();
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				// The timer task runs off the UI thread, so the banner change is posted to the UI
				// thread.
				RecommendAppActivity.this.runOnUiThread(new Runnable(){  
					public void run() {  
						bannerView.setNowSelect();
					}  
				});  
			}
		};
		// Advances the banner every 5 seconds; a new timer starts on each activity-list reply and
		// replaces the previous one, which is cancelled here.
		timer.schedule(task, 0, 5000);
	}

	@Override
	public void handle(Object data, MessageType messageType) {
		try{
			if (data instanceof BusinessData) {
				BusinessData businessData = (BusinessData) data;
				//服务器连接成功
				if (businessData.getData().getBoolean(BusinessData.RP_IsSuccess)) {
					// A reply without Data is passed on as null, which shows the no-data view.
					if("SystemConfig.GetRecommendAppList".equals(businessData.getActionName())){
						if(businessData.getData().has(BusinessData.PARAM_DATA)){
							JSONArray jsonArray = businessData.getData().getJSONObject(BusinessData.PARAM_DATA).getJSONArray("Data");
							setListViewAndData(jsonArray);
						}else{
							setListViewAndData(null);
						}
					}else if("SystemConfig.GetActivityList".equals(businessData.getActionName())){
						// Unlike the app list, Data is read without a check; if it is missing,
						// getJSONObject throws JSONException, caught below, and this reply neither
						// shows the banner nor starts the timer.
						JSONArray jsonArray = businessData.getData().getJSONObject(BusinessData.PARAM_DATA).getJSONArray("Data");
						bannerView.setData(jsonArray);
						bannerView.setVisibility(View.VISIBLE);
						setBannerTimer();
					}
				}else{
					if(!"SystemConfig.RecommendAppClickRecord".equals(businessData.getActionName())){
						sendMessageToActivity(businessData.getData().getString(BusinessData.RP_Message), MessageType.SHOW_DIALOG);
					}
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	private boolean isAppInstalled(String uri) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			// getPackageInfo throws NameNotFoundException when no package has this name;
			// GET_ACTIVITIES only adds activity details to the result.
			pm.getPackageInfo(uri,PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
}
