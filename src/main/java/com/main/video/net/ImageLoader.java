/*
 * Turns an image URL, a video path or a local image path into a small cached image file and
 * reports its path through ImageCallback. Each entry point checks the input and then works on a
 * new thread. It first looks for a cached file through getLocalPath. If none is found, it claims
 * the URL in tryQueueCallback and produces the bytes by download or by thumbnail. saveThumbnail
 * then stores the bytes under a random cache name and records the url-to-path mapping in
 * UrlPathCache. The claiming caller is answered directly, and callers that asked while the URL was
 * loading are answered through dispatchResult or dispatchError; both lists are shared state
 * guarded by lock.
 */
package com.main.video.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.main.video.cache.UrlPathCache;
import com.main.video.tool.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Image Loading Utility
 * 
 */
public class ImageLoader {
    /**
     * Callers that asked for a URL while it was already loading; each entry is answered and
     * removed when the work on that URL ends.
     */
    private static List<PendingRequest> pendingRequests = new ArrayList<PendingRequest>();
    /**
     * URLs currently being produced. tryQueueCallback adds a URL only when it is absent, so a URL
     * appears at most once, and dispatchError or dispatchResult removes it.
     */
    private static List<String> loadingUrls = new ArrayList<String>();

    private static class PendingRequest {
        String url;
        ImageCallback callback;

        PendingRequest(String url, ImageCallback callback) {
            this.url = url;
            this.callback = callback;
        }
    }
	/**
	 * The callback interface of the result of image loading
	 * 
	 */
	public interface ImageCallback {
		public void onSuccess(String path);

		public void onError(int responseCode, String message);
	}
    /**
     * Zero-length array used only as the monitor for both lists.
     */
    private static byte[] lock = new byte[0];
	/**
	 * 加载图片
	 * 
	 * @param url
	 *            图片地址
	 * @param callback
	 *            加载结果回调接口
	 */
	public static void loadImage(final String url, final ImageCallback callback) {

		if (callback == null || url == null || "".equals(url)) {
			// no callback: nothing to answer
			if (callback != null) {
				callback.onError(0, "图片url为空！");
			}
			return;
		}
		// The cache check and the work run off the caller's thread, so callbacks are delivered on
		// a background thread.
		new Thread() {
			public void run() {
				String localPath = getLocalPath(url);
				// 判断imageCache下是否已有缓存
				if (localPath != null) {
					callback.onSuccess(localPath);


				} else {
                    if(!tryQueueCallback(url,callback)) {
                        downloadAndDecode(callback, url);
                    }
				}
			}
		}.start();

	}

    /**
     * Returns false for the first caller of a URL: the URL is marked loading and that caller must
     * produce the image. Returns true while the URL is loading: the callback is queued to be
     * answered by dispatch. For example, two back-to-back calls for one URL return false and then
     * true.
     */
    private static boolean tryQueueCallback(String url,final ImageCallback callback){
        synchronized (lock){
            boolean contains = false;
            for (String loadingUrl:loadingUrls) {
                if(loadingUrl.equals(url)){
                    contains = true;
                    break;
                }
            }
            if(contains){
                pendingRequests.add(new PendingRequest(url,callback));
            }else {
                loadingUrls.add(url);
            }
            return contains;
        }
    }

    private static void dispatchError(int responseCode, byte[] data, String url,String message){
        List<ImageCallback> callbacks = new ArrayList<>();
        // 一个url的请求只发一次
        synchronized (lock){
            Iterator<PendingRequest> iterator = pendingRequests.iterator();
            while (iterator.hasNext()){
                PendingRequest pending = iterator.next();
                if(url.equals(pending.url)){
                    callbacks.add(pending.callback);
                    iterator.remove();
                }
            }
            loadingUrls.remove(url);
        }

        Iterator<ImageCallback> iterator = callbacks.iterator();
        while (iterator.hasNext()){
            iterator.next().onError(responseCode, message);
        }
    }

    /**
     * Works like dispatchError, but answers the queued callers with the saved path.
     */
    private static void dispatchResult(String url,String success){
        List<ImageCallback> callbacks = new ArrayList<>();
        // 一个url的请求只发一次
        synchronized (lock){
            Iterator<PendingRequest> iterator = pendingRequests.iterator();
            while (iterator.hasNext()){
                PendingRequest pending = iterator.next();
                if(url.equals(pending.url)){
                    callbacks.add(pending.callback);
                    iterator.remove();
                }
            }
            loadingUrls.remove(url);
        }

        Iterator<ImageCallback> iterator = callbacks.iterator();
        while (iterator.hasNext()){
            iterator.next().onSuccess(success);
        }
    }
    
    public static void loadVideoThumbnail(final String url,
			final ImageCallback callback) {
		if (callback == null || url == null || "".equals(url)) {
			// no callback: nothing to answer
			if (callback != null) {
				callback.onError(0, "图片url为空！");
			}
			return;
		}
		new Thread() {
			public void run() {
				// 判断imageCache下是否已有缓存
				String localPath = getLocalPath(url);
				if (localPath != null) {
					callback.onSuccess(localPath);
				} else {
                    if(!tryQueueCallback(url,callback)) {
                        createVideoThumbnail(callback, url);
                    }
				}
			}
		}.start();
    }
    
    public static void loadLocalThumbnail(final String url,
			final ImageCallback callback) {
		if (callback == null || url == null || "".equals(url)) {
			// no callback: nothing to answer
			if (callback != null) {
				callback.onError(0, "图片url为空！");
			}
			return;
		}
		new Thread() {
			public void run() {
				// 判断imageCache下是否已有缓存
				String localPath = getLocalPath(url);
				if (localPath != null) {
					callback.onSuccess(localPath);

				} else {
                    if(!tryQueueCallback(url,callback)) {
                        createLocalThumbnail(callback, url);
                    }
				}
			}
		}.start();
    }
    /**
     * Maps a URL to its cached path and checks that file by decoding only its bounds. If the
     * decode throws or reads no width, the mapping and file are removed and null is returned, so
     * the caller produces the image again.
     */
    public static String getLocalPath(String url){
        long startNanos = System.nanoTime();


        // 将url映射成本地的路径
        String localPath = UrlPathCache.get(url);
        // Elapsed nanoseconds divided by 1,000,000 gives whole milliseconds; for example,
        // 2,500,000 ns logs 2.
        LogUtil.debug("ImageLoader", "get localPath nano: " + (System.nanoTime() - startNanos) / 1000000);
        // 判断本地文件中是否存在此图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try{
            BitmapFactory.decodeFile(localPath, options);
        }catch (Exception e){
            UrlPathCache.remove(url);
            File file = new File(localPath);
            if (file.exists())
                file.delete();
            localPath = null;
        }
        // a cached file deleted or no longer an image: decodeFile does not throw, it reads no size
        if (localPath != null && options.outWidth <= 0) {
            UrlPathCache.remove(url);
            File file = new File(localPath);
            if (file.exists())
                file.delete();
            localPath = null;
        }

        return localPath;
    }
    
    /**
     * downloadFile runs the request on its own thread. The handler checks that the body is an
     * image, saves the bytes unchanged and answers the claiming caller and then the queued ones.
     */
    private static void downloadAndDecode(final ImageCallback callback,
			final String url) {
		// 若本地不存在，则先通过网络下载图片byte[]
		downloadFile(url, new ResponseHandler() {
			@Override
			public void onResponse(int statusCode, byte[] data) {
				// Accepts statuses 200 through 300 inclusive. A 404, or the 0 that downloadFile
				// passes on any exception, takes the request-failed branch.
				if (statusCode >= 200 && statusCode <= 300) {
					String encodeType = "";
					// 对byte[]进行解码成Bitmap对象
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(data, 0, data.length,
								options);
						encodeType = options.outMimeType;
						if (options.outWidth <= 0) throw new IllegalArgumentException("not an image");
					} catch (Exception e) {
						callback.onError(statusCode, "图片解析出错");
						dispatchError(statusCode, data,url,"图片解析出错");
						return;
					}
					
					String localPath = saveThumbnail(url, data, encodeType);
					if (localPath != null) {
						callback.onSuccess(localPath);
                        dispatchResult(url,localPath);
					} else {
						// a file that could not be written frees the URL and answers the queued callers
						callback.onError(statusCode, "图片保存出错");
						dispatchError(statusCode, data, url, "图片保存出错");
					}
				} else {
					callback.onError(statusCode, "图片请求失败");
                    dispatchError(statusCode, data,url,"图片请求失败");
				}
			}
		});

	}
    
	/**
	 * Takes a MICRO_KIND frame from the video, center-crops it to 120x120 while recycling the
	 * input, and saves it as PNG; running out of memory is reported with code 0.
	 */
	private static void createVideoThumbnail(final ImageCallback callback,
			final String videoPath) {
    	Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Images.Thumbnails.MICRO_KIND);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 120, 120,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        } catch (OutOfMemoryError e) {
			callback.onError(0, e.getMessage());
			dispatchError(0, null, videoPath, e.getMessage());
			return;
		}
		String localPath = null;
		if (bitmap != null) {
			localPath = saveThumbnail(videoPath,
					ImageLoader.toPngBytes(bitmap), "0");
			if (localPath != null) {
				callback.onSuccess(localPath);
                dispatchResult(videoPath,localPath);
			}
		}
		// no frame or no file: the URL is freed and the queued callers are answered
		if (localPath == null) {
			callback.onError(0, "thumbnail failed");
			dispatchError(0, null, videoPath, "thumbnail failed");
		}
	}
    
    private static void createLocalThumbnail(final ImageCallback callback,
			final String url) {
    	BitmapFactory.Options options = new BitmapFactory.Options();
		// The image is decoded at reduced size to limit memory. Android rounds the sample factor
		// down to a power of two, so 10 acts as 8, and a 4000x3000 photo decodes to 500x375 before
		// the 120x120 crop.
		options.inSampleSize = 10;
		Bitmap bitmap = BitmapFactory.decodeFile(url, options);
		if (bitmap != null) {
			Bitmap newBitmap = ThumbnailUtils
					.extractThumbnail(bitmap, 120, 120);
			// The crop may hand back the same bitmap, so the source is recycled only when it is a
			// distinct object.
			if (bitmap != null && bitmap != newBitmap && !bitmap.isRecycled()) {   
				bitmap.recycle();   
			}
			System.gc();
			if(newBitmap!=null){
	    		String localPath = saveThumbnail(url, ImageLoader.toPngBytes(newBitmap), "0");
	    		if (localPath != null) {
	    			callback.onSuccess(localPath);
                    dispatchResult(url,localPath);
                    return;
	    		}
	    	} 
		}
		// no image or no file: the URL is freed and the queued callers are answered
		callback.onError(0, "thumbnail failed");
		dispatchError(0, null, url, "thumbnail failed");
	}
    
    /**
     * The mapping is recorded only after the write succeeds. On failure, the file and the mapping
     * are removed and null is returned, which every caller treats as an error.
     */
    private static String saveThumbnail(String url, byte[] data,
			String encodeType) {
		String localPath = buildCachePath(encodeType);
		try {
			BytesFileWriter.writeBytesToFile(localPath, data);
			// 写入成功后保存url和本地路径的映射
			UrlPathCache.put(url, localPath);
		} catch (Exception e) {
			e.printStackTrace();
			File file = new File(localPath);
			if(file.exists()){
				file.delete();
			}
			UrlPathCache.remove(url);
			localPath = null;
		}
		return localPath;
	}

	/**
	 * Names the file with the decimal form of the UUID's low 64 bits. A negative value such as
	 * "-123" splits into "" and "123", so the second part gives a name without a sign; a positive
	 * value has no dash and is used whole.
	 */
	private static String buildCachePath(String encodeType) {
		String str = String.valueOf(UUID.randomUUID().getLeastSignificantBits());
		String[] strs = str.split("-");
		if (strs.length > 1){
			str = strs[1];
		}else{
			str = strs[0];
		}
		String imageCachePath = UrlPathCache.rootPath + ("downloadimages/" + str);

		return imageCachePath;
	}
	
	public static byte[] toPngBytes(Bitmap bs){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect here.
		bs.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}
	
	/**
	 * Runs a GET on a new thread and reports through onResponse. A response gives its status code
	 * and body; any exception, including a response with no entity, gives status 0 with a short
	 * message body. The connection manager is shut down after every request.
	 */
	public static void downloadFile(final String uri,
			final ResponseHandler responseHandler) {
		Thread thread = new Thread() {
			public void run() {
				HttpGet httpGet = new HttpGet(uri);
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse httpResponse;
					if (uri.startsWith("")) {
						httpResponse = httpClient.execute(httpGet);
					} else {
						throw new RuntimeException("公共资源下载失败，uri: " + uri);
					}

					responseHandler.onResponse(httpResponse.getStatusLine()
							.getStatusCode(), EntityUtils
							.toByteArray(httpResponse.getEntity()));
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					responseHandler.onResponse(0, "网络异常".getBytes());
				} catch (IOException e) {
					e.printStackTrace();
					responseHandler.onResponse(0, "网络异常".getBytes());
				} catch (Exception e) {
					LogUtil.debug("OFHttpProxy", e.getMessage());
					e.printStackTrace();
					responseHandler.onResponse(0, "网络异常".getBytes());
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		thread.start();
	}
}
