/*
 * Receives a broadcast, copies its alarmContent extra into an intent for MessageBoxActivity and
 * launches that screen through a PendingIntent. If sending the PendingIntent fails, the exception
 * text is shown as a long toast.
 */
package com.kt.biskit;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent popupIntent = new Intent(context, MessageBoxActivity.class);
        String alarmContent = intent.getStringExtra("alarmContent");
        popupIntent.putExtra("alarmContent", alarmContent);

        PendingIntent pi = PendingIntent.getActivity(context, 0,  popupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        try { pi.send(); }
        catch (Exception e) { Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show(); }

    }

}
