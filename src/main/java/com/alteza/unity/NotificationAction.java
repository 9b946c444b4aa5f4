/*
 * Describes one notification action: an image name, a label text and a list of Parameter objects.
 * It converts to and from JSON for storage with Notification. It can also build a PendingIntent
 * that opens the app's launch activity when the action is chosen.
 */
package com.alteza.unity;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationAction {

    private static final String TAG = "spaceape";

    public String image;
    public String text;
    public List<Parameter> parameters = new ArrayList<Parameter>();

    public NotificationAction(String image, String text, List<Parameter> parameters) {
        this.image = image;
        this.text = text;
        this.parameters = parameters;
    }

    public NotificationAction() {
    }

    /**
     * Elements are read in order. If any element fails, the whole list is rejected with a
     * RuntimeException that carries the array text.
     */
    public static List<NotificationAction> fromJson(JSONArray json) {
        try {
            List<NotificationAction> actions = new ArrayList<NotificationAction>();
            for (int i = 0; i < json.length(); ++i) {
                actions.add(fromJson(json.getJSONObject(i)));
            }
            return actions;

        } catch (Throwable e) {
            throw new RuntimeException("Can't parse NotificationActions: " + json.toString(), e);
        }
    }

    public static NotificationAction fromJson(JSONObject json) {
        try {
            // The null fallback keeps a missing text or image as null, whereas
            // Notification.fromJson turns missing fields into "".
            String text = json.optString("text", null);
            String image = json.optString("image", null);

            List<Parameter> parameters = Parameter.fromJson(json.optJSONArray("parameters"));

            return new NotificationAction(image, text, parameters);

        } catch (Throwable e) {
            throw new RuntimeException("Can't parse NotificationAction: " + json.toString(), e);
        }
    }

    /**
     * The launch intent carries none of this action's text or parameters, so every action opens
     * the app the same way. Request code 0 with FLAG_UPDATE_CURRENT means the same PendingIntent
     * is reused each time.
     */
    public PendingIntent toPendingIntent(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(launchIntent);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return resultPendingIntent;
    }

    /**
     * A null text or image is left out of the object, because putting a null value removes the
     * key.
     */
    public JSONObject toJson() {
        try {
            JSONObject j = new JSONObject();
            j.put("text", this.text);
            j.put("image", this.image);

            JSONArray params = new JSONArray();
            for (Parameter p : this.parameters) {
                params.put(p.toJson());
            }
            j.put("parameters", params);

            return j;

        } catch (Throwable e) {
            throw new RuntimeException("Can't generate NotificationAction", e);
        }
    }
}
