/*
 * Handles the hourly alarm by setting the showBoosterCaseView preference to 1 and posting an
 * expandable notification that opens MainActivity. onReceive puts a new builder into the field
 * before calling showNotification. showNotification sets the icons and texts, adds a big-text
 * style, turns on default sound and vibration and posts the result, so calling it before any
 * broadcast finds no builder.
 */
package com.calvevo.getfit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calvevo.getfit.activities.MainActivity;

import java.util.Date;

public class AlarmReceiver2 extends BroadcastReceiver {


    NotificationCompat.Builder notificationBuilder;



    public void showNotification(Context context) {
        PendingIntent pendingIntent;
        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The value is written to the preference file named after the package, and every alarm
        // writes 1 again rather than adding to it.
        prefs.edit().putInt("showBoosterCaseView", 1).apply();
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
        notificationBuilder.setContentText(context.getResources().getString(R.string.notif_description_hourly));

        // When the notification is expanded, this style shows the app name as title and the full
        // hourly description as body.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(context.getResources().getString(R.string.app_name));
        style.bigText(context.getResources().getString(R.string.notif_description_hourly));
        // Moves the expanded layout object into the notification object.
        notificationBuilder.setStyle(style);
        // This object only collects the DEFAULT_SOUND and DEFAULT_VIBRATE bits, which are passed
        // to the builder on the next lines.
        Notification notification = new Notification();
        notification.defaults |= Notification.DEFAULT_SOUND;
        // Vibration
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationBuilder.setDefaults(notification.defaults);
        notificationBuilder.setAutoCancel(true);


        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ID is seconds since the epoch modulo Integer.MAX_VALUE, so two alarms within one
        // second share an ID and the second replaces the first.
        mgr.notify((int)((new Date().getTime()/1000L)%Integer.MAX_VALUE), notificationBuilder.build());

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new builder per broadcast keeps the settings of one notification from carrying into
        // the next.
        notificationBuilder = new NotificationCompat.Builder(context);
        Log.i("OnReceive", "Hourly notification");
        showNotification(context);
    }

}
