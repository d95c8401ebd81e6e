/*
 * Keeps a process-wide cache of prefetched JSON responses for React Native pages and exposes it to
 * JavaScript through query, save and delete bridge methods. Static entry points fill the cache
 * ahead of time. preFetchData filters the configured data-preload entries by priority and walks
 * them one request at a time. It stores each parsed response under a key built from url, method,
 * extra and the current server and role ids. preFetchImage walks the configured image-preload
 * entries and starts a cache or load for each match, reporting the start and the result. The
 * bridge methods must build keys the same way as the prefetch path, or lookups miss.
 */
package com.bytedance.ttgame.module.rn.modules;

import android.text.TextUtils;

import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.rn.api.IRnNetworkApi;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import g.optional.rn.AccountService;
import g.optional.rn.GameRoleInfo;
import g.optional.rn.RnCommonUtil;
import g.optional.rn.RnHttpRequester;
import g.optional.rn.RnImagePreloader;
import g.optional.rn.RnJsonParser;
import g.optional.rn.RnPreloadConfig;
import g.optional.rn.RnPreloadReporter;
import g.wrapper.baselib.ttnet.HttpCall;
import g.wrapper.baselib.ttnet.HttpCallback;
import g.wrapper.baselib.ttnet.HttpHeader;
import g.wrapper.baselib.ttnet.HttpResponse;
import g.wrapper.tt_okhttp.MediaType;
import g.wrapper.tt_okhttp.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import timber.log.Timber;

public class BRNPreFetchModule extends ReactContextBaseJavaModule {

    private static final String TAG = BRNPreFetchModule.class.getSimpleName();

    /**
     * Cache shared by every instance and by the static prefetch path. Keys are the concatenated
     * request strings described in queryOfflineData; values are parsed JSON maps. It is written
     * from HTTP callbacks and from saveOfflineData, and read or removed from bridge calls. As a
     * ConcurrentHashMap it accepts no null keys or values, which is why the prefetch path only
     * stores non-null parse results.
     */
    private static final ConcurrentHashMap<String, HashMap> mPreloadData = new ConcurrentHashMap<>();

    public BRNPreFetchModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        // JavaScript reaches this module by this name, which differs from the class name, so the
        // script side must use this exact string.
        return "BDRNPreFetchModule";
    }

    /**
     * Looks up a cached response for a request described by url, method, optional extra and
     * optional priority. It resolves with the cached data as a native map, or rejects when a
     * required field is missing or nothing is cached.
     */
    @ReactMethod
    public void queryOfflineData(ReadableMap rnRequest, Promise promise) {
        Timber.tag(TAG).i("call native method : queryOfflineData:" + rnRequest);
        if (rnRequest == null) {
            promise.reject(RnCommonUtil.createError("rnRequest is null"));
            return;
        }
        // Both url and method are required; every early rejection here uses the same message.
        if (!rnRequest.hasKey("url") || !rnRequest.hasKey("method")) {
            promise.reject(RnCommonUtil.createError("rnRequest is null"));
            return;
        }
        String url = rnRequest.getString("url");
        String method = rnRequest.getString("method");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(method)) {
            promise.reject(RnCommonUtil.createError("rnRequest is null"));
            return;
        }

        // Priority defaults to "1", so only an explicit "0" drops the role-specific suffix from
        // the key.
        String priority = "1";
        if (rnRequest.hasKey("priority")) {
            priority = rnRequest.getString("priority");
        }
        // Server and role come from the static game-role state; a null id becomes "" so it adds
        // nothing to the key instead of the text "null" that string concatenation would produce.
        String serverId = GameRoleInfo.serverId;
        String roleId = GameRoleInfo.roleId;
        String extra = rnRequest.hasKey("extra") ? rnRequest.getString("extra") : "";
        if (TextUtils.isEmpty(serverId)) {
            serverId = "";
        }
        if (TextUtils.isEmpty(roleId)) {
            roleId = "";
        }
        if (TextUtils.isEmpty(extra)) {
            extra = "";
        }
        // Worked example: url "/x", method "GET", no extra, server "s1", role "r1" gives
        // "/xGETs1r1" at priority "1" and "/xGET" at priority "0"; the parts are joined with no
        // separator.
        String key = "";
        key += url + method + extra;

        if (!"0".equals(priority)) {
            key += serverId + roleId;
        }

        // A miss rejects with RnCommonUtil's default error rather than a message.
        HashMap data = mPreloadData.get(key);
        if (data == null) {
            promise.reject(RnCommonUtil.createError());
            return;
        }

        // makeNativeMap converts the stored HashMap, including nested maps and lists, into a
        // bridge map.
        promise.resolve(Arguments.makeNativeMap(data));
    }

    /**
     * Stores data under a key derived from a nested key object that follows the same rules as
     * queryOfflineData's request. An entry saved with a given url, method, extra and priority is
     * found by a query with the same four fields while the game role is unchanged.
     */
    @ReactMethod
    public void saveOfflineData(ReadableMap rnRequest, Promise promise) {
        Timber.tag(TAG).i("call native method : saveOfflineData:" + rnRequest);
        if (rnRequest == null) {
            promise.reject(RnCommonUtil.createError("rnRequest is null"));
            return;
        }

        if (!rnRequest.hasKey("key")) {
            promise.reject(RnCommonUtil.createError("rnRequest is null"));
            return;
        }

        if (!rnRequest.hasKey("data")) {
            promise.reject(RnCommonUtil.createError("rnRequest is null"));
            return;
        }

        // getMap can return null for a key that holds JSON null, so both maps are checked again
        // after the hasKey tests.
        ReadableMap keyJson = rnRequest.getMap("key");
        ReadableMap dataJson = rnRequest.getMap("data");
        if (keyJson == null || dataJson == null) {
            promise.reject(RnCommonUtil.createError("rnRequest is null"));
            return;
        }
        if (!keyJson.hasKey("url") || !keyJson.hasKey("method")) {
            promise.reject(RnCommonUtil.createError("rnRequest is null"));
            return;
        }

        String keyUrl = keyJson.getString("url");
        String keyMethod = keyJson.getString("method");
        String priority = "1";
        if (keyJson.hasKey("priority")) {
            priority = keyJson.getString("priority");
        }
        String serverId = GameRoleInfo.serverId;
        String roleId = GameRoleInfo.roleId;
        if (TextUtils.isEmpty(serverId)) {
            serverId = "";
        }
        if (TextUtils.isEmpty(roleId)) {
            roleId = "";
        }
        String extra = "";
        if (keyJson.hasKey("extra")) {
            extra = keyJson.getString("extra");
        }
        String key = "";
        // Emptiness of url and method is only checked after the other fields are read, and this
        // rejection uses a different message from the earlier ones.
        if (TextUtils.isEmpty(keyUrl) || TextUtils.isEmpty(keyMethod)) {
            promise.reject(RnCommonUtil.createError("data is null"));
            return;
        }
        key += keyUrl + keyMethod + extra;

        if (!"0".equals(priority)) {
            key += serverId + roleId;
        }

        // toHashMap builds plain Java collections from the bridge map, so the cached value does
        // not depend on the bridge object; an existing entry with the same key is replaced.
        mPreloadData.put(key, dataJson.toHashMap());
        promise.resolve(RnCommonUtil.createSuccess());
    }

    /**
     * Removes the cached entry whose key is built exactly as in queryOfflineData; removing a key
     * that is absent still resolves with success.
     */
    @ReactMethod
    public void deleteOfflineData(ReadableMap rnRequest, Promise promise) {
        Timber.tag(TAG).i("call native method : deleteOfflineData:" + rnRequest);
        if (rnRequest == null) {
            promise.reject(RnCommonUtil.createError("rnRequest is null"));
            return;
        }
        if (!rnRequest.hasKey("url") || !rnRequest.hasKey("method")) {
            promise.reject(RnCommonUtil.createError("rnRequest is null"));
            return;
        }
        String url = rnRequest.getString("url");
        String method = rnRequest.getString("method");

        String priority = "1";
        if (rnRequest.hasKey("priority")) {
            priority = rnRequest.getString("priority");
        }
        String serverId = GameRoleInfo.serverId;
        String roleId = GameRoleInfo.roleId;
        if (TextUtils.isEmpty(serverId)) {
            serverId = "";
        }
        if (TextUtils.isEmpty(roleId)) {
            roleId = "";
        }
        String extra = "";
        if (rnRequest.hasKey("extra")) {
            extra = rnRequest.getString("extra");
        }

        String key = "";
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(method)) {
            promise.reject(RnCommonUtil.createError("data is null"));
            return;
        }

        key += url + method + extra;

        if (!"0".equals(priority)) {
            key += serverId + roleId;
        }

        mPreloadData.remove(key);
        promise.resolve(RnCommonUtil.createSuccess());
    }

    /**
     * Entry point for data prefetch: selects the configured entries with this priority and starts
     * the sequential request chain. A non-empty url further limits the chain to entries whose
     * panel_url equals it.
     */
    public static void preFetchData(int priority, String url) {
        List<HashMap<String, Object>> preFetchList = getPreFetchList(priority);
        preFetch(preFetchList, priority, url);
    }

    /**
     * Starts image preloads for config entries whose integer priority equals the argument. Entries
     * with priority 2 are also limited to those whose panel_url equals panelUrl; other priorities
     * use panelUrl only in the reports.
     */
    public static void preFetchImage(int priority, String panelUrl) {
        List<Map> imagePreloadList = RnPreloadConfig.getImagePreloadList();
        if (imagePreloadList != null) {
            for (Map map : imagePreloadList) {
                // Each entry is handled inside its own try, so a malformed entry, such as a null
                // url value throwing on toString, skips only that entry.
                try {
                    // The instanceof check makes an entry whose priority is not an Integer, for
                    // example the string "1", silently unmatched rather than throwing.
                    if (map.containsKey("priority") && map.get("priority") instanceof Integer
                            && (int) map.get("priority") == priority && map.containsKey("url")) {
                        String url = map.get("url").toString();
                        if (TextUtils.isEmpty(url)) {
                            continue;
                        }
                        // A store value of 1 selects RnImagePreloader.cacheImage; any other value,
                        // including a missing or non-integer store, selects loadImage.
                        int store = 0;
                        if (map.containsKey("store") && map.get("store") instanceof Integer) {
                            store = (int) map.get("store");
                        }
                        // For priority 2 a null panelUrl never matches, so nothing of that
                        // priority is preloaded without a panel.
                        if (priority == 2) {
                            if (!map.containsKey("panel_url")) {
                                continue;
                            }
                            String entryPanelUrl = map.get("panel_url").toString();
                            if (panelUrl != null && panelUrl.equals(entryPanelUrl)) {
                                //加载数据
                            } else {
                                continue;
                            }
                        }

                        // Reporting happens before the load starts; each callback reports 1 for
                        // success and 0 for failure with the same url, panel and priority.
                        RnPreloadReporter.reportImagePreload(url, panelUrl, priority);
                        if (store == 1) {
                            RnImagePreloader.cacheImage(url, new RnImagePreloader.Callback() {
                                @Override
                                public void onSuccess() {
                                    RnPreloadReporter.reportImagePreloadResult(
                                            url, panelUrl, priority, 1);
                                }

                                @Override
                                public void onFailure() {
                                    RnPreloadReporter.reportImagePreloadResult(
                                            url, panelUrl, priority, 0);
                                }
                            });
                        } else {
                            RnImagePreloader.loadImage(url, new RnImagePreloader.Callback() {
                                @Override
                                public void onSuccess() {
                                    RnPreloadReporter.reportImagePreloadResult(
                                            url, panelUrl, priority, 1);
                                }

                                @Override
                                public void onFailure() {
                                    RnPreloadReporter.reportImagePreloadResult(
                                            url, panelUrl, priority, 0);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
    }

    /**
     * Filters the data-preload config into a new list by priority, so preFetch can remove consumed
     * items without touching the config list. Returns an empty list, not null, when the config is
     * null or empty.
     */
    private static List<HashMap<String, Object>> getPreFetchList(int priority) {
        List<HashMap<String, Object>> list = RnPreloadConfig.getDataPreloadList();
        List<HashMap<String, Object>> prefetchList = new ArrayList<>();
        if (list == null || list.size() == 0) {
            return prefetchList;
        }

        for (int i = 0; i < list.size(); i++) {
            HashMap<String, Object> map = list.get(i);
            // Entries without a priority key are skipped; the comparison unboxes the stored value.
            if (map.containsKey("priority") &&
                    priority == (Integer) map.get("priority")) {
                prefetchList.add(map);
            }
        }
        return prefetchList;
    }

    /**
     * Consumes list from the front: each call looks only at element 0, drops it and recurses on
     * the rest, so entries are handled in order. Skipped entries recurse immediately, while a sent
     * request recurses from its callback. Within one chain the next request therefore starts only
     * after the previous one responds or fails.
     */
    private static void preFetch(
            final List<HashMap<String, Object>> list, final int priority, String url) {
        if (list == null || list.size() <= 0) {
            return;
        }
        final HashMap<String, Object> map = list.get(0);
        // An entry missing url or method is dropped, and the chain moves on to the next one.
        String preloadUrl = (String) map.get("url");
        String method = (String) map.get("method");
        if (TextUtils.isEmpty(preloadUrl) || TextUtils.isEmpty(method)) {
            list.remove(0);
            preFetch(list, priority, url);
            return;
        }
        try {
            String headers = (String) map.get("header");
            String params = (String) map.get("params");
            // These values are unboxed from the config map. An entry whose priority, expiration or
            // clean_strategy is missing or not an Integer throws here, lands in the outer catch
            // and is dropped.
            final int dataPriority = (int) map.get("priority");
            String panelUrl = (String) map.get("panel_url");

            if (TextUtils.isEmpty(panelUrl)) {
                panelUrl = "";
            }
            // With a non-empty url, only entries whose panel_url equals it are fetched; with an
            // empty or null url, every entry of this priority is fetched regardless of panel_url.
            if (!TextUtils.isEmpty(url) && !url.equals(panelUrl)) {
                list.remove(0);
                preFetch(list, priority, url);
                return;
            }
            int expiration = (int) map.get("expiration");
            int cleanStrategy = (int) map.get("clean_strategy");
            // String.valueOf makes the later comparison with "1" work whether isJson is stored as
            // the number 1 or the string "1"; a missing value becomes "null" and selects a form
            // post.
            String isJson = String.valueOf(map.get("isJson"));

            String serverId = GameRoleInfo.serverId;
            String roleId = GameRoleInfo.roleId;
            String extra = (String) map.get("extra");
            if (TextUtils.isEmpty(serverId)) {
                serverId = "";
            }
            if (TextUtils.isEmpty(roleId)) {
                roleId = "";
            }
            if (TextUtils.isEmpty(extra)) {
                extra = "";
            }

            // Unlike the bridge methods, this key always ends with server and role ids, so
            // prefetched data matches a query only when the query's priority is not "0"; e.g. "/x"
            // + "GET" + "" + "s1" + "r1" = "/xGETs1r1".
            String key = preloadUrl + method
                    + extra + serverId + roleId;
            //已缓存的数据不再重复请求
            if (mPreloadData.containsKey(key)) {
                list.remove(0);
                preFetch(list, priority, url);
                return;
            }

            // Headers and params are strings parsed by RnCommonUtil.parseMap; a parse that returns
            // null leaves headers null and params as an empty map.
            List<HttpHeader> headerList = null;
            if (headers != null && !TextUtils.isEmpty(headers)) {
                Map<String, String> stringMap = RnCommonUtil.parseMap(headers);
                if (stringMap != null) {
                    headerList = new ArrayList<>();
                    for (Map.Entry<String, String> entry : stringMap.entrySet()) {
                        headerList.add(new HttpHeader(entry.getKey(), entry.getValue()));
                    }
                }
            }
            Map<String, String> paramMap = null;
            if (!TextUtils.isEmpty(params)) {
                paramMap = RnCommonUtil.parseMap(params);
            }
            if (paramMap == null) {
                paramMap = new HashMap<>();
            }

            // The start is reported before the request is built, so it is recorded even if
            // building or sending the call then throws.
            RnPreloadReporter.reportDataPreload(preloadUrl, panelUrl, dataPriority);

            // A Retrofit instance is created per request with the preload url as its base, and the
            // full url is also passed to the API method.
            IRnNetworkApi iNetworkApi = ModuleManager.INSTANCE.getService(IRetrofitService.class)
                    .createNewRetrofit(preloadUrl)
                    .create(IRnNetworkApi.class);

            HttpCall<String> call;
            // Only "post" and "POST" select a post; any other spelling, such as "Post", falls
            // through to GET.
            if ("post".equals(method) || "POST".equals(method)) {
                // When isJson is not "1", params are sent as a form map; otherwise the raw params
                // string, or "" when absent, is sent as a UTF-8 JSON body.
                if (!"1".equals(isJson)) {
                    call = iNetworkApi.getRequestPost(
                            true,
                            preloadUrl,
                            headerList,
                            paramMap,
                            null,
                            AccountService.getInstance().getTraceId());
                } else {
                    if (TextUtils.isEmpty(params)) {
                        params = "";
                    }
                    RequestBody postBody = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"), params);
                    call = iNetworkApi.getRequestPostJSON(
                            true,
                            preloadUrl,
                            headerList,
                            postBody,
                            null,
                            AccountService.getInstance().getTraceId());
                }
            } else {
                // For GET the params are appended to the url, so the reported url includes them
                // while the cache key built above does not.
                preloadUrl = RnHttpRequester.buildUrl(preloadUrl, paramMap);
                call = iNetworkApi.getRequestGet(
                        true,
                        preloadUrl,
                        null,
                        headerList,
                        null,
                        AccountService.getInstance().getTraceId());
            }

            try {
                final String finalPreloadUrl = preloadUrl;
                final String finalPanelUrl = panelUrl;
                // Both callbacks first drop the finished entry and continue the chain, then handle
                // this response, so the next request is issued before this body is parsed.
                call.enqueue(new HttpCallback<String>() {
                    @Override
                    public void onResponse(HttpCall<String> call, HttpResponse<String> response) {
                        list.remove(0);
                        preFetch(list, priority, url);
                        // Only a body that RnJsonParser turns into a non-null map is cached and
                        // reported as 1. Anything else reports 0 and leaves the key unset, so a
                        // later prefetch tries it again.
                        HashMap mapInfo = RnJsonParser.parseToHashMap(response.body());
                        if (mapInfo != null) {
                            mPreloadData.put(key, mapInfo);
                            RnPreloadReporter.reportDataPreloadResult(
                                    finalPreloadUrl, finalPanelUrl, dataPriority, 1);
                        } else {
                            RnPreloadReporter.reportDataPreloadResult(
                                    finalPreloadUrl, finalPanelUrl, dataPriority, 0);
                        }
                    }

                    @Override
                    public void onFailure(HttpCall<String> call, Throwable t) {
                        list.remove(0);
                        preFetch(list, priority, url);
                        RnPreloadReporter.reportDataPreloadResult(
                                finalPreloadUrl, finalPanelUrl, dataPriority, 0);
                    }
                });
            } catch (Exception e) {
                // If enqueue itself throws, the entry is reported as failed and the chain
                // continues.
                list.remove(0);
                preFetch(list, priority, url);
                RnPreloadReporter.reportDataPreloadResult(preloadUrl, panelUrl, dataPriority, 0);
            }
        } catch (Exception e) {
            // Any other exception drops the current entry, so one bad config entry does not stop
            // the rest of the chain.
            if (list != null && list.size() > 0) {
                list.remove(0);
                preFetch(list, priority, url);
            }
        }
    }

}
