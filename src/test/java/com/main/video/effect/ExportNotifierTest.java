/*
 * A Robolectric test of ExportNotifier. It posts an export notification, updates it and clears it
 * again under id 1, reading each state back through the shadow NotificationManager.
 */
package com.main.video.effect;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.main.video.bean.ExportNotifyBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportNotifierTest {

	/** The status bar shows the export's progress; at the end a tap opens the studio, and it can be cleared. */
	@Test
	public void progressIsShownThenPointsAtTheStudioAndIsCleared() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The shadow keeps posted notifications by id, so the test can read back what the notifier
		// showed.
		ShadowNotificationManager shown = shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE));
		ExportNotifier notifier = new ExportNotifier(screen);

		ExportNotifyBean bean = new ExportNotifyBean();
		bean.title = "Export";
		bean.tip = "encoding";
		bean.progress = 40;
		notifier.notifyProgress(bean, false);
		Notification n = shown.getNotification(1);
		assertNotNull(n);
		assertEquals("Export", String.valueOf(n.tickerText));

		bean.progress = 100;
		// clsName is given without its package. The expected component shows that com.main.video
		// is put in front of it for the tap intent once progress reaches 100.
		bean.clsName = "activity.MyStudioActivity";
		notifier.notifyProgress(bean, false);
		n = shown.getNotification(1);
		assertEquals("com.main.video.activity.MyStudioActivity",
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// A null bean with the flag set to true removes notification 1.
		notifier.notifyProgress(null, true);
		assertNull(shown.getNotification(1));
	}
}
