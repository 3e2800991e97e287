/*
 * Opens plain URL connections with fixed timeouts and a browser User-Agent, and encodes URL text
 * while keeping its structural characters readable.
 */
package com.obbedor.app.core.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * NetUtil. 网络工具类
 */
public class NetUtil {
 
	/**
	 * The caller owns the returned stream and must close it, as DGURLCache does. Connecting waits
	 * at most 6000 ms and each read at most 12000 ms. An IOException is logged with the URL and
	 * then rethrown unchanged.
	 */
	public InputStream request(String url) throws IOException {
		try{
			InputStream response = null;
                               URL _url = new URL(url);
                               URLConnection connection = _url.openConnection();
                               connection.setConnectTimeout(6000);
                               connection.setReadTimeout(12000);
                               connection.addRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_6_4; zh-cn) AppleWebKit/533.17.8 (KHTML, like Gecko) Version/5.0.1 Safari/533.17.8");
                       response = connection.getInputStream();
  
			return response;
		}catch (IOException e) {
			LogUtil.w("NetUtil", "request(" + url + ") error!");
			throw e;
		}
	}
 
	/**
	 * Form-encodes the whole URL, then restores ":", "/", "(", ")" and the query's "?", "=" and "&".
	 * Spaces become "+". Returns the empty string if UTF-8 is unsupported.
	 */
	public static String getEncodeURL(String url){
		String encodeURL = "";
		try {
			encodeURL = URLEncoder.encode(url, "utf-8");
			encodeURL = encodeURL.replace("%3A", ":");
			encodeURL = encodeURL.replace("%2F", "/");
			encodeURL = encodeURL.replace("%28", "(");
			encodeURL = encodeURL.replace("%29", ")");
			encodeURL = encodeURL.replace("%3F", "?");
			encodeURL = encodeURL.replace("%3D", "=");
			encodeURL = encodeURL.replace("%26", "&");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return encodeURL;
	}
}
