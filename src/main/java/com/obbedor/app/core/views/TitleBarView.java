/*
 * Provides a reusable title bar that inflates a fixed layout and wires a back button, a
 * collapsible search field, up to three right-hand action slots and two drop-down popups. The back
 * button either leaves search mode or finishes the hosting activity, depending on the shared
 * search_is_show flag that showSearchCondition and hideSearch maintain. The share popup sends bill
 * text, password and link strings read from static fields of SendBillActivity to the clipboard,
 * SMS, email, QQ or WeChat, using ShareSDK for the last three. While a share starts, a status-bar
 * notification is posted and later cancelled through handleMessage.
 */
package com.obbedor.app.core.views;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.detail.SendBillActivity;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.LogUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.HashMap;
import java.util.List;

public class TitleBarView extends RelativeLayout implements Handler.Callback{
	/**
	 * Message code that showNotification schedules and handleMessage recognises to cancel the
	 * posted notification.
	 */
	private static final int MSG_CANCEL_NOTIFY = 3;
	/**
	 * True while the search field replaces the title; the back button and showSearchCondition both
	 * branch on it.
	 */
	private boolean search_is_show = false;
	/**
	 * Set only by the listener-taking setBtnRightSecond/setBtnRightThird overloads, so search mode
	 * hides and restores only slots that were configured that way.
	 */
	private boolean hasSecondBtn = false;
	private boolean hasThirdBtn = false;
	/**
	 * The hosting activity, cast from the constructor context; used for system services, the soft
	 * keyboard, finishing and starting intents.
	 */
	private Activity act;
	private LinearLayout ll_first;
	private LinearLayout ll_second;
	private LinearLayout ll_third;
	private EditText et_search;
	private RelativeLayout ll_top_search;
	private TextView txtTitle;
	private LinearLayout btnClear;
	public LinearLayout btnLeft;
	private ImageView menu_icon;
	private TextView txtTitleBack;
	private ImageView titleBack = null;
	
	public void setTitleBackBG(int resid){
		titleBack.setImageResource(resid);
	}
	
	/**
	 * Only this constructor inflates the layout and binds the child views, so every method that
	 * touches a view relies on it having run. The context must be an Activity, since it is cast to
	 * one here and again in several methods.
	 */
	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		act = (Activity) ctx;

		LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);

		ll_first  	 = (LinearLayout) findViewById(R.id.ll_first);
		ll_second 	 = (LinearLayout) findViewById(R.id.ll_second);
		ll_third  	 = (LinearLayout) findViewById(R.id.ll_third);
		// Lets each slot container draw the pressed state of its child button, so tapping the icon
		// highlights the whole slot.
		ll_first.setAddStatesFromChildren(true);
		ll_second.setAddStatesFromChildren(true);
		ll_third.setAddStatesFromChildren(true);
		
		et_search = (EditText) findViewById(R.id.top_search);
		ll_top_search = (RelativeLayout) findViewById(R.id.ll_top_search);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		btnClear = (LinearLayout) findViewById(R.id.btnClear);
		btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
		menu_icon = (ImageView) findViewById(R.id.menu_icon);
		txtTitleBack = (TextView) findViewById(R.id.txtTitleBack);
		titleBack = (ImageView)findViewById(R.id.iv_title_back);
		
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In search mode, back first clears focus and hides the keyboard before collapsing
				// the search bar; otherwise it finishes the activity.
				if(search_is_show){
					et_search.clearFocus();
					InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
					showSearchCondition(false, "");  
				}else{
					Activity act = (Activity) context;
					act.finish();
				}
			}
		});

		// A long press shows a small custom toast anchored at the button's right edge and bottom,
		// as a label for the icon.
		findViewById(R.id.btnLeft).setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				int eventX = v.getLeft()+ v.getWidth();
				int eventY = v.getBottom();
				showToast(eventX,eventY,"返回",false);
				return true;
			}
		});

		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				et_search.setText("");
			}
		});
		
		et_search.addTextChangedListener(new TextWatcher() {
			
			// Keeps the clear button visible only while there is text, and strips apostrophes as
			// they are typed.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(StringUtil.isStringNotEmpty(et_search.getText().toString()))
					btnClear.setVisibility(View.VISIBLE);
				else
					btnClear.setVisibility(View.GONE);

				// 输入含单引号时去掉单引号
				if(et_search.getText().toString().indexOf("'") >-1)
				{
					String str = et_search.getText().toString();
					// setText re-enters this listener; on that second pass no apostrophe remains,
					// so the else branch moves the cursor to the end. Example: "ab'c" becomes
					// "abc" with the cursor at 3, while "''" becomes empty and no selection is
					// set.
					if(str.length() > 1)
					{
						et_search.setText(str.replace("'", ""));
						int newLen = et_search.getText().length();
			            if (newLen > 0) {
			                Selection.setSelection(et_search.getText(),newLen); 
			            }
					}
					else
					{
						// A lone apostrophe of length 1 simply empties the field.
						et_search.setText("");
					}
				}
				else
				{
					Selection.setSelection(et_search.getText(),et_search.getText().length()); 
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	public TitleBarView(Context context) {
		super(context);
	}
	
	public boolean getSearchIsShow()
	{
		return search_is_show;
	}
	
	/**
	 * Builds a spanned hint whose size span is given in sp, because the second AbsoluteSizeSpan
	 * argument is true; the hint text itself is empty here.
	 */
	public void setSearchTextSize(int size)
	{
		SpannableString ss = new SpannableString("");//定义hint的值
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size,true);//设置字体大小 true表示单位是sp
		ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		et_search.setHint(new SpannedString(ss));
	}
	
	/**
	 * Does the same as pressing back while searching, but can be called by the host, for example
	 * after a search has been submitted.
	 */
	public void hideSearch()
	{
		search_is_show = false;
		 et_search.clearFocus();
		 InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
		 showSearchCondition(false, ""); 
	}
	
	/**
	 * Marks a page whose title has a menu icon; showSearchCondition restores the icon only when
	 * this is true.
	 */
	boolean isMenuPage = false;
	
	/**
	 * Holds the popup most recently opened by showPopupWindow or showSharePopupWindow;
	 * menuClickListener dismisses whatever is stored here.
	 */
	public PopupWindow popupWindow = null;
	public View menu = null;
	
	/**
	 * Makes the title clickable so that it opens the popup_window layout as a drop-down under the
	 * title.
	 */
	public void initTitleMenu()
	{
		isMenuPage = true;
		menu_icon.setVisibility(View.VISIBLE);
		
		txtTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPopupWindow();
			}
		});
	}
	
	/**
	 * Routes clicks on both the first right slot and its image button to the share popup, so the
	 * whole slot area responds.
	 */
	public void initShareMenu()
	{
		isMenuPage = true;
		ImageButton btnRightFirst = (ImageButton) findViewById(R.id.btnRightFirst);
		LinearLayout btnRightFirstLL = (LinearLayout) findViewById(R.id.ll_first);
		btnRightFirstLL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSharePopupWindow();
			}
		});
		
		btnRightFirst.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSharePopupWindow();
			}
		});
	}
	
	/**
	 * Each call inflates a fresh share menu and a focusable popup, replacing the stored
	 * references. The transparent background drawable lets the popup be dismissed by touching
	 * outside it, and it drops down under the first right button, shifted by -30 and 14 pixels.
	 */
	public void showSharePopupWindow(){
		 menu = LayoutInflater.from(ctx).inflate(R.layout.share_popup_window,  null);   
         popupWindow = new PopupWindow(menu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);   
  
         ColorDrawable dw = new ColorDrawable(0);  
         popupWindow.setBackgroundDrawable(dw);  
         popupWindow.showAsDropDown(findViewById(R.id.btnRightFirst),-30,14);  
         menu.findViewById(R.id.copy_content).setOnClickListener(menuClickListener);
         menu.findViewById(R.id.sms).setOnClickListener(menuClickListener);
         menu.findViewById(R.id.mail).setOnClickListener(menuClickListener);
         menu.findViewById(R.id.qq).setOnClickListener(menuClickListener);
         menu.findViewById(R.id.wechat).setOnClickListener(menuClickListener);
	}
	
	/**
	 * Each share option runs only when SendBillActivity.isSuccess is true; otherwise it shows a
	 * toast saying server data could not be fetched. The popup is dismissed after any click,
	 * including one whose id matches none of the branches.
	 */
	private OnClickListener menuClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			
			if(v.getId() == R.id.copy_content){
				if(SendBillActivity.isSuccess){
					copyContent();
				}else{
					AndroidUtil.showToastMessage(ctx, "获取服务器数据失败，不能复制内容", Toast.LENGTH_LONG);
				}
			}else if(v.getId() == R.id.sms){
				if(SendBillActivity.isSuccess){
					shareBySMS("");
				}else{
					AndroidUtil.showToastMessage(ctx, "获取服务器数据失败，不能用短信分享", Toast.LENGTH_LONG);
				}
			}else if(v.getId() == R.id.mail){
				if(SendBillActivity.isSuccess){
					shareByMail();
				}else{
					AndroidUtil.showToastMessage(ctx, "获取服务器数据失败，不能用电子邮件分享", Toast.LENGTH_LONG);
				}
			}else if(v.getId() == R.id.qq){
				if(SendBillActivity.isSuccess){
					shareToQQFriend();
				}else{
					AndroidUtil.showToastMessage(ctx, "获取服务器数据失败，不能分享给QQ好友", Toast.LENGTH_LONG);
				}
			}else if(v.getId() == R.id.wechat){
				if(SendBillActivity.isSuccess){
					shareToWeChartFriend();
				}else{
					AndroidUtil.showToastMessage(ctx, "获取服务器数据失败，不能分享给微信好友", Toast.LENGTH_LONG);
				}
			}
			
			popupWindow.dismiss();
		}
		
	};
	
	/*
	 * 分享相关方法开始
	 */
	
	private Handler shareHandler = null ;
	
	/**
	 * Builds the share text in the same order as SMS and WeChat: bill content, a full stop, the
	 * view password, an optional remark and the link. The email subject is the logged-in contact
	 * name plus a fixed suffix.
	 */
	private void shareByMail(){
		ShareSDK.initSDK(act);
    	Email.ShareParams sp = new Email.ShareParams();
    	String remarkStr = SendBillActivity.remarkContentView.getText();
    	String remark = "";
    	// The remark is wrapped in brackets and full stops only when non-empty, so an empty remark
    	// adds nothing to the text.
    	if(StringUtil.isStringNotEmpty(remarkStr)){
    		remark = "。(备注："+remarkStr+")。";
    	}
    	String text = SendBillActivity.billContentStr+"。"+SendBillActivity.viewPasswordStr+remark+SendBillActivity.linkStrForOther;
    	sp.title =  UserLoginInfo.getInstances().getContactName()+"电子对账单";
        sp.setAddress("user@mail.example");
        sp.setText(text);
        final Platform mail = ShareSDK.getPlatform(act, Email.NAME);
        // Posts the "starting share" notification and has it cancelled after 2000 ms.
        showNotification(2000, "正在启动分享...");
        mail.share(sp);
        mail.setPlatformActionListener(new PlatformActionListener() {
            public void onError(Platform platform, int action, Throwable throwable) {
            	String error_msg = throwable.getMessage();
            	LogUtil.d("emailshare", error_msg);
            	LogUtil.d("emailshare", "ERROR");
            	Message msg = new Message();
            	Bundle bundle = new Bundle();
            	String failMsg = "分享失败";
				bundle.putString("msg",failMsg);
				msg.setData(bundle);
            	// On error the platform's stored account is removed and the failure text is
            	// forwarded to shareHandler for the host to show.
            	mail.removeAccount();
            	shareHandler.sendMessage(msg);
            }

            public void onComplete(Platform platform, int action,
                    HashMap<String, Object> res) {
            	mail.removeAccount();
            }

            public void onCancel(Platform platform, int action) {
            }
        });
	}

	/**
	 * With a phone number, sends to that number through a smsto: URI; with an empty one, as the
	 * share menu passes, opens the SMS composer with the text prefilled and no recipient.
	 */
	public void shareBySMS(String phoneNumber) {
		
		String remarkStr = SendBillActivity.remarkContentView.getText();
    	String remark = "";
    	if(StringUtil.isStringNotEmpty(remarkStr)){
    		remark = "。(备注："+remarkStr+")。";
    	}
    	String text = SendBillActivity.billContentStr+"。"+SendBillActivity.viewPasswordStr+remark+SendBillActivity.linkStrForOther;
		Intent intent = null;
	    if (StringUtil.isStringNotEmpty(phoneNumber)) {
	        Uri uri = Uri.parse("smsto:"+phoneNumber);
	        intent = new Intent(Intent.ACTION_SENDTO, uri);
	        intent.putExtra("sms_body", text);
	    } else {
	        intent = new Intent(Intent.ACTION_VIEW);
	        intent.putExtra("sms_body", text);
	        intent.setType("vnd.android-dir/mms-sms");
	    }
	    act.startActivity(intent);
	}
	
	/**
	 * Composes the same text as the SMS share and places it on the clipboard, then confirms with a
	 * toast.
	 */
	public void copyContent(){
		String remarkStr = SendBillActivity.remarkContentView.getText();
    	String remark = "";
    	if(StringUtil.isStringNotEmpty(remarkStr)){
    		remark = "。(备注："+remarkStr+").";
    	}
    	String text = SendBillActivity.billContentStr+"。"+SendBillActivity.viewPasswordStr+remark+SendBillActivity.linkStrForOther;
		ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
		AndroidUtil.showToastMessage(act, "复制成功", Toast.LENGTH_LONG);
	}

	/**
	 * Checks whether the QQ platform reports itself valid before sharing and otherwise shows the
	 * unavailable message. Only the view password and link are sent here, not the bill content or
	 * remark.
	 */
	private void shareToQQFriend(){
		ShareSDK.initSDK(act);
	
	    final Platform qq = ShareSDK.getPlatform(act, QQ.NAME);
	    
	    if(!qq.isValid()){
	    	AndroidUtil.showToastMessage(ctx,ctx.getString(R.string.qq_client_inavailable),Toast.LENGTH_LONG);
	    }else{
	    	final  QQ.ShareParams sp = new QQ.ShareParams();
	         String content = SendBillActivity.viewPasswordStr+SendBillActivity.linkStrForOther;
	         sp.setText(content);
	         qq.share(sp);
	         // This notification is cancelled after 3000 ms, longer than the 2000 ms used by email
	         // and WeChat.
	         showNotification(3000, "正在启动分享...");
	         qq.setPlatformActionListener(new PlatformActionListener() {

	         	@Override
	             public void onError(Platform arg0, int arg1, Throwable arg2) {
	         		qq.removeAccount();
	             }

	             @Override
	             public void onComplete(Platform arg0, int arg1,
	                     HashMap<String, Object> arg2) {
	         		qq.removeAccount();
	             }

	             @Override
	             public void onCancel(Platform arg0, int arg1) {
	             }
	         });
	    }
	}
	
	/**
	 * Sends the full composed text as a plain-text WeChat share after checking that the platform
	 * is valid. Errors go to shareHandler in the same Bundle form as the email share.
	 */
	private void shareToWeChartFriend(){
		ShareSDK.initSDK(act);
    	
		String remarkStr = SendBillActivity.remarkContentView.getText();
	   	String remark = "";
	   	if(StringUtil.isStringNotEmpty(remarkStr)){
	   		remark = "。(备注："+remarkStr+")。";
	   	}
	   	String text = SendBillActivity.billContentStr+"。"+SendBillActivity.viewPasswordStr+remark+SendBillActivity.linkStrForOther;
		
	    Platform.ShareParams sp = new Platform.ShareParams();
	    
        sp.setShareType(Platform.SHARE_TEXT);
        
        sp.setText(text);
        sp.setTitle("慧铺微信分享");
		
		final Platform wechat = ShareSDK.getPlatform(act, Wechat.NAME);
		if(!wechat.isValid()){
			AndroidUtil.showToastMessage(ctx,ctx.getString(R.string.wechat_client_inavailable),Toast.LENGTH_LONG);
	    }else{
	    	showNotification(2000, "正在启动分享...");
	    	wechat.share(sp);
	    	wechat.setPlatformActionListener(new PlatformActionListener() {

	         	@Override
	             public void onError(Platform arg0, int arg1, Throwable arg2) {
	         		Message msg = new Message();
	            	Bundle bundle = new Bundle();
	            	String failMsg = "分享失败";
					bundle.putString("msg",failMsg);
					msg.setData(bundle);
	         		wechat.removeAccount();
	         		shareHandler.sendMessage(msg);
	             }

	             @Override
	             public void onComplete(Platform arg0, int arg1,
	                     HashMap<String, Object> arg2) {
	            	 wechat.removeAccount();
	             }

	             @Override
	             public void onCancel(Platform arg0, int arg1) {
	             }
	         });
	    	
	    }
	}
	
	/**
	 * A fixed notification id means each call first cancels the previous share notification and
	 * replaces it, so at most one is visible. When cancelTime is positive, a delayed
	 * MSG_CANCEL_NOTIFY message carrying the manager and id is sent through UIHandler with this
	 * view as callback. Any exception is caught and printed, so a failed notification never stops
	 * the share.
	 */
	private void showNotification(long cancelTime, String text) {
		try {
			Context app = getContext().getApplicationContext();
			
			NotificationManager nm = (NotificationManager) app
					.getSystemService(app.NOTIFICATION_SERVICE);
			final int id = 165191050;
			nm.cancel(id);
			
			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.title_share_btn, text, when);
			PendingIntent pc = PendingIntent.getActivity(app, 0, new Intent(), 0);
			notification.setLatestEventInfo(app, getContext().getString(R.string.app_name), text, pc);
			// FLAG_AUTO_CANCEL also removes the notification when the user taps it, before the
			// delayed cancel arrives.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			
			nm.notify(id, notification);
			
			if (cancelTime > 0) {
				Message msg = new Message();
				msg.what = MSG_CANCEL_NOTIFY;
				msg.obj = nm;
				msg.arg1 = id;
				UIHandler.sendMessageDelayed(msg, cancelTime, this);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setShareHandler(Handler handler){
		this.shareHandler = handler;
	}
	
	/**
	 * 分享相关方法结束
	 */

	public boolean handleMessage(Message msg) {
		// Cancels the notification named by arg1 on the manager passed in obj; the null check
		// covers a message without a manager. Returning false reports the message as not consumed.
		switch(msg.what) {
			case MSG_CANCEL_NOTIFY: {
				NotificationManager nm = (NotificationManager) msg.obj;
				if (nm != null) {
					nm.cancel(msg.arg1);
				}
			}
			break;
		}
		return false;
	}
	
	public void showPopupWindow()
	{
		 // Opens the title menu like the share popup, but the vertical offset depends on screen
		 // height: above 800 pixels, for example 1280, it drops 30 pixels below the title; at 800
		 // or less it drops 20.
		 menu = LayoutInflater.from(ctx).inflate(R.layout.popup_window,  null);   
         popupWindow = new PopupWindow(menu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);   
  
         ColorDrawable dw = new ColorDrawable(0);  
         popupWindow.setBackgroundDrawable(dw);  
         
         int  hight = AndroidUtil.getScreenHeight((Activity)ctx);
         if(hight > 800)
         {
             popupWindow.showAsDropDown(findViewById(R.id.txtTitle),0,30); 
         }
         else if(hight <= 800)
         {
             popupWindow.showAsDropDown(findViewById(R.id.txtTitle),0,20); 
         }
	}

	/**
	 * Same object as act, kept as a Context for inflating views and getting system services.
	 */
	private Context ctx ;
 
	public void setTitle(String titleName)
	{
		txtTitle.setText(titleName);
	}
	
	/**
	 * Inflates the custom toast layout and places it at absolute top-left offsets x and y. Both
	 * branches of isRight apply the same gravity and offsets.
	 */
	private void showToast(int x,int y,String text ,boolean isRight)
	{
		LayoutInflater inflater = ((Activity)ctx).getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast,(ViewGroup) findViewById(R.id.toast_layout_root));
		TextView textView = (TextView) layout.findViewById(R.id.toast_text);
		textView.setText(text);
		Toast toast =new Toast(ctx.getApplicationContext());
		
		if(isRight){
			toast.setGravity(Gravity.TOP|Gravity.LEFT ,x, y);
		}else{
			toast.setGravity(Gravity.TOP|Gravity.LEFT , x, y);
		}
		
		toast.setDuration(1000);
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * Switching on shows the search row, focuses it, sets the hint, hides the title and menu icon,
	 * opens the keyboard for the focused view and hides the second and third slots if they were
	 * configured. Switching off reverses these, restoring the menu icon only on menu pages.
	 */
	public void showSearchCondition(boolean is_show, String hint)
	{
		search_is_show = is_show;
		if (is_show) {
			ll_top_search.setVisibility(View.VISIBLE);
			et_search.requestFocus();
			et_search.setHint(hint);
			txtTitle.setVisibility(View.GONE);
			txtTitleBack.setVisibility(View.VISIBLE);
			menu_icon.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = act.getCurrentFocus();
			// getCurrentFocus can return null when nothing in the window has focus, and then no
			// keyboard is requested.
			if (view != null)
			imm.showSoftInput(view, 0);
			if (hasSecondBtn) {
				ll_second.setVisibility(View.GONE);
			}
			if (hasThirdBtn) {
				ll_third.setVisibility(View.GONE);
			}
		}else{
			ll_top_search.setVisibility(View.GONE);
			txtTitle.setVisibility(View.VISIBLE);
			txtTitleBack.setVisibility(View.GONE);
			if(isMenuPage){
				menu_icon.setVisibility(View.VISIBLE);
			}
			if (hasSecondBtn) {
				ll_second.setVisibility(View.VISIBLE);
			}
			if (hasThirdBtn) {
				ll_third.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void setSearchHint(String hint){
		et_search.setHint(hint);
	}

	public String getSearchValue()
	{
		return et_search.getText().toString();
	}
	
	/**
	 * Replaces the default back behaviour, including the search-mode handling set in the
	 * constructor.
	 */
	public void setBtnLeftOnClickListener(OnClickListener onClickListener){
		findViewById(R.id.btnLeft).setOnClickListener(onClickListener);
	}
	
	/**
	 * A zero resource id or a null listener hides the first slot instead of configuring it.
	 */
	public void setBtnRightFirst(int bgResId, View.OnClickListener onClickListener,String tip) {
		ImageButton btnRightFirst = (ImageButton) findViewById(R.id.btnRightFirst);
		if(bgResId == 0 || onClickListener == null){
			ll_first.setVisibility(View.GONE);
		}else{
			setBtnRight(btnRightFirst, bgResId, onClickListener, ll_first, tip);
		}
	}
	
	/**
	 * Hides the first image button and uses the text button in its place. A non-null empty string
	 * hides the text view; any other value, null included, is shown and wired.
	 */
	public void setBtnRightFirstText(String text, View.OnClickListener onClickListener, String tip,
			int textColor){
		findViewById(R.id.btnRightFirst).setVisibility(View.GONE);
		TextView btnRightFirstText = (TextView) findViewById(R.id.btnRightFirst_text);
		btnRightFirstText.setTextColor(textColor);
		if (text!=null && StringUtil.isStringEmpty(text)) {
			btnRightFirstText.setVisibility(View.GONE);
		}else{
			setBtnTextRight(btnRightFirstText, text, onClickListener, ll_first, tip);
		}
	}
	
	
	public void setBtnRightFirstBackgroundImg(int bgResId){
		if(bgResId != 0){
			ImageButton btnRightFirst = (ImageButton) findViewById(R.id.btnRightFirst);
			btnRightFirst.setBackgroundResource(bgResId);
		}
	}

	public void setBtnRightFirstLLBackgroud(int bgResId){
		if(bgResId != 0){
			ll_first.setBackgroundResource(bgResId);
		}
	}
	
	public void setBtnRightFirst(boolean visible){
		if (visible) {
			ll_first.setVisibility(View.VISIBLE);
		}else{
			ll_first.setVisibility(View.GONE);
		}
	}
	
	public void setBtnRightSecond(boolean visible){
		if (visible) {
			ll_second.setVisibility(View.VISIBLE);
		}else{
			ll_second.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Unlike the listener-taking setters, this sets the image content rather than the background
	 * and leaves click handling unchanged.
	 */
	public void setBtnRightFirstBackgroundResource(int bgResId){
		ImageButton btnRightFirst = (ImageButton) findViewById(R.id.btnRightFirst);
		setBtnRight(btnRightFirst, bgResId, ll_first);
	}
	
	public void setBtnRightSecondBackgroundResource(int bgResId){
		ImageButton btnRightSecond = (ImageButton) findViewById(R.id.btnRightSecond);
		setBtnRight(btnRightSecond, bgResId, ll_second);
	}
	
	/**
	 * Also sets hasSecondBtn, so search mode will hide this slot and restore it afterwards.
	 */
	public void setBtnRightSecond(int bgResId, View.OnClickListener onClickListener,String tip) {
		hasSecondBtn = true;
		ImageButton btnRightSecond = (ImageButton) findViewById(R.id.btnRightSecond);
		setBtnRight(btnRightSecond, bgResId, onClickListener, ll_second,tip);
	}

	public void setBtnRightThird(int bgResId, View.OnClickListener onClickListener,String tip) {
		hasThirdBtn = true;
		ImageButton btnRightThird = (ImageButton) findViewById(R.id.btnRightThird);
		setBtnRight(btnRightThird, bgResId, onClickListener, ll_third,tip);
	}
	
	//显示或隐藏第三个按钮
	public void setBtnRightThird(boolean visible){
		if (visible) {
			ll_third.setVisibility(View.VISIBLE);
		}else{
			ll_third.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the third slot with the given background and marks it for hiding during search; the
	 * listener and menu lists are passed on to setBtnRightMenu.
	 */
	public void setBtnRightThird(int bgResId, List<View.OnClickListener> onClickListener,List<String> menus,String tip) {
		hasThirdBtn = true;
		ImageButton btnRightThird = (ImageButton) findViewById(R.id.btnRightThird);
		setBtnRightMenu(btnRightThird, bgResId, ll_third, onClickListener,menus,tip);
	}

	public void setBtnRightThirdBackgroundResource(int bgResId){
		ImageButton btnRightThird = (ImageButton) findViewById(R.id.btnRightThird);
		setBtnRight(btnRightThird, bgResId, ll_third);
	}
	
	/**
	 * The same listener is set on both the button and its container so taps anywhere in the slot
	 * act alike. A long press shows the tip horizontally near the middle of the screen and just
	 * below the slot: on a 1080-pixel display the x offset is 1080/2 - 40 = 500.
	 */
	private void setBtnRight(ImageButton btnRight, int bgResId, OnClickListener onClickListener,LinearLayout ll,String tip){
		ll.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(bgResId);
		btnRight.setOnClickListener(onClickListener);
		ll.setOnClickListener(onClickListener);
		final WindowManager wm =(WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		btnRight.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				int eventX =wm.getDefaultDisplay().getWidth()/2 -40;
				int eventY =  ll.getBottom();
				showToast(eventX,eventY,tip,true);
				return true;
			}
		});
	}
	
	/**
	 * Text counterpart of setBtnRight: it shows the slot and text view, sets the label and shares
	 * one listener between text and container, with the same centred long-press tip.
	 */
	private void setBtnTextRight(TextView textView,String text, OnClickListener onClickListener,LinearLayout ll,String tip){
		
		ll.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);
		textView.setOnClickListener(onClickListener);
		textView.setText(text);
		ll.setOnClickListener(onClickListener);
		final WindowManager wm =(WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		textView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				int eventX =wm.getDefaultDisplay().getWidth()/2 -40;
				int eventY =  ll.getBottom();
				showToast(eventX,eventY,tip,true);
				return true;
			}
		});
	}
	
	/**
	 * Only makes the slot visible and sets its background; the listener and menu lists are
	 * accepted but not read here.
	 */
	private void setBtnRightMenu(ImageButton btnRight, int bgResId, LinearLayout ll,final List<View.OnClickListener> onClickListener,List<String> menus,String tip){
		ll.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(bgResId);
	}

	/**
	 * Shows the slot and sets the button's image content, not its background, leaving click and
	 * long-click handling unchanged.
	 */
	private void setBtnRight(ImageButton btnRight, int bgResId,LinearLayout ll){
		ll.setVisibility(View.VISIBLE);
		btnRight.setImageResource(bgResId);
	}
	
	/**
	 * Returns the back button container, the same object as the public btnLeft field.
	 */
	public LinearLayout getBackLinearLayout(){
		return btnLeft;
	}
}
