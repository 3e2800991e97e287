/*
 * Runs on the given looper and turns each message's what code into a MessageType, acting on it for
 * the attached BaseActivity. Messages are dropped once that activity is null or finishing.
 * Progress-bar messages show and hide one progress dialog through a show counter. Error types
 * raise alert dialogs and report to handle or handle_error. All other types go to handle. Any
 * exception is logged and not rethrown. clear() dismisses both dialogs and resets the counter.
 */
package com.obbedor.app.core.handler;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.LogUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.views.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class BaseActivityHandler extends Handler {
	String TAG = "BaseActivityHandler";
	protected Dialog dialog;
	/**
	 * Static, so every handler instance shares one progress dialog, and a new show request
	 * dismisses whatever dialog is held before creating another.
	 */
	private static CustomProgressDialog pd; // 等待进度条
	/**
	 * Outstanding show requests for this instance: two SHOW messages then one CLOSE leave 1, so
	 * the dialog stays up, and the second CLOSE brings it to 0 and dismisses it.
	 */
	int showProgressDialogCount = 0;

	private BaseActivity baseAct;

	public static String PARAM_Confirm_Msg = "PARAM_Confirm_Msg";
	public static String PARAM_Confirm_Action = "PARAM_Confirm_Action";
	
	/**
	 * Action names whose results also go to handle_error in the default case; only the keys are
	 * read.
	 */
	public static Map<String, String> filter_action_map = new HashMap<String, String>();
	
	public BaseActivityHandler(Looper looper, BaseActivity context) {
		super(looper);
		baseAct = context;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			if (null != baseAct && !baseAct.isFinishing()) {
				MessageType type = MessageType.fromInteger(msg.what);
				switch (type) {
					case SHOW_PROGRESS_BAR :
						if (showProgressDialogCount <= 0) {
							if (pd != null) {
								try {
									pd.dismiss();
								} catch (Exception e) {
								}
							}
							pd = CustomProgressDialog.createDialog(baseAct);
							// The dialog is only shown when this handler's activity is the one
							// held in BaseActivity.baseAct, though the counter still increments.
							if (!baseAct.isFinishing() && baseAct == BaseActivity.baseAct) {
								try {
									pd.show();
								} catch (Exception e) {
								}
							}
							// Pulls a negative count, left by extra CLOSE messages, back to 0 so
							// the increment below yields 1.
							showProgressDialogCount = 0;
						}
						showProgressDialogCount = showProgressDialogCount + 1;
						if (pd != null) {
							pd.setCancelable(true);
							pd.setCanceledOnTouchOutside(false);
						}

						break;
					case CLOSE_PROGRESS_BAR :
						// The count can go below zero; any value at or under 0 dismisses the
						// dialog.
						showProgressDialogCount = showProgressDialogCount - 1;
						if (showProgressDialogCount <= 0 && pd != null)
							try {
								pd.dismiss();
							} catch (Exception e) {
							}
						break;
					case SHOW_DIALOG :
						dialog = baseAct.initAlertDialog("提示", msg.obj
								.toString(), null);
						dialog.show();
						break;
					// The three network error types share one alert whose message is msg.obj's
					// text, then report through handle rather than handle_error.
					case ERROR_TIMEOUT :
					case ERROR_NO_NETWORK :
					case ERROR_NETWORK :
						dialog = baseAct.initAlertDialog("网络连接超时，请确认您的上网方式是否设置正确！",
								msg.obj.toString(), null);
						dialog.show();
						baseAct.handle("", type);
						break;
	
					case LOGIN_TIMEOUT:
						dialog = baseAct.initAlertDialog("提示", "登录超时，请重新登录！",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										baseAct.logout();
									}
								});
						dialog.show();
						baseAct.handle_error("", type);
						break;
					case SHOW_TOAST:
						Toast.makeText(baseAct, msg.obj.toString(), Toast.LENGTH_SHORT)
								.show();
						break;
					case NO_PERMISSION:
						dialog = baseAct.initAlertDialog("提示", "对不起，您无操作权限！",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						dialog.show();
						baseAct.handle_error("", type);
						break;
					case OTHER_LOGIN:
						dialog = baseAct.initAlertDialog("提示", "账号在别处登陆，请重新登录！",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										baseAct.logout();
									}
								});
						dialog.show();
						baseAct.handle_error("", type);
						break;
					case NO_ACTION:
						dialog = baseAct.initAlertDialog("提示", "账套已封账，不能进行该操作！",null);
						dialog.show();
						baseAct.handle(msg.obj,type);
						break;
					default :
						//action result filter
						if(msg.obj instanceof BusinessData) {
							BusinessData businessData = (BusinessData)msg.obj;
							if(filter_action_map.containsKey(businessData.getActionName())) {
								baseAct.handle_error("", type);
							}
						}
							
						// Runs for every unlisted type, even after handle_error was called for a
						// filtered action.
						baseAct.handle(msg.obj, type);
						break;
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "BaseActivityHandler", e);
		}
	}

	/**
	 * Because pd is static, this also dismisses a progress dialog shown by another handler
	 * instance.
	 */
	public void clear() {
		try {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			showProgressDialogCount = 0;
		} catch (Exception e) {
		}
	}
}
