/*
 * Shows a list that mixes font rows with native ad rows and drives font downloads from each font
 * row's button. getView picks the layout by the material's ad type: type 1 fills the ad views from
 * the Facebook native ad singleton, type 2 from the PingStartUtilAdMaterialListSolo singleton, and
 * any other type shows the font row. The font row's labels and the button's action both follow the
 * font's FontState. Download and install callbacks from the shared AppBootstrap instance call
 * notifyDataSetChanged, which rebinds the rows. loadFontPreview draws each title in its own
 * typeface and asks the manager to load the file when it is not yet on disk.
 */
package com.main.video.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.main.video.ads.FaceBookNativeAdForThemeList;
import com.main.video.ads.PingStartUtilAdMaterialListSolo;
import com.main.video.gsonentity.Material;
import com.main.video.tool.LogUtil;
import com.videoshow.editor.videoslide.R;
import com.xx.font.AppBootstrap;
import com.xx.font.listener.DownloadCallback;
import com.xx.font.listener.FontDownloadListener;
import com.xx.font.listener.FontInstallListener;
import com.xx.font.listener.FontLoadListener;
import com.xx.font.model.Font;
import com.xx.font.model.FontState;

import java.io.File;
import java.util.ArrayList;

public class FontListAdapter extends BaseAdapter {

	private Activity activity;
	private AppBootstrap fontManager;
	/**
	 * Backing rows, one per list position. Only addMaterials and clearMaterials change it, and
	 * neither calls notifyDataSetChanged, so the caller must do that after changing the list.
	 */
	private ArrayList<Material> materials = new ArrayList<>();

	public FontListAdapter(Activity activity) {
		this.activity = activity;
		fontManager = AppBootstrap.getInstance();
	}

	@Override
	public int getCount() {
		return materials.size();
	}

	@Override
	public Object getItem(int position) {
		return materials.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when rows are added or cleared.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FontViewHolder viewHolder = null;
		final Material material = materials.get(position);
		final Font font = material.getFont();
		// The child views are looked up once per inflated row and kept in the tag. Recycled rows
		// reuse the holder, so each branch below must set the visibility of every view it relies
		// on.
		if (convertView == null) {
			viewHolder = new FontViewHolder();
			convertView = View.inflate(activity, R.layout.adapter_font_list_item, null);
			viewHolder.materialLayout = (FrameLayout) convertView.findViewById(R.id.fl_material_material_item);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
			viewHolder.completeIcon = (ImageView) convertView.findViewById(R.id.iv_complete_material_item);
			viewHolder.processText = (TextView) convertView.findViewById(R.id.tv_process_material_item);
			viewHolder.downloadStateButton = (Button) convertView.findViewById(R.id.btn_download_state_material_item);

			viewHolder.adContainer = (android.widget.FrameLayout) convertView.findViewById(R.id.fl_ad_material_item);
			viewHolder.adLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
			viewHolder.adCover = (ImageView) convertView.findViewById(R.id.iv_ad_cover_material_item);
			viewHolder.adName = (TextView) convertView.findViewById(R.id.tv_ad_name_material_item);
			viewHolder.adBody = (TextView) convertView.findViewById(R.id.tv_ad_paper_material_item);
			viewHolder.adActionButton = (Button) convertView.findViewById(R.id.btn_ad_action_material_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FontViewHolder) convertView.getTag();
		}

		// Ad type 1 and ad type 2 hide the font layout and show the ad container. Every other
		// value is treated as a font row, which also needs material.getFont() to be non-null.
		if (material.getAdType() == 1) {
			// The same NativeAd object serves every type-1 row, and its listener is replaced on
			// each bind. Only the clicked callback does more than log.
			NativeAd ad = FaceBookNativeAdForThemeList.getInstace().ad;
			ad.setAdListener(new AdListener() {
				@Override
				public void onError(Ad ad, AdError adError) {
					LogUtil.debug("FontListAdapter", "Ad failed to load");
				}

				@Override
				public void onAdLoaded(Ad ad) {
					LogUtil.debug("FontListAdapter", "Ad onAdLoaded");
				}

				@Override
				public void onAdClicked(Ad ad) {
					LogUtil.debug("FontListAdapter", "Ad Clicked");
					com.umeng.a.c.a(activity, "CLICK_FACEBOOK_NATIVEAD_IN_FONT_DOWNLOAD");
				}

			});
			viewHolder.materialLayout.setVisibility(View.GONE);
			viewHolder.adContainer.setVisibility(View.VISIBLE);
			viewHolder.adName.setText(ad.getAdTitle());
			viewHolder.adBody.setText(ad.getAdBody());
			viewHolder.adActionButton.setText(ad.getAdCallToAction());

			// The icon image goes into the adCover view, and registerViewForInteraction makes the
			// whole ad container respond to clicks for this ad.
			NativeAd.downloadAndDisplayImage(ad.getAdIcon(), viewHolder.adCover);
			FaceBookNativeAdForThemeList.getInstace().ad.registerViewForInteraction(viewHolder.adContainer);
			convertView.setTag(viewHolder);
		} else if (material.getAdType() == 2) {
			// Uses the same layout swap as the type-1 branch, but takes the ad and its manager
			// from the PingStartUtilAdMaterialListSolo singleton.
			final com.dorlelor.adsdk.a.a ad = PingStartUtilAdMaterialListSolo.getInstace().ad;
			viewHolder.materialLayout.setVisibility(View.GONE);
			viewHolder.adContainer.setVisibility(View.VISIBLE);
			ad.a(viewHolder.adCover);
			viewHolder.adName.setText(ad.b());
			viewHolder.adBody.setText(ad.c());
			viewHolder.adActionButton.setText(ad.a());
			PingStartUtilAdMaterialListSolo.getInstace().nativeAdsManager.a(ad, viewHolder.adContainer);
			convertView.setTag(viewHolder);
		} else {
			viewHolder.materialLayout.setVisibility(View.VISIBLE);
			viewHolder.adContainer.setVisibility(View.GONE);
			// The preview is started before the state labels are set, so the typeface request runs
			// even for fonts that are already installed.
			loadFontPreview(font, viewHolder.title, true);

			// Maps the state to the views. LOCAL and SUCCESS show only the check icon. PREPARE and
			// PROCESS show the percentage. PAUSE shows the pause text. Any other state shows the
			// download text.
			if (font.getState() == FontState.LOCAL || font.getState() == FontState.SUCCESS) {
				viewHolder.downloadButton.setVisibility(View.GONE);
				viewHolder.completeIcon.setVisibility(View.VISIBLE);
				viewHolder.downloadStateButton.setVisibility(View.GONE);
				viewHolder.processText.setVisibility(View.GONE);
			} else if (font.getState() == FontState.PREPARE || font.getState() == FontState.PROCESS) {
				viewHolder.downloadButton.setVisibility(View.VISIBLE);
				viewHolder.completeIcon.setVisibility(View.GONE);
				viewHolder.downloadStateButton.setVisibility(View.VISIBLE);
				viewHolder.downloadStateButton.setText("");
				viewHolder.processText.setVisibility(View.VISIBLE);
				viewHolder.processText.setText("" + font.getProgress() + "%");
			} else if (font.getState() == FontState.PAUSE) {
				viewHolder.downloadButton.setVisibility(View.VISIBLE);
				viewHolder.completeIcon.setVisibility(View.GONE);
				viewHolder.downloadStateButton.setVisibility(View.VISIBLE);
				viewHolder.downloadStateButton.setText("");
				viewHolder.processText.setVisibility(View.VISIBLE);
				viewHolder.processText.setText(activity.getResources().getString(R.string.material_pause_state));
			} else {
				viewHolder.downloadButton.setVisibility(View.VISIBLE);
				viewHolder.downloadStateButton.setVisibility(View.VISIBLE);
				viewHolder.completeIcon.setVisibility(View.GONE);
				viewHolder.downloadStateButton.setText("");
				viewHolder.processText.setVisibility(View.VISIBLE);
				viewHolder.processText.setText(activity.getResources().getString(R.string.material_downlaod_state));
			}

			// The click action is fixed when the row is bound. Each notifyDataSetChanged rebinds
			// the row, so a row that moves into PREPARE or PROCESS gets the pause action on its
			// next draw.
			if (font.getState() == FontState.PREPARE || font.getState() == FontState.PROCESS) {
				viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						fontManager.pauseDownload(font);
						notifyDataSetChanged();
					}
				});
			} else {
				viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Direct-download fonts go through downloadFont, which reports progress.
						// Other fonts are fetched with downloadByUrl and the shared callback.
						if (font.isDirectDownload() == true) {
							fontManager.downloadFont(new FontDownloadListener() {

								@Override
								public void onPause(String fileName) {
								}

								@Override
								public void onProgress(String url, long currentLength, long finalLength) {
									// Converts bytes to a whole percent by truncating. For
									// example, 1023 of 2048 bytes gives 49.95, which is stored as
									// 49.0.
									double processCurrent = (currentLength * 100.0) / finalLength;
									font.setProgress((float) ((int) processCurrent));
									// Uses the position captured at bind time, so it reads
									// whatever material is at that index when the progress event
									// arrives.
									Material temp = materials.get(position);
									if (temp != null && temp.getFont() != null && font != null) {
										temp.getFont().copyFrom(font);
									}

									notifyDataSetChanged();
								}

								@Override
								public void onFailure(String url, int resultType, String resultMessage) {
								}

								@Override
								public void onStart(String fileName) {
								}

								@Override
								public void onSuccess(String url, String filePath) {
									com.umeng.a.c.a(activity, "DOWNLOAD_MATERIAL_FONT_SUCCESS");
									notifyDataSetChanged();
								}

								@Override
								public void onCancel(String fileName) {
								}
							}, font, activity);
						} else {
							// Locally imported fonts are installed first
							if (fontManager.getLocalFontCount() > 0) {
								fontManager.installLocalFonts(new FontInstallListener() {
									@Override
									public void onStart(String fileName) {

									}

									@Override
									public void onSuccess() {
										notifyDataSetChanged();
									}

									@Override
									public void onProgress(long fontId, long updateTime) {
									}

									@Override
									public void onFailure(Throwable t) {
									}

									@Override
									public void onFinish(String fileName) {

									}
								});
								// Both branches call downloadByUrl right after their setup,
								// without waiting for the install listener's onSuccess.
								fontManager.downloadByUrl(font.getDownloadUrl(), activity, callback);
							} else {
								fontManager.downloadByUrl(font.getDownloadUrl(), activity, callback);
							}
						}

						// Redraws at once so the row can pick up the state the manager has set for
						// the started download.
						notifyDataSetChanged();
					}
				});
			}
			String title = font.getTitle();
			// Concatenating with an empty string turns a null title into the text "null" instead
			// of throwing.
			viewHolder.title.setText("" + title);

		}
		return convertView;
	}

	class FontViewHolder {
		TextView title;
		public Button downloadButton;
		public ImageView completeIcon;
		public TextView processText;
		public Button downloadStateButton;
		public android.widget.FrameLayout materialLayout;
		public RelativeLayout adLayout;
		public android.widget.FrameLayout adContainer;
		public ImageView adCover;
		public TextView adName;
		public TextView adBody;
		public Button adActionButton;

	}

	/**
	 * Ignores null or empty input and appends the rest. It does not notify the list.
	 */
	public void addMaterials(ArrayList<Material> materials) {
		if (materials != null && materials.size() > 0) {
			this.materials.addAll(materials);
		}

	}
	public void clearMaterials() {
		this.materials.clear();
	}

	/**
	 * The shared callback passed to every downloadByUrl call. The anonymous subclass overrides
	 * nothing.
	 */
	public DownloadCallback callback = new DownloadCallback() {
	};

	/**
	 * Returns true when the font file already exists, even if building the typeface from it failed
	 * and the default typeface was used. It returns false when a load was requested.
	 */
	protected boolean loadFontPreview(final Font font, final TextView title, final boolean isLoadTypeface) {
		boolean existState = true;
		// Tags the TextView with the font so a late load result can tell whether the view has
		// since been recycled for another font.
		title.setTag(font);
		File file = new File(font.getFilePath());
		if (file.exists()) {
			try {
				title.setTypeface(Typeface.createFromFile(new File(font.getFilePath())));
				title.setText(font.getTitle());
			} catch (Exception e) {
				title.setTypeface(Typeface.DEFAULT);
			}
		} else {
			title.setTypeface(Typeface.DEFAULT);
			existState = false;
			// When the manager reports the typeface as loaded, the method runs again and, if the
			// file now exists, takes the file branch.
			fontManager.loadTypeface(new FontLoadListener() {

				@Override
				public void onLoaded(String fileName, Typeface typeface) {
					// Uses an identity comparison: if the row was rebound to a different Font
					// object, the result is dropped.
					if (title.getTag() == font) {
						loadFontPreview(font, title, false);
					}
				}

				@Override
				public void onFailed(String fileName, String errorMessage) {
				}
			}, font);
		}
		return existState;
	}
}
