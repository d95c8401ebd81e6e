/*
 * Lets JavaScript switch a React Native debug flag on or off and read it back, both through
 * RnDebugSettings with the application context.
 */
package com.bytedance.ttgame.module.rn.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import g.optional.rn.RnDebugSettings;

import javax.annotation.Nonnull;

/**
 * 开关设置
 */
public class RNDebugModule extends ReactContextBaseJavaModule {

    private static final String MODULE_NAME = "RNDebugModule";

    public RNDebugModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Stores the flag and resolves with true; a null promise is tolerated, and the setting is
     * still written.
     */
    @ReactMethod
    public void setRNDebug(boolean enable, Promise promise){
        RnDebugSettings.setEnabled(getReactApplicationContext(), enable);
        if(promise != null){
            promise.resolve(true);
        }
    }

    /**
     * Resolves with the current flag as read by RnDebugSettings, if a promise was given.
     */
    @ReactMethod
    public void getRNDebug(Promise promise){
        if(promise != null){
            promise.resolve(RnDebugSettings.isEnabled(getReactApplicationContext()));
        }
    }

}
