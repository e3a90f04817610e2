/*
 * A SeekBar that paints its track with a horizontal gradient and turns the thumb position into an
 * opaque colour for a callback. Each constructor registers the bar as its own SeekBar listener.
 * Each progress, start and stop event then goes to the OnColorSeekbarChangeListener, if one is
 * set. The range 0 to 1791 forms seven bands of 256 steps, and each band fixes or ramps the red,
 * green and blue channels.
 */
package com.main.video.paintviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 *  色彩移动块
 */
public class ColorPickerSeekBar extends SeekBar implements
    SeekBar.OnSeekBarChangeListener {
  /**
   * While null, progress and touch events are ignored and no colour is computed.
   */
  private OnColorSeekbarChangeListener listener;

  public void setOnColorSeekbarChangeListener(
      OnColorSeekbarChangeListener colorSeekBarChangeListener) {
    this.listener = colorSeekBarChangeListener;
    // 1791 gives 1792 positions, exactly seven 256-step bands for onProgressChanged.
    this.setMax(1791);
  }

  public ColorPickerSeekBar(Context context) {
    super(context);
    // Because the bar registers itself, a later external setOnSeekBarChangeListener call would
    // replace it and stop the colour callbacks.
    this.setOnSeekBarChangeListener(this);
  }

  public ColorPickerSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setOnSeekBarChangeListener(this);
  }

  public ColorPickerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.setOnSeekBarChangeListener(this);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The gradient spans the measured width, so it is rebuilt whenever the size changes.
    updateGradient();
  }

  public void updateGradient() {
    // With null positions the eight colours are spaced evenly across the width; CLAMP extends the
    // edge colours past the ends.
    LinearGradient mLinearGradient = new LinearGradient(0, 0,
        this.getMeasuredWidth(), 0,
        new int[] { Color.BLACK, Color.BLUE, Color.GREEN, Color.CYAN,
            Color.RED, Color.MAGENTA, Color.YELLOW, Color.WHITE }, null,
        Shader.TileMode.CLAMP);
    ShapeDrawable mProgressDrawable = new ShapeDrawable(new RectShape());
    mProgressDrawable.getPaint().setShader(mLinearGradient);
    this.setProgressDrawable(mProgressDrawable);
    // Applies the 1791 maximum again after the drawable is swapped.
    this.setMax(1791);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress,
      boolean fromUser) {
    if (listener != null) {
      // 256*7
      int r = 0;
      int g = 0;
      int b = 0;
      // Each band uses progress % 256 as the position inside it. For example, progress 300 is in
      // the second band: 300 % 256 = 44, so g = 44 and b = 211.
      if (progress < 256) {
        r = 0;
        g = 0;
        b = progress % 256;
      } else if (progress < 512) {
        r = 0;
        g = progress % 256;
        b = 255 - progress % 256;
      } else if (progress < 768) {
        r = 0;
        g = 255;
        b = progress % 256;
      } else if (progress < 1024) {
        // Progress 1000 gives 1000 % 256 = 232, so r = 232 and g = b = 23.
        r = progress % 256;
        g = 255 - progress % 256;
        b = 255 - progress % 256;
      } else if (progress < 1280) {
        r = 255;
        g = 0;
        b = progress % 256;
      } else if (progress < 1536) {
        r = 255;
        g = progress % 256;
        b = 255 - progress % 256;
      } else if (progress < 1792) {
        r = 255;
        g = 255;
        b = progress % 256;
      } else {
        r = 0;
        g = 0;
        b = 0;
      }
      // Alpha is 255, so every colour sent is fully opaque.
      int color = Color.argb(255, r, g, b);
      listener.onColorChanged(seekBar, color, fromUser);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    if (listener != null) {
      listener.onStartSelection(seekBar);
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    if (listener != null) {
      listener.onStopSelection(seekBar);
    }
  }

  public interface OnColorSeekbarChangeListener {
    public void onColorChanged(SeekBar seekBar, int color,
        boolean fromUser);

    public void onStartSelection(SeekBar seekBar);

    public void onStopSelection(SeekBar seekBar);
  }

}
