/*
 * Runs requests to the server on a pool of five background threads and reports each outcome back
 * to the owning activity as messages. requestServer may show a progress bar, sends the JSON body
 * through MessageSender, and checks the reply: RequstState values 1 to 4, or an RP_Code of "401",
 * become their own message types, and any other reply is wrapped in BusinessData, tagged with
 * actionName and sent as SUCCEED. A finally block then closes the progress bar under the same
 * condition that opened it. initLoginAndRegistJSONObject adds app and device fields to a request
 * object for login and register calls.
 */
package com.obbedor.app.core.business;

import android.util.Log;

import com.android.tongyi.zhangguibaoshouyin.report.activity.register.RegisterEmailActivity;
import com.android.tongyi.zhangguibaoshouyin.report.activity.register.RegisterPhoneActivity;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.APPUrl;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.LogUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.message.MessageSender;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseBusiness {
	static String UploadUrlStr;
	/**
	 * Each BaseBusiness owns its own pool, so at most five requests from one instance run at once
	 * and later ones wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);//创建一个5并发的线程池
	/**
	 * Every result goes back through this activity, and the calls are made from pool threads, not
	 * the main thread.
	 */
	protected BaseActivity baseAct = null;

	public BaseBusiness(BaseActivity baseAct){
		this.baseAct = baseAct;
	}

	/**
	 * Returns at once; the answer comes later as a message, and actionName lets the activity tell
	 * which request a SUCCEED result belongs to.
	 */
	public void requestServer(final JSONObject rqJson,final String rqUrl,final String actionName) {
		executorService.submit(new Runnable() {
			public void run() {
				LogUtil.i("rqJson", ""+String.valueOf(rqJson));
				Log.i("TAGE",actionName+""+rqUrl+"请求的报文是"+rqJson);
				try {
					// No progress bar is shown for the seven ManagementReport paths, for
					// URL_FindPhoneSendSms, or for URL_Register_Yzm when the caller is one of the
					// two register activities. For example, "Report/DayReport" from any activity
					// shows the bar.
					if(!rqUrl.equals("ManagementReport/Sale")  && 
							!rqUrl.equals("ManagementReport/Total") && !rqUrl.equals("ManagementReport/Profit") 
							&& !rqUrl.equals("ManagementReport/Stock") && !rqUrl.equals("ManagementReport/Money")  
							&& !rqUrl.equals("ManagementReport/ClientSale") && !rqUrl.equals("ManagementReport/EmployeeSale")  
							&& !((baseAct instanceof RegisterEmailActivity 
									|| baseAct instanceof RegisterPhoneActivity) 
									&& rqUrl.equals(APPUrl.URL_Register_Yzm)) 
									&& !rqUrl.equals(APPUrl.URL_FindPhoneSendSms)){
						baseAct.sendMessageToActivity("正在请求服务器，请稍候...", MessageType.SHOW_PROGRESS_BAR);
					}
					JSONObject json = new JSONObject();
					MessageSender msgSender = new MessageSender();
					
					// This blocks the pool thread. Any exception from here on, including a
					// JSONException from getInt or getString, only prints a stack trace: no
					// SUCCEED is sent, but the finally block still runs.
					json = msgSender.sendMessage(rqJson.toString(),rqUrl);
					LogUtil.i("resultData", ""+json);
					LogUtil.i("TAGE",rqUrl+"返回的数据是"+json);
					//if is no permission
					if(json.has(BusinessData.RequstState)){
						int requestState = json.getInt(BusinessData.RequstState);
						LogUtil.e("BaseBusiness", requestState+"");
						if(1 == requestState){
							baseAct.sendMessageToActivity("", MessageType.NO_PERMISSION);
							return ;
						}else if(2 == requestState){
							baseAct.sendMessageToActivity("", MessageType.LOGIN_TIMEOUT);
							return ;
						}else if(3 == requestState){
							baseAct.sendMessageToActivity("", MessageType.SOB_CHANGE);
							return ;
						}else if(4 == requestState){
							baseAct.sendMessageToActivity("", MessageType.OTHER_LOGIN);
							return ;
						}
					}
					
					if (json.has(BusinessData.RP_Code)) {
						String rpcode = json.getString(BusinessData.RP_Code);
						// The code is compared as a string. Because contains is used, any URL that
						// includes the version path passes a 401 through as normal SUCCEED data.
						if ("401".equals(rpcode)) {
							// 判断是否需要登录
							if(!rqUrl.contains(APPUrl.URL_GetMobileVersion)){
								baseAct.sendMessageToActivity("", MessageType.LOGIN_TIMEOUT);
								return ;
							}
						}
					}
					
					// Reached only when neither the state codes nor the 401 rule ended the task.
					BusinessData businessData = new BusinessData();
					businessData.setData(json);
					businessData.setActionName(actionName);
					baseAct.sendMessageToActivity(businessData, MessageType.SUCCEED);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					// URL_Register_Yzm is left open here only for the two register activities,
					// matching the opening check above.
					if(!rqUrl.equals("ManagementReport/Sale") 
							&& !rqUrl.equals("ManagementReport/Total") && !rqUrl.equals("ManagementReport/Profit")  
							&& !rqUrl.equals("ManagementReport/Stock") && !rqUrl.equals("ManagementReport/Money")  
							&& !rqUrl.equals("ManagementReport/ClientSale") && !rqUrl.equals("ManagementReport/EmployeeSale") 
							&& !((baseAct instanceof RegisterEmailActivity 
									|| baseAct instanceof RegisterPhoneActivity) 
									&& rqUrl.equals(APPUrl.URL_Register_Yzm)) 
							&& !rqUrl.equals(APPUrl.URL_FindPhoneSendSms)){
						// This condition must stay identical to the opening one, or a shown bar
						// stays open or a close is sent when no bar was shown.
						baseAct.sendMessageToActivity("", MessageType.CLOSE_PROGRESS_BAR);
					}
					// Logged on every request, even when no bar was closed.
					LogUtil.d("BaseBusiness","关闭了等待层");
				}
			}
		});
	}

	/**
	 * 登录和注册的时候，需要用到的系统参数
	 * @param rqJson
	 * @throws JSONException
	 */
	public void initLoginAndRegistJSONObject(final JSONObject rqJson) throws JSONException{
		// Fills the caller's object in place and replaces any keys of the same name. requestServer
		// serializes rqJson later on a pool thread, so these fields must be added before that
		// call, not after.
		rqJson.put("ProgramName", "慧铺收银系统Android版");
		rqJson.put("ProgramVersion", AndroidUtil.getProgramVersionName(this.baseAct));
		rqJson.put("NetType", AndroidUtil.getNetWorkType(this.baseAct));
		rqJson.put("ScreenWidth", AndroidUtil.getScreenWidth(this.baseAct));
		rqJson.put("ScreenHeight", AndroidUtil.getScreenHeight(this.baseAct));
		rqJson.put("ClientSystem", "Android");
		rqJson.put("ClientSystemVersion", AndroidUtil.getOSVersion(this.baseAct));
		rqJson.put("MachineCode", AndroidUtil.getDeviceId(this.baseAct));
		rqJson.put("ChannelName",AndroidUtil.getChannelName(this.baseAct));//渠道名称
		// Gets the same channel value as ChannelName.
		rqJson.put("PayChannelName",AndroidUtil.getChannelName(this.baseAct));//渠道名称
	}

}
