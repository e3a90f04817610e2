/*
 * Opens each purchase dialog on a bare activity, clicks its OK button and inspects the activity
 * that the click starts. The buy-pro prompt must start a view intent for the pro package's store
 * page with a referrer. The update prompt must start one for the app's stored store URL, which
 * ends in this package's id.
 */
package com.main.video.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.main.video.App;
import com.videoshow.editor.videoslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDialogsTest {

  /** Confirming the buy-pro prompt opens the pro edition's store page with the campaign referrer. */
  @Test
  public void buyProOpensTheProStorePage() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    PurchaseDialogs.showBuyProDialog(activity);
    // The dialog is taken as the latest one shown, so this must run right after the show call.
    ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();

    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    String url = intent.getDataString();
    // The pro edition's id is this package name with pro appended, and the referrer's equals sign
    // arrives URL-encoded as %3D.
    assertTrue(url, url.contains("details?id=" + activity.getPackageName() + "pro&referrer=utm_source%3D"));
  }

  /** Confirming the update prompt opens this app's store page; with no market app, its web page. */
  @Test
  public void updateOpensThisAppsStorePage() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    PurchaseDialogs.showUpdateAppDialog(activity);
    ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();

    Intent intent = shadowOf(activity).getNextStartedActivity();
    // The started intent carries exactly the stored URL.
    assertEquals(App.storeUrl, intent.getDataString());
    assertTrue(App.storeUrl.endsWith("details?id=" + activity.getPackageName()));
  }
}
