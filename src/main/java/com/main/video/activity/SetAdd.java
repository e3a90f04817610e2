/*
 * Shows a help screen in a WebView. On open it loads a bundled HTML asset chosen by
 * App.localeName. Tapping the "next" area loads a remote help page, built from the ConfigServer
 * URL, behind a progress dialog that closes when loading finishes or fails. The cache mode follows
 * network availability, and the back key walks WebView history before leaving the activity.
 */
package com.main.video.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DeviceUtil;
import com.videoshow.editor.videoslide.R;

import org.dradelor.videoeditor.database.ConfigServer;

@SuppressLint("JavascriptInterface") public class SetAdd extends BaseActivity {
	
	private WebView webView;
	private String helpUrl;
	private Context context;
	private Handler handler;
	private ProgressDialog loadingDialog = null;
	private RelativeLayout backLayout;
	private TextView titleView;
	private RelativeLayout nextLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.setting_help_layout); 
        context = this;
        initViews();
	}

	
	public void initViews() {
		
		// Adds the current locale to the remote help query.
		helpUrl = ConfigServer.getAdsUrl()+ "getSettingHelp&lang=" + App.localeName;
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
			}
		};
		
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(listener);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
		findViewById(R.id.iv_next_help_more).setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getResources().getText(R.string.setting_help_info));
		
		handler = new Handler();
		webView = (WebView) findViewById(R.id.webview);
		// When online, pages always come from the network; when offline, only cached copies can
		// load.
		if (DeviceUtil.isNetworkAvailable(context)) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
		}else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		
		// Loads are posted to the handler, so they run after initViews has returned, on this
		// thread's queue.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				// Only the exact locale "zh-CN" gets the Chinese asset; every other locale falls
				// back to en-US.
				if (App.localeName.equals("zh-CN")) {
					webView.loadUrl("file:///android_asset/help/setting_help_zh-CN.html");
					
				}else {
					
					webView.loadUrl("file:///android_asset/help/setting_help_en-US.html");
				}
			}
		});
		
		nextLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				com.umeng.a.c.a(SetAdd.this, "SETTINGHELP_CLICK_HELP_MORE");
				
				loadingDialog = new ProgressDialog(SetAdd.this);
				loadingDialog.setMessage(getResources().getString(R.string.loading));
				loadingDialog.show();
				
				// The client is installed only on tap, so the asset load above runs without it;
				// each tap creates a new dialog and a new client.
				webView.setWebViewClient(new WebViewClient() {
					
					@Override
					public void onPageFinished(WebView view, String url) {
						
						//hide loading
						if(context != null && !isFinishing()) {
							
							if (loadingDialog != null && loadingDialog.isShowing()) {
								
								loadingDialog.dismiss();
								// After a successful remote load, later loads prefer cached copies
								// and fall back to the network.
								webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
							}
						}
					}
					
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						
						//hide loading
						if(context != null && !isFinishing()) {
							
							if (loadingDialog != null && loadingDialog.isShowing()) {
								
								loadingDialog.dismiss();
							}
						}						
						// The error toast is shown even when the dialog is no longer visible.
						ToastHelper.showToast(getResources().getString(R.string.setting_help_network_err_info),-1,0);
					}
				});
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						webView.loadUrl(helpUrl);
					}
				});
			}
		});
		
		LogUtil.info("cxs", "url=" + helpUrl);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back first steps through WebView history; only when there is none does the default back
		// handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
