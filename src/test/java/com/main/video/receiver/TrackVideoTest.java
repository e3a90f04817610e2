/*
 * Feeds install-referrer broadcasts to TrackVideo under different app editions and checks whether
 * it records a lite unlock in the default shared preferences. The edition is a static field on
 * App, set by reflection before a call and set back to main after each test.
 */
package com.main.video.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.main.video.App;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackVideoTest {

  /**
   * Overwrites App's static edition field by reflection, so each test can choose the edition the
   * receiver sees.
   */
  private static void setEdition(int edition) throws Exception {
    Field field = App.class.getDeclaredField("edition");
    field.setAccessible(true);
    field.set(null, edition);
  }

  /**
   * The edition is static and outlives a test, so it goes back to main after each one.
   */
  @After
  public void restore() throws Exception {
    setEdition(App.EDITION_MAIN);
  }

  /**
   * Delivers an install-referrer intent straight to a new receiver, then returns the default
   * preferences where its result is stored.
   */
  private static SharedPreferences receive(String referrer) {
    Context context = RuntimeEnvironment.getApplication();
    new TrackVideo().onReceive(context, new Intent("com.android.vending.INSTALL_REFERRER")
        .putExtra("referrer", referrer));
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  /** A lite install from a "utm_source=lite" link, plain or percent-encoded, unlocks pro time. */
  @Test
  public void liteReferrerUnlocksProTime() throws Exception {
    setEdition(App.EDITION_LITE);
    // A source other than lite writes no unlock time.
    assertFalse(receive("utm_source=other&utm_medium=x").contains("lite_unlock_time"));
    // The percent-encoded form (%3D for =, %26 for &) is accepted too and unlocks.
    assertTrue(receive("utm_source%3Dlite%26utm_medium%3Dx").contains("lite_unlock_time"));
    // Unlocking also stores a day count of 0. The default of −1 shows the key was really written.
    assertEquals(0, receive("utm_source=lite&utm_medium=x").getInt("lite_unlock_days", -1));
  }

  /** The main edition ignores the referrer. */
  @Test
  public void otherEditionsIgnoreTheReferrer() {
    // No edition is set here, so the receiver runs under whatever App holds. That is main after
    // any earlier test's restore, and even a lite referrer then writes nothing.
    assertFalse(receive("utm_source=lite&utm_medium=x").contains("lite_unlock_time"));
  }
}
