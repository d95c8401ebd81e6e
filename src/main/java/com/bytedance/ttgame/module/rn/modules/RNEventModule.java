/*
 * Forwards analytics and monitoring events from JavaScript to native trackers. Parameters arrive
 * as JSON strings, and text that fails to parse becomes an empty JSONObject, so a malformed
 * payload still sends the event with no fields. The promise rejects with "-1" only when a tracker
 * throws.
 */
package com.bytedance.ttgame.module.rn.modules;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import g.wrapper.common_business.applog_global.AppLogTracker;
import g.wrapper.core.common_monitor.MonitorTracker;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 上报
 */
public class RNEventModule extends ReactContextBaseJavaModule {

    private static final String MODULE_NAME = "RNEventModule";
    private static final String TAG = "RNEventModule";

    public RNEventModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Sends eventName with the parsed params to AppLogTracker and resolves with true.
     */
    @ReactMethod
    public void trackEvent(String eventName, String eventParams, Promise promise) {
        Timber.tag(TAG).i("call native method : trackEvent, request:" + eventName + "&"  + eventParams);
        JSONObject params;
        try {
            params = new JSONObject(eventParams);
        } catch (JSONException e) {
            params = new JSONObject();
        }

        try {
            AppLogTracker.trackEvent(eventName, params);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("-1", "trackEvent fail");
        }
    }

    /**
     * Each of the three JSON strings is parsed on its own, so one bad string empties only that
     * part of the event.
     */
    @ReactMethod
    public void monitorEvent(
            String serviceName, String category, String metric, String extra, Promise promise) {

        JSONObject categoryJson;
        try {
            categoryJson = new JSONObject(category);
        } catch (JSONException e) {
            categoryJson = new JSONObject();
        }

        JSONObject metricJson;
        try {
            metricJson = new JSONObject(metric);
        } catch (JSONException e) {
            metricJson = new JSONObject();
        }

        JSONObject extraJson;
        try {
            extraJson = new JSONObject(extra);
        } catch (JSONException e) {
            extraJson = new JSONObject();
        }

        // The same event goes to MonitorTracker and then to ISdkMonitorLogService inside one try,
        // so if the first throws, the second is skipped and the promise rejects.
        try {
            MonitorTracker.logMonitorEvent(serviceName, categoryJson, metricJson, extraJson);
            ModuleManager.INSTANCE.getService(ISdkMonitorLogService.class).monitorEvent(serviceName, categoryJson, metricJson, extraJson);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("-1", "monitorEvent fail");
        }
    }
}
