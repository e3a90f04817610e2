package com.main.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * Signs in to the community server: shows its OAuth page (extra "url") in a web view and, when the
 * page redirects with an access_token, keeps the token (ConfigServer.token and preferences) and
 * closes.
 */
public class InsLoginActivity extends Activity {
	private static final String PREFS = "community_login";
	private static final String KEY_TOKEN = "access_token";

	/** Puts the stored token, if any, into ConfigServer.token. */
	public static void syncToken(Activity activity) {
		if (activity == null) {
			return;
		}
		String token = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
		if (token != null && token.length() > 0) {
			ConfigServer.token = token;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return takeToken(url) || super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				takeToken(url);
			}
		});
		String url = getIntent().getStringExtra("url");
		if (url == null || url.length() == 0) {
			finish();
			return;
		}
		webView.loadUrl(url);
	}

	/** Keeps the token when the URL carries one (query or fragment) and closes the page. */
	private boolean takeToken(String url) {
		if (url == null || !url.contains(KEY_TOKEN + "=")) {
			return false;
		}
		Uri uri = Uri.parse(url.replace('#', url.contains("?") ? '&' : '?'));
		String token = uri.getQueryParameter(KEY_TOKEN);
		if (token == null || token.length() == 0) {
			return false;
		}
		ConfigServer.token = token;
		SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		prefs.edit().putString(KEY_TOKEN, token).apply();
		setResult(RESULT_OK);
		finish();
		return true;
	}
}
