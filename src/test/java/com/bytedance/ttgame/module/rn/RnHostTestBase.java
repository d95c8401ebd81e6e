/*
 * Before each test, starts a local HTTP server on a free port and keeps its url in `base`; the
 * server is stopped after each test. Subclasses call `start` with host and rn JSON text and then
 * drive module methods through `call` or `resolved`, all of which turn '@' into that url. `log`
 * reads what was logged under a tag, and `await` polls for work that finishes on other threads.
 */
package com.bytedance.ttgame.module.rn;

import com.facebook.react.bridge.NativeModule;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;

/**
 * Starts the component as RnHostExample's hosts do, beside an HTTP server on 127.0.0.1 that answers
 * /image* with a PNG, /text with text, /fail with 500, and any other path with what it received.
 * In the JSON and string arguments of the tests, '@' stands for that server's url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RnHostTestBase {

    /**
     * Written in org.json's lenient syntax, with unquoted keys and single quotes, which
     * `JSONObject` accepts. It sets no douyin or build keys, so those features stay at their
     * defaults.
     */
    static final String HOST = "{access_token:'t1',unique_id:'u1',secret_uid:'s9',sdk_version:'5.1',"
            + "global_sdk_version:'4.9',env:'prod',sdk_config:{channel_op:'ch',region:'sg'},"
            + "role:{server_id:'s1',role_id:'r1',role_name:'n1'},clipboard:'CODE1',share_service:true}";

    private HttpServer server;
    private String base;
    Map<String, NativeModule> modules;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            // `getPath()` excludes the query, so /image?size=1 also gets the 2×2 black PNG.
            if (path.startsWith("/image")) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
                body = png.toByteArray();
            } else if (path.equals("/text")) {
                body = "plain".getBytes(StandardCharsets.UTF_8);
            } else {
                // `putOpt` leaves out a key whose value is null, so an absent header or query
                // makes its key absent from the echo rather than null.
                try (InputStream in = exchange.getRequestBody()) {
                    body = new JSONObject()
                            .put("method", exchange.getRequestMethod())
                            .putOpt("query", exchange.getRequestURI().getRawQuery())
                            .putOpt("type", exchange.getRequestHeaders().getFirst("Content-Type"))
                            .putOpt("test", exchange.getRequestHeaders().getFirst("X-Test"))
                            .putOpt("trace", exchange.getRequestHeaders().getFirst("X-Trace-Id"))
                            .put("body", new String(in.readAllBytes(), StandardCharsets.UTF_8))
                            .toString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            // /fail takes the echo branch above, so its 500 answer still carries the echoed
            // request.
            exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The url uses the port actually bound, which is known only after `create`.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    void start(String host, String rn) throws Exception {
        // Both strings are spliced into one object, as in `start(HOST, "{}")`, so each must be
        // valid JSON text on its own.
        modules = RnHostExample.start(json("{host:" + host + ",rn:" + rn + "}"));
    }

    JSONObject json(String text) throws Exception {
        return new JSONObject(text.replace("@", base));
    }

    String call(String module, String method, Object... args) throws Exception {
        // Only `String` arguments get '@' replaced. An object argument meant to become a
        // `ReadableMap` has to be a `JSONObject`, for example built with `json`, because a
        // `String` reaches `call` unconverted.
        Object[] values = Arrays.stream(args)
                .map(arg -> arg instanceof String ? ((String) arg).replace("@", base) : arg).toArray();
        return RnHostExample.call(modules, module, method, new JSONArray(Arrays.asList(values)));
    }

    JSONObject resolved(String module, String method, Object... args) throws Exception {
        String result = call(module, method, args);
        // The test fails, with the whole call result as its message, unless the promise resolved
        // with a JSON object.
        assertTrue(result, result.startsWith("resolve {"));
        return new JSONObject(result.substring("resolve ".length()));
    }

    static String log(String tag) {
        // Joins the messages logged under the tag with newlines; gives "" when nothing was logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Polls every 50 ms, at most 100 times (about 5 s), and returns quietly on timeout, so the
        // caller still has to assert the outcome.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
        }
    }
}
