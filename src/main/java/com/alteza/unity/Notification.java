/*
 * Holds the content of one local notification: its id, text fields, image names, a list of actions
 * and an optional default action. toJson and fromJson let LocalNotificationManager store it as a
 * file and read it back. Actions are written as a JSON array and the default action as a string
 * holding a JSON object. fromJson reads both through getString and parses them again.
 */
package com.alteza.unity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notification {

    private int id;
    private String title;
    private String subtitle;
    private String icon;
    private String ticker;
    private String bigTitle;
    private String bigLargeIcon;
    private String bigImage;
    /**
     * The list starts empty, so actionsJson works even if setActions is never called.
     */
    private List<NotificationAction> actions = new ArrayList<>();
    private NotificationAction defaultAction;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getBigTitle() {
        return bigTitle;
    }

    public void setBigTitle(String bigTitle) {
        this.bigTitle = bigTitle;
    }

    public String getBigLargeIcon() {
        return bigLargeIcon;
    }

    public void setBigLargeIcon(String bigLargeIcon) {
        this.bigLargeIcon = bigLargeIcon;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public List<NotificationAction> getActions() {
        return actions;
    }

    public void setActions(List<NotificationAction> actions) {
        this.actions = actions;
    }

    public NotificationAction getDefaultAction() {
        return defaultAction;
    }

    public void setDefaultAction(NotificationAction defaultAction) {
        this.defaultAction = defaultAction;
    }

    /**
     * Any failure is wrapped in a RuntimeException.
     */
    public static Notification fromJson(JSONObject json) {
        try {
            Notification n = new Notification();
            // A missing id gives 0, and a missing text field gives "" from optString.
            n.id = json.optInt("id");
            n.title = json.optString("title");
            n.subtitle = json.optString("subtitle");
            n.icon = json.optString("icon");
            n.ticker = json.optString("ticker");
            n.bigTitle = json.optString("bigTitle");
            n.bigImage = json.optString("bigImage");
            n.bigLargeIcon = json.optString("bigLargeIcon");

            if (json.has("actions")) {
                // getString on an array value returns its JSON text, which is parsed here. This
                // accepts both the array that toJson writes and a string holding array text.
                n.actions = NotificationAction.fromJson(new JSONArray(json.getString("actions")));
            }

            if (json.has("defaultAction")) {
                // toJson stores the default action as a string, so it is parsed again into a
                // JSONObject here.
                n.defaultAction = NotificationAction.fromJson(new JSONObject(json.getString("defaultAction")));
            }

            return n;
        } catch (Throwable e) {
            throw new RuntimeException("Can't parse Notification", e);
        }
    }

    public JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", this.id);
            // With org.json, putting a null value removes the key. A null title is therefore left
            // out, and after fromJson it comes back as "".
            obj.put("title", this.title);
            obj.put("icon", this.icon);
            obj.put("subtitle", this.subtitle);
            obj.put("ticker", this.ticker);

            obj.put("bigTitle", this.bigTitle);
            obj.put("bigImage", this.bigImage);
            obj.put("bigLargeIcon", this.bigLargeIcon);

            // The actions key is always written, and an empty list gives [].
            obj.put("actions", actionsJson());

            // The key is omitted when there is no default action, and fromJson then leaves
            // defaultAction null.
            if (defaultAction != null) {
                obj.put("defaultAction", defaultAction.toJson().toString());
            }

            return obj;

        } catch (Throwable e) {
            throw new RuntimeException("Can't toJson Notification", e);
        }
    }

    public JSONArray actionsJson() {

        JSONArray ret = new JSONArray();
        // Writes one JSON object per action, in list order.
        for (NotificationAction action : actions) {
            ret.put(action.toJson());
        }
        return ret;
    }
}
