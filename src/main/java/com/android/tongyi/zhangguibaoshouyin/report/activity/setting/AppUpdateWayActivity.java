/*
 * Lets the user choose automatic or manual app updates. The current choice arrives in the "IsAuto"
 * intent extra and is only marked on screen. A tap on either row saves the new choice as a boolean
 * shared preference under MainActivity.PARAM_AppUpdateSet and closes the screen.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.main.MainActivity;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.views.TitleBarView;

/**
 * 版本更新方式设置：自动更新或手动更新
 * 
 */
public class AppUpdateWayActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_update_way_select);
        
        init();	//初始化
    }
    
    private void init(){
    	TitleBarView tilteBar = (TitleBarView)findViewById(R.id.titleBar);
    	tilteBar.setTitle("版本更新设置");
    	
    	this.findViewById(R.id.update_auto).setOnClickListener(this);
    	this.findViewById(R.id.update_manual).setOnClickListener(this);
    	
    	setSelectType();
    }
    
    private void setSelectType(){
    	// A missing extra defaults to true, so "automatic" is marked unless the caller passes
    	// false. Only one checkmark is made visible; the other keeps its layout visibility.
    	boolean isAuto = getIntent().getBooleanExtra("IsAuto", true);
    	if(isAuto){
    		((ImageView)findViewById(R.id.update_auto_select)).setVisibility(View.VISIBLE);
    	}else{
    		((ImageView)findViewById(R.id.update_manual_select)).setVisibility(View.VISIBLE);
    	}
    	
    }
    
    @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.update_auto:
			BusiUtil.setSharedPreferencesValue(this, MainActivity.PARAM_AppUpdateSet, true);
			break;
		case R.id.update_manual:
			
			BusiUtil.setSharedPreferencesValue(this, MainActivity.PARAM_AppUpdateSet, false);
			break;
		}
		
		// The screen closes right after the write, so the marks here are never redrawn for the new
		// choice.
		this.finish();
	}
    
}
