/*
 * Checks what starting the component does on its own: the priority-0 data preload run at init, and
 * the set of JS module names the package registers.
 */
package com.bytedance.ttgame.module.rn;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

public class ModuleStartTest extends RnHostTestBase {

    @Test
    public void initPreloadsPriorityZeroIntoTheCache() throws Exception {
        start(HOST, "{data_preload:[{url:'@/zero',method:'GET',priority:0,expiration:1,clean_strategy:0},"
                + "{url:'@/one',method:'GET',priority:1,expiration:1,clean_strategy:0}]}");
        String zero = "{url:'@/zero',method:'GET'}";
        // The preload runs asynchronously, so the test polls until the cache answers.
        await(() -> call("BDRNPreFetchModule", "queryOfflineData", json(zero)).startsWith("resolve"));

        assertEquals("GET", resolved("BDRNPreFetchModule", "queryOfflineData", json(zero)).get("method"));
        // The priority-1 entry is not fetched at start, so querying it misses.
        assertEquals("reject EUNSPECIFIED null",
                call("BDRNPreFetchModule", "queryOfflineData", json("{url:'@/one',method:'GET'}")));
    }

    @Test
    public void packageGivesTheSevenModulesByTheirJsNames() throws Exception {
        start(HOST, "{}");

        // modules is keyed by JS name. The prefetch module registers as BDRNPreFetchModule, not by
        // its class name.
        assertEquals(new HashSet<>(Arrays.asList("RNEnvironmentModule", "RNDouYinModule", "RNEventModule",
                "RNHttpRequestModule", "BDRNPreFetchModule", "RNDebugModule", "RNShareModule")), modules.keySet());
    }
}
