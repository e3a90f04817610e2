package com.main.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A page indicator: a row of dot views (its children); the dot of the current page is selected.
 */
public class CustomIndicator extends LinearLayout {
	private int currentPosition;

	public CustomIndicator(Context context) {
		super(context);
	}

	public CustomIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentPosition(int position) {
		currentPosition = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
	}

	public int getCurrentPosition() {
		return currentPosition;
	}
}
