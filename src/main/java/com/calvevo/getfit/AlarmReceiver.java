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

import com.calvevo.getfit.activities.StartActivity;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {

    NotificationCompat.Builder notificationBuilder;



    public void showNotification(Context context) {
        PendingIntent pendingIntent;
        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, StartActivity.class), 0);
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putInt("freecredits", 1).apply();
        notificationBuilder.a(pendingIntent);
        notificationBuilder.a(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        notificationBuilder.a(R.mipmap.ic_launcher);
        notificationBuilder.a((CharSequence) context.getResources().getString(R.string.app_name));
        notificationBuilder.b((CharSequence) context.getResources().getString(R.string.notif_description));

        Notification notification = new Notification();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        notification.defaults |= Notification.DEFAULT_SOUND;
        // Vibration
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationBuilder.b(notification.defaults);
        notificationBuilder.a(true);


        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.notify((int)((new Date().getTime()/1000L)%Integer.MAX_VALUE), notificationBuilder.a());

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationBuilder = new NotificationCompat.Builder(context);
        Log.i("OnReceive", "on notif");
        showNotification(context);

    }
}
