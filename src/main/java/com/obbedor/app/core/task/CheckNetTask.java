/*
 * Probes the configured HTTP server in the background and records whether it answered. It requests
 * the root path built from the server IP and port string resources, with a five-second connect
 * timeout; the params are ignored. Only an HTTP 200 response counts as reachable, and any other
 * code or exception gives false. The outcome is stored in the application-wide flag before it is
 * returned.
 */
package com.obbedor.app.core.task;

import android.os.AsyncTask;

import com.android.tongyi.zhangguibaoshouyin.report.JoyinWiseApplication;
import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.common.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;

public class CheckNetTask extends AsyncTask<String, Integer, Boolean> {

	@Override
	protected Boolean doInBackground(String... params) {
		

		
		Boolean result = false;
		try {
			String url_str = "http://" + BaseActivity.baseAct.getResources().getString(R.string.http_server_ip) +":"+BaseActivity.baseAct.getResources().getString(R.string.http_server_port)+"/";

			URL url = new URL(url_str);
			
			HttpURLConnection con=(HttpURLConnection) url.openConnection();
			con.setConnectTimeout(5*1000);
			con.connect();
			int response_state = con.getResponseCode();
			if ( HttpURLConnection.HTTP_OK == response_state) {
				result = true;
			}else{
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("BaseActivity", "api接口无法访问");
		}
		JoyinWiseApplication.setServer_can_connection(result);
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}
	
}
