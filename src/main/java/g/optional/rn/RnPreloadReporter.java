/*
 * Sends preload events to AppLogTracker. Each carries a JSON object with url, panel_url and
 * priority, and the result events also carry result.
 */
package g.optional.rn;

import g.wrapper.common_business.applog_global.AppLogTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the start and the result (1 success, 0 failure) of each preload.
 */
public class RnPreloadReporter {

    public static void reportDataPreload(String url, String panelUrl, int priority) {
        report("rn_data_preload", url, panelUrl, priority, null);
    }

    public static void reportDataPreloadResult(String url, String panelUrl, int priority, int result) {
        report("rn_data_preload_result", url, panelUrl, priority, result);
    }

    public static void reportImagePreload(String url, String panelUrl, int priority) {
        report("rn_image_preload", url, panelUrl, priority, null);
    }

    public static void reportImagePreloadResult(String url, String panelUrl, int priority, int result) {
        report("rn_image_preload_result", url, panelUrl, priority, result);
    }

    private static void report(String event, String url, String panelUrl, int priority, Integer result) {
        JSONObject params = new JSONObject();
        try {
            // putOpt leaves out null values. A start event therefore has no result key, and a null
            // panel url has no panel_url key. This is why NetworkModulesTest sees priority right
            // after url for image1.
            params.putOpt("url", url).putOpt("panel_url", panelUrl).put("priority", priority).putOpt("result", result);
        } catch (JSONException e) {
            // Only a null name throws, and the names are given.
        }
        AppLogTracker.trackEvent(event, params);
    }
}
