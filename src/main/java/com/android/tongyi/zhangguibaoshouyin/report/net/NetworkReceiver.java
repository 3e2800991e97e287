/*
 * Refreshes the application's online flag each time a broadcast arrives, by checking for an active
 * network and then resolving a fixed public host. onReceive stores the context and runs the check
 * on a worker thread while goAsync keeps the broadcast open. The broadcast is released only after
 * the flag has been written.
 */
package com.android.tongyi.zhangguibaoshouyin.report.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.android.tongyi.zhangguibaoshouyin.report.JoyinWiseApplication;
import com.obbedor.app.core.common.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkReceiver extends BroadcastReceiver {
	/**
	 * Set on each onReceive call. chechNetStatus and showToast both read it, so they need
	 * onReceive to have run first.
	 */
	protected Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.mContext = context;
		// The host lookup is network work, which the main thread may not do.
		final PendingResult result = goAsync();
		new Thread() {
			@Override
			public void run() {
				JoyinWiseApplication.setOnline(chechNetStatus());
				LogUtil.i("NetworkReceiver", "the network change status:"+JoyinWiseApplication.isOnline());
				result.finish();
			}
		}.start();
	}
	
	/**
	 * Shows nothing when object is null; otherwise the toast reads info, then a colon, then the
	 * object's text.
	 */
	public void showToast(String info, Object object) {
		if(object != null) {
			Toast.makeText(mContext, info + " : " + object.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	public boolean chechNetStatus() {
		// Starts false, so a missing or unavailable network, or any exception from the lookup,
		// reports offline.
		boolean ret = false;
		NetworkInfo netWrokInfo = null;
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService (Context.CONNECTIVITY_SERVICE);
		netWrokInfo = manager.getActiveNetworkInfo();
		if(netWrokInfo != null && netWrokInfo.isAvailable()) {
			try{
				InetAddress address = InetAddress.getByName("www.baidu.com");
				// online as soon as the host resolves and the probe does not throw
				address.isReachable(3);
				ret = true;
			} catch (UnknownHostException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			}
		}
		return ret;
	}

}
