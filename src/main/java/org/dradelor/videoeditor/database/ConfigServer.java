/*
 * Holds server endpoint strings and picks between release and debug variants. Each getter returns
 * the release value when isConnRelUrl is set or when Tools.isDebuggable reports the App instance
 * as not debuggable, and the debug value otherwise. Most strings are non-final statics, so
 * whatever is assigned to them at runtime is what the getters return. Getters reach
 * App.getInstance() only when isConnRelUrl is false.
 */
package org.dradelor.videoeditor.database;

import com.main.video.App;
import com.main.video.activity.Tools;

public class ConfigServer {
    /**
     * Forces release endpoints when true; because it is tested first, short-circuiting also skips
     * the debuggable check.
     */
    public static  boolean isConnRelUrl = false;
    public static   String SERVER_URL = "";
    public static   String RELEASE_URL = "";
    public static   String DEBUG_URL = "";
    public static   String TOKER_URL = "/api/v1/oauth/connect";
	public static final String DEBUG_apps_doMainName = "";
    public static final String RELEASE_apps_doMainName = "";
    public static final String CURRENT_VERSION = "1.0.1";

    public static   String RELEASE_HOME_ADV_URL = "";
    public static   String DEBUG_HOME_ADV_URL = "";
    public static final String RELEASE_ZONE_FILE_URL = "";
    public static final String DEBUG_ZONE_FILE_URL = "";
    public static   String RELEASE_EDIT_GIF_URL = "";
    public static   String DEBUG_EDIT_GIF_URL = "";
    public static   String RELEASE_ZONE_URL = "";
    public static   String DEBUG_ZONE_URL = "";

    public static   String RELEASE_V6_SO_URL = "";
    public static   String DEBUG_V6_SO_URL = "";
    public static   String RELEASE_X86_SO_URL = "";
    public static   String DEBUG_X86_SO_URL = "";
    public static   String token = "";
    public static String REQUEST_TYPE_RECENT = "recent";
    public static String REQUEST_TYPE_RECOMMENT = "featured";

    public static String getAdsUrl() {
        if (ConfigServer.isConnRelUrl ||!Tools.isDebuggable(App.getInstance())) {
            return  ConfigServer.RELEASE_HOME_ADV_URL ;
        }
        return ConfigServer.DEBUG_HOME_ADV_URL;
    }
    /**
     * Resolves from the same home advertising pair as getAdsUrl and getMaterialUpdateUrl.
     */
    public static String getMaterialUrl() {
        if (ConfigServer.isConnRelUrl||!Tools.isDebuggable(App.getInstance())) {
            return  ConfigServer.RELEASE_HOME_ADV_URL;
        }
        return ConfigServer.DEBUG_HOME_ADV_URL;
    }
    public static String getMaterialUpdateUrl() {
        if (ConfigServer.isConnRelUrl||!Tools.isDebuggable(App.getInstance())) {
            return  ConfigServer.RELEASE_HOME_ADV_URL;
        }
        return ConfigServer.DEBUG_HOME_ADV_URL;
    }

	public static String getEditGifUrl() {
		if (ConfigServer.isConnRelUrl||!Tools.isDebuggable(App.getInstance())) {
			return RELEASE_EDIT_GIF_URL;
		} else {
			return DEBUG_EDIT_GIF_URL;
		}
	}

	public static String getZoneUrl() {
		if (ConfigServer.isConnRelUrl||!Tools.isDebuggable(App.getInstance())) {
			return RELEASE_ZONE_URL;
		} else {
			return DEBUG_ZONE_URL;
		}
	}

	/**
	 * A curCpuModel of 1 selects the V6 library URL; any other value, including 0 or a negative
	 * one, falls through to the X86 URL.
	 */
	public static String getSoDownloadUrl(int curCpuModel) {
		if (ConfigServer.isConnRelUrl||!Tools.isDebuggable(App.getInstance())) {
			return curCpuModel == 1 ? RELEASE_V6_SO_URL : RELEASE_X86_SO_URL;
		} else {
			return curCpuModel == 1 ? DEBUG_V6_SO_URL : DEBUG_X86_SO_URL;
		}
	}

	public static String getHostUrl() {
		if (ConfigServer.isConnRelUrl|| !Tools.isDebuggable(App.getInstance())) {
			return RELEASE_URL;
		} else {
			return DEBUG_URL;
		}
	}

	/**
	 * Both domain names are final, so only isConnRelUrl or the debuggable flag can change the
	 * result.
	 */
	public static String getAppServer() {
		if (ConfigServer.isConnRelUrl|| !Tools.isDebuggable(App.getInstance())) {
			return RELEASE_apps_doMainName;
		} else {
			return DEBUG_apps_doMainName;
		}
	}

	public static String getZoneFileUrl() {
		if (ConfigServer.isConnRelUrl||!Tools.isDebuggable(App.getInstance())) {
			return RELEASE_ZONE_FILE_URL;
		} else {
			return DEBUG_ZONE_FILE_URL;
		}
	}
}
