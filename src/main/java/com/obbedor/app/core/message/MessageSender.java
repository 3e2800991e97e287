/*
 * Posts requests to a server with Apache HttpClient and turns every outcome into a JSONObject.
 * sendMessage hands off to requestServer. For the feedback path, requestServer sends a
 * form-encoded post through a fresh client. For any other path, it posts the raw string as a JSON
 * body through a shared static client built lazily by getHttpClient, using common headers from
 * getHttpPost. A status-200 body is read, gunzipped when declared, and parsed; other results
 * become an object holding a false success flag, the status code and a user-facing message.
 */
package com.obbedor.app.core.message;

import com.android.tongyi.zhangguibaoshouyin.report.JoyinWiseApplication;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.APPUrl;
import com.obbedor.app.core.common.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSender {
	
	/**
	 * Returns null only when the feedback result object cannot be filled; every other path returns
	 * a non-null object.
	 */
	public JSONObject sendMessage(String rqStr,String pathKey){
		JSONObject json = null;
		json = requestServer(rqStr,pathKey);
		return json;
	}

	/**
	 * 数据反馈提交，以list方式提交
	 */
	private boolean requestServerByListData(String rqStr){
		//post请求
		HttpClient rqclient=null;
		HttpPost post = null;
		// Stays false unless the server answers 200; a JSON parse error, a missing key in rqStr or
		// a network failure is printed and also yields false.
		boolean isSucess = false;		
		try{			
			rqclient=new DefaultHttpClient();
			// Uses a fresh client per call rather than the shared static one, with default
			// timeouts.
			post = new HttpPost(JoyinWiseApplication.submit_feed_back_url);
			HttpParams hparams = rqclient.getParams();
			hparams.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
			// 定义传递的参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject rqparamObject = new JSONObject(rqStr);
			params.add(new BasicNameValuePair("username", rqparamObject.getString("username")));
			params.add(new BasicNameValuePair("type", rqparamObject.getString("type")));
			params.add(new BasicNameValuePair("telphone", rqparamObject.getString("telphone")));
			params.add(new BasicNameValuePair("email", rqparamObject.getString("email")));
			params.add(new BasicNameValuePair("title", rqparamObject.getString("title")));
			params.add(new BasicNameValuePair("content", rqparamObject.getString("content")));				
			// 设置post参数
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));			
			// 发送post请求
			HttpResponse httpResponse = rqclient.execute(post);
			int code = httpResponse.getStatusLine().getStatusCode();
			if(code==200){
				isSucess = true;			
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Aborting in finally releases the connection after success as well as after failure.
			if(post!=null)
				post.abort();
		}
		return isSucess;
	}
	
	private JSONObject requestServer(String rqStr,String pathKey){
		int code = -1;
		String msg = "";
		JSONObject rpjson = null;
		// Matching is by exact string equality, so only this exact key takes the form-post route;
		// a null pathKey throws here.
		if (pathKey.equals(APPUrl.URL_SubmitFeedBack)) {
			boolean isSuccess = requestServerByListData(rqStr);
			rpjson = new JSONObject();
			try {
				rpjson.put("isSuccessful", isSuccess);
			} catch (JSONException e) {
				e.printStackTrace();
				rpjson = null;
			}	
		}
		else{
			// Any key containing "http" anywhere is used as a full URL; for example "user/list"
			// becomes WEB_ROOT + "user/list".
			String serverAddr = pathKey;
			if(pathKey.indexOf("http") == -1)
				serverAddr = APPConstants.WEB_ROOT + pathKey;
			//post请求
			HttpPost post = null;
			try{
				// The shared client is built once and then reused by all later calls and
				// instances.
				if(httpClient == null && timeOut != 1800000)
				{	
					httpClient = getHttpClient();
				}
				post = getHttpPost(serverAddr);
				LogUtil.d("MessageSender", serverAddr);
	            post.setHeader("Content-type", "application/json");	            
	            // Sends the login token from the user session singleton with every JSON request.
	            post.setHeader(UserLoginInfo.PARAM_Token, UserLoginInfo.getInstances().getToken());
	            
	            StringEntity s = new StringEntity(rqStr,"UTF-8");
				post.setEntity(s);
				
				// 发送post请求
				HttpResponse httpResponse = httpClient.execute(post);
				code = httpResponse.getStatusLine().getStatusCode();
				if(code==200){		
					try{
						HttpEntity entity = httpResponse.getEntity();
						InputStream is = entity.getContent();
						try{
							// getContentEncoding returns null when the header is absent, and the
							// resulting exception is caught so the stream is read as-is.
							if(entity.getContentEncoding().getValue().contains("gzip"))
								is = new GZIPInputStream(is);
						}catch(Exception ex){
							LogUtil.d("MessageSender", "当前环境已支持自动解压");
						}
						
						BufferedInputStream istr=new BufferedInputStream(is); 
						StringBuilder sb = new StringBuilder(); 
						
						// The reader decodes with the platform default charset, not the UTF-8 used
						// for the request body.
						BufferedReader reader = new BufferedReader( new InputStreamReader(istr));  
						try {  
							String line;  
							// Lines are joined with no separator, which is harmless for JSON but
							// drops newlines inside the text.
							while((line=reader.readLine())!=null){  
								sb.append(line);  
							}  
						} catch (IOException e) {  
							e.printStackTrace();  
						}finally{
							try{
								is.close();
							}catch(IOException e){
								e.printStackTrace();
							}
						} 		
						String rpstr = sb.toString();
						LogUtil.d("TAG", "rpstr:" + rpstr);
						// Returns directly on success; the finally block below still aborts the
						// post, so no error object is built.
						rpjson = new JSONObject(rpstr);
						return rpjson;
					}catch(JSONException je){
						msg = "服务器返回数据格式错误!";
						LogUtil.d("TAG", "Exception:" + je.getMessage());
					}					
				}else{
					// For example, a 404 produces "code=404" in the message and 404 in RP_Code.
					msg = "服务器返回状态不正确。code="+code+"!";
				}
			}catch (SocketTimeoutException ee) {
				msg = "连接服务器超时,请检查网络是否设置正常.";
				LogUtil.d("TAG", msg, ee);
			}catch(ConnectTimeoutException ce){
				msg = "连接服务器超时,请检查网络是否设置正常!";
				LogUtil.d("TAG", msg, ce);
			}catch(NoHttpResponseException hre){
				msg = "连接服务器失败,服务器无响应!";
				LogUtil.d("TAG", msg, hre);
			}catch (ProtocolException pe) {
				msg = "网络连接失败，请检查网络设置。";
			} catch (HttpHostConnectException hhe) {
				hhe.printStackTrace();
				msg = "网络连接失败，请检查网络设置!";
			} catch(SocketException se) {
				se.printStackTrace();
				msg = "您的网络目前不稳定,请重试!";
			} catch (UnknownHostException ue) {
				ue.printStackTrace();
				msg = "网络连接失败，请检查网络设置！";
			} catch(Exception e){
				msg = "请求数据时遇到点麻烦,请稍后再试!";
				LogUtil.e("TAG", "dd", e);
			}finally{
				if(post!=null)
					post.abort();
			}
			// code stays -1 when the failure happened before any status line was read, for example
			// on a timeout.
			rpjson = new JSONObject();
			try {
				rpjson.put(BusinessData.RP_IsSuccess, false);
				rpjson.put(BusinessData.RP_Code, code);
				rpjson.put(BusinessData.RP_Message, msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return rpjson;
	}
	

	/**
	 * Static, so one client and its connection pool are shared by every MessageSender instance and
	 * thread.
	 */
	private static HttpClient httpClient = null;		//HttpClient
	/**
	 * In milliseconds, used for both the connect and socket read timeouts.
	 */
	private static int timeOut = 150000;				//连接超时，设为150秒
	/**
	 * 获取HttpPost实例。带有通用的Headers
	 */
	public static HttpPost getHttpPost(String url){
		HttpPost request = new HttpPost(url);
		// The advertised gzip support matches the decompression step in requestServer.
		request.addHeader("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
		request.addHeader("Accept-Language", "zh-CN");
		request.addHeader("Accept-Encoding", "gzip, deflate");
		request.addHeader("Accept", "application/json, text/javascript, */*; q=0.01");
		
		return request;
	}
	
	/**
	 * 获取HttpClient实例
	 */
    public static HttpClient getHttpClient(){
    	
    	
		// Builds the client only on first use; later calls return the existing instance unchanged.
		if (httpClient == null && timeOut != 1800000){
			timeOut = 150000;
	        // 设置组件参数
	        HttpParams httpParameters = new BasicHttpParams();
	        // Allows redirect chains that revisit a URL instead of failing them.
	        httpParameters.setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut); 
	        HttpConnectionParams.setSoTimeout(httpParameters, timeOut); 
	        
	        
	        // 注册HTTP模式
		    SchemeRegistry schreg = new SchemeRegistry();      
		    schreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		    schreg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		     
		    // Caps the pool at 10 open connections across all hosts.
		    ConnManagerParams.setMaxTotalConnections(httpParameters, 10);
		      
		    //使用线程安全的连接管理来创建HttpClient 
	        ThreadSafeClientConnManager tsccm = new ThreadSafeClientConnManager(httpParameters, schreg);
	        // The thread-safe manager lets concurrent requests share this single client.
	        httpClient = new DefaultHttpClient(tsccm, httpParameters);
		}
	
        
        return httpClient;
    }
	  
}
