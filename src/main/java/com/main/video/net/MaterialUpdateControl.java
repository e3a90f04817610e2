/*
 * Asks the server for the latest material versions in two ways. fetchMaterialVersion sends a plain
 * GET on its own thread, parses the JSON body and reports success only when "ret" is 1.
 * requestMaterialVersion fills a request parameter object and hands it to VSCommunityRequest. It
 * reports success only when the answer carries the same action id and result 1. Both return
 * without calling the callback when the context is null or no network is available.
 */
package com.main.video.net;

import android.content.Context;

import com.main.video.App;
import com.main.video.bean.MaterialVerRequestParam;
import com.main.video.tool.LogUtil;
import com.main.video.util.DeviceUtil;
import com.vv.vs.Api.VSApiInterFace;
import com.vv.vs.Api.VSCommunityRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

public class MaterialUpdateControl {
	/**
	 * Set as HttpClient's connection timeout in milliseconds, so it limits connecting but not
	 * reading the response.
	 */
	public static int timeoutMillis = 5000;
	/** The latest versions on the server of the theme, sound, music and sticker lists. */
	public static int themeVerCode = 0;
	public static int soundVerCode = 0;
	public static int musicVerCode = 0;
	public static int materialVerCode = 0;
	
	/** 
	* @Description:  获取材料的最新版本
	*/
	public static void fetchMaterialVersion(final Context context, final StartConfigLoader.StartConfigCallback callback) {
		// These early returns are silent, so the callback receives neither onSuccess nor onFailed.
		if(context==null) {
			//no notice
			return ;
		}
		if(!DeviceUtil.isNetworkAvailable(context)) {
			//no notice
			return ;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String mUrl = ConfigServer.getMaterialUrl() + "getMaterialVer" + "&lang=" + App.localeName + "&osTpye=1"+"&materialType=1";
				HttpClient mHttpClient = new DefaultHttpClient();
				try{
					
					// 设置超时
			        mHttpClient.getParams().setParameter(
			        		"http.connection.timeout", timeoutMillis);
					//定义一个Get方式的请求
					HttpGet mGet = new HttpGet(mUrl);
					HttpResponse response = mHttpClient.execute(mGet);
					// A status other than 200, or an empty entity, is reported to the callback as
					// a failure.
					if(response.getStatusLine().getStatusCode() == 200) {
						HttpEntity mHttpEntity = response.getEntity();
						if (mHttpEntity != null) {
							String str = EntityUtils.toString(mHttpEntity);
							JSONObject obj = new JSONObject(str);
							
							// onSuccess receives the raw JSON text, not the parsed object. Any
							// other ret value means no update, and a missing ret or invalid JSON
							// throws and ends in onFailed.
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
					mHttpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
	
	public static void requestMaterialVersion(final Context context, final StartConfigLoader.StartConfigCallback callback) {
		if(context==null) {
			//no notice
			return ;
		}
		if(!DeviceUtil.isNetworkAvailable(context)) {
			//no notice
			return ;
		}
		try {
			// 本次请求携带的数据
			MaterialVerRequestParam param = new MaterialVerRequestParam();
			param.setStartId(0);
			param.setActionId("/materialClient/getMaterialVer.htm");
			param.setLang(App.localeName);
			param.setMaterialType("0");
			param.setOsType("1");
			param.setPkgName(App.packageName);
			param.setVersionCode("" + App.versionCode);
			param.setVersionName(App.versionName);
		
			// The answer arrives later through VideoShowActionApiCallBake. Success needs both the
			// expected action id and result 1; anything else calls onFailed.
			VSCommunityRequest request = VSCommunityRequest.getInstance();
			request.putParam(param,context,new VSApiInterFace(){
				@Override
				public void VideoShowActionApiCallBake(String actionId, int result, String response) {
	                LogUtil.info("MaterialUpdateControl", String.format("actionID = %d and msg = %s", result, response));
	                if (actionId.equals("/materialClient/getMaterialVer.htm") && result==1) {
                    	callback.onSuccess(response);
	                } else {
                        callback.onFailed("获取更新失败");
	                }
	            }
			});
			// 请求数据
			request.sendRequest("/materialClient/getMaterialVer.htm");
		} catch (Exception e) {
			// Only errors raised while building or sending the request reach this block; the
			// server's answer comes later through the interface.
			e.printStackTrace();
			callback.onFailed("获取更新失败");
		}
		
	}
}
