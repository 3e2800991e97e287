/*
 * Loads a bitmap for a URL through a single shared instance, checking three places in order: a
 * static in-memory map of soft references keyed by the URL's MD5, then a file of that name in the
 * app cache directory, then the network through NetUtil. A network download is written to disk,
 * and any bitmap that decodes is put into memory. Every failure is caught and printed, so the
 * caller gets null rather than an exception from the load itself.
 */
package com.obbedor.app.core.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obbedor.app.core.security.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * DGURLCache. URL 缓存
 */
public class DGURLCache {
    
    
 
    private static DGURLCache urlCache = null;
 
    public static final String DIGUO_PREFERENCES_NAME = "com.obbedor.Util.DIGUO_PREFERENCES_NAME";
    
    /**
     * Soft references let the garbage collector reclaim bitmaps under memory pressure, and a
     * reclaimed entry then reads as null.
     */
    public static Map<String,SoftReference<Bitmap>> memaryCache = new HashMap<String,SoftReference<Bitmap>>();
 
    
    protected DGURLCache() {
        
    }
 
    /**
     * Creation and the null check happen under the class lock, so concurrent first callers share
     * one instance.
     */
    public static DGURLCache getInstance() {
        synchronized (DGURLCache.class) {
            if (urlCache == null) {
                urlCache = new DGURLCache();
            }
            return urlCache;
        }
    }
 
    /**
     * 处理图片URL
     * 
     * @param ctx
     * @param url
     * @return
     * @throws Exception
     */
    public Bitmap image(Context ctx, String url) throws Exception {
        
        LogUtil.i("url = " + url);
        Bitmap cacheBmp = null;
        
        InputStream is = null;
        try {
        	String md5 = MD5.md5(url);
        	SoftReference<Bitmap> cachedRef = memaryCache.get(md5);
        	cacheBmp = cachedRef == null ? null : cachedRef.get();
        	if(cacheBmp == null) {
        		File cacheDir = ctx.getCacheDir();
        		String filePath = cacheDir.getAbsolutePath() + File.separator + md5;
        		LogUtil.i("DGURLCache",filePath);
        		if (!FileUtil.exist(filePath)) {
    
        			NetUtil netUtil = new NetUtil();
        			is = netUtil.request(url);
        			byte[] imageBytes = IOUtils.toByteArray(is);
        			cacheBmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        			// The raw bytes are written to disk even when decoding produced null.
        			FileUtil.cache(filePath, imageBytes);
        			is.close();
        			is = null;
        		}else {
        			File imgFile = new  File(filePath);
        			InputStream fileIn = new FileInputStream(imgFile);
        			// closed in finally if decoding fails
        			is = fileIn;
        			cacheBmp = BitmapFactory.decodeStream(fileIn);
        			fileIn.close();
        		}
        		
        		if(cacheBmp != null) {
        			memaryCache.put(md5,new SoftReference<Bitmap>(cacheBmp));
        		}
        	} else {
        		LogUtil.i("DGURLCache has cache" , md5);
        		// A cleared soft reference is treated as a miss and reloaded above.
        	}
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	// Closes whichever stream is still open after an exception; a failure in this close is
        	// the one error that can reach the caller.
        	if(is != null)
        		is.close();
        }
        
        return cacheBmp;
        
    }
}
