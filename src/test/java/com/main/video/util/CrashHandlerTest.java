/*
 * Installs a main-looper Handler on the CrashHandler singleton and passes it an uncaught exception
 * for a thread named worker-7. It then waits until the report message arrives and checks the
 * message's what and its text.
 */
package com.main.video.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

  /** An uncaught exception off the main thread is reported to the handler with its thread and cause. */
  @Test
  public void crashIsReportedToTheHandler() {
    final List<Message> reports = new ArrayList<Message>();
    CrashHandler.getInstance().setHandler(new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        // The message is copied because the Looper recycles msg once handleMessage returns, and a
        // kept reference could lose its what and obj.
        Message copy = new Message();
        copy.copyFrom(msg);
        reports.add(copy);
      }
    });
    Thread worker = new Thread("worker-7");
    CrashHandler.getInstance().uncaughtException(worker, new IllegalStateException("boom"));
    // The loop does not assume the report is queued before uncaughtException returns. It idles the
    // main looper in 10 ms steps for up to ten seconds until a message arrives.
    long deadline = System.currentTimeMillis() + 10000;
    while (reports.isEmpty() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.yield();
    }
    // Clearing the handler on the shared singleton keeps later crashes from posting into this
    // test's list.
    CrashHandler.getInstance().setHandler(null);

    // The report carries what -1 and a string obj that starts with the thread name and the
    // exception message.
    assertEquals(-1, reports.get(0).what);
    String report = (String) reports.get(0).obj;
    assertTrue(report, report.startsWith("At thread:worker-7\nException cause:boom"));
    assertTrue(report, report.contains("IllegalStateException"));
  }
}
