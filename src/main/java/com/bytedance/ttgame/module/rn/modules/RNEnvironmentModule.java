/*
 * Answers JavaScript queries about the running SDK: login token and ids, common request
 * parameters, the game's server and role, login state, environment and region, emulator detection
 * and a secret uid. Most methods read from services obtained through ModuleManager or from static
 * helpers and resolve at once. That work is wrapped in RnTraceLogger start and end entries.
 * isEmulator alone answers asynchronously from a callback.
 */
package com.bytedance.ttgame.module.rn.modules;

import android.text.TextUtils;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.secure.api.ISecureEmulatorCallback;
import com.bytedance.ttgame.module.secure.api.ISecureService;
import com.bytedance.ttgame.rn.model.RnLoginBean;
import com.bytedance.ttgame.rn.model.RnUserInfo;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import g.optional.rn.AccountService;
import g.optional.rn.GameRoleInfo;
import g.optional.rn.RnEnvHelper;
import g.optional.rn.RnTraceLogger;
import g.wrapper.common_business.applog_global.AppLogInfo;
import g.wrapper.common_business.device_register_global.DeviceRegisterInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

public class RNEnvironmentModule extends ReactContextBaseJavaModule {

    private static final String MODULE_NAME = "RNEnvironmentModule";

    public RNEnvironmentModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Fills an RnUserInfo with the access token, the unique id as sdk_open_id, and the channel.
     * The channel is "" when the main service has no SDK config; getSdkConfig is called once for
     * the null check and once for the value.
     */
    @ReactMethod
    public void getUserInfo(Promise promise) {
        RnTraceLogger.logStart(getName() + "-getUserInfo", "");
        RnUserInfo userInfo = new RnUserInfo();
        userInfo.access_token = ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getAccessToken();
        userInfo.sdk_open_id = ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUniqueId();
        userInfo.channel = ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig() == null ?
                "" : ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig().getChannelOp();
        promise.resolve(userInfo);
        RnTraceLogger.logEnd(getName() + "-getUserInfo", "");
    }

    @ReactMethod
    public void getCommonParams(Promise promise) {
        RnTraceLogger.logStart(getName() + "-getCommonParams", "");
        Map<String, String> params = new HashMap<>();
        // Device parameters go in first, so the keys put below replace any of the same name that
        // addDeviceParams added.
        DeviceRegisterInfo.addDeviceParams(params, false);
        params.put("access_token", ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getAccessToken());
        // Language and country are joined by an underscore, e.g. "en_US" for an English US locale;
        // an empty country gives "en_".
        params.put("sdk_language", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        params.put("did", AppLogInfo.getDid());
        // Both the app id and the source of the sdk version depend on the build flavor.
        params.put("sdk_app_id", String.valueOf(FlavorUtilKt.isCnFlavor() ? 1781 : 1782));
        params.put("sdk_version", FlavorUtilKt.isCnFlavor() ?
                ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getSdkVersion() :
                ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getGlobalSdkVersion());
        params.put("gumiho_version", AccountService.getInstance().getVersion());
        promise.resolve(params);
        RnTraceLogger.logEnd(getName() + "-getCommonParams", "");
    }

    /**
     * 获取游戏设置的区服和角色信息
     */
    @ReactMethod
    public void getGameRoleAndServer(Promise promise) {
        RnTraceLogger.logStart(getName() + "-getGameRoleAndServer", "");
        WritableMap writableMap = Arguments.createMap();
        // Unlike BRNPreFetchModule, null ids from GameRoleInfo are passed through as they are
        // rather than replaced by empty strings.
        writableMap.putString("server_id", GameRoleInfo.serverId);
        writableMap.putString("role_id", GameRoleInfo.roleId);
        writableMap.putString("role_name", GameRoleInfo.roleName);
        promise.resolve(writableMap);
        RnTraceLogger.logEnd(getName() + "-getGameRoleAndServer", "");
    }

    /**
     * 返回当前是否为登录态
     */
    @ReactMethod
    public void isLogin(Promise promise) {
        RnTraceLogger.logStart(getName() + "-isLogin", "");
        RnLoginBean bean = new RnLoginBean();
        // Logged in means the SDK has a non-empty unique id; null and "" both count as logged out.
        bean.is_login = !TextUtils.isEmpty(ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUniqueId());

        promise.resolve(bean);
        RnTraceLogger.logEnd(getName() + "-isLogin", "");
    }

    /**
     * 获取当前环境
     */
    @ReactMethod
    public void getEnv(Promise promise) {
        RnTraceLogger.logStart(getName() + "-getEnv", "");
        Map<String, String> result = new HashMap<>();
        result.put("env", ModuleManager.INSTANCE.getService(IMainInternalService.class).getEnv());
        // The same region value from RnEnvHelper is returned under two keys.
        result.put("hostLoaction", RnEnvHelper.getRegion());
        result.put("serverRegion", RnEnvHelper.getRegion());
        promise.resolve(result);
        RnTraceLogger.logEnd(getName() + "-getEnv", "");
    }

    /**
     * Resolution is asynchronous: the secure service's callback resolves with isEmulator and
     * brand, or rejects with the numeric code as a string. The trace entries use the tag
     * "-isRealGetModel", not this method's name.
     */
    @ReactMethod
    public void isEmulator(Promise promise) {
        RnTraceLogger.logStart(getName() + "-isRealGetModel", "");
        ModuleManager.INSTANCE.getService(ISecureService.class).isEmulatorBackUp(new ISecureEmulatorCallback() {
            @Override
            public void OnSuccess(boolean isEmulator, String brand) {
                if (promise != null) {
                    WritableMap params = Arguments.createMap();
                    params.putBoolean("isEmulator", isEmulator);
                    params.putString("brand", brand);
                    promise.resolve(params);
                }
                RnTraceLogger.logEnd(getName() + "-isRealGetModel", "success");
            }

            @Override
            public void OnFailed(int code, String message) {
                if (promise != null) {
                    promise.reject(code + "", message);
                }

                RnTraceLogger.logFailure(getName() + "-isRealGetModel", code + "", message);
            }
        });
    }

    @ReactMethod
    public void getSecretUid(Promise promise) {
        RnTraceLogger.logStart(getName() + "-getSecretUid", "");
        Map<String, String> result = new HashMap<>();
        // Wraps the helper's value in a map under the key secretUid.
        result.put("secretUid", RnEnvHelper.getSecretUid());
        promise.resolve(result);
        RnTraceLogger.logEnd(getName() + "-getSecretUid", "");
    }

}
