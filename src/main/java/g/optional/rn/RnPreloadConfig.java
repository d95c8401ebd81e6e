/*
 * Reads the data_preload and image_preload arrays from the component config held by Lifecycle.
 * Each object entry is turned into a map by round-tripping it through RnJsonParser.
 */
package g.optional.rn;

import com.bytedance.ttgame.module.rn.Lifecycle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The preload lists of the component's config, each entry as a map.
 */
public class RnPreloadConfig {

    public static List<HashMap<String, Object>> getDataPreloadList() {
        return getList("data_preload");
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List<Map> getImagePreloadList() {
        // The raw cast returns the same list typed as List of Map; nothing is copied.
        return (List) getList("image_preload");
    }

    private static List<HashMap<String, Object>> getList(String name) {
        // Returns null when the module context is not yet set or the array is absent, so callers
        // must check for null.
        JSONArray array = Lifecycle.moduleContext == null ? null : Lifecycle.moduleContext.config.optJSONArray(name);
        if (array == null) {
            return null;
        }
        List<HashMap<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            // Entries that are not objects are skipped, so the list can be shorter than the array.
            if (entry != null) {
                list.add(RnJsonParser.parseToHashMap(entry.toString()));
            }
        }
        return list;
    }
}
