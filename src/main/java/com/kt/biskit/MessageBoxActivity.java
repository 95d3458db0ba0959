/*
 * Shows an alarm in three ways at once: a status-bar notification, a played sound and a dialog
 * holding the alarmContent extra. On Android O and later the notification goes through a
 * high-importance channel; earlier versions use maximum priority with the default sound, vibration
 * and lights. Tapping the notification, or the dialog's open button, starts MainActivity in a new
 * task. The confirm button finishes this activity.
 */
package com.kt.biskit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageBoxActivity extends Activity {

    /**
     * Fixed ID, so each new alarm replaces the previous alarm notification instead of adding
     * another.
     */
    int notifyID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_box);

        String alarmContent = getIntent().getStringExtra("alarmContent");

        // The same intent serves the notification's content intent and the dialog's open button.
        final Intent notificationIntent = new Intent(MessageBoxActivity.this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with no flags returns an existing matching PendingIntent if there is one.
        PendingIntent pIntent = PendingIntent.getActivity(MessageBoxActivity.this, 0, notificationIntent, 0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){

            // Creating a channel whose ID already exists keeps the existing channel's settings, so
            // this pattern applies only when the channel is first created.
            NotificationChannel channelMessage = new NotificationChannel("channel_id", "Bus Alarm", NotificationManager.IMPORTANCE_HIGH);
            // Durations in milliseconds that alternate between off and on, starting with a wait.
            channelMessage.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            channelMessage.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channelMessage);

            Notification.Builder builder = new Notification.Builder(MessageBoxActivity.this, "channel_id")
                    .setContentTitle("Biskit Alarm")        // required
                    .setContentText(alarmContent)           // required
                    .setSmallIcon(R.drawable.notification)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true);

            notificationManager.notify(notifyID, builder.build()); // 고유숫자로 노티피케이션 동작시킴
        } else {
            // notification
            Notification notification = new Notification.Builder(this)
                    .setContentTitle("Biskit Alarm")
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentText(alarmContent)
                    .setSmallIcon(R.drawable.notification)
                    .setContentIntent(pIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();

            notificationManager.notify(notifyID, notification);
        }

        // 노티피케이션 메세지 + 소리
        Uri alarmSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarm_sound);
        RingtoneManager.getRingtone(getApplicationContext(), alarmSound).play();

        LinearLayout linearLayout = (LinearLayout)View.inflate(this, R.layout.alert_notification, null);
        TextView notification_content = linearLayout.findViewById(R.id.notification_content);
        notification_content.setText(alarmContent);

        // 확인 버튼 리스너
        linearLayout.findViewById(R.id.notification_content_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 메인열기 버튼 리스너
        linearLayout.findViewById(R.id.notification_content_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity( notificationIntent );
            }
        });

        // 메세지 다이얼로그 생성
        AlertDialog alertDialog = new AlertDialog.Builder(this).show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();

        // Raw pixels, not scaled by screen density, so the dialog's physical width varies between
        // devices.
        params.width = 750; // 폭 750 px
        alertDialog.setContentView(linearLayout);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setAttributes(params);
    }

}
