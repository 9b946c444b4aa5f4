/*
 * Schedules local notifications. Each one is saved as JSON in a private file named FILE_PREFIX
 * plus an id, and an RTC_WAKEUP alarm is set that broadcasts that id to
 * NotificationBroadcastReceiver. The saved file is later read and deleted by popNotification, and
 * cancel deletes both the file and the alarm. cancelAll finds pending ids by listing those files.
 * Ids come from a counter that is kept in SharedPreferences, so they keep rising across restarts.
 */
package com.alteza.unity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalNotificationManager {

    public static final String SHOW_LOCAL_NOTIFICATION_ACTION = "Alarm.LocalNotification";
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    private static String TAG = "spaceape";

    private String FILE_PREFIX = "notification-";
    private String MAX_ID = "MAX_NOTIFICATION_ID";
    private Context context;
    private AlarmManager alarmManager;

    public LocalNotificationManager(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Returns the new id, or -1 if the file could not be written. Badly formed actions or
     * defaultAction JSON is only logged, and the notification is still scheduled without it.
     */
    public int schedule(long scheduleTimeMillis, String icon, String title, String subtitle, String ticker, String bigTitle, String bigLargeIcon,
            String bigImage, String defaultAction, String actions) {
        Notification notification = new Notification();
        notification.setId(nextId());

        notification.setTitle(title);
        notification.setSubtitle(subtitle);
        notification.setIcon(icon);
        notification.setTicker(ticker);
        notification.setBigTitle(bigTitle);
        notification.setBigImage(bigImage);
        notification.setBigLargeIcon(bigLargeIcon);

        try {
            // actions must be the text of a JSON array, and defaultAction the text of a JSON
            // object.
            if (actions != null && !"".equals(actions)) {
                notification.setActions(NotificationAction.fromJson(new JSONArray(actions)));
            }
        } catch (Throwable e) {
            Log.w(TAG, "Failed setting actions on notification", e);
        }
        try {
            if (defaultAction != null && !"".equals(defaultAction)) {
                notification.setDefaultAction(NotificationAction.fromJson(new JSONObject(defaultAction)));
            }
        } catch (Throwable e) {
            Log.w(TAG, "Failed setting default action on notification", e);
        }

        // The file is written before the alarm is set, so the receiver can find the data when the
        // alarm fires. If the write fails, no alarm is set.
        if (!saveNotification(notification)) {
            return -1;
        }

        alarmManager.set(AlarmManager.RTC_WAKEUP, scheduleTimeMillis, buildIntent(notification.getId()));
        // The seconds value is used only for the log. An alarm 90,500 ms ahead logs 90, and a time
        // in the past logs a negative number.
        long seconds = (scheduleTimeMillis - System.currentTimeMillis()) / 1000;

        Log.d(TAG, "Alarm scheduled " + notification.getId() + " in " + seconds + " secs ");
        return notification.getId();
    }

    public void cancel(int id) {
        Log.v(TAG, "Cancel notification " + id);
        String notificationName = FILE_PREFIX + id;
        context.deleteFile(notificationName);
        // buildIntent rebuilds an intent with the same request code and target. Extras are not
        // part of PendingIntent matching, so this finds the alarm that schedule set.
        alarmManager.cancel(buildIntent(id));
    }

    /**
     * Any failure, including a missing file, returns null. Because the file is deleted after
     * reading, a second call for the same id also returns null.
     */
    public Notification popNotification(int notificationId) {
        Log.v(TAG, "Loading notification " + notificationId);
        try {
            String notificationName = FILE_PREFIX + notificationId;
            FileInputStream fis = context.openFileInput(notificationName);
            StringBuffer fileContent = new StringBuffer("");

            byte[] buffer = new byte[1024];
            int n = 0;
            while ((n = fis.read(buffer)) != -1) {
                fileContent.append(new String(buffer, 0, n));
            }
            fis.close();
            Log.v(TAG, "loaded notification " + fileContent.toString());
            // The file is deleted before it is parsed, so malformed content is lost even though
            // null is returned.
            context.deleteFile(notificationName);
            return Notification.fromJson(new JSONObject(fileContent.toString()));
        } catch (Exception e) {
            Log.e(TAG, "Failed to load notification " + notificationId, e);
            return null;
        }
    }

    public void cancelAll() {
        try {
            // The catch surrounds the whole loop, so an exception stops the loop at that point.
            for (Integer id : getNotificationIds()) {
                cancel(id);
            }

        } catch (Throwable e) {
            Log.e(TAG, "failed cancelling", e);
        }
    }

    private Integer nextId() {
        // With no stored value the default is 0, so the first id is 1. commit writes
        // synchronously, so the new maximum is stored before the id is used.
        int id = getPrefs().getInt(MAX_ID, 0) + 1;
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(MAX_ID, id);
        editor.commit();
        Log.i(TAG, "next notification id " + id);

        return id;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("LocalNotificationManager", Context.MODE_PRIVATE);

    }

    private List<Integer> getNotificationIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (String filename : context.fileList()) {
            if (filename.startsWith(FILE_PREFIX)) {
                // For example, "notification-12" gives 12. A name with the prefix and a
                // non-numeric rest throws NumberFormatException.
                int id = Integer.parseInt(filename.substring(FILE_PREFIX.length(), filename.length()));
                ids.add(id);
            }
        }
        return ids;

    }

    private boolean saveNotification(Notification notification) {
        String notificationName = FILE_PREFIX + notification.getId();
        try {
            // An existing file for the same id is overwritten.
            FileOutputStream fos = context.openFileOutput(notificationName, Context.MODE_MULTI_PROCESS);
            String contents = notification.toJson().toString();
            fos.write(contents.getBytes());
            fos.close();
            Log.v(TAG, "Notification created " + notification.getId() + ": " + contents);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to save notification " + notification.getId(), e);
            return false;
        }
    }

    private PendingIntent buildIntent(int notificationId) {
        Intent notificationIntent = new Intent(context, NotificationBroadcastReceiver.class);
        notificationIntent.putExtra(NOTIFICATION_ID, notificationId);
        // Using the notification id as the request code gives each notification its own
        // PendingIntent, so cancelling one alarm leaves the others in place.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }
}
