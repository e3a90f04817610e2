/*
 * Feeds MyPushIntentService an intent whose "body" extra holds JSON with a nested title and text.
 * It runs the service's handler once, then checks the title, text and content intent of the
 * notification that comes out.
 */
package com.main.video.umengpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.main.video.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPushIntentServiceTest {

    @Test
    public void aPushMessageBecomesANotificationThatOpensHome() {
        // The JSON nests title and text in a "body" object inside the "body" extra, and those two
        // values become the notification's title and text.
        Intent message = new Intent().putExtra("body", "{\"body\":{\"title\":\"New themes\",\"text\":\"Ten more\"}}");
        Robolectric.buildIntentService(MyPushIntentService.class, message).create().handleIntent();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted through the NotificationManager is the one the handler
        // built.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New themes", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten more", shown.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent behind the content PendingIntent targets MainActivity, carries
        // REQUEST_CODE 2 and passes PushUtil.isPushOpen.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("REQUEST_CODE", 0));
        assertTrue(PushUtil.isPushOpen(open));
    }
}
