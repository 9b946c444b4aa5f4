package com.alteza.unity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A name/value pair: a start parameter of the activity, or a parameter of a NotificationAction,
 * stored as JSON with its action.
 */
public class Parameter {

    public String name;
    public String value;

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * A null array, as NotificationAction.fromJson passes for a missing "parameters" key, gives an
     * empty list.
     */
    public static List<Parameter> fromJson(JSONArray json) {
        try {
            List<Parameter> parameters = new ArrayList<Parameter>();
            for (int i = 0; json != null && i < json.length(); ++i) {
                JSONObject p = json.getJSONObject(i);
                parameters.add(new Parameter(p.optString("name", null), p.optString("value", null)));
            }
            return parameters;

        } catch (Throwable e) {
            throw new RuntimeException("Can't parse Parameters: " + json, e);
        }
    }

    public JSONObject toJson() {
        try {
            JSONObject j = new JSONObject();
            j.put("name", this.name);
            j.put("value", this.value);
            return j;
        } catch (Throwable e) {
            throw new RuntimeException("Can't generate Parameter", e);
        }
    }
}
