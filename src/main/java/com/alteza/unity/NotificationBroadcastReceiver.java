package com.alteza.unity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that LocalNotificationManager sets, reads the stored notification back and
 * shows it. One ShowNotification serves the whole process, so its one-minute throttle holds across
 * broadcasts.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    private static final ShowNotification showNotification = new ShowNotification();

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra(LocalNotificationManager.NOTIFICATION_ID, 0);
        Notification notification = new LocalNotificationManager(context).popNotification(id);
        if (notification != null) {
            showNotification.onShowNotification(context, notification);
        }
    }
}
