/*
 * Turns a Notification into a posted Android notification, gated on the activity's static
 * inBackground flag and a 60-second per-instance throttle. onShowNotification extracts the fields,
 * rebuilds the default action and the action buttons from their JSON form, and logs any parse
 * failure. It then rejects notifications without a title or a small icon. The first accepted post
 * creates the notification channel and a NotificationHelper, held in instance fields and reused
 * afterwards. lastNotified is set only after a post, so rejected or failed notifications leave the
 * throttle window untouched. createNotificationChannel is static and package-private, so other
 * classes in the package can register the same channel.
 */
package com.alteza.unity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowNotification {

    private static String TAG = "spaceape";
    /**
     * Null until the first successful post, which lets the first notification through without a
     * time check.
     */
    private Date lastNotified;
    private NotificationHelper notificationHelper;

    /**
     * Guards the one-time channel and helper setup; notificationHelper is non-null exactly when
     * this is true.
     */
    private boolean channelCreated = false;

    public void onShowNotification(Context context, Notification notification) {

        // Dont do anything if app is in foreground

        try {
            final PackageManager pm = context.getPackageManager();
            Intent mainIntent = pm.getLaunchIntentForPackage(context.getPackageName());
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(mainIntent);

            // A notification posted 45 s ago is after oneMinuteAgo and blocks this one; one posted
            // 90 s ago does not.
            Date oneMinuteAgo = new Date(System.currentTimeMillis() - 60000);
            if (lastNotified == null || !lastNotified.after(oneMinuteAgo)) {
                Log.v(TAG, "Processing notification...");
                // The activity sets this true in onStop and false in onResume; its initial value
                // is true.
                boolean inBackground = SpaceApeActivity.inBackground;

                if (inBackground) {
                    Log.v(TAG, "not in background");
                    String title = notification.getTitle();
                    // The actions are serialised here and reparsed below, so
                    // NotificationAction.fromJson sees the same JSON form the Notification
                    // produces.
                    String actions = notification.actionsJson().toString();
                    String defaultAction = null;
                    if (notification.getDefaultAction() != null){
                        defaultAction = notification.getDefaultAction().toJson().toString();
                    }
                    Log.d(TAG, "DefaultAction: " + defaultAction);
                    Log.d(TAG, "Actions: " + actions);

                    String smallIcon = notification.getIcon();
                    String subtitle = notification.getSubtitle();

                    int id = notification.getId();
                    String ticker = notification.getTicker();
                    String bigTitle = notification.getBigTitle();
                    String bigIcon = notification.getBigLargeIcon();
                    String bigPicture = notification.getBigImage();

                    List <NotificationAction> actionsList = new ArrayList<NotificationAction>();
                    // An empty actions string skips parsing and leaves an empty list; a parse
                    // error is logged and also leaves the list empty, so the post still goes
                    // ahead.
                    if (actions != null && !"".equals(actions)){
                        try{
                            JSONArray actionsArray = new JSONArray(actions);
                            actionsList = NotificationAction.fromJson(actionsArray);

                            Log.v(TAG, "Processing actions " + actionsArray.length());
                        }
                        catch(Throwable e){
                            Log.e(TAG, "Failed to parse actions", e);
                        }
                    }

                    NotificationAction defaultNotificationAction = null;
                    // When the JSON is missing or fails to parse, the default action stays null
                    // and is passed to the helper as null.
                    if (defaultAction != null && !"".equals(defaultAction)){
                        try{
                            defaultNotificationAction = NotificationAction.fromJson(new JSONObject(defaultAction));
                        }
                        catch(Throwable e){
                            Log.e(TAG, "Failed to parse default action", e);
                        }
                    }

                    // Title and small icon are both mandatory; a notification missing either is
                    // logged and dropped without touching lastNotified.
                    if (title == null || "".equals(title) || smallIcon == null || "".equals(smallIcon)) {
                        Log.e(TAG, "Missing title or message " + title + "," + smallIcon);
                        // ignore empty notifications as they serve no purpouse, it's a fall back
                    } else {
                        // Setting the flag first means a throw inside setup is not retried on
                        // later calls.
                        if (!channelCreated){
                            channelCreated = true;
                            createNotificationChannel(context);
                            notificationHelper = new NotificationHelper(context);
                        }
                        notificationHelper.showNotification(
                                id,
                                smallIcon, // drawable
                                title, // text
                                subtitle, // text
                                ticker,
                                bigTitle, // text
                                bigIcon, // drawable
                                bigPicture, // drawable
                                defaultNotificationAction,
                                actionsList.toArray(new NotificationAction[actionsList.size()]) // actions
                        );
                        // Only successful posts start the next 60-second window.
                        lastNotified = new Date();
                    }
                }
            } else {
                Log.d(TAG, "notification too recent - skipping double notification");
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed handling intent", e);
        }
    }

    /**
     * Static so it can run without an instance; the call to the notification manager happens only
     * on API 26 and above.
     */
    static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            CharSequence name = "Game";
            String description = "Space Ape Games";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel id comes from NotificationHelper.CHANNEL_ID so posted notifications land
            // in this channel.
            NotificationChannel mChannel = new NotificationChannel(NotificationHelper.CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);

            notificationMgr.createNotificationChannel(mChannel);
        }
    }

    /**
     * Always returns null, so no binder is offered.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

}
