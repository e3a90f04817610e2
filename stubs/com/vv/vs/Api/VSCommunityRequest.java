// Stand-in for the vendor's server client (com.vv.vs.Api). Its server cannot be had: a request goes,
// as JSON, to the base URL set in {@link VSCommunityRequest#serverUrl} (empty: no server) and the
// answer comes back through VSApiInterFace on the main thread, 1 for success and 0 for failure.
package com.vv.vs.Api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VSCommunityRequest {
    /** Base URL of the server, such as http://127.0.0.1:8080; empty means there is none. */
    public static String serverUrl = "";

    private Object param;
    private VSApiInterFace callback;

    public static VSCommunityRequest getInstance() {
        return new VSCommunityRequest();
    }

    public void putParam(Object param, Context context, VSApiInterFace callback) {
        this.param = param;
        this.callback = callback;
    }

    public void sendRequest(final String actionId) {
        final String body = param == null ? "{}" : new Gson().toJson(param);
        final VSApiInterFace target = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = 0;
                String response = "";
                if (serverUrl != null && serverUrl.length() > 0) {
                    try {
                        response = post(serverUrl + actionId, body);
                        result = 1;
                    } catch (Exception e) {
                        response = String.valueOf(e.getMessage());
                    }
                }
                deliver(target, actionId, result, response);
            }
        }).start();
    }

    private static void deliver(final VSApiInterFace target, final String actionId, final int result,
                                final String response) {
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.VideoShowActionApiCallBake(actionId, result, response);
            }
        });
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
