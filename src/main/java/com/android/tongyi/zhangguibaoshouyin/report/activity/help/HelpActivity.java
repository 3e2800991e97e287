/*
 * Shows a full-screen guide page loaded from the app's bundled assets into a WebView, and closes
 * when that page's script calls back through the "report" bridge. When launched with the IS_FIRST
 * extra set to true, closing also loads the last logged-in local user, if one exists, and starts
 * the login action. Otherwise it only finishes.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.help;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.LocalUserInfo;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.db.LoginUserDBHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作引导管理页面
 */
public class HelpActivity extends BaseActivity
{
	public static String PARAM_IS_FIRST = "IS_FIRST";
	private WebView webView = null;
	boolean isFirst;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		mustLogin = false;
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView is called below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
		try 
        {
			setContentView(R.layout.help);
            initViews();
        } 
        catch (Exception ex) 
        {
        	
        } 
	}
	
	private void initViews()
	{
		// A missing extra defaults to false, so pageEnd then only finishes the activity.
		isFirst = getIntent().getBooleanExtra(PARAM_IS_FIRST, false);
		
		webView=(WebView)findViewById(R.id.help_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page script reaches callPageEnd as report.callPageEnd(), which needs JavaScript enabled
		// on the line above.
		webView.addJavascriptInterface(new JavaScriptInterface(), "report");
		webView.getSettings().setSupportZoom(false);

		int density = getResources().getDisplayMetrics().densityDpi;
     	
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;

		// Only low, medium and high densities are mapped; any other, such as 320 dpi, keeps the
		// MEDIUM default.
		switch (density) {

			case DisplayMetrics.DENSITY_LOW:

				zoomDensity = WebSettings.ZoomDensity.CLOSE;
				break;

			case DisplayMetrics.DENSITY_MEDIUM:

				zoomDensity = WebSettings.ZoomDensity.MEDIUM;
				break;

			case DisplayMetrics.DENSITY_HIGH:

				zoomDensity = WebSettings.ZoomDensity.FAR;
				break;

		}
     	
     	webView.getSettings().setUseWideViewPort(true);
    	webView.getSettings().setLoadWithOverviewMode(true);
    	
     	webView.getSettings().setDefaultZoom(zoomDensity);
		webView.loadUrl("file:///android_asset/tour.html?2");
		
	}

	class JavaScriptInterface
	{
		@JavascriptInterface
		public void callPageEnd()
		{
			pageEnd();
		}
		
	}
	
	private void pageEnd()
	{
		if(isFirst)
		{
			Intent intent = new Intent();
			
			try
			{
				// Both branches set the same login action; a found row is first loaded into
				// LocalUserInfo.
				JSONObject lastLoginUser = LoginUserDBHelper.queryJSONObject("select * from sys_local_user where is_last_login = 1", null);
				
				if(lastLoginUser == null)
				{
					intent.setAction(WiseActions.Login_Action);
				}
				else
				{
					LocalUserInfo.getInstances().setLocalLoginInfo(lastLoginUser);
					intent.setAction(WiseActions.Login_Action);
				}
				
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			startActivity(intent);
		}
		
		finish();
	}
}
