/*
 * Bridges a JavaScript request for an authorization code to RnDouYinAuth. The request map is
 * copied into a plain parameter map and the authorization flow is started on the current activity.
 * Its callback resolves the promise with an authCode map or rejects it with code "-1".
 * RnTraceLogger records the start, any failure and the end of each call.
 */
package com.bytedance.ttgame.module.rn.modules;

import com.bytedance.ttgame.framework.module.util.StringUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import g.optional.rn.RnCommonUtil;
import g.optional.rn.RnDouYinAuth;
import g.optional.rn.RnTraceLogger;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import timber.log.Timber;

/**
 * 抖音授权
 */
public class RNDouYinModule extends ReactContextBaseJavaModule {

    private static final String MODULE_NAME = "RNDouYinModule";
    private static final String TAG = "RNDouYinModule";

    public RNDouYinModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Rejects with "-1" when the param map is null, or when RnDouYinAuth reports it is
     * unsupported, before any field is read.
     */
    @ReactMethod
    public void getDouYinAuthCode(ReadableMap param, final Promise promise) {
        if (param == null) {
            RnTraceLogger.logFailure(getName() + "-getDouYinAuthCode", "", "params is null");
            promise.reject("-1", "params is null");
            return;
        }

        final String tag = getName() + "-getDouYinAuthCode";
        final String request = param.toString();
        RnTraceLogger.logStart(tag, request);
        Timber.tag(TAG).i("call native method : getDouYinAuthCode, request:" + param);
        if(RnDouYinAuth.isSupported()){
            // An empty or missing clientKey falls back to the one RnCommonUtil reads for the
            // current activity.
            String clientKey = param.getString("clientKey");
            if(StringUtil.isNullOrEmpty(clientKey)) {
                clientKey = RnCommonUtil.getClientKey(getCurrentActivity());
            }
            String scope = param.getString("scope");
            String state = param.getString("state");
            String successActivity = param.getString("successActivity");
            String failActivity = param.getString("failActivity");

            // The remaining fields are passed through unchanged under the same names.
            Map params = new HashMap();
            params.put("clientKey", clientKey);
            params.put("scope", scope);
            params.put("state", state);
            params.put("successActivity", successActivity);
            params.put("failActivity", failActivity);

            // The callback can run after this method has returned, which is why promise is
            // declared final for the anonymous class to capture.
            RnDouYinAuth.authorize(getCurrentActivity(), params, new RnDouYinAuth.AuthCallback() {
                @Override
                public void onSuccess(String authCode) {
                    Map<String, String> result = new HashMap<>();
                    result.put("authCode", authCode);
                    promise.resolve(result);
                }

                @Override
                public void onFailure(String errorMsg) {
                    RnTraceLogger.logFailure(tag, request, errorMsg);
                    promise.reject("-1", errorMsg);
                }
            });
        } else {
            RnTraceLogger.logFailure(tag, request, "not support");
            promise.reject("-1", "not support");
        }
        // logEnd runs once authorize has been started or the call rejected, not when the callback
        // fires, so it does not mark the end of the flow; a null param never reaches it.
        RnTraceLogger.logEnd(getName() + "-getDouYinAuthCode", request);
    }

}
