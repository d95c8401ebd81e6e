/*
 * Gives React Native the component's seven native modules, each made with the application context
 * that the bridge passes in.
 */
package com.bytedance.ttgame.module.rn;

import com.bytedance.ttgame.module.rn.modules.BRNPreFetchModule;
import com.bytedance.ttgame.module.rn.modules.RNDebugModule;
import com.bytedance.ttgame.module.rn.modules.RNDouYinModule;
import com.bytedance.ttgame.module.rn.modules.RNEnvironmentModule;
import com.bytedance.ttgame.module.rn.modules.RNEventModule;
import com.bytedance.ttgame.module.rn.modules.RNHttpRequestModule;
import com.bytedance.ttgame.module.rn.modules.RNShareModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Hands the component's native modules to React Native.
 */
public class RNPackage implements ReactPackage {

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        // A new set of modules is made on each call. Arrays.asList gives a fixed-size list.
        // ModuleStartTest expects these seven modules under their JS names, with the prefetch
        // module appearing as BDRNPreFetchModule.
        return Arrays.asList(
                new RNEnvironmentModule(reactContext),
                new RNDouYinModule(reactContext),
                new RNEventModule(reactContext),
                new RNHttpRequestModule(reactContext),
                new BRNPreFetchModule(reactContext),
                new RNDebugModule(reactContext),
                new RNShareModule(reactContext));
    }
}
