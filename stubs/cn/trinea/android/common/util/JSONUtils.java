// Stands in for cn.trinea.android.common.util.JSONUtils: reads one member of a JSON object text,
// falling back to the given default when the text or the member is missing or malformed.
package cn.trinea.android.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    public static JSONArray getJSONArray(String json, String key, JSONArray defaultValue) {
        try {
            return new JSONObject(json).getJSONArray(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static JSONObject getJSONObject(String json, String key, JSONObject defaultValue) {
        try {
            return new JSONObject(json).getJSONObject(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}
