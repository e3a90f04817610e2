/*
 * Shows a full-screen app wall view without the window title and with its own header turned off,
 * reuses the shared top bar with only a back arrow and the apps title, finishes when the back area
 * is tapped, and starts loading the wall content by id.
 */
package com.main.video.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.adsglispawall.AppwallView;
import com.videoshow.editor.videoslide.R;

public class GWallActivity extends BaseActivity {

	private RelativeLayout backLayout;
	private TextView titleTxtView;

	@Override
	protected void onCreate(Bundle savedInstanceState){  
	    super.onCreate(savedInstanceState);
	    // Must run before setContentView, or Android throws when the window feature is requested.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_glispa_wall);
	    
	    final AppwallView appWallView = (AppwallView)findViewById(R.id.gNativeAppWallView);
	    appWallView.setParam("showHeader","0");
	    
	    backLayout = (RelativeLayout)findViewById(R.id.rl_back);
	    findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
	    findViewById(R.id.rl_next).setVisibility(View.GONE);
	    titleTxtView = (TextView)findViewById(R.id.tv_title);
	    titleTxtView.setText(getResources().getText(R.string.home_tab_title_apps));
	    backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	    appWallView.loadAd("YOUR_APPWALL_ID");
	}
}
