package com.main.video.tool;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.robolectric.RuntimeEnvironment;

/**
 * Lays a timeline out as wide as the screen (measured twice, as a laid-out view is: its centre
 * comes from the width of the last layout) and sends it touches, for the timeline tests.
 */
final class TimelineTouch {
  private TimelineTouch() {
  }

  static <T extends TimelineView2> T laidOut(T view, MediaDatabase db, int durationMsec) {
    FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
    parent.addView(view);
    int width = view.getResources().getDisplayMetrics().widthPixels;
    for (int i = 0; i < 2; i++) {
      view.requestLayout();
      parent.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
      parent.layout(0, 0, width, 200);
    }
    view.loadDatabase(db, durationMsec);
    return view;
  }

  static MediaDatabase database() {
    String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath() + "/";
    return new MediaDatabase(dir, dir);
  }

  /** Pixels on screen of a time, with the cursor (the view's centre) at cursorMsec. */
  static float x(View view, int msec, int cursorMsec) {
    return view.getWidth() / 2 + (msec - cursorMsec) * 50f / TimelineView2.msecPerFrame;
  }

  static void drag(View view, float... xs) {
    long t = SystemClock.uptimeMillis();
    for (int i = 0; i < xs.length; i++) {
      int action = i == 0 ? MotionEvent.ACTION_DOWN
          : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      view.onTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 100, 0));
    }
  }
}
