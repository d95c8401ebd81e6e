package g.optional.rn;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RnCommonUtil {

    /**
     * The error a promise rejects with when there is nothing to tell.
     */
    public static Exception createError() {
        return new Exception();
    }

    public static Exception createError(String message) {
        return new Exception(message);
    }

    public static WritableMap createSuccess() {
        WritableMap map = Arguments.createMap();
        map.putBoolean("success", true);
        return map;
    }

    /**
     * A JSON object's text as a map of its values' text, or null when it is no JSON object.
     */
    public static Map<String, String> parseMap(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The DouYin client key of the app's meta-data, or null when the app gives none.
     */
    public static String getClientKey(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("douyin_client_key");
        } catch (Exception e) {
            return null;
        }
    }
}
