/*
 * Bridges one React Native call to a native HTTP helper: sendRequest passes its string parameters
 * and the isJson flag to RnHttpRequester.request, then settles the JavaScript promise from the
 * helper's callback. On success the promise resolves with whatever object the helper returns; on
 * failure it is rejected with code "-1" and the helper's message.
 */
package com.bytedance.ttgame.module.rn.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import g.optional.rn.RnHttpRequester;
import g.optional.rn.RnTraceLogger;

import javax.annotation.Nonnull;

import timber.log.Timber;

public class RNHttpRequestModule extends ReactContextBaseJavaModule {
    private static final String TAG = "RNHttpRequestModule";

    private static final String MODULE_NAME = "RNHttpRequestModule";

    public RNHttpRequestModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void sendRequest(final String url, String type, String data, String header, int isJson, final Promise promise) {
        // One info string is built and reused for the start trace, the log line and the end trace,
        // so all three entries carry identical text and can be matched.
        String requestInfo = "url:" + url + "&type:" + type + "&data:" + data + "&header:" + header + "&isJson:" + isJson;

        RnTraceLogger.logStart(getName() + "-getRequest", requestInfo);

        Timber.tag(TAG).i("call native method : getRequest, request" + requestInfo);
        RnHttpRequester.request(url, type, data, header, isJson, new RnHttpRequester.Callback() {
            @Override
            public void onSuccess(Object data) {
                promise.resolve(data);
            }

            @Override
            public void onFailure(String errorMsg) {
                promise.reject("-1", errorMsg);
            }
        });

        // This runs as soon as request returns, which may be before either callback has settled
        // the promise, so it does not mark the end of the HTTP exchange.
        RnTraceLogger.logEnd(getName() + "-getRequest", requestInfo);
    }
}
