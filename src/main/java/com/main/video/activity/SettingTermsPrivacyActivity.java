/*
 * Static page for the terms of use and privacy policy: it sets the shared title bar's text, hides
 * its next button since there is nothing to confirm, and closes on back.
 */
package com.main.video.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.videoshow.editor.videoslide.R;

/**
 * The terms of use and privacy policy page opened from the settings.
 */
public class SettingTermsPrivacyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_terms_privacy);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.home_setting_terms_privacy);
		findViewById(R.id.rl_next).setVisibility(View.GONE);
		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
