/*
 * Wraps the app's HTTP calls to the media, ads and zone servers and turns their replies into
 * beans, booleans or raw strings for a StartConfigLoader.StartConfigCallback. fetchMediaPage and
 * fetchHomeAdverts each start their own thread, open an HttpURLConnection and parse the body with
 * parseMediaList or parseHomeAdverts, so their callbacks run on that worker thread. likeMedia goes
 * through HttpClient2.requestAsync with a ResponseHandler. reportDevice, queryUnlockerTime,
 * reportDownloadSuccess and fetchZoneText block the caller's thread and read the reply with
 * readStreamToString. All URLs are built from ConfigServer hosts and its shared static token.
 */
package com.main.video.net;

import com.main.video.App;
import com.main.video.bean.HomeAdvViewBean;
import com.main.video.model.PlayerSettings;
import com.main.video.params.HttpClient2;
import com.main.video.params.RequestParams;
import com.main.video.tool.LogUtil;
import com.main.video.util.UrlUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

public class ApiClient {

	/**
	 * Passed only to setConnectTimeout, so it bounds connecting, not reading the body.
	 */
	private static int CONNECT_TIMEOUT_MS = 10 * 1000;
	/**
	 * Static and overwritten by each likeMedia call, so it holds the URL of the most recent like
	 * request.
	 */
	static String lastLikeUrl = "";
	
	static ApiClient instance = new ApiClient();
	
	/**
	 * Returns at once; the page is fetched on a new thread. A non-200 code gives a fixed failure
	 * message, and any exception gives its own message, which may be null.
	 */
	public static void fetchMediaPage(final int  page, final String mediaType ,final StartConfigLoader.StartConfigCallback callback){
		Thread downOneThread =new Thread(new Runnable() {
			@Override
			public void run() {
				// For example, page 2 and mediaType "popular" give host +
				// "/api/v1/medium/popular.json?page=2&osType=1&lang=" + the locale. mediaType is
				// inserted without encoding.
				String urlString = ConfigServer.getHostUrl() + "/api/v1/medium/" + mediaType + ".json?page="+page + "&osType=1&lang="+App.localeName;

				if(ConfigServer.token != null && ConfigServer.token.length()>0){
					// The token is appended only when non-empty and is encoded with the
					// one-argument URLEncoder.encode, which uses the platform default charset.
					urlString += "&access_token="+ URLEncoder.encode(ConfigServer.token);
				}
		        
		        
		        HttpURLConnection conn;
				try {
					conn = (HttpURLConnection) ( new URL(urlString)).openConnection();
				
					conn.setConnectTimeout(CONNECT_TIMEOUT_MS);  
			        conn.setRequestMethod("GET");  
			        // getResponseCode sends the request and waits for the status line.
			        int responseCode = conn.getResponseCode();
			        if(200 == responseCode){
			        	InputStream inStream = conn.getInputStream();
			        	
			        	// readAllBytes, called inside parseMediaList, closes this stream after
			        	// reading it.
			        	List<PlayerSettings> pslist = parseMediaList(inStream);
			        	
			        	// This call is inside the try, so an exception thrown by the callback
			        	// itself is caught below and reported again through onFailed.
			        	callback.onSuccess(pslist);
			        }else{
			        	callback.onFailed("网络请求失败");
			        }
				} catch (Exception e1) {
					 callback.onFailed(e1.getMessage());
				}
			}
		});
		downOneThread.start();
	}

	/**
	 * Expects a top-level JSON array. Each element must carry videos.low_resolution.url,
	 * images.low_resolution.url, created_time, id, link, likes.count and the four user fields. Any
	 * missing key throws, and the whole page fails rather than skipping one item. Nested objects
	 * are read as text with getString and parsed again.
	 */
	private static List<PlayerSettings> parseMediaList(InputStream inStream) throws Exception{
		List<PlayerSettings> playerSettingsList = new ArrayList<PlayerSettings>();

		byte[] data = readAllBytes(inStream);

		// Decodes with the platform default charset, unlike readStreamToString, which uses UTF-8.
		String json = new String(data);
		LogUtil.debug("cxs", "json="+json);

		JSONArray videosList = new JSONArray(json);

		for(int i=0; i<videosList.length(); i++) {
			PlayerSettings ps = new PlayerSettings();

			JSONObject datas = videosList.getJSONObject(i);
			JSONObject videos = new JSONObject(datas.getString("videos"));
			JSONObject low_resolution = new JSONObject(videos.getString("low_resolution"));

			String url = low_resolution.getString("url");
			ps.videoInfo.setUrl(url);

			JSONObject images = new JSONObject(datas.getString("images"));
			JSONObject imageLowResolution = new JSONObject(images.getString("low_resolution"));
			url = imageLowResolution.getString("url");
			ps.videoInfo.setThumbnail(url);

			long created_time = datas.getLong("created_time");
			ps.videoInfo.setCreatedTime(created_time);

			String id = datas.getString("id");
			ps.videoInfo.setId(id);

			String link = datas.getString("link");
			ps.videoInfo.setLink(link);

			JSONObject likes = new JSONObject(datas.getString("likes"));
			// The like count is kept as a string, not parsed as a number.
			String count = likes.getString("count");
			ps.videoInfo.setLikeCount(count);

			JSONObject user = new JSONObject(datas.getString("user"));
			String username = user.getString("username");
			ps.sourceInfo.setUserName(username);
			String profile_picture = user.getString("profile_picture");
			ps.sourceInfo.setProfilePicture(profile_picture);
			String full_name = user.getString("full_name");
			ps.sourceInfo.setFullName(full_name);
			String uid = user.getString("id");
			ps.sourceInfo.setUserId(uid);

			playerSettingsList.add(ps);
		}

		return playerSettingsList;
	}

	/**
	 * Copies the stream in 1 KB chunks until read returns -1, then closes it. An empty stream
	 * gives a zero-length array.
	 */
	public static byte[] readAllBytes(InputStream inputStream) throws Exception {  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        byte[] buffer = new byte[1024];  
        int len = 0;  
        while( (len=inputStream.read(buffer)) != -1){  
            outStream.write(buffer, 0, len);  
        }  
        inputStream.close();  
        byte[] data = outStream.toByteArray();//网页的二进制数据  
        return data;  
    } 
	
	/**
	 * 点赞功能
	 * @param id
	 * @param callback
	 */
	public static void likeMedia(final String id,final StartConfigLoader.StartConfigCallback callback){
		
		
		// The static lastLikeUrl is set before the request starts, so it changes even if the
		// request fails.
		lastLikeUrl = ConfigServer.getHostUrl() + "/api/v1/medium/" + id + "/like_media";
		RequestParams params = new RequestParams();
		params.addParam("access_token", ConfigServer.token);
		params.addParam("lang", App.localeName);
		params.addParam("osType", "1");
		
		HttpClient2.requestAsync(lastLikeUrl, params, new ResponseHandler() {
			@Override
			public void onResponse(int responseCode, byte[] responseBody) {
				LogUtil.debug("cxs", "responseCode="+responseCode);
				// Accepts codes from 200 to 300 inclusive.
				if(responseCode >= 200 && responseCode <= 300){
					String jstring = new String(responseBody);
					LogUtil.debug("cxs", "jstring="+jstring);
					
					try {
						 // The body is parsed only to check that it is a JSON object. The raw
						 // string, not the parsed object, goes to onSuccess; for example a body of
						 // "ok" fails parsing and reports the parse-error message.
						 JSONObject jsonObject = new JSONObject(jstring);
					} catch (JSONException e) {
						callback.onFailed("数据解析错误");
						e.printStackTrace();
						return;
					}
					
					callback.onSuccess(jstring);
				}else{
					callback.onFailed("请求失败");
				}
			}
		
		});
	}
	
	/**
	 * 获取首页广告信息的接口
	 * @param page
	 * @param item
	 * @param callback
	 */
	public static void fetchHomeAdverts(final int page, final int item, final StartConfigLoader.StartConfigCallback callback){
		Thread downOneThread =new Thread(new Runnable() {
			@Override
			public void run() {
				// Parameters are joined with '&' directly after the action name, with no '?' added
				// here.
				String urlString = ConfigServer.getAdsUrl() + "homeTopAdvert";
		        
				try {
					String wipeoff = "0";
			        // wipeoffAd is "1" when ads have been removed in App, else "0".
			        if(App.adRemoved){
						wipeoff="1";
					}
					// For example, page 1, item 5 and a 1080x1920 screen add
					// "&page=1&item=5&osType=1&…&screenResolution=1080*1920&wipeoffAd=0". Only
					// versionName is encoded, and it is encoded twice.
					urlString += "&page="+ page + "&item="+ item +"&osType=1"
					+ "&lang="+App.localeName 
					+"&versionCode="+ App.versionCode +"&versionName="+ UrlUtil.doubleUrlEncode(App.versionName)
					+"&pkgname="+ App.packageName + "&screenResolution="+App.screenWidth + "*"+ App.screenHeight 
					+ "&wipeoffAd="+wipeoff;
				} catch (Exception e1) {
					// If building the parameters throws, the bare base URL is still requested
					// below.
					e1.printStackTrace();
				}
				
				if(ConfigServer.token != null && ConfigServer.token.length()>0){
					urlString += "&access_token="+ URLEncoder.encode(ConfigServer.token);
				}
		        
		        HttpURLConnection conn;
				try {
					conn = (HttpURLConnection) ( new URL(urlString)).openConnection();
				
					conn.setConnectTimeout(CONNECT_TIMEOUT_MS);  
			        conn.setRequestMethod("GET");  
			        int responseCode = conn.getResponseCode();
			        if(200 == responseCode){
			        	InputStream inStream = conn.getInputStream();
			        	
			        	List<HomeAdvViewBean> pslist;
			        	// The finally block closes the stream and disconnects even when parsing
			        	// throws. That exception then reaches the outer catch and becomes
			        	// onFailed.
			        	try {
			        		pslist = parseHomeAdverts(inStream);
			        	} finally {
			        		inStream.close();
			        		conn.disconnect();
			        	}
			        	
			        	callback.onSuccess(pslist);
			        }else{
			        	callback.onFailed("网络请求失败");
			        }
				} catch (Exception e1) {
					 callback.onFailed(e1.getMessage());
				}
			}
		});
		downOneThread.start();
	}
	
	/**
	 * Reads the body as UTF-8 text. A missing "ret" key throws. When ret is anything but 1, the
	 * result is an empty list, not a failure.
	 */
	private static List<HomeAdvViewBean> parseHomeAdverts(InputStream inStream) throws Exception{
		List<HomeAdvViewBean> advList = new ArrayList<HomeAdvViewBean>();
		
		String temp = readStreamToString(inStream);
        
		JSONObject massages = new JSONObject(temp);
	    int ret = massages.getInt("ret");//ret :1-成功 
	    if(ret == 1){
	    	JSONArray adverts = massages.getJSONArray("advertlist");
		    for(int i=0;i<adverts.length();i++){
		    	HomeAdvViewBean herv = new HomeAdvViewBean();
		    	
			    JSONObject ad = adverts.getJSONObject(i);
			    // Each advert must have all six keys, or the whole parse throws.
			    herv.id = ad.getInt("id");
			    herv.name = ad.getString("name");
			    herv.type = ad.getInt("type");
			    herv.advert_activity = ad.getString("advert_activity");
			    herv.advert_url = ad.getString("advert_url");
			    herv.pic_url = ad.getString("pic_url");
			    
			    advList.add(herv);
			    
		    }
	    }
		
		return advList;
	}
	
	/**
	 * Line breaks are normalised to "\n", with a trailing one added. Returns null for a null
	 * stream or a read error, and an empty string for an empty body. The stream is closed here.
	 */
	private static String readStreamToString(InputStream in) {
		// Stays null, and is returned, only for a null stream or a read error; on success the
		// method returns from inside the try.
		String result = null;
		if (in != null) {
			try {
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(in,
						"UTF-8"));

				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line).append("\n");
				}
				// Returning from inside the try still runs the finally block, so the stream is
				// closed on success as well.
				return sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
					
	/**
	 * Runs on the caller's thread. Any non-null reply counts as success, including an empty body.
	 */
	public static void reportDevice(String body, final StartConfigLoader.StartConfigCallback callback){
		String path = ConfigServer.getAdsUrl() + "reportDevice";

		if(ConfigServer.token != null && ConfigServer.token.length() > 0) {
			path = path + "&access_token=" + URLEncoder.encode(ConfigServer.token);
		}

		LogUtil.debug("cxs", "path="+path);

		InputStream is = HttpClient2.requestStream(path, body);
		String jString = readStreamToString(is);

    	if(jString != null)
    		callback.onSuccess(jString);
		else
			callback.onFailed("Http request fail");

	}						
									
	/**
	 * Runs on the caller's thread. Type 2 checks "is_lite_unlocker" and every other type checks
	 * "is_unlocker"; only a value of 1 gives true. For example, type 1 with {"is_unlocker":1}
	 * calls onSuccess(true). A missing key or a null reply ends in the "Http request fail"
	 * failure.
	 */
	public static void queryUnlockerTime(String body, int unlockerType, final StartConfigLoader.StartConfigCallback callback){
		try{
			String path = ConfigServer.getAdsUrl() + "queryUnlockerTime&unlockerType=" + unlockerType;
            LogUtil.debug("xxw", "reqUnlockerTime url=" + path);
			InputStream is = HttpClient2.requestStream(path, body);
			String jString = readStreamToString(is);

			if(jString != null) {
				JSONObject massages = new JSONObject(jString);
				boolean ret = false;
				if(unlockerType == 2){
					if(massages.getInt("is_lite_unlocker") == 1){
						ret = true;
					}
				}else{
					if(massages.getInt("is_unlocker") == 1){
						ret = true;
					}
				}

				 callback.onSuccess(ret);

			}else
				callback.onFailed("Http request fail");
		}catch (Exception e){
            e.printStackTrace();
            callback.onFailed("Http request fail");
        }
	}

	/**
	 * Types 5 and 6 share the theme endpoint, 7 uses the music endpoint and 4 the sound endpoint.
	 * For any other type the path stays empty and is still passed to requestZoneStream.
	 */
	public static void reportDownloadSuccess(int type, String body, final StartConfigLoader.StartConfigCallback callback) {
		String path = "";
		if(type == 5 
				|| type == 6) {
			path = ConfigServer.getZoneUrl() + "/themeClient/downloadSuccess.htm";
		}else if(type == 7) {
			path = ConfigServer.getZoneUrl() + "/musicClient/downloadSuccess.htm";
		}else if(type == 4) {
			path = ConfigServer.getZoneUrl() + "/soundClient/downloadSuccess.htm";
		}

		LogUtil.debug("cxs", "path="+path);

		InputStream is = HttpClient2.requestZoneStream(path, body);
		String jString = readStreamToString(is);

		if(jString != null)
			callback.onSuccess(jString);
		else
			callback.onFailed("Http request fail");
	}

	/**
	 * Returns the reply text, or null when no stream came back or reading it failed.
	 */
	public static String fetchZoneText(String zonePath, String body){
		String path = ConfigServer.getZoneUrl() + zonePath;

		LogUtil.debug("cxs", "path="+path);

		InputStream is = HttpClient2.requestZoneStream(path, body);
		String jString = readStreamToString(is);

		return jString;
	}


}
