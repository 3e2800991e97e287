/*
 * Shares text the user edits to Sina Weibo or QZone through ShareSDK. The "WEIBOTYPE" intent extra
 * ("sina" or "qzone") sets the title in init and picks the platform on submit. onClick rejects
 * empty text, shows a progress bar and calls shareSina or shareQZone. Those start the SDK, fill
 * the share params and register a listener. The listener's success and error callbacks drop the
 * platform account and post a result string to ShareHandler. ShareHandler hides the progress bar
 * and shows an alert whose OK button finishes the activity.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.LogUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.views.TitleBarView;

import java.util.HashMap;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Prefilled with a tip string, chosen by whether multi-store mode is on.
     */
    private EditText share_content;
    /**
     * Built with the no-argument constructor in init, which runs on the UI thread, so messages
     * posted from the SDK callbacks are handled on that thread.
     */
    private ShareHandler shareHandler;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);
        
        init();
    }
    
    private void init(){
    	TitleBarView tilteBar = (TitleBarView)findViewById(R.id.titleBar);
    	share_content = (EditText)findViewById(R.id.share_content);
    	if(UserLoginInfo.getInstances().isOpenManyStores()){
    		share_content.setText(getResources().getString(R.string.manystore_weibo_tip));
    	}else{
    		share_content.setText(getResources().getString(R.string.weibo_tip));
    	}
    	
    	shareHandler = new ShareHandler();
    	// Values other than "sina" and "qzone" leave the title unchanged.
    	String weibo_type = getIntent().getStringExtra("WEIBOTYPE");
    	if("sina".equals(weibo_type)){
    		tilteBar.setTitle("新浪微博分享");
    	}else if("qzone".equals(weibo_type)){
    		tilteBar.setTitle("QQ空间分享");
    	}
    	
    	this.findViewById(R.id.submit).setOnClickListener(this);
    	
    }
    
    /**
     * Expects a message whose data Bundle holds the text to show under the key "msg".
     */
    class ShareHandler extends Handler {
    	public ShareHandler(){
    		
    	}
    	
    	public ShareHandler(Looper L){
    		super(L);
    	}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		String msg_str = msg.getData().getString("msg");
    		// Hides the progress bar shown on submit before the result is reported.
    		sendMessageToActivity("", MessageType.CLOSE_PROGRESS_BAR);
    		
    		alert(msg_str,"确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Pressing OK ends the screen, so each share attempt, successful or failed,
					// ends the activity.
					finish();
				}
			});
    	}
    }
    
    @Override
    public void onDestroy() {
    	// Any exception from stopSDK is swallowed so that super.onDestroy still runs.
    	try
		{
    		ShareSDK.stopSDK(this);
		}catch(Exception e){
			
		}
    	super.onDestroy();
    }
    
    private void shareQZone(String content){
    	// The SDK is initialised on every share, before getPlatform is called.
    	ShareSDK.initSDK(this);
    	final QZone.ShareParams sp = new QZone.ShareParams();
    	if(UserLoginInfo.getInstances().isOpenManyStores()){
    		sp.title = "慧铺连锁收银软件";
    	}else{
    		sp.title = "慧铺收银软件";
    	}
    	sp.titleUrl = "http://m.shop-app.example/"; // 标题的超链接
    	sp.text = content;
    	sp.imageUrl = "http://static.shop-app.example/TempImages/share_mobile_icon.png";
    	sp.comment = "";
    	sp.site = "慧铺收银系统";
    	sp.siteUrl = "http://m.shop-app.example/";
    	
    	final Platform qzone = ShareSDK.getPlatform(this,QZone.NAME);
		qzone.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				String error_msg = arg2.getMessage();
				LogUtil.d("ShareActivity",error_msg);
				LogUtil.d("ShareActivity", "ERROR");
				Message msg = new Message();
				Bundle bundle = new Bundle();
				String resultMsg = "分享失败";
				bundle.putString("msg", resultMsg);
				msg.setData(bundle);
				// Drops the stored authorisation for this platform after the attempt, then reports
				// the result.
				qzone.removeAccount();
				shareHandler.sendMessage(msg);
			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				LogUtil.d("ShareActivity", "SUCCESS");
				Message msg = new Message();
				Bundle bundle = new Bundle();
				String resultMsg = "分享成功";
				bundle.putString("msg", resultMsg);
				msg.setData(bundle);
				qzone.removeAccount();
				shareHandler.sendMessage(msg);
			}

			// A cancel posts no message. The progress bar is closed by onRestart when the activity
			// returns to the front.
			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});
		qzone.share(sp);
    }
    
    private void shareSina(String content){
    	ShareSDK.initSDK(this);
    	final Platform.ShareParams sp = new SinaWeibo.ShareParams();
    	if(UserLoginInfo.getInstances().isOpenManyStores()){
    		sp.setTitle("慧铺连锁收银软件");
    	}else{
    		sp.setTitle("慧铺收银软件");
    	}
    	
    	sp.setTitleUrl("http://m.shop-app.example/"); // 标题的超链接
    	sp.text = content;
    	sp.imagePath = "http://static.shop-app.example/TempImages/share_mobile_icon.png";
    	sp.setComment("");
    	sp.setSite("慧铺收银系统");
    	sp.setSiteUrl("http://m.shop-app.example/");
    	
    	final Platform weibo = ShareSDK.getPlatform(this,SinaWeibo.NAME);
		weibo.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				String error_msg = arg2.getMessage();
				String resultMsg = "分享失败";
				// If the error text contains "repeat", the user gets the "already shared" message.
				// For example, "...repeat content..." gives an index of 0 or more. A null message
				// becomes -1 and keeps the generic failure text.
				int whickRepeat = error_msg == null ? -1 : error_msg.indexOf("repeat");
				if(whickRepeat>-1){
					resultMsg = "分享失败:该内容您已分享";
				}
				LogUtil.d("ShareActivity", "ERROR");
				Message msg = new Message();
				Bundle bundle = new Bundle();
				
				bundle.putString("msg", resultMsg);
				msg.setData(bundle);
				weibo.removeAccount();
				shareHandler.sendMessage(msg);
			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				LogUtil.d("ShareActivity", "SUCCESS");
				Message msg = new Message();
				Bundle bundle = new Bundle();
				String resultMsg = "分享成功";
				bundle.putString("msg", resultMsg);
				msg.setData(bundle);
				weibo.removeAccount();
				shareHandler.sendMessage(msg);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});
		weibo.share(sp);
    }
    
    @Override
	public void onRestart() {
    	super.onRestart();
    	// Also clears the progress bar when the user comes back from another screen without a
    	// result having been posted.
    	sendMessageToActivity("", MessageType.CLOSE_PROGRESS_BAR);
    }

    @Override
	public void onClick(View v) {
    	if(v.getId() == R.id.submit){
    		String content = share_content.getText().toString();
    		// The text is checked only for being empty, so text made only of whitespace still gets
    		// shared.
    		if(content == null || "".equals(content)){
    			alert("分享内容不能为空");
    			return;
    		}
    		
    		// This stays on until ShareHandler or onRestart closes it.
    		sendMessageToActivity("正在分享,请稍后...", MessageType.SHOW_PROGRESS_BAR);
    		
    		// The extra is read again here rather than kept from init. Any other value calls
    		// neither share method.
    		String weibo_type = getIntent().getStringExtra("WEIBOTYPE");
        	if("sina".equals(weibo_type)){
        		shareSina(content);
        	}else if("qzone".equals(weibo_type)){
        		shareQZone(content);
        	}
    	}
	}

}
