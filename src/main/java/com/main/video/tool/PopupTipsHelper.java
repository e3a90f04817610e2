/*
 * Shows a short HTML tip, read from a string resource, in a PopupWindow placed beside an anchor
 * view. Each public show method inflates the same tip layout and picks a background by direction.
 * It estimates the popup size from the text's single-line width, an estimated line count and the
 * font height, then shows the window. About 10 ms later it reads the TextView's real line count.
 * If that differs, it dismisses the window and shows a resized one holding the same content view,
 * and the caller's dismiss listener moves to it. The sizing helpers use the pop_tip_max_width
 * dimension as the wrap width.
 */
package com.main.video.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.videoshow.editor.videoslide.R;

public class PopupTipsHelper {



	/**
	 * direction: 0-上方 1-下方 2-左侧 3-右侧
	 */
	private static int[] computePopupLocation(View view, int direction, int pw, int ph, int xOffset, int yOffset) {
		// Direction 0 is above and 1 below, with the popup centred on the anchor; 2 is left and 3
		// right. Any other value leaves the location at (0,0).
		int[] ret = new int[2];
		int x = 0;
		int y = 0;
		int height = view.getHeight();
		int width = view.getWidth();
		int[] viewLoc = new int[2];
		view.getLocationOnScreen(viewLoc);
		int vx = viewLoc[0];
		int vy = viewLoc[1];
		switch (direction) {
		case 0:

			// Centring example: with the anchor at vx=100 and width 50, and a popup 200 wide, x =
			// 100 - (100 - 25) = 25, so both share the centre 125. Subtracting ph puts the popup's
			// bottom at the anchor's top.
			x = vx - (pw / 2 - width / 2) + xOffset;
			y = vy - ph + yOffset;

			break;
		case 1:
			x = vx - (pw / 2 - width / 2) + xOffset;
			// The popup's top edge sits at the anchor's bottom edge.
			y = vy + height + yOffset;

			break;
		case 2:
			// clamped to the left screen edge
			x = (vx - pw - xOffset < 0) ? 0 : (vx - pw - xOffset);

			// For the side placements yOffset is subtracted and the popup's top aligns with the
			// anchor's top, while directions 0 and 1 add it.
			y = vy - yOffset;
			break;
		case 3:
			x = vx + width + xOffset;
			y = vy - yOffset;
			break;
		}

		ret[0] = x;
		ret[1] = y;

		return ret;
	}

	/**
	 * 从资源中读取字符串并解析为HTML
	 */
	private static Spanned loadHtmlText(Context context, int stringID) {
		// Returns null if the resource lookup or the HTML parse throws; showDropDownTips and
		// showBottomLeftTips check for that.
		Spanned text = null;
		try {
			text = Html.fromHtml(context.getResources().getString(stringID));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	private static int countLines(String string, TextView textView) {
		int maxWidth = textView.getResources().getDimensionPixelSize(R.dimen.pop_tip_max_width);
		int textWidth = (int) textView.getPaint().measureText(string);
		// The estimate is the text's full single-line width divided by the wrap width, rounded up;
		// for example 450px of text with a 200px limit gives 3. Word breaks are ignored, and empty
		// text gives 0.
		return (int) Math.ceil((float) textWidth / maxWidth);
	}

	private static int measureTextWidth(String string, TextView textView) {
		int maxWidth = textView.getResources().getDimensionPixelSize(R.dimen.pop_tip_max_width);

		int textWidth = (int) textView.getPaint().measureText(string);

		textWidth = (int) Math.ceil((float) textWidth);


		// Text narrower than the limit keeps its own width, so a short tip is not widened to the
		// maximum.
		if (textWidth >= maxWidth) {

			textWidth = maxWidth;

		}


		return textWidth;
	}

	private static int computeTextHeight(int lineCount, float fontHeight, float fondSpacing) {
		// For example, 3 lines at a font height of 20 with spacing 0 give 60. Every caller passes
		// 0 spacing.
		return (int) Math.ceil(lineCount
				* fontHeight + (lineCount - 1) * fondSpacing);
	}

	private static float measureTextLineHeight(String string, TextView textView) {
		TextPaint paint = textView.getPaint();
		// This sets the text size on the TextView's own paint. The show methods call it after
		// countLines and measureTextWidth, which measure with the paint's earlier size.
		paint.setTextSize(textView.getResources().getDimensionPixelSize(R.dimen.pop_tips_text_size));
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so descent minus ascent is the full line height, rounded up.
		return (float) Math.ceil(fm.descent - fm.ascent);
	}

	private static PopupWindow createPopupWindow(View contentView, int w, int h, PopupWindow.OnDismissListener listener) {
		PopupWindow popupWindow;
		popupWindow = new PopupWindow(contentView, w, h);
		popupWindow.setAnimationStyle(R.style.popup_animation);
		// Together with outside-touchable and the non-null transparent background, focus lets a
		// touch outside dismiss the tip; touches on the tip itself are not taken.
		popupWindow.setFocusable(true);

		popupWindow.setTouchable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.update();

		popupWindow.setOnDismissListener(listener);
		return popupWindow;
	}


	@SuppressLint("NewApi")
	public static void showCenterTips(final Context context,final View anchorView, final int stringID, int xOffset, int yOffset, int dir) {
		// The context is cast to Activity, so it must be one; nothing is shown once the activity
		// is finishing.
		if ( null != context && !((Activity)context).isFinishing()){
			showCenterTips(context, anchorView, stringID, xOffset, yOffset, dir, null);
		}
	}
	@SuppressLint("NewApi")
	public static void showCenterTips(final Context context,final View anchorView, final int stringID, int xOffset, int yOffset, int dir
			, PopupWindow.OnDismissListener listener) {
		// Skips an anchor that is missing, hidden or not yet laid out, because the position comes
		// from its size.
		if (null == anchorView || anchorView.getVisibility() != View.VISIBLE
				|| anchorView.getWidth() == 0 || anchorView.getHeight() == 0 ){
			return;
		}
		float density = anchorView.getResources().getDisplayMetrics().density;
		final View contentView = LayoutInflater.from(context).inflate(R.layout.popup_tips_center, null);
		final TextView textView = (TextView) contentView.findViewById(R.id.textView_poptipscenter);
		final int padding = anchorView.getResources().getDimensionPixelSize(R.dimen.pop_tips_lay_padding);
		// below the anchor
		if ( dir == 1 ){
			contentView.setBackgroundResource(R.drawable.help_popbottom_center);
			LinearLayout.LayoutParams aParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			aParams.gravity = Gravity.CENTER;
			textView.setGravity(Gravity.CENTER);
			textView.setLayoutParams(aParams);
		}


		final Spanned text = loadHtmlText(context, stringID);
		textView.setText(text);
		final int lines = countLines(text.toString(), textView);
		final int textWidth = measureTextWidth(text.toString(), textView);
		final float fontHeight = measureTextLineHeight(text.toString(), textView);
		int  bHeight = 0;
		int textHeight = computeTextHeight(lines, fontHeight, bHeight);
		// The extra margins scale with density/1.5. At density 3, 16 becomes 32px, so popW = 32 +
		// textWidth + 2*padding, and the height adds 48 scaled the same way.
		final int popW = (int) (16 * density/1.5f) + textWidth + padding * 2;
		final int popH = (int) (48 * density/1.5f) + textHeight + padding * 2+ 0;
		try {
			final PopupWindow popupWindow = createPopupWindow(contentView, popW, popH, listener);
			int[] locations = computePopupLocation(anchorView, dir, popW, popH, xOffset, yOffset);
			// NO_GRAVITY makes the computed values absolute screen coordinates, which matches
			// getLocationOnScreen.
			popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, locations[0], locations[1]);
			LogUtil.info("PopupWindowHelper", "pop高宽：textHeight"+textHeight+" popW:" + popW + " popH:" + popH + " lines:" + lines+"--"+
					locations[0]+"---"+locations[1]);

			// re-layout once the TextView has measured its real line count
			anchorView.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						int newLines = textView.getLineCount();

						LogUtil.debug("PopupWindowHelper", "new lines:" + newLines);
						if (lines != newLines) {
							// The caller's listener moves to the replacement window, so it fires
							// only on the real dismissal.
							popupWindow.setOnDismissListener(null);
							popupWindow.dismiss();
							// Only the height is recomputed and the width stays the estimate. The
							// location is computed again because a taller popup moves up when it
							// is placed above.
							int newTextHeight = computeTextHeight(newLines, fontHeight, 0);
							int newPopW = textWidth + (int) (16 * density/1.5f) + padding * 2;
							int newPopH = newTextHeight + (int) (48 * density/1.5f) + padding * 2;
							int[] newLocations = computePopupLocation(anchorView, dir, newPopW, newPopH, xOffset, yOffset);
							// The same contentView is shown again, which follows the dismissal of
							// the first window.
							PopupWindow tempPopupWindow = createPopupWindow(contentView, newPopW, newPopH, listener);
							tempPopupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, newLocations[0]
									, newLocations[1]);
							LogUtil.debug("PopupWindowHelper", "new runs" + newPopW + "   " + newPopH + "   " + newLocations[0] + "   " + newLocations[1]
									);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void showDropDownTips(final Context context, final View anchorView, final int stringID, int xOffset, int yOffset, int direction) {
		// Same Activity-cast precondition as the short showCenterTips.
		if ( null != context && !((Activity)context).isFinishing()){
			showDropDownTips(context, anchorView, stringID, xOffset, yOffset, direction, null);
		}
	}

	@SuppressLint("NewApi")
	public static void showDropDownTips(final Context context, final View anchorView, final int stringID, int xOffset, int yOffset, int direction
			, PopupWindow.OnDismissListener listener) {
		if (null == anchorView || anchorView.getVisibility() != View.VISIBLE
				|| anchorView.getWidth() == 0 || anchorView.getHeight() == 0 ){
			return;
		}
		float density = anchorView.getResources().getDisplayMetrics().density;
		final View contentView = LayoutInflater.from(context).inflate(R.layout.popup_tips_center, null);
		// This is the default background: direction 2 switches it to the left variant, and every
		// other direction keeps the right one.
		contentView.setBackgroundResource(R.drawable.pop_up_right);
		final TextView textView = (TextView) contentView.findViewById(R.id.textView_poptipscenter);
		LinearLayout.LayoutParams aParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		aParams.gravity = Gravity.CENTER;
		textView.setGravity(Gravity.CENTER);
		textView.setLayoutParams(aParams);
		final int padding = anchorView.getResources().getDimensionPixelSize(R.dimen.pop_tips_lay_padding);

		if (direction == 2){
			contentView.setBackgroundResource(R.drawable.pop_up_left);
		} else if (direction == 3){
			contentView.setBackgroundResource(R.drawable.pop_up_right);
		}

		final Spanned text = loadHtmlText(context, stringID);
		if ( null != text ) {
			textView.setText(text);
			final int lines = countLines(text.toString(), textView);
			final int textWidth = measureTextWidth(text.toString(), textView);
			final float fontHeight = measureTextLineHeight(text.toString(), textView);
			int  bHeight = 0;
			int textHeight = computeTextHeight(lines, fontHeight, bHeight);
			// Unlike the centred tip there is no width margin, and the height margin is 30 scaled
			// by density/1.5.
			final int popW = (int) ((0 * density/1.5f) + textWidth + padding * 2);
			final int popH = (int) (30 * density/1.5f) + textHeight + padding * 2;
			final PopupWindow popupWindow = createPopupWindow(contentView, popW, popH, listener);

			System.out.println(">>>>>>>>>>>>"+popW+"===="+popH+"---"+fontHeight+"==="+textHeight);
			// The offset lines up the point 21 scaled px in from the popup's right edge with the
			// anchor's centre. At density 1.5 with popW 200 and anchor width 40, pLeft = 200-21-20
			// = 159. The popup then spans anchorLeft-159 to anchorLeft+41, and 21 in from its
			// right edge is anchorLeft+20, the centre.
			int pLeft = (int) (popW - (21 * density/1.5f) - (anchorView.getWidth() / 2));
			if (direction == 2)  {
				// For direction 2 the point 21 scaled px in from the popup's left edge lines up
				// with the anchor's centre instead.
				pLeft = (int) ((21 * density/1.5f) - (anchorView.getWidth() / 2));
			}
			// The popup drops below the anchor; xOffset shifts it right and yOffset down.
			popupWindow.showAsDropDown(anchorView, -pLeft + xOffset, yOffset);

			// re-layout once the TextView has measured its real line count
			anchorView.postDelayed(new Runnable() {
				@Override
				public void run() {
					int newLines = textView.getLineCount();
					if (lines != newLines) {
						// The caller's listener moves to the replacement window.
						popupWindow.setOnDismissListener(null);
						popupWindow.dismiss();
						int newTextHeight = computeTextHeight(newLines, fontHeight, 0);
						int newPopW = (int) (textWidth + (0 * density/1.5f)) + padding * 2;
						int newPopH = (int) (30 * density/1.5f) + newTextHeight + padding * 2 ;
						PopupWindow tempPopupWindow = createPopupWindow(contentView, newPopW, newPopH, listener);
						// The original popW gives the same offset here, since newPopW uses the
						// same formula.
						int pLeft = (int) (popW - (21 * density/1.5f) - (anchorView.getWidth() / 2));
						if (direction == 2)  {
							pLeft = (int) ((21 * density/1.5f) - (anchorView.getWidth() / 2));
						}
						tempPopupWindow.showAsDropDown(anchorView, -pLeft + xOffset, yOffset);
					}
					LogUtil.debug("PopupWindowHelper", "new lines:" + newLines);
				}
			}, 10);

		}
	}

	public static void showBottomLeftTips(final Context context, final View anchorView, final int stringID, int xOffset, int yOffset, int direction
			, PopupWindow.OnDismissListener listener) {
		if (null == anchorView || anchorView.getVisibility() != View.VISIBLE
				|| anchorView.getWidth() == 0 || anchorView.getHeight() == 0 ){
			return;
		}
		float density = anchorView.getResources().getDisplayMetrics().density;
		final View contentView = LayoutInflater.from(context).inflate(R.layout.popup_tips_center, null);
		// Default background; direction 3 switches it to the right variant.
		contentView.setBackgroundResource(R.drawable.pop_bottom_left);
		final TextView textView = (TextView) contentView.findViewById(R.id.textView_poptipscenter);
		LinearLayout.LayoutParams aParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		aParams.gravity = Gravity.CENTER;
		textView.setGravity(Gravity.CENTER);
		textView.setLayoutParams(aParams);
		final int padding = anchorView.getResources().getDimensionPixelSize(R.dimen.pop_tips_lay_padding);

		if (direction == 2){
			contentView.setBackgroundResource(R.drawable.pop_bottom_left);
		} else if (direction == 3){
			contentView.setBackgroundResource(R.drawable.pop_bottom_right);
		}

		final Spanned text = loadHtmlText(context, stringID);
		if ( null != text ) {
			textView.setText(text);
			final int lines = countLines(text.toString(), textView);
			final int textWidth = measureTextWidth(text.toString(), textView);
			final float fontHeight = measureTextLineHeight(text.toString(), textView);
			int  bHeight = 0;
			int textHeight = computeTextHeight(lines, fontHeight, bHeight);
			final int popW = (int) ((0 * density/1.5f) + textWidth + padding * 2);
			final int popH = textHeight + (int) (30 * density/1.5f) + padding * 2;
			final PopupWindow popupWindow = createPopupWindow(contentView, popW, popH, listener);

			// For direction 2 the half-anchor width is not subtracted, so the popup starts 21
			// scaled px left of the anchor's left edge.
			int pLeft = (int) (popW - (21 * density/1.5f) - (anchorView.getWidth() / 2));
			if (direction == 2)  {
				pLeft = (int) ((21 * density/1.5f));
			}
			// A drop-down starts at the anchor's bottom. Subtracting the anchor height reaches its
			// top, and subtracting popH puts the popup's bottom edge on that top, so the tip sits
			// above the anchor.
			popupWindow.showAsDropDown(anchorView, -pLeft + xOffset, -anchorView.getHeight()-popH+yOffset);

			// re-layout once the TextView has measured its real line count
			anchorView.postDelayed(new Runnable() {
				@Override
				public void run() {
					int newLines = textView.getLineCount();
					if (lines != newLines) {
						popupWindow.setOnDismissListener(null);
						popupWindow.dismiss();
						int newTextHeight = computeTextHeight(newLines, fontHeight, 0);
						int newPopW = (int) (textWidth + (0 * density/1.5f)) + padding * 2;
						int newPopH = (int) (30 * density/1.5f) + newTextHeight + padding * 2 ;
						PopupWindow tempPopupWindow = createPopupWindow(contentView, newPopW, newPopH, listener);
						// Uses newPopW, which equals popW because the width is not recomputed.
						int pLeft = (int) (newPopW - (21 * density/1.5f) - (anchorView.getWidth() / 2));
						if (direction == 2)  {
							pLeft = (int) ((21 * density/1.5f));
						}
						// Using newPopH keeps a taller replacement ending at the anchor's top.
						tempPopupWindow.showAsDropDown(anchorView, -pLeft + xOffset, -anchorView.getHeight()-newPopH+yOffset);
					}
					LogUtil.debug("PopupWindowHelper", "new lines:" + newLines);
				}
			}, 10);

		}
	}
}
