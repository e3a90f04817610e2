package com.main.video.activity;

import android.view.View;

import com.videoshow.editor.videoslide.R;

class EditorChooseActivityNew$BannerCloseHelper$1 implements View.OnClickListener {

	final EditorChooseActivityNew$BannerCloseHelper helper;

	EditorChooseActivityNew$BannerCloseHelper$1( EditorChooseActivityNew$BannerCloseHelper owner ) {
		helper = owner;
	}

	@Override
	public void onClick( View v ) {
		
		// Closing the banner opens the pro purchase dialog, with a scale-in and fade-out
		// transition.
		com.umeng.a.c.a(helper.activity.context, "EDITORCHOOSE_CLICK_CLOSE_BANNER");
		helper.activity.showProDialog();
		
		
		
		helper.activity.overridePendingTransition( R.anim.anim_scale_alpha_in, R.anim.anim_alpha_out );
	}
}
