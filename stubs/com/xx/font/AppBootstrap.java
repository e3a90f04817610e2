// Stand-in for the third-party font SDK (com.xx.font): its font server cannot be had here, so the
// hot-font list and downloads come from the server stand-in (stubs/server) at serverUrl, and fail
// when none is set; a downloaded font is also installed in the app's font folder. Fonts in its local
// folder are listed, loaded and removed for real.
package com.xx.font;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.main.video.effect.FileManager;
import com.main.video.util.Md5Util;
import com.xx.font.listener.DownloadCallback;
import com.xx.font.listener.FontDownloadListener;
import com.xx.font.listener.FontInstallListener;
import com.xx.font.listener.FontLoadListener;
import com.xx.font.model.Font;
import com.xx.font.model.FontState;
import com.xx.sdk.callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class AppBootstrap {
    /** Base URL of the font server, such as http://127.0.0.1:8080; empty means there is none. */
    public static String serverUrl = "";
    private static final String FONT_DOWNLOAD_SUCCESS_ACTION = "android.intent.action.FONT_DOWNLOAD_SUCCESS_ACTION";
    private static AppBootstrap instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized AppBootstrap getInstance() {
        if (instance == null) {
            instance = new AppBootstrap();
        }
        return instance;
    }

    /** The SDK's local font folder. */
    private static File fontDir() {
        return new File(Environment.getExternalStorageDirectory(), ".1vv/fonts");
    }

    public void init() {
        fontDir().mkdirs();
    }

    /** The font server's list: {"fonts":[{"title","file"}]}, each font to be saved in the local folder. */
    public void getHotFontList(final ResultCallback callback, final String country) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Font> fonts = new ArrayList<Font>();
                String error = null;
                try {
                    HttpURLConnection connection = open(serverUrl + "/font/list?country=" + URLEncoder.encode(country, "UTF-8"));
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    copy(connection.getInputStream(), body, null, null, 0);
                    JSONArray list = new JSONObject(body.toString("UTF-8")).getJSONArray("fonts");
                    for (int i = 0; i < list.length(); i++) {
                        String file = list.getJSONObject(i).getString("file");
                        fonts.add(new Font(list.getJSONObject(i).getString("title"), serverUrl + file,
                                new File(fontDir(), file.substring(file.lastIndexOf('/') + 1))));
                    }
                } catch (Exception e) {
                    error = serverUrl.length() == 0 ? "no font server" : String.valueOf(e.getMessage());
                }
                final String failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onSuccess(fonts);
                        } else {
                            callback.onFailure(failure);
                        }
                    }
                });
            }
        }).start();
    }

    private static HttpURLConnection open(String url) throws Exception {
        if (serverUrl.length() == 0) {
            throw new Exception("no font server");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + connection.getResponseCode());
        }
        return connection;
    }

    /** Copies a stream, telling the listener (when there is one) of each step on the main thread. */
    private void copy(InputStream in, OutputStream out, final FontDownloadListener listener, final Font font,
                      final long total) throws Exception {
        byte[] buffer = new byte[65536];
        long done = 0;
        int n;
        try {
            while ((n = in.read(buffer)) != -1 && (font == null || font.getState() == FontState.PROCESS)) {
                out.write(buffer, 0, n);
                done += n;
                if (listener != null) {
                    final long current = done;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(font.getDownloadUrl(), current, total);
                        }
                    });
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** The fonts in the local folder. */
    public List<Font> getFonts() {
        List<Font> fonts = new ArrayList<Font>();
        File[] files = fontDir().listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".ttf") || name.endsWith(".otf"))) {
                    fonts.add(new Font(file));
                }
            }
        }
        return fonts;
    }

    public List getMaterialList() {
        return getFonts();
    }

    public void removeFont(Font font) {
        if (font != null && font.getFilePath() != null) {
            new File(font.getFilePath()).delete();
        }
    }

    public void loadTypeface(final FontLoadListener listener, final Font font) {
        final String name = font.getName();
        Typeface typeface = null;
        String error = "font file missing";
        File file = font.getFilePath() == null ? null : new File(font.getFilePath());
        if (file != null && file.exists()) {
            try {
                typeface = Typeface.createFromFile(file);
            } catch (RuntimeException e) {
                error = String.valueOf(e.getMessage());
            }
        }
        if (typeface != null) {
            listener.onLoaded(name, typeface);
        } else {
            listener.onFailed(name, error);
        }
    }

    /**
     * Downloads the font into the local folder and installs it in the app's font folder, named by
     * the md5 of its url as the app's font list matches it; then tells the listener and broadcasts
     * FONT_DOWNLOAD_SUCCESS_ACTION.
     */
    public void downloadFont(final FontDownloadListener listener, final Font font, final Activity activity) {
        font.setState(FontState.PROCESS);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                File file = new File(font.getFilePath());
                File part = new File(file.getPath() + ".part");
                try {
                    file.getParentFile().mkdirs();
                    HttpURLConnection connection = open(font.getDownloadUrl());
                    copy(connection.getInputStream(), new FileOutputStream(part), listener, font, connection.getContentLength());
                    if (font.getState() != FontState.PROCESS) {
                        return;
                    }
                    Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    Files.copy(file.toPath(), new File(FileManager.getFontsDir(), Md5Util.md5(font.getUrl())).toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                    part.delete();
                }
                final String failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            font.setState(FontState.NONE);
                            listener.onFailure(font.getDownloadUrl(), -1, failure);
                            return;
                        }
                        font.setState(FontState.SUCCESS);
                        listener.onSuccess(font.getDownloadUrl(), font.getFilePath());
                        activity.sendBroadcast(new Intent(FONT_DOWNLOAD_SUCCESS_ACTION));
                    }
                });
            }
        }).start();
    }

    public void downloadByUrl(String url, Activity activity, DownloadCallback callback) {
    }

    public void pauseDownload(Font font) {
        font.setState(FontState.PAUSE);
    }

    /** Fonts imported into the folder are listed at once, so none waits to be installed. */
    public int getLocalFontCount() {
        return 0;
    }

    public void installLocalFonts(FontInstallListener listener) {
        listener.onSuccess();
    }
}
