/*
 * Fetches the app's start configuration on a new thread. It builds a GET URL from the ads base URL
 * with the OS type, language, channel number and package name. A 200 response whose JSON has "ret"
 * equal to 1 passes the raw JSON text to onSuccess. A non-200 status, an empty entity, another ret
 * value or any exception ends in onFailed.
 */
package com.main.video.net;

import android.content.Context;

import com.main.video.App;
import com.main.video.tool.LogUtil;
import com.main.video.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

/** 
 * @Description：获取启动配置信息 
 */  

public class StartConfigLoader {
	/**
	 * Used as the HttpClient connection timeout in milliseconds.
	 */
	public static int timeoutMillis = 5000;
	static int bufferSize=1024*2;
	static int readCount=0;
	static byte []buffer=new byte[bufferSize];
	static int lastIndex=-1;
	public interface StartConfigCallback {
		public void onSuccess(Object data);
		public void onFailed(String message);
	}

	public static void fetchStartConfig(final Context context,final StartConfigCallback callback){
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream mIs =null;
				HttpClient mHttpClient = null;
				ByteArrayOutputStream swapStream=null;
				String packageName=App.packageName;
				String channelNo=FileUtil.getMetaDataValue(context, "UMENG_CHANNEL", "GOOGLEPLAY");
				String mUrl = ConfigServer.getAdsUrl() + "getAppStartCfg" +"&osTpye=1"+"&lang="+App.localeName+"&channelNo="; 
				
				try{
					
					swapStream=new ByteArrayOutputStream();
					mHttpClient = new DefaultHttpClient();
					
					// 设置超时
			        mHttpClient.getParams().setParameter(
			        		"http.connection.timeout", timeoutMillis);
					//定义一个Get方式的请求
					HttpGet mGet = new HttpGet(mUrl+channelNo+"&packageName="+packageName);
					HttpResponse response = mHttpClient.execute(mGet);
					// A status other than 200, or an empty entity, is reported to the callback as
					// a failure.
					if(response.getStatusLine().getStatusCode() == 200) {
						HttpEntity mHttpEntity = response.getEntity();
						if (mHttpEntity != null) {
							String str = EntityUtils.toString(mHttpEntity);
							JSONObject obj = new JSONObject(str);
							// The string, not the parsed JSONObject, is what onSuccess receives; a
							// body without "ret" throws and is answered by onFailed.
							if(obj.getInt("ret")==1) {
								callback.onSuccess(str);
							} else {
								callback.onFailed("获取失败,没有更新......");
							}
						} else {
							callback.onFailed("连接服务器失败......");
						}
					} else {
						callback.onFailed("连接服务器失败......");
					}
				} catch (Exception e) {
					LogUtil.debug("cxs", "e" + e.getMessage());
					callback.onFailed("连接服务器失败......");
				} finally {
					if(mIs != null) {
						try {
							mIs.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Shutting down the connection manager releases the connection, so each fetch
					// works on its own client.
					if(mHttpClient != null) {
						mHttpClient.getConnectionManager().shutdown();
					}
					if(swapStream!=null){
						try {
							swapStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
}
