/*
 * Exposes two React Native methods. The first, share, opens the SDK share panel for a link and
 * settles the promise from the panel's share-result event. It checks params and the current
 * activity on the calling thread, then builds the share model and panel on the UI thread. The
 * panel id comes from the "share" section of the SDK raw config. The second, getBindCode, resolves
 * at once with values read from static game-role and account state.
 */
package com.bytedance.ttgame.module.rn.modules;

import android.app.Activity;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback;
import com.bytedance.ttgame.module.share.api.entity.TTShareModel;
import com.bytedance.ttgame.module.share.api.entity.TTShareResult;
import com.bytedance.ttgame.module.share.api.panel.TTPanelContent;
import com.bytedance.ttgame.module.share.api.panel.TTPanelContentBuilder;
import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import g.optional.rn.AccountService;
import g.optional.rn.GameRoleInfo;
import g.optional.rn.RnTraceLogger;

import java.util.HashMap;

import javax.annotation.Nonnull;

import org.json.JSONObject;

import timber.log.Timber;

public class RNShareModule extends ReactContextBaseJavaModule {
    private static final String TAG = "RNShareModule";

    private static final String MODULE_NAME = "RNShareModule";

    public RNShareModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void share(final ReadableMap params, final Promise promise) {
        // A null map is rejected before any start trace is written, so only an error trace records
        // the call.
        if (params == null) {
            promise.reject("-1", "params is null");
            RnTraceLogger.logError(getName() + "-share", "params is null", "");
            return;
        }
        final String paramsJson = params.toString();
        RnTraceLogger.logStart(getName() + "-share", paramsJson);

        Timber.tag(TAG).i("call native method : share, request:" + paramsJson);

        final Activity activity = getCurrentActivity();
        // With no foreground activity the promise is rejected without an error trace; the end
        // trace is also skipped by this return.
        if (activity == null) {
            promise.reject("-1", "share faile");
            return;
        }

        // The posted work runs later on the UI thread, so share returns and writes its end trace
        // before the model is built or the panel shown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The keys title, url, image and desc from the JavaScript map feed the model, and
                // the promise is settled only inside the event callback below.
                TTShareModel ttShareModel = new TTShareModel.Builder()
                        .setTitle(params.getString("title"))
                        .setLinkUrl(params.getString("url"))
                        .setThumbnailUrl(params.getString("image"))
                        .setText(params.getString("desc"))
                        .setIsOnlyShareH5(true)
                        .setEventCallBack(new TTShareEventCallback.EmptyShareEventCallBack() {
                            @Override
                            public void onShareResultEvent(TTShareResult ttShareResult) {
                                final HashMap<String, Object> result = new HashMap<String, Object>();
                                // A null result still counts as success and resolves with an empty
                                // channel string.
                                if (null != ttShareResult) {
                                    String channel = TTShareItemType.getChannel(ttShareResult.shareType);
                                    Timber.tag("gsdk_rn").i("shareType");
                                    Timber.tag(TAG).i(channel);

                                    result.put("channel", channel);
                                    // Only error code 10000 resolves with the channel; any other
                                    // code is traced together with its message and rejected as
                                    // "share fail".
                                    if (ttShareResult.errorCode == 10000) {
                                        promise.resolve(result);

                                    } else {
                                        RnTraceLogger.logError(RNShareModule.this.getName() + "-share", paramsJson, "errorcode:" + ttShareResult.errorCode + "&errorMessage:" + ttShareResult.errorMsg);
                                        promise.reject("-1", "share fail");
                                    }
                                } else {
                                    result.put("channel", "");
                                    promise.resolve(result);
                                }
                            }
                        })
                        .build();

                // panelId stays null when the config has no "share" object; when the object exists
                // but lacks the key, org.json optString returns an empty string instead.
                String panelId = null;
                JSONObject shareJson = ModuleManager.INSTANCE.getService(IMainInternalService.class)
                        .getSdkConfig().rawConfig.optJSONObject("share");
                if (shareJson != null) {
                    panelId = shareJson.optString("panelId");
                }
                TTPanelContent panelContent = new TTPanelContentBuilder(activity)
                        .withShareContent(ttShareModel)
                        .withPanelId(panelId)
                        .build();

                // Without a share service nothing else can settle the promise, so it is rejected
                // here; otherwise showPanel leaves settlement to the event callback.
                if (ModuleManager.INSTANCE.getService(IShareService.class) != null) {
                    ModuleManager.INSTANCE.getService(IShareService.class)
                            .showPanel(activity, panelContent);
                } else {
                    RnTraceLogger.logError(RNShareModule.this.getName() + "-share", paramsJson, "not have ShareService");
                    promise.reject("-1", "not have ShareService");
                }
            }
        });

        RnTraceLogger.logEnd(getName() + "-share", paramsJson);
    }

    /**
     * Resolves synchronously with the current static values and has no rejection path; the trace
     * tag written here differs from the method name.
     */
    @ReactMethod
    public void getBindCode(final Promise promise) {
        RnTraceLogger.logStart(getName() + "getClipCodeInfo", "");

        final HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("code", GameRoleInfo.getCode());
        result.put("host_gsdk_open_id", AccountService.getInstance().getOpenId());
        result.put("server_id", GameRoleInfo.serverId);
        result.put("role_id", GameRoleInfo.roleId);
        promise.resolve(result);
    }
}
