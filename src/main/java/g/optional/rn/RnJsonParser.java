/*
 * Turns JSON text into plain Java values for JS. Objects become HashMaps, arrays become ArrayLists
 * and JSON null becomes null. Strings, numbers and booleans pass through as org.json parsed them.
 */
package g.optional.rn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RnJsonParser {

    /**
     * A JSON object body as nested maps and lists, or null when the body is no JSON object.
     */
    public static HashMap<String, Object> parseToHashMap(String body) {
        try {
            // A JSON array or non-JSON text throws here and yields null, so RnHttpRequester falls
            // back to the raw body text.
            return toMap(new JSONObject(body));
        } catch (JSONException e) {
            return null;
        }
    }

    private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    /**
     * Recurses through nesting; for example, {a:[1,{b:null}]} becomes {a=[1,{b=null}]}.
     */
    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
