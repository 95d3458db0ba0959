/*
 * Feeds three messages to MyFirebaseMessagingService and reads notification 0 after each, so each
 * new post is expected to replace the last under that id. A data-only message takes its title and
 * text from the data map and opens MainActivity when tapped. A notification-only message uses its
 * title and body. Data holding only a title still posts that title.
 */
package com.kt.biskit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingServiceTest extends BiskitHarness {

    private static Notification posted() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void dataAndNotificationMessagesPostNotificationsThatOpenMain() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("title", "운행 변경");
        data.put("text", "내일은 2호차가 운행하지 않습니다.");
        service.onMessageReceived(new RemoteMessage("/topics/all", data, null));

        Notification notification = posted();
        assertEquals("운행 변경", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("내일은 2호차가 운행하지 않습니다.", notification.extras.getString(Notification.EXTRA_TEXT));
        // contentIntent is a PendingIntent; its shadow keeps the Intent it was made from, whose
        // component must be MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        service.onMessageReceived(new RemoteMessage("/topics/all", Collections.<String, String>emptyMap(),
                new RemoteMessage.Notification("공지", "새 공지가 있습니다.")));
        assertEquals("공지", posted().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("새 공지가 있습니다.", posted().extras.getString(Notification.EXTRA_TEXT));

        // There is no notification part and no text key here, so the title alone must still reach
        // the notification.
        service.onMessageReceived(new RemoteMessage("/topics/all", Collections.singletonMap("title", "운행 종료"), null));
        assertEquals("운행 종료", posted().extras.getString(Notification.EXTRA_TITLE));
    }
}
