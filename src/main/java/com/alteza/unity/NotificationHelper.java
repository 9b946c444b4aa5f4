/*
 * Builds and posts a system notification from plain fields. Icon names are resolved to drawable
 * resources, or downloaded when they start with "http". The sound comes from the raw resource
 * named "notification". The builder uses CHANNEL_ID on Android O and later. A big-picture style is
 * added only when an image loads. Tapping runs the default action, or opens SpaceApeActivity if
 * there is none, and each action becomes a button. The built notification is posted under the
 * given id and also returned.
 */
package com.alteza.unity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

public class NotificationHelper {

    private static final String TAG = "spaceape";

    private Context context;
    private NotificationManager mNotificationManager;
    public static final String CHANNEL_ID = "SpaceApePush";

    public NotificationHelper(Context context) {
        this.context = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Downloads on the calling thread. It returns null if opening, reading or decoding fails,
     * since decodeStream gives null for data it cannot decode.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            Log.d(TAG, "loading " + url);
            InputStream in = new URL(url).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            Log.e(TAG, "Error loading " + url, e);
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * getIdentifier returns 0 when no raw resource has that name, so 0 means not found.
     */
    public int getRawId(String name) {
        int id = 0;
        try {
            id = this.context.getResources().getIdentifier(name, "raw", this.context.getPackageName());
            Log.d(TAG, "Got raw id " + id);
        } catch (Exception e) {
            Log.e(TAG, "Failed getting " + name, e);
        }
        return id;
    }

    public int getDrawableId(String name) {
        int id = 0;
        try {
            id = this.context.getResources().getIdentifier(name, "drawable", this.context.getPackageName());
        } catch (Exception e) {
            Log.e(TAG, "Failed getting " + name, e);
        }
        return id;
    }

    /**
     * If name resolves to 0, defaultName is tried. For example, an unknown icon name falls back to
     * "ic_notification".
     */
    public int getDrawableId(String name, String defaultName) {
        int id = getDrawableId(name);
        if (id == 0) {
            Log.d(TAG, "Using default rather than " + name);
            id = getDrawableId(defaultName);
        }

        return id;
    }

    /**
     * A null or empty icon takes defaultValue. Values starting with "http" are downloaded, and
     * others are looked up as drawables. The result is null when nothing is found.
     */
    public Bitmap loadBitMap(String icon, String defaultValue) {
        Bitmap b = null;

        if (icon == null || "".equals(icon)) {
            icon = defaultValue;
        }

        if (icon != null && !"".equals(icon)) {
            if (icon.startsWith("http")) {
                b = loadBitmap(icon);
            } else {
                int id = getDrawableId(icon);
                if (id != 0) {
                    b = BitmapFactory.decodeResource(this.context.getResources(), id);
                }
            }
        }
        return b;
    }

    public android.app.Notification showNotification(int notificationId, String icon, String title, String subtitle, String ticker, String bigTitle, String bigLargeIcon,
            String bigImage, NotificationAction defaultAction, NotificationAction[] actions) {

        int smallIconId = getDrawableId(icon, "ic_notification");

        // Without a raw "notification" resource the URI ends in "/0".
        String uriPath = "android.resource://" + this.context.getPackageName() + "/" + getRawId("notification");
        Uri soundUri = Uri.parse(uriPath);
        Log.d(TAG, "Sound " + uriPath);
        android.app.Notification.Builder mBuilder;
        // Creating the channel again, after ShowNotification did, changes nothing.
        ShowNotification.createNotificationChannel(context);
        // The constructor that takes a channel id exists only from API 26, so older devices use
        // the one that takes only a context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new android.app.Notification.Builder(context, CHANNEL_ID);
        } else {
            mBuilder = new android.app.Notification.Builder(this.context);
        }

        mBuilder.setSmallIcon(smallIconId);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(subtitle);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(soundUri);
        mBuilder.setDefaults(android.app.Notification.DEFAULT_VIBRATE);
        mBuilder.setTicker(ticker);

        Bitmap bi = loadBitMap(bigImage, null);
        Bitmap bli = null;
        // != compares references, so the large icon is skipped only when both arguments are the
        // same String object.
        if (icon != bigLargeIcon) {
            bli = loadBitMap(bigLargeIcon, null);
        }

        // The style is added only when the big image loaded. It also shows the large icon in the
        // expanded view when that icon loaded.
        if (bi != null) {
            android.app.Notification.BigPictureStyle style = new android.app.Notification.BigPictureStyle();
            style.setBigContentTitle(bigTitle).setSummaryText(subtitle);

            if (bi != null) {
                style.bigPicture(bi);
            }

            if (bli != null) {
                style.bigLargeIcon(bli);
            }

            mBuilder.setStyle(style);

        }

        // The large icon is set on the builder whether or not a style was added, so it also shows
        // in the collapsed view.
        if (bli != null) {
            mBuilder.setLargeIcon(bli);
        }

        // Creates an explicit intent for an Activity in your app.
        if (defaultAction != null) {
            Log.d(TAG, "Got custom default action");
            mBuilder.setContentIntent(defaultAction.toPendingIntent(context));
        } else {
            Intent resultIntent = new Intent(this.context, SpaceApeActivity.class);
            mBuilder.setContentIntent(
                    PendingIntent.getActivity(this.context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE));
        }

        // actions must not be null. An empty array adds no buttons.
        Log.d(TAG, "Actions: " + actions.length);
        for (NotificationAction action : actions) {
            int imageId = 0;
            if (action.image != null) {
                // imageId stays 0, meaning no icon, when the image is null or names no drawable.
                imageId = this.context.getResources().getIdentifier(action.image, "drawable", this.context.getPackageName());
            }

            Log.d(TAG, "Adding Action: " + action.text);
            mBuilder.addAction(imageId, action.text, action.toPendingIntent(context));
        }

        android.app.Notification noti = mBuilder.build();
        // Posting with an id that is already shown replaces that notification.
        mNotificationManager.notify(notificationId, noti);
        return noti;
    }

}
