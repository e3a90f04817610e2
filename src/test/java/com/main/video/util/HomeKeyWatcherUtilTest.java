/*
 * Registers a HomeKeyWatcherUtil with a recording listener and broadcasts
 * ACTION_CLOSE_SYSTEM_DIALOGS with three reasons. It then unregisters the watcher and broadcasts
 * once more.
 */
package com.main.video.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeKeyWatcherUtilTest {

  /**
   * Sends the close-system-dialogs broadcast with a reason extra, then idles the main looper so
   * registered receivers run before the next step.
   */
  private static void closeDialogs(Context context, String reason) {
    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Home and Recents presses reach the listener while the watcher is registered. */
  @Test
  public void homeAndRecentsReachTheListenerWhileRegistered() {
    Context context = RuntimeEnvironment.getApplication();
    final List<String> keys = new ArrayList<String>();
    HomeKeyWatcherUtil watcher = new HomeKeyWatcherUtil(context);
    watcher.setListener(new HomeKeyWatcherUtil.HomeKeyListener() {
      public void onRecentAppsPressed() {
        keys.add("recents");
      }

      public void onHomeKeyPressed() {
        keys.add("home");
      }
    });
    watcher.register();
    closeDialogs(context, "homekey");
    // The globalactions reason reaches neither callback, so only homekey and recentapps are
    // recorded.
    closeDialogs(context, "globalactions");
    closeDialogs(context, "recentapps");
    watcher.unregister();
    // This homekey broadcast is sent after unregister and adds nothing, so the list holds only the
    // two presses made while registered.
    closeDialogs(context, "homekey");

    assertEquals("[home, recents]", keys.toString());
  }
}
