/*
 * Exercises the HTTP and prefetch modules against @/ paths. It covers every request shape, the
 * offline cache and its key rules, and which preload entries a priority and panel select. @/echo
 * answers with what it received, so tests read back the method, query, content type, headers and
 * body.
 */
package com.bytedance.ttgame.module.rn;

import g.optional.rn.GameRoleInfo;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NetworkModulesTest extends RnHostTestBase {

    private static final String HTTP = "RNHttpRequestModule";
    private static final String PREFETCH = "BDRNPreFetchModule";
    private static final String MISS = "reject EUNSPECIFIED null";

    @Test
    public void sendRequestInEachShape() throws Exception {
        start(HOST, "{}");
        // The value 'a b' arrives as a%20b through buildUrl's Uri.encode. The X-Test header comes
        // back as test, and a trace id is present even though none was given.
        JSONObject get = resolved(HTTP, "sendRequest", "@/echo", "GET", "{q:'a b'}", "{'X-Test':'h'}", 0);
        assertEquals("GET q=a%20b h", get.get("method") + " " + get.get("query") + " " + get.get("test"));
        assertTrue(get.has("trace"));
        JSONObject form = resolved(HTTP, "sendRequest", "@/echo", "POST", "{k:'v 1'}", "", 0);
        // With isJson 0 a POST is a form, and 'v 1' is encoded as v%201.
        assertEquals("POST application/x-www-form-urlencoded k=v%201", form.get("method") + " " + form.get("type") + " " + form.get("body"));
        // Lowercase post with isJson 1 sends the data text unchanged as a JSON body.
        JSONObject body = resolved(HTTP, "sendRequest", "@/echo", "post", "{\"k\":\"v\"}", "", 1);
        assertEquals("POST application/json; charset=utf-8 {\"k\":\"v\"}", body.get("method") + " " + body.get("type") + " " + body.get("body"));
        // A body that is not a JSON object resolves as its plain text.
        assertEquals("resolve plain", call(HTTP, "sendRequest", "@/text", "GET", "", "", 0));
        // A failed request rejects with code -1 and the throwable's text.
        assertTrue(call(HTTP, "sendRequest", "@/fail", "GET", "", "", 0).startsWith("reject -1 "));
    }

    @Test
    public void offlineDataKeyBindsTheRoleUnlessPriorityIsZero() throws Exception {
        start(HOST, "{}");
        // Priority '0' saves under a key without the role, so it is still found after roleId
        // changes. The other entry is bound to the role current when it was saved.
        assertEquals("resolve {\"success\":true}",
                call(PREFETCH, "saveOfflineData", json("{key:{url:'u0',method:'GET',priority:'0'},data:{v:0}}")));
        call(PREFETCH, "saveOfflineData", json("{key:{url:'u1',method:'GET',extra:'e'},data:{v:1}}"));

        GameRoleInfo.roleId = "other";
        assertEquals("resolve {\"v\":0}", call(PREFETCH, "queryOfflineData", json("{url:'u0',method:'GET',priority:'0'}")));
        // After roleId changes from r1 to other, the u1 entry misses.
        assertEquals(MISS, call(PREFETCH, "queryOfflineData", json("{url:'u1',method:'GET',extra:'e'}")));

        GameRoleInfo.roleId = "r1";
        assertEquals("resolve {\"v\":1}", call(PREFETCH, "queryOfflineData", json("{url:'u1',method:'GET',extra:'e'}")));
        assertEquals("resolve {\"success\":true}", call(PREFETCH, "deleteOfflineData", json("{url:'u1',method:'GET',extra:'e'}")));
        assertEquals(MISS, call(PREFETCH, "queryOfflineData", json("{url:'u1',method:'GET',extra:'e'}")));

        // A key missing its url or its method is rejected with rnRequest is null, for both query
        // and save.
        assertEquals("reject EUNSPECIFIED rnRequest is null", call(PREFETCH, "queryOfflineData", json("{url:'u0'}")));
        assertEquals("reject EUNSPECIFIED rnRequest is null",
                call(PREFETCH, "saveOfflineData", json("{key:{method:'GET'},data:{}}")));
    }

    @Test
    public void preFetchDataFetchesItsPriorityAndPanelAndSkipsWhatIsCached() throws Exception {
        // Of the four entries, only @/a matches priority 1 and panel p1 and is not yet cached. @/b
        // has another panel, @/c another priority, and @/d is already saved.
        String entry = "{method:'GET',expiration:1,clean_strategy:0,";
        start(HOST, "{data_preload:[" + entry + "url:'@/d',priority:1,panel_url:'p1'}," + entry + "url:'@/a',priority:1,panel_url:'p1'},"
                + entry + "url:'@/b',priority:1,panel_url:'p2'}," + entry + "url:'@/c',priority:2,panel_url:'p1'}]}");
        call(PREFETCH, "saveOfflineData", json("{key:{url:'@/d',method:'GET'},data:{saved:true}}"));

        // preFetchData returns "called" at once and fetches in the background.
        assertEquals("called", call(PREFETCH, "preFetchData", 1, "p1"));
        await(() -> call(PREFETCH, "queryOfflineData", json("{url:'@/a',method:'GET'}")).startsWith("resolve"));
        assertEquals("GET", resolved(PREFETCH, "queryOfflineData", json("{url:'@/a',method:'GET'}")).get("method"));
        assertEquals(MISS, call(PREFETCH, "queryOfflineData", json("{url:'@/b',method:'GET'}")));
        assertEquals(MISS, call(PREFETCH, "queryOfflineData", json("{url:'@/c',method:'GET'}")));
        // @/d still holds the saved data, so an entry already cached is skipped, not overwritten.
        assertEquals("resolve {\"saved\":true}", call(PREFETCH, "queryOfflineData", json("{url:'@/d',method:'GET'}")));
    }

    @Test
    public void preFetchImageReportsItsPriorityAndPanelOnly() throws Exception {
        // Priority 1 with a null panel takes all three priority-1 entries. Priority 2 with p1
        // takes only image3.
        start(HOST, "{image_preload:[{url:'@/image1',priority:1,store:1},{url:'@/image2',priority:1},{url:'@/fail',priority:1},"
                + "{url:'@/image3',priority:2,panel_url:'p1'},{url:'@/image4',priority:2,panel_url:'p2'}]}");
        call(PREFETCH, "preFetchImage", 1, null);
        call(PREFETCH, "preFetchImage", 2, "p1");
        // split with limit -1 gives one more piece than there are matches. A length of 5 therefore
        // means four result events: image1, image2, fail and image3.
        await(() -> log("AppLogTracker").split("rn_image_preload_result", -1).length == 5);

        String log = log("AppLogTracker");
        assertTrue(log, log.contains("image1\",\"priority\":1,\"result\":1"));
        assertTrue(log, log.contains("image2\",\"priority\":1,\"result\":1"));
        // The failing url reports result 0.
        assertTrue(log, log.contains("fail\",\"priority\":1,\"result\":0"));
        // The expected url comes from what json() makes of '@', with slashes escaped the way
        // JSONObject text escapes them.
        assertTrue(log, log.contains("rn_image_preload {\"url\":\"" + json("{u:'@'}").getString("u").replace("/", "\\/") + "\\/image3"));
        assertTrue(log, log.contains("image3\",\"panel_url\":\"p1\",\"priority\":2,\"result\":1"));
        // image4 belongs to panel p2, so it is never preloaded or reported.
        assertFalse(log, log.contains("image4"));
    }
}
