/*
 * Receives push messages and turns them into system notifications that open MainActivity. The data
 * payload is read from its title and text keys, and the notification payload from its title and
 * body. Each payload that is present produces one call to sendNotification. That method builds a
 * channel-based notification on Android O and later, and a maximum-priority one on earlier
 * versions.
 */
package com.kt.biskit;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        //Data Part
        if (remoteMessage.getData().size() > 0) {
            sendNotification(
                    remoteMessage.getData().get("title"),
                    remoteMessage.getData().get("text")
            );
        }

        //Notification Part
        if (remoteMessage.getNotification() != null) {
            sendNotification(
                    remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody()
            );
        }
    }

    /**
     * 노티피케이션 생성 및 실행하는 부분.
     */
    private void sendNotification(String messageTitle, String messageBody) {
        Intent notificationIntent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with no flags returns an existing matching PendingIntent if there is one.
        PendingIntent pIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, notificationIntent, 0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // Uses the same channel ID as MessageBoxActivity. Whichever creates the channel first
            // fixes its vibration pattern, because creating it again keeps the existing settings.
            NotificationChannel channelMessage = new NotificationChannel("channel_id", "Bus Alarm", NotificationManager.IMPORTANCE_HIGH);
            channelMessage.setVibrationPattern(new long[]{100, 200, 100, 200});
            channelMessage.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channelMessage);

            Notification.Builder builder = new Notification.Builder(MyFirebaseMessagingService.this, "channel_id")
                    .setContentTitle(messageTitle)        // required
                    .setContentText(messageBody)           // required
                    .setSmallIcon(R.drawable.notification)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true);

            // ID 0 differs from the alarm popup's ID 1, so a push notification and an alarm
            // notification do not replace each other.
            notificationManager.notify(0 /* ID of notification */, builder.build());
        } else {
            // notification
            Notification notification = new Notification.Builder(this)
                    .setContentTitle(messageTitle)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentText(messageBody)
                    .setSmallIcon(R.drawable.notification)
                    .setContentIntent(pIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();

            notificationManager.notify(0, notification);
        }
    }

}
