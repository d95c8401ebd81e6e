/*
 * Drives the host-facing modules through RnHostTestBase. Each test starts the component with a
 * host description and a component config, then calls a module method by its JS name. The outcome
 * comes back as text, "resolve <value>" or "reject <code> <message>". Host settings decide which
 * branch a module takes: whether the auth app is installed, the build fingerprint, and whether a
 * share service exists.
 */
package com.bytedance.ttgame.module.rn;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HostModulesTest extends RnHostTestBase {

    private static final String ENV = "RNEnvironmentModule";
    private static final String DOUYIN = "RNDouYinModule";
    private static final String SHARE = "RNShareModule";

    @Test
    public void debugFlagIsSetReadBackAndKept() throws Exception {
        start(HOST, "{}");
        assertEquals("resolve false", call("RNDebugModule", "getRNDebug"));
        assertEquals("resolve true", call("RNDebugModule", "setRNDebug", true));

        // The second start acts as a restart. The flag set before it still reads true, so the
        // value comes from preferences, not from module state.
        start(HOST, "{}");
        assertEquals("resolve true", call("RNDebugModule", "getRNDebug"));
    }

    @Test
    public void douYinAuthCodeNeedsTheAppAndAClientKey() throws Exception {
        start(HOST, "{}");
        // A null params map is rejected before anything else. With params but the app not
        // installed, the call rejects with not support.
        assertEquals("reject -1 params is null", call(DOUYIN, "getDouYinAuthCode", (Object) null));
        assertEquals("reject -1 not support", call(DOUYIN, "getDouYinAuthCode", json("{clientKey:'k'}")));

        start("{douyin_installed:true}", "{}");
        // Once the app is installed, the auth code can be any word-character string, so only its
        // shape is checked.
        assertTrue(call(DOUYIN, "getDouYinAuthCode", json("{clientKey:'k'}")).matches("resolve \\{\"authCode\":\"\\w+\"}"));
        // An empty clientKey is rejected when the app meta-data gives no key either.
        assertEquals("reject -1 clientKey is empty", call(DOUYIN, "getDouYinAuthCode", json("{clientKey:''}")));

        start("{douyin_installed:true,douyin_client_key:'meta'}", "{}");
        // With douyin_client_key in the app meta-data, an empty clientKey falls back to that key
        // and the call resolves.
        assertTrue(call(DOUYIN, "getDouYinAuthCode", json("{clientKey:''}")).startsWith("resolve {\"authCode\""));
    }

    @Test
    public void eventsReachTheirSinks() throws Exception {
        start(HOST, "{}");
        // Params that are not JSON are tracked as an empty object, as the evt {} log line shows.
        assertEquals("resolve true", call("RNEventModule", "trackEvent", "evt", "not json"));
        assertTrue(log("AppLogTracker").contains("evt {}"));

        List<String> monitored = new ArrayList<>();
        // Replaces the monitor service with a lambda that records its four arguments as text.
        ModuleManager.INSTANCE.registerService(ISdkMonitorLogService.class,
                (name, category, metric, extra) -> monitored.add(name + category + metric + extra));
        assertEquals("resolve true", call("RNEventModule", "monitorEvent", "svc", "{a:1}", "bad", "{}"));
        // The category {a:1} arrives as a JSON object. The unparsable metric 'bad' becomes {}, the
        // same as the empty extra.
        assertEquals(Collections.singletonList("svc{\"a\":1}{}{}"), monitored);
        assertTrue(log("MonitorTracker").contains("svc category:{\"a\":1}"));

        ModuleManager.INSTANCE.registerService(ISdkMonitorLogService.class, (name, category, metric, extra) -> {
            throw new IllegalStateException();
        });
        // A monitor service that throws turns into a reject with code -1.
        assertEquals("reject -1 monitorEvent fail", call("RNEventModule", "monitorEvent", "svc", "{}", "{}", "{}"));
    }

    @Test
    public void environmentIsWhatTheHostGives() throws Exception {
        start(HOST, "{}");
        // Under HOST, user, common params, role, login and env all come from the host's values.
        // device_id and did must be equal.
        JSONObject user = resolved(ENV, "getUserInfo");
        assertEquals("t1 u1 ch", user.get("access_token") + " " + user.get("sdk_open_id") + " " + user.get("channel"));
        JSONObject params = resolved(ENV, "getCommonParams");
        assertEquals("1781 5.1 t1", params.get("sdk_app_id") + " " + params.get("sdk_version") + " " + params.get("access_token"));
        assertEquals(params.get("device_id"), params.get("did"));
        JSONObject role = resolved(ENV, "getGameRoleAndServer");
        assertEquals("s1 r1 n1", role.get("server_id") + " " + role.get("role_id") + " " + role.get("role_name"));
        assertEquals(true, resolved(ENV, "isLogin").get("is_login"));
        JSONObject env = resolved(ENV, "getEnv");
        assertEquals("prod sg sg", env.get("env") + " " + env.get("hostLoaction") + " " + env.get("serverRegion"));
        assertEquals("s9", resolved(ENV, "getSecretUid").get("secretUid"));

        // A global-flavor host with a generic fingerprint gives an empty channel, app id 1782, SDK
        // version 4.9, no login, no server region, and isEmulator true along with the brand.
        start("{flavor:'global',global_sdk_version:'4.9',build:{brand:'generic',fingerprint:'generic/sdk/x'}}", "{}");
        assertEquals("", resolved(ENV, "getUserInfo").get("channel"));
        params = resolved(ENV, "getCommonParams");
        assertEquals("1782 4.9", params.get("sdk_app_id") + " " + params.get("sdk_version"));
        assertEquals(false, resolved(ENV, "isLogin").get("is_login"));
        assertEquals("", resolved(ENV, "getEnv").get("serverRegion"));
        assertEquals("resolve {\"isEmulator\":true,\"brand\":\"generic\"}", call(ENV, "isEmulator"));

        start("{build:{brand:'b',fingerprint:''}}", "{}");
        // An empty build fingerprint makes isEmulator reject.
        assertEquals("reject -1 no build fingerprint", call(ENV, "isEmulator"));
    }

    @Test
    public void shareSettlesByItsResultAndBindCodeIsTheCopiedOne() throws Exception {
        start(HOST, "{}");
        // A share with title, url and desc resolves with the channel the host reports. A
        // title-only share rejects with share fail.
        assertEquals("resolve {\"channel\":\"system\"}", call(SHARE, "share", json("{title:'t',url:'https://x.test/i',desc:'d'}")));
        assertEquals("reject -1 share fail", call(SHARE, "share", json("{title:'t'}")));
        assertEquals("reject -1 params is null", call(SHARE, "share", (Object) null));
        // The bind code is the clipboard text, combined with the open id and the role set for
        // HOST.
        JSONObject bind = resolved(SHARE, "getBindCode");
        assertEquals("CODE1 u1 s1 r1", bind.get("code") + " " + bind.get("host_gsdk_open_id") + " "
                + bind.get("server_id") + " " + bind.get("role_id"));

        // A host whose sdk_config has no share service rejects with its own message.
        start("{sdk_config:{}}", "{}");
        assertEquals("reject -1 not have ShareService", call(SHARE, "share", json("{title:'t'}")));
    }
}
