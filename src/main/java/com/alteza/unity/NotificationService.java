/*
 * Posts a rich notification built from a Notification object, but only while the activity's static
 * inBackground flag is true and no notification was posted by this instance in the last 60
 * seconds. onShowNotification reads the notification's fields and serialises its actions to JSON
 * text. It parses that text back into NotificationAction objects, and requires a title and a small
 * icon before posting. On the first post it creates the notification channel and a
 * NotificationHelper, which are then reused. lastNotified, channelCreated and notificationHelper
 * belong to the instance, so the throttle and the one-time setup apply per object. Any Throwable
 * is caught and logged rather than thrown.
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

public class NotificationService{

    private static String TAG = "spaceape";
    /**
     * Public constant that is not read anywhere in this class; posted notifications use the id
     * carried by each Notification.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Time of the last successful post. It stays null until one succeeds, so the first call is
     * never throttled.
     */
    private Date lastNotified;
    private NotificationHelper notificationHelper;

    private boolean channelCreated = false;

    public void onShowNotification(Context context, Notification notification) {

        Intent mainIntent;
        try {
            final PackageManager pm = context.getPackageManager();
            mainIntent = pm.getLaunchIntentForPackage(context.getPackageName());

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(mainIntent);

            // Throttle window: if lastNotified was 30 s ago it is after oneMinuteAgo and the call
            // is skipped, while 61 s ago lets it through.
            Date oneMinuteAgo = new Date(System.currentTimeMillis() - 60000);
            if (lastNotified == null || !lastNotified.after(oneMinuteAgo)) {
                Log.v(TAG, "Processing notification...");
                // Static flag owned by the activity: it starts true, onResume sets it false and
                // onStop sets it true, so posting happens only once the activity has stopped.
                boolean inBackground = SpaceApeActivity.inBackground;

                if (inBackground) {
                    Log.v(TAG, "not in background");

                    int id = notification.getId();
                    String title = notification.getTitle();
                    String subtitle = notification.getSubtitle();
                    String ticker = notification.getTicker();
                    String bigTitle = notification.getBigTitle();
                    String bigIcon = notification.getBigLargeIcon();
                    String bigPicture = notification.getBigImage();
                    String smallIcon = notification.getIcon();


                    // If actionsJson() returned null this would throw, and the outer catch would
                    // end the call with nothing posted.
                    String actions = notification.actionsJson().toString();
                    String defaultAction = null;
                    if (notification.getDefaultAction() != null){
                        defaultAction = notification.getDefaultAction().toJson().toString();
                    }

                    Log.d(TAG, "DefaultAction: " + defaultAction);
                    Log.d(TAG, "Actions: " + actions);
                    List <NotificationAction> actionsList = new ArrayList<NotificationAction>();
                    // Actions that fail to parse are dropped silently, leaving an empty list, so
                    // the notification still posts with no buttons.
                    if (actions != null && !"".equals(actions)){
                        try{
                            JSONArray actionsArray = new JSONArray(actions);
                            actionsList = NotificationAction.fromJson(actionsArray);
                        }
                        catch(Throwable e){
                        }
                    }

                    NotificationAction defaultNotificationAction = null;
                    // defaultNotificationAction stays null both when there is no default action
                    // and when its JSON fails to parse.
                    if (defaultAction != null && !"".equals(defaultAction)){
                        try{
                            defaultNotificationAction = NotificationAction.fromJson(new JSONObject(defaultAction));
                        }
                        catch(Throwable e){
                        }
                    }

                    // Only the title and the small icon are required; subtitle, ticker and the
                    // big-style fields may be null and are passed through unchanged.
                    if (title == null || "".equals(title) || smallIcon == null || "".equals(smallIcon)) {
                        Log.e(TAG, "Missing title or message " + title + "," + smallIcon);
                        // ignore empty notifications as they serve no purpouse, it's a fall back
                    } else {
                        // The flag is set before the work, so channel and helper setup run at most
                        // once per instance, and the channel exists before the helper posts its
                        // first notification.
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

                        // Stamped only after a post, so skipped, invalid or failed notifications
                        // don't start the 60-second window.
                        lastNotified = new Date();
                    }
                }
            } else {
                Log.d(TAG, "notification too recent - skipping double notification");
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed handling intent", e);
        } finally {
            Log.v(TAG, "stopForeground");
        }
    }

    private void createNotificationChannel(Context context) {
        // Channels exist only from API 26; on older versions no channel is needed and the method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            CharSequence name = "Game";
            String description = "Space Ape Games";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel uses NotificationHelper.CHANNEL_ID, which ties it to the notifications
            // the helper builds, with high importance and blue lights.
            NotificationChannel mChannel = new NotificationChannel(NotificationHelper.CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);

            notificationMgr.createNotificationChannel(mChannel);
        }
    }

     /**
      * Returns null, so nothing can bind to this object through this method.
      */
     public IBinder onBind(Intent intent) {
        return null;
    }
}
