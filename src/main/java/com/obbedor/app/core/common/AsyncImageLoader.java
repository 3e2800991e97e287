/*
 * Downloads images by URL, keeps them as files in a cache folder, and hands them back as
 * Drawables. The folder is on external storage when it is mounted, otherwise in the app's cache
 * directory. loadDrawable first looks in a shared in-memory map of soft references keyed by the
 * MD5 of the URL. On a miss it runs loadProductImageByUrl on a pool of five threads, stores the
 * result and posts the callback through the handler. Product photos are reused from disk when
 * present, otherwise downloaded, downsampled and re-encoded by createProductPhotoFile.
 * loadImageByUrl replaces a named file with a rounded copy, which getLogoFromPhone reads back.
 */
package com.obbedor.app.core.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.obbedor.app.core.security.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片异步下载类
 * @title AsyncImageLoader.java
 * @package com.obbedor.app.core.common
 */
public class AsyncImageLoader {
	/**
	 * 缓存图片
	 */
	public static Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	
	/**
	 * Unlike imageCache, this map is not wrapped in a synchronized map.
	 */
	public static Map<String, SoftReference<Bitmap>> bitmapImageCache = new HashMap<String, SoftReference<Bitmap>>();
	
	/**
	 * 线程池
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);//固定五个线程来执行任务
	/**
	 * A Handler built without a Looper binds to the looper of the thread that constructs this
	 * loader, so construct it on the UI thread if callbacks touch views.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Used only as the fallback cache directory when external storage is not mounted.
	 */
	private Context ctx = null;
	
	public AsyncImageLoader(Context ctx){
		this.ctx = ctx;
	}
	
	/**
	 * 交易单据附件缓存
	 * @return
	 */
	public String getCachePath(){
		File sdDir = null;
		// Returns a path ending in a slash so callers can append a file name directly; the folder
		// is not created here, so writers call createDir first.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		if(sdCardExist)   
		{                               
			sdDir = Environment.getExternalStorageDirectory();//sd下根目录
		}
		else{
			sdDir = ctx.getCacheDir();
		}
		return sdDir.toString() + "/JOYINWISE_FILE_CACHE/";
	}
	
	/**
	 * 商品照片缓存
	 * @return
	 */
	public String getProductPhotoCachePath(){
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		if(sdCardExist)   
		{                               
			sdDir = Environment.getExternalStorageDirectory();//sd下根目录
		}
		else{
			sdDir = ctx.getCacheDir();
		}
		// A separate folder from getCachePath, so product photos and other cached files live
		// apart.
		return sdDir.toString() + "/JOYINWISE_PHOTO_FILE_CACHE/";
	}
	
	public Drawable loadDrawable(final ImageView imageView, final String imageUrl, final ImageCallback callback, final boolean isPNG){
	
		//如果缓存过就会从缓存中取出图像
		try {
			// The same MD5 of the URL is used by loadProductImageByUrl to name the file on disk.
			final String cacheKey = MD5.md5(imageUrl);
			if(imageCache.containsKey(cacheKey)){
				SoftReference<Drawable> softReference = imageCache.get(cacheKey);
				// The garbage collector may clear a soft reference under memory pressure; a
				// cleared or null entry counts as a miss and the image is loaded again.
				if(softReference.get() != null){
					LogUtil.i("image asyn", "has cache");
					return softReference.get();
				}
			}
			LogUtil.i("image asyn", "no cache");
		    // On a miss the method returns null at once and the image arrives only through the
		    // callback; calling again for the same URL before it finishes submits another
		    // download.
		    executorService.submit(new Runnable() {
				public void run() {
					try {
						final Drawable drawable = loadProductImageByUrl(imageUrl, isPNG);
						// A null result is stored too, and the check above then treats it as a
						// miss.
						imageCache.put(cacheKey, new SoftReference<Drawable>(drawable));
						// Posting moves the callback off the pool thread onto the handler's
						// thread.
						handler.post(new Runnable() {
							public void run() {
								LogUtil.i("getView", "handler run");
								callback.imageLoaded(imageView, drawable,imageUrl);
							}
						});
					} catch (Exception e) {
						LogUtil.i("tag", "imageurl==Exception"+e.getMessage());
						e.printStackTrace();
						throw new RuntimeException(e);
					}
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 根据url获取drawable
	 * @param imageUrl
	 * @return
	 */
	public Drawable loadImageFromUrl(String imageUrl) 
	{
		try {
			String filename = getFileNameByUrl(imageUrl);
			// Files here are named by the bare MD5, with no extension.
			File file = new File(getCachePath()+filename);
			Drawable drawable=null;
			if(file.exists()){
				drawable = Drawable.createFromPath(getCachePath()+filename);
			}else{
				InputStream stream = new NetUtil().request(imageUrl);
				// createFile re-encodes the stream as JPEG at quality 70 before the file is read
				// back.
				createFile(filename,stream);
			    stream.close();
				drawable = Drawable.createFromPath(getCachePath()+filename);
			}
			return drawable;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * drawable to bitmap
	 * @param drawable
	 * @return
	 */
	public Bitmap drawableToBitamp(Drawable drawable) 
	{
		// Requires positive intrinsic width and height, since createBitmap rejects sizes of zero
		// or less.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Any drawable that is not fully opaque gets ARGB_8888 to keep alpha; opaque ones use
		// RGB_565 at two bytes per pixel.
		Bitmap.Config config =drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
	
	/**
	 * 根据URL加载单据附件
	 * @param imageUrl
	 * @return
	 */
	public Drawable loadProductImageByUrl(String imageUrl, boolean isPNG){
		
		Drawable drawable = null;
		
		InputStream stream = null;
		try{
			String filename = "";
			try{
				// For example a URL ending in "/a.png" gives the MD5 plus ".png"; with no dot at
				// all, substring(-1) throws and filename stays empty.
				filename = MD5.md5(imageUrl) + imageUrl.substring(imageUrl.lastIndexOf("."));
			}catch(Exception e){
				e.printStackTrace();
			}
			
			createDir(getProductPhotoCachePath());
			
			File file = new File(getProductPhotoCachePath()+filename);
			if(file.exists()){
				LogUtil.e("exists", "true");
				drawable = Drawable.createFromPath(getProductPhotoCachePath()+filename);
			}else{
				// When web pictures are not allowed, null is returned and nothing is cached, so a
				// later call tries again.
				if(!AndroidUtil.isCanLoadWebPicture()){
					return null;
				}
				
				stream = new NetUtil().request(imageUrl);
				// createProductPhotoFile reads the stream to its end and closes it; the finally
				// block closes it again.
				createProductPhotoFile(filename,stream, isPNG);
				drawable = Drawable.createFromPath(getProductPhotoCachePath()+filename);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally{
			if(stream != null){
				try {
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Null when the download was not allowed, decoding failed or any step threw.
		return drawable;
	}
	
	public void loadImageByUrl(String imageUrl,String imageName){

		InputStream stream = null;
		try{
			LogUtil.d("ImageUtil", imageName);
			LogUtil.d("ImageUtil", imageUrl);
			// The caller's name plus the URL's extension; any old file is deleted because
			// createCircleImageFile leaves existing files untouched.
			String filename = imageName + imageUrl.substring(imageUrl.lastIndexOf("."));
			File file = new File(getCachePath()+filename);
			if(file.exists()){
				file.delete();
			}
			stream = new NetUtil().request(imageUrl);
			// available() only logs an estimate of the buffered bytes.
			LogUtil.e("Image",stream.available()+"");
			createCircleImageFile(filename,stream);

		}catch(Exception e){
			LogUtil.d(AsyncImageLoader.class.getSimpleName(), "下载企业头像失败");
			LogUtil.e(AsyncImageLoader.class.getSimpleName(),
					AsyncImageLoader.class.getSimpleName(), e);
		}finally{
			
			if(stream != null){
				try {
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从手机中获取文件
	 * @param fileName
	 * @return
	 */
	public Drawable getLogoFromPhone(String fileName) {
		Drawable drawable = null;
		File file = new File(getCachePath()+fileName);
		LogUtil.d("getLogoFromPhone",getCachePath()+fileName );
		try{
			if(file.exists()){
				LogUtil.d("getLogoFromPhone","file exists" );
				drawable = Drawable.createFromPath(getCachePath()+fileName);
			}else{
				LogUtil.d("getLogoFromPhone","file not exists" );
			}
		}catch(Exception ex){
		}
		return drawable;
	}
	
	/**
	 * 创建目录
	 * @param path
	 * @return
	 */
	public boolean createDir(String path){
        // ret becomes true only when the second mkdirs succeeds, so a directory that already
        // existed or was made by the first call yields false.
        boolean ret = false;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            if (!file.isDirectory()) {
            	ret = file.mkdirs();
            }
        } catch (Exception e) {
        	LogUtil.e("tag", e.toString());
        }
        return ret;
    }
	
	/**
	 * 获取文件名
	 * @param imageUrl
	 * @return
	 */
	private String getFileNameByUrl(String imageUrl){
		// Falls back to an empty name when hashing throws.
		String filename = "";
		
		try {
			filename = MD5.md5(imageUrl);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		return filename;
	}
	
	/**
	 * 从流中根据文件名创建文件
	 * @param fileName
	 * @param stream
	 * @return
	 */
	public Bitmap createFile(String fileName,InputStream stream){
		Bitmap bitmap = null;
		if(fileName!=null&&fileName.length()>0)
		{
			createDir(getCachePath());
			
			File file = new File(getCachePath()+fileName);
			FlushedInputStream fis = null;
			FileOutputStream fos = null;
			try{
				// An existing file is kept as it is and null is returned.
				if(file.exists()){
					return bitmap;
				}
				LogUtil.i("image load", "" + fileName);
				fis=new FlushedInputStream(stream);
				fos=new FileOutputStream(file);
				// decodeStream returns null for data it cannot decode, so compress then throws and
				// the catch below runs.
				bitmap=BitmapFactory.decodeStream(fis);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			}catch(Exception ex){
			   ex.printStackTrace();
			   // Deleting keeps a broken or partial file from passing later file.exists checks as
			   // a cache hit.
			   file.delete();
			   bitmap = null;
			}finally{
				try {
					if(fis != null){
						fis.close();
					}
					
					if(fos != null){
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * 从流中根据文件名创建圆角文件
	 * @param fileName
	 * @param stream
	 * @return
	 */
	public Bitmap createCircleImageFile(String fileName,InputStream stream){
		Bitmap bitmap = null;
		if(fileName!=null&&fileName.length()>0)
		{
			createDir(getCachePath());
			
			File file = new File(getCachePath()+fileName);
			FlushedInputStream fis = null;
			FileOutputStream fos = null;
			try{
				if(file.exists()){
					return bitmap;
				}
				LogUtil.i("image load", "" + fileName);
				fis=new FlushedInputStream(stream);
				fos=new FileOutputStream(file);
				bitmap=AndroidUtil.toRoundBitmap(BitmapFactory.decodeStream(fis));
				// PNG is lossless, so the quality argument 0 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
			}catch(Exception ex){
			   ex.printStackTrace();
			   bitmap = null;
			}finally{
				try {
					if(fis != null){
						fis.close();
					}
					
					if(fos != null){
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	public void createProductPhotoFile(String fileName,InputStream stream, boolean isPNG){
		Bitmap bitmap = null;
		if(fileName!=null&&fileName.length()>0)
		{
			createDir(getProductPhotoCachePath());
			
			File file = new File(getProductPhotoCachePath() + fileName);
			FileOutputStream fos = null;
			try{
				if(file.exists()){
					return;
				}
				LogUtil.i("image load", "" + fileName);
				// The output file is opened before decoding; on failure the catch deletes it.
				fos = new FileOutputStream(file);
				
				//第一次解析将inJustDecodeBounds设置为true，来获取图片大小
				if(stream == null){
					throw new RuntimeException("stream is null");
				}
				
				byte[] data = null; 
				try {
					// Reads the whole response into memory so it can be decoded twice from the
					// same bytes.
					data = readStream(stream);//读取图片数据
					if(data != null){
						final BitmapFactory.Options options = new BitmapFactory.Options();
						// With inJustDecodeBounds set, only outWidth and outHeight are filled and
						// no pixels are decoded.
						options.inJustDecodeBounds = true;
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
						final int reqHeight  = 200, reqWidth = 200;
						//调用上面定义的方法计算inSampleSize值
					    final int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
					    //使用获取到的inSampleSize值再次解析图片
					    options.inSampleSize = inSampleSize;
					    options.inJustDecodeBounds = false;
					    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// readStream has already closed this stream.
				stream.close();//丢弃
				//压缩处理后的图片
				if(isPNG){
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				}else
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}catch(Exception ex){
			   ex.printStackTrace();
			   file.delete();
			}finally{
				try {
					
					if(fos != null){
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}




	/**
	 * 从输入流中获取数据
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception{  
		// Copies in 1024-byte chunks until read returns -1, then closes both streams, so the
		// caller's own close is redundant.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
		byte[] buffer = new byte[1024];  
		int len = -1;  
		while( (len=inStream.read(buffer)) != -1){  
			outStream.write(buffer, 0, len);  
		}  
		outStream.close();  
		inStream.close();  
		return outStream.toByteArray();  
	}  

	/**
	 * 获取图片缩放尺寸
	 * @param options
	 * @param reqHeight
	 * @param reqWidth
	 * @return
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,int reqHeight, int reqWidth) {
		if (options == null) {
			// Null options give -1.
			return -1;
		}
		int inSampleSize = 1;//初始化缩放尺寸
		// Images within 200 on both sides keep 1. Ratios are truncated, so 150 by 350 gives 0 and
		// 1, and the minimum is 0, which the decoder treats like 1.
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			final int heightRatio = (int) ((float) options.outHeight / (float) reqHeight);
			final int widthRatio = (int) ((float) options.outWidth / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;//选择高和宽中最小的缩放比例
		}
		return inSampleSize;
	}

	/**
	  * 回调函数声明
	  * @title AsyncImageLoader.java
	  * @package com.obbedor.app.core.common
	 */
	public interface ImageCallback{
		/**
		 * Runs on the handler's thread; the drawable may be null, and the URL is passed back with
		 * the view it was requested for.
		 */
		public void imageLoaded(ImageView imageView,Drawable bitmap,String url);
	}
	
    /*跳过字节时若底层流未跳过任何字节，则逐字节读取，避免解码提前结束*/
    class FlushedInputStream extends FilterInputStream
    {
        public FlushedInputStream(InputStream inputStream)
        {
            super(inputStream);
        }

        /**
         * For example with n = 10: if the wrapped stream skips 4 and then 0, one byte is read to
         * force progress, the total becomes 5, and the loop goes on; at end of stream it returns
         * less than n.
         */
        public long skip(long n) throws IOException
        {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n)
            {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L)
                {
                    int b = read();
                    if (b < 0)
                    {
                        break; // we reached EOF
                    } else
                    {
                        bytesSkipped = 1; // we read one byte
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

}
