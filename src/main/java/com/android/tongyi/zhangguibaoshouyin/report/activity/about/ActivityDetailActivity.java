/*
 * Opens a promotion's page: after the base activity's setup it inflates the detail layout, sets
 * the bar title, and loads the web view with the address read from the starting intent.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.about;

import android.os.Bundle;
import android.webkit.WebView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.views.TitleBarView;

/**
 * Shows a promotion's page, opened from a banner with the extras ActivityId and ActivityUrl.
 */
public class ActivityDetailActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below.
		setContentView(R.layout.activity_detail);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitle("活动详情");
		((WebView) findViewById(R.id.activity_detail)).loadUrl(getIntent().getStringExtra("ActivityUrl"));
	}
}
