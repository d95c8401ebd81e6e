/*
 * Reads a JSON file named by the rn.input system property, brings the component up with `start`,
 * and then runs each entry of its "calls" array through `call`, printing the outcome. `start`
 * changes process-wide state before the component is initialised: the `ModuleManager` singleton,
 * the `GameRoleInfo` static fields, the gsdk.flavor property, and Robolectric's clipboard, package
 * manager and `Build` values. Each later `start` overwrites what an earlier one set. `call` finds
 * a module method by name through reflection, turns JSON arguments into the parameter types, and
 * waits up to 5 s for the method's promise to settle.
 */
package com.bytedance.ttgame.module.rn;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.network.JdkRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.SdkConfig;
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;
import com.bytedance.ttgame.module.secure.api.BuildSecureService;
import com.bytedance.ttgame.module.secure.api.ISecureService;
import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.share.api.SystemShareService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import g.optional.rn.GameRoleInfo;
import g.optional.rn.RnJsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays this component's two hosts on a JSON input file (-Drn.input): the game SDK registers its
 * services and inits the component, and React Native makes the listed JS calls. Not a test: the
 * README's start runs it, and the tests use its host.
 */
@RunWith(RobolectricTestRunner.class)
public class RnHostExample {

    @Test
    public void run() throws Exception {
        // Robolectric's log output, including the lines Timber's `DebugTree` writes, goes to
        // stdout, so it appears beside the printed call results.
        ShadowLog.stream = System.out;
        JSONObject input = new JSONObject(new String(
                Files.readAllBytes(Paths.get(System.getProperty("rn.input"))), StandardCharsets.UTF_8));
        Map<String, NativeModule> modules = start(input);
        JSONArray calls = input.optJSONArray("calls");
        // When "calls" is missing, the component is only started and no call is made.
        for (int i = 0; calls != null && i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            // "args" may be missing; `call` then passes null for every parameter except a
            // `Promise`.
            String result = call(modules, call.getString("module"), call.getString("method"), call.optJSONArray("args"));
            System.out.println(call.getString("module") + "." + call.getString("method") + " -> " + result);
            // "wait_ms" defaults to 0. A longer sleep gives work started on other threads time to
            // finish before the next call.
            Thread.sleep(call.optLong("wait_ms"));
        }
    }

    /**
     * Registers the host's services as input.host gives them, inits the component with input.rn,
     * and returns its modules by their JS names.
     */
    static Map<String, NativeModule> start(JSONObject input) throws Exception {
        JSONObject host = input.has("host") ? input.getJSONObject("host") : new JSONObject();
        // The tree is planted only once, so starting again in later tests does not add a second
        // tree that would print every line twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        // All three proxies read the same host object, so a key such as "env" serves whichever
        // interface has the matching getter.
        ModuleManager.INSTANCE.registerService(IGameSdkConfigService.class, hostService(IGameSdkConfigService.class, host));
        ModuleManager.INSTANCE.registerService(IMainInternalService.class, hostService(IMainInternalService.class, host));
        ModuleManager.INSTANCE.registerService(ISdkMonitorLogService.class, hostService(ISdkMonitorLogService.class, host));
        ModuleManager.INSTANCE.registerService(ISecureService.class, new BuildSecureService());
        ModuleManager.INSTANCE.registerService(IRetrofitService.class, new JdkRetrofitService());
        // Unless "share_service" is true, null is registered for `IShareService` in place of
        // `SystemShareService`.
        ModuleManager.INSTANCE.registerService(IShareService.class,
                host.optBoolean("share_service") ? new SystemShareService() : null);
        // Defaults to "cn". `isCnFlavor` reads this property on every call, so the value holds for
        // all later flavor checks.
        System.setProperty("gsdk.flavor", host.optString("flavor", "cn"));

        // Each role field is set on every start, and `optString(key, null)` gives null for a
        // missing key, so a previous run's role does not carry over.
        JSONObject role = host.has("role") ? host.getJSONObject("role") : new JSONObject();
        GameRoleInfo.serverId = role.optString("server_id", null);
        GameRoleInfo.roleId = role.optString("role_id", null);
        GameRoleInfo.roleName = role.optString("role_name", null);

        Application app = RuntimeEnvironment.getApplication();
        // The text goes on the primary clip of the Robolectric clipboard under the label "code",
        // ready for the component to read.
        if (host.has("clipboard")) {
            app.getSystemService(ClipboardManager.class)
                    .setPrimaryClip(ClipData.newPlainText("code", host.getString("clipboard")));
        }
        // With the package installed, `getPackageInfo` on it succeeds, which is how
        // `RnDouYinAuth.isSupported` decides.
        if (host.optBoolean("douyin_installed")) {
            PackageInfo douyin = new PackageInfo();
            douyin.packageName = "com.ss.android.ugc.aweme";
            shadowOf(app.getPackageManager()).installPackage(douyin);
        }
        // The host app's whole meta-data `Bundle` is replaced by one that holds only
        // douyin_client_key.
        if (host.has("douyin_client_key")) {
            Bundle metaData = new Bundle();
            metaData.putString("douyin_client_key", host.getString("douyin_client_key"));
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData = metaData;
        }
        JSONObject build = host.optJSONObject("build");
        if (build != null) {
            // A missing brand or fingerprint becomes "", and `BuildSecureService` reports an empty
            // fingerprint through `OnFailed`.
            ShadowBuild.setBrand(build.optString("brand"));
            ShadowBuild.setFingerprint(build.optString("fingerprint"));
        }

        // `setup()` takes the activity through create, start and resume, so methods that need a
        // current activity get a live one.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        reactContext.setCurrentActivity(activity);

        // The "rn" object, or an empty one, is the sub-module configuration that
        // `Lifecycle.onInit` receives; this happens before any native module is created.
        new Lifecycle().onInit(new sdk.base.SubModuleContext(app, input.has("rn") ? input.getJSONObject("rn") : new JSONObject()));
        Map<String, NativeModule> modules = new HashMap<>();
        for (NativeModule module : new RNPackage().createNativeModules(reactContext)) {
            // If two modules report the same name, the one created later replaces the earlier one
            // in the map.
            modules.put(module.getName(), module);
        }
        return modules;
    }

    /**
     * A host service whose getters answer with the host value of the same name (getUniqueId:
     * unique_id), and whose other methods print what they get.
     */
    @SuppressWarnings("unchecked")
    private static <T> T hostService(Class<T> type, JSONObject host) {
        // Every interface method goes through this handler; no method has a real implementation
        // behind it.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Void methods such as `monitorEvent` only print their arguments; with no arguments,
            // `Arrays.toString(null)` prints "null".
            if (method.getReturnType() == void.class) {
                System.out.println("host " + type.getSimpleName() + "." + method.getName() + " " + Arrays.toString(args));
                return null;
            }
            // The key comes from the method name minus its first three letters, with an underscore
            // before each capital that follows a lowercase letter, all lowercased. For example,
            // `getUniqueId` becomes "UniqueId", then "Unique_Id", then "unique_id".
            String key = method.getName().substring(3).replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
            // `getSdkConfig` wraps the nested "sdk_config" object. With `RnHostTestBase.HOST`,
            // `getChannelOp()` then gives "ch".
            if (method.getReturnType() == SdkConfig.class) {
                return host.has(key) ? new SdkConfig(host.getJSONObject(key)) : null;
            }
            // `isNull` is true both for a missing key and for a JSON null. Otherwise `getString`
            // turns a number such as 5.1 into the text "5.1".
            return host.isNull(key) ? null : host.getString(key);
        });
    }

    /**
     * Makes a JS call of a @ReactMethod, objects in args as ReadableMap, and tells how its promise
     * settled; or calls a public static method as the SDK does.
     */
    static String call(Map<String, NativeModule> modules, String module, String name, JSONArray args) throws Exception {
        NativeModule target = modules.get(module);
        // Only the method name is matched, not the parameter count, and the first qualifying
        // method in `getMethods()` order is the one called.
        for (Method method : target.getClass().getMethods()) {
            boolean isStatic = Modifier.isStatic(method.getModifiers());
            // Instance methods need `@ReactMethod` to be callable from JS; public static methods
            // are accepted without it.
            if (!method.getName().equals(name) || !isStatic && !method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            // Each call gets its own future, and `complete` keeps only the first settlement, so a
            // second `resolve` or `reject` does not change the result.
            CompletableFuture<String> settled = new CompletableFuture<>();
            Promise promise = new Promise() {
                @Override
                public void resolve(Object value) {
                    settled.complete("resolve " + toJson(value));
                }

                @Override
                public void reject(String code, String message) {
                    settled.complete("reject " + code + " " + message);
                }

                @Override
                public void reject(Throwable throwable) {
                    // A reject made with only a `Throwable` is reported with the code EUNSPECIFIED
                    // and the throwable's message.
                    settled.complete("reject EUNSPECIFIED " + throwable.getMessage());
                }
            };
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // `isNull` is also true for an index past the end of args, so missing trailing
                // arguments become null.
                Object arg = args == null || args.isNull(i) ? null : args.get(i);
                // A `Promise` parameter always gets the promise, and any JSON value at that
                // position is ignored. A JSON object goes to a non-`String` parameter as a
                // `WritableMap` built through `RnJsonParser`. A `String` parameter gets the text
                // of any non-null value, so 3 becomes "3". Anything else is passed as it is.
                values[i] = types[i] == Promise.class ? promise
                        : arg instanceof JSONObject && types[i] != String.class
                        ? Arguments.makeNativeMap(RnJsonParser.parseToHashMap(arg.toString()))
                        : types[i] == String.class && arg != null ? arg.toString() : arg;
            }
            try {
                // Static methods run with no receiver. Reflection errors other than one thrown by
                // the method itself, such as a wrong argument type, propagate to the caller.
                method.invoke(isStatic ? null : target, values);
            } catch (InvocationTargetException e) {
                // The cause's `toString()` gives its class name and message, for example "throws
                // java.lang.IllegalStateException: …".
                return "throws " + e.getCause();
            }
            // A static method has no promise here, so it is reported as called as soon as it
            // returns.
            if (isStatic) {
                return "called";
            }
            try {
                // A promise settled later on another thread still counts if it settles within 5 s
                // of the method returning.
                return settled.get(5, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                return "not settled in 5 s";
            }
        }
        // Also the result when a method has the name but is neither static nor annotated.
        return "no such method";
    }

    /**
     * The value as the bridge hands it to JS: maps and lists as they are, beans by their public
     * fields.
     */
    private static Object toJson(Object value) {
        // `wrap` keeps maps, lists, strings and boxed primitives as JSON, and turns null into
        // `JSONObject.NULL`, which prints as null. It gives null for other classes outside java.*,
        // and those are read by their fields below.
        Object json = JSONObject.wrap(value);
        if (json != null) {
            return json;
        }
        // `getFields` covers public fields only, inherited ones included. `TTShareResult`, for
        // example, becomes {shareType, errorCode, errorMsg}.
        JSONObject bean = new JSONObject();
        try {
            for (Field field : value.getClass().getFields()) {
                bean.putOpt(field.getName(), JSONObject.wrap(field.get(value)));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return bean;
    }
}
