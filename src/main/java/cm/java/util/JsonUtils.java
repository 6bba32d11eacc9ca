/*
 * Reads a string or an int from a JSONObject and returns a default when the object is null or the
 * lookup throws JSONException, for example for a missing key. Such errors are logged with their
 * message only. The two-argument forms default to "" and -1.
 */
package cm.java.util;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtils {
    private static final Logger LOG = LoggerFactory.getLogger("util");
    public static String getString(JSONObject obj, final String key) {
        return getString(obj, key, "");
    }

    public static String getString(JSONObject obj, final String key, String defaultValue) {
        if (obj == null) {
            return defaultValue;
        }
        try {
            return obj.getString(key);
        } catch (JSONException e) {
            LOG.error(e.getMessage());
        }
        return defaultValue;
    }

    public static int getInt(JSONObject obj, final String key) {
        // A stored value of -1 and a failed lookup both return -1 here; callers that must tell
        // them apart should pass their own default.
        return getInt(obj, key, -1);
    }

    public static int getInt(JSONObject obj, final String key, int defaultValue) {
        if(obj ==null){
            return defaultValue;
        }
        try {
            return obj.getInt(key);
        } catch (JSONException e) {
            LOG.error(e.getMessage());
        }
        return defaultValue;
    }
}
