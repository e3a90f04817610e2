/*
 * One page of an image guide: each page shows one image scaled to the screen width, and only the
 * last page shows a close button, which finishes the hosting activity. newInstance stores the page
 * index in the arguments, and onAttach reads it back. The bitmap decoded in onCreateView is
 * recycled in onDestroyView.
 */
package com.main.video.material;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.main.video.App;
import com.main.video.util.FileUtil;
import com.videoshow.editor.videoslide.R;

public class GuideImageFragment extends Fragment {
	/**
	 * 当前页
	 */
	private int page;
	
    public static int[] guideImages = { R.drawable.guide_en_new_0, R.drawable.guide_en_2,
    	R.drawable.guide_en_3, R.drawable.guide_en_4,
    	R.drawable.guide_en_5, R.drawable.guide_en_6, R.drawable.guide_en_8, R.drawable.guide_en_7};
    
    
    /**
     * Both branches return the same length, 8, for any language.
     */
    public static int getPageCount(String language) {
    	if("zh-CN".equals(language)) {
    		return guideImages.length;
    	} else {
    		return guideImages.length;
    	}
    }
	
	private Bitmap bitmap;


	/**
	 * 创建实例
	 * 
	 * @param page
	 *            当前页
	 */
	public static GuideImageFragment newInstance(int page) {
		GuideImageFragment fragment = new GuideImageFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Without arguments the page defaults to 0.
		page = getArguments() != null ? getArguments().getInt("page") : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_edit_guide, null);
		ImageView root = (ImageView) v.findViewById(R.id.iv_image);
		Button closeBt = (Button) v.findViewById(R.id.bt_close);
		if (page == guideImages.length - 1) {
			closeBt.setVisibility(View.VISIBLE);
		} else {
			closeBt.setVisibility(View.INVISIBLE);
		}
		closeBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		// Decoded again each time the view is created, because onDestroyView recycles the previous
		// bitmap.
		bitmap = BitmapFactory.decodeResource(getResources(),guideImages[page]);
		if(bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// scale the image relative to a 720px-wide layout
			if(App.screenWidth > 0) {
				// Uses the same 720px reference width as the other guide pages: a 720px-wide image
				// on a 1440px screen doubles to 1440.
				w = w * App.screenWidth / 720;
				h = h * App.screenWidth / 720;
				bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		    	root.setBackgroundDrawable(FileUtil.bitmapToDrawable(getResources(), bitmap));
			} else {
				// Without a known screen width the resource is used directly, and the decoded
				// bitmap stays in the field until onDestroyView recycles it.
				root.setBackgroundResource(guideImages[page]);
			}
    		
    	}
		
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
