/*
 * Shows the terms-of-use screen: it loads its layout, sets only the title bar's title, and clears
 * mustLogin before the base onCreate, as the registration screens do.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.register;

import android.os.Bundle;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.views.TitleBarView;

public class UseTipActivity extends BaseActivity {
	private String TAG = "UseTipActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mustLogin = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_tip);
		
        init();
	}

	private void init(){
		TitleBarView titleBar = (TitleBarView)findViewById(R.id.titleBar);
		titleBar.setTitle("使用条款");
	}
}
