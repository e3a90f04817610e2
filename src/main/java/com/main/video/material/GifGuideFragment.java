/*
 * One page of an animated guide: pages 0 to 7 each show a GIF from the app assets above a caption,
 * and the page after them shows a closing image. onCreateView sizes the GIF view to fill the
 * screen height left below the caption. onResume opens the asset and hands the stream to the
 * GifView, and onDestroyView releases the GifView. The caption and file-name arrays share indexes,
 * so one page number picks both.
 */
package com.main.video.material;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.video.gifdecoder.GifView;
import com.main.video.util.DeviceUtil;
import com.videoshow.editor.videoslide.R;

import java.io.IOException;
import java.io.InputStream;

public class GifGuideFragment extends Fragment {
	/**
	 * Captions by page; its length also marks where the GIF pages end.
	 */
	private static int titleResIds[] = { 
							R.string.guide_nice_video,
							R.string.guide_add_sticker, 
							R.string.guide_add_subtitle,
							R.string.guide_add_music, 
							R.string.guide_draw_video,
							R.string.guide_zoom_rotate,
							R.string.guide_add_sound,
							R.string.guide_video_motion
							};
	
	private static String[] gifNamesZh = new String[] {
			"guide_nice_video.gif",  
			"guide_add_sticker.gif", 
			"guide_add_subtitle.gif",
			"guide_add_music.gif", 
			"guide_draw_video.gif", 
			"guide_zoom_rotate.gif", 
			"guide_add_sound.gif",
			"guide_video_motion.gif"
			};
	/**
	 * Both names refer to the same array, so the GIF chosen for a page is the same in every
	 * locale.
	 */
	private static String[] gifNames = gifNamesZh;
	
	private GifView gifView;
	private TextView descriptionView;

	private ImageView lastGuideView;

	/**
	 * 获取共有多少显示页
	 */
	public static int getPageCount(String language) {
		// The extra page is the closing image, so eight GIFs give a count of 9.
		int count = gifNames.length + 1;
		if(language != null && language.equalsIgnoreCase("zh-CN")) {
			count = gifNamesZh.length + 1;
		}
		return count;
	}

	/**
	 * 创建实例
	 * 
	 * @param page
	 *            当前页
	 */
	public static Fragment newInstance(int page) {
		Fragment fragment = new GifGuideFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		fragment.setArguments(args);
		return fragment;
	}

	private String getGifFileName() {
		int page = getPage();
		String language = DeviceUtil.getLocaleString(getActivity());
		if(language != null && language.equalsIgnoreCase("zh-CN")) {
			return gifNamesZh[page];
		} else {
			return gifNames[page];
		}
	}

	private int getPage() {
		// Throws if no arguments were set, so instances have to come from newInstance.
		return getArguments().getInt("page");
	}

	private String getDescription() {
		return getResources().getString(titleResIds[getPage()]);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_gif_guide,
				container, false);
		descriptionView = (TextView) rootView
				.findViewById(R.id.tv_skill_description);
		gifView = (GifView) rootView.findViewById(R.id.guide_gifview);
		lastGuideView = (ImageView)rootView.findViewById(R.id.iv_last_guide);  

		// The page after the last GIF shows the closing image.
		if (getPage() >= titleResIds.length) {
			lastGuideView.setVisibility(View.VISIBLE);
		} else {
			lastGuideView.setVisibility(View.GONE);
			descriptionView.setText(getDescription());

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			
			// Reserves room for two lines of caption text plus four top margins.
			int descriptionHeight = getResources().getDimensionPixelSize(
					R.dimen.guide_text_size)
					* 2
					+ getResources().getDimensionPixelSize(
							R.dimen.guide_text_margin_top) * 4;

			// GIF fills the remaining height at a 540:960 aspect ratio
			int height = metrics.heightPixels - descriptionHeight;
			// Example: a 1920px-high screen with 240px reserved gives height 1680 and width
			// 540*1680/960 = 945.
			int width = 540 * height / 960;
			gifView.setShowDimension(width, height);
			gifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			gifView.setLayoutParams(params);
		}
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the GIF is set again whenever the page comes back.
		loadGif();
	}

	private void loadGif() {
		if (getPage() < titleResIds.length) {
			final String frameFormat = "<style> "
					+ "table{ height:100%%; width:100%%; text-align:center;} "
					+ "</style> " 
					+ "<body>" 
					+ 	"<div> " 
					+ 	"<table> " + 
							"<tr> " + 
								"<td> " + 
									"<img src='file:///android_asset/%s'> "
									+ "</td> " 
							+ 	"</tr> " 
						+ "</table> "
						+ "</div> "
						+ "</body>";
			String.format(frameFormat, getGifFileName());

			AssetManager am = getActivity().getAssets();
			InputStream is;
			try {
				is = am.open(getGifFileName());
				gifView.setGifImage(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A new view brings a new GifView, which the next onResume loads again.
		gifView.release();
	}
}
