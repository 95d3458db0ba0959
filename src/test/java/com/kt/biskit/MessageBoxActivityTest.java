/*
 * Checks the alarm path end to end. A broadcast to AlarmReceiver with an alarmContent extra must
 * start MessageBoxActivity. That activity, set up from the very intent that was started, must then
 * post notification 1 titled "Biskit Alarm" with the same text and show a dialog whose
 * notification_content view repeats it.
 */
package com.kt.biskit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MessageBoxActivityTest extends BiskitHarness {

    @Test
    public void theAlarmBroadcastOpensThePopUpWithNotificationSoundAndDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String text = "'화정동' 도착 10분전 입니다.";
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("alarmContent", text));
        settle();
        // getNextStartedActivity takes the intent off Robolectric's queue of started activities,
        // so the activity below is built from this same intent, extra included.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageBoxActivity.class.getName(), popup.getComponent().getClassName());

        // A device has the bundled sound; Robolectric's media player knows it once it is described.
        Uri sound = Uri.parse("android.resource://com.kt.biskit/" + R.raw.alarm_sound);
        // MediaInfo(400, 0) describes a 400 ms sound with no preparation delay; Robolectric's
        // player rejects a data source it has no info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(400, 0));
        Robolectric.buildActivity(MessageBoxActivity.class, popup).setup();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Biskit Alarm", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        // getLatestDialog returns the dialog shown last, which here must be the one the activity
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text, ((TextView) dialog.findViewById(R.id.notification_content)).getText().toString());
    }
}
