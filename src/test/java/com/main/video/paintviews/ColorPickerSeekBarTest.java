/*
 * Checks ColorPickerSeekBar's progress range and the colour it reports for a set of progress
 * values, reading each colour through a listener that records every colour it receives.
 */
package com.main.video.paintviews;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerSeekBarTest {

  /** Each of the 7 bands of 256 steps maps the position inside it to an opaque colour. */
  @Test
  public void progressMapsToTheColourOfItsBand() {
    ColorPickerSeekBar bar = new ColorPickerSeekBar(RuntimeEnvironment.getApplication());
    // Collects every reported colour. Only the newest one is checked after each setProgress.
    final List<Integer> colours = new ArrayList<Integer>();
    bar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
      @Override
      public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
        colours.add(color);
      }

      @Override
      public void onStartSelection(SeekBar seekBar) {
      }

      @Override
      public void onStopSelection(SeekBar seekBar) {
      }
    });
    // 1791 is 7 × 256 − 1, so progress runs from 0 to 1791 across seven bands of 256 steps.
    assertEquals(1791, bar.getMax());
    int[] progress = {10, 300, 600, 1000, 1100, 1400, 1791};
    // Each expected colour follows the band its progress falls in. For example, 300 is step 44 of
    // the second band (300 − 256), giving green 44 and blue 255 − 44 = 211. 600 is step 88 of the
    // third band (600 − 512), giving full green and blue 88.
    int[] expected = {
        Color.rgb(0, 0, 10), Color.rgb(0, 44, 211), Color.rgb(0, 255, 88), Color.rgb(232, 23, 23),
        Color.rgb(255, 0, 76), Color.rgb(255, 120, 135), Color.WHITE};
    for (int i = 0; i < progress.length; i++) {
      bar.setProgress(progress[i]);
      // Reading the newest entry means setProgress must notify the listener before it returns. The
      // failure message names the progress value.
      assertEquals("progress " + progress[i], expected[i], (int) colours.get(colours.size() - 1));
    }
  }
}
