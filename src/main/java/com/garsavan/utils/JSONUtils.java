package com.garsavan.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject whose reads and writes throw no checked exceptions; a missing object reads as empty
 * and a missing string as "".
 */
public class JSONUtils {

    private final JSONObject jsonObject;

    public JSONUtils() {
        this(new JSONObject());
    }

    public JSONUtils(JSONArray jsonArray, int position) {
        this(jsonArray.optJSONObject(position));
    }

    private JSONUtils(JSONObject jsonObject) {
        this.jsonObject = jsonObject == null ? new JSONObject() : jsonObject;
    }

    public void put(String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public JSONUtils getJSONObject(String key) {
        return new JSONUtils(jsonObject.optJSONObject(key));
    }

    public String getString(String key) {
        return jsonObject.optString(key);
    }
}
