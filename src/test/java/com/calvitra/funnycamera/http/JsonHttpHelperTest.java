/*
 * Tests JsonHttpHelper's request builders against an in-process HttpServer that records the last
 * request's method, URI, headers and body, and tests the two DownloadHelper classes against
 * StubServer. Each request is built, passed to execute with a callback, then sent synchronously
 * through getCall().execute(). The recorded fields are read only after that response returns.
 * Download listeners are called on the main thread, so waitFor idles the main looper while the
 * helpers work.
 */
package com.calvitra.funnycamera.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvitra.den.R;
import com.calvitra.funnycamera.http.builder.OkHttpRequestBuilder;
import com.calvitra.funnycamera.http.callback.JsonCallback;
import com.calvitra.funnycamera.http.request.OkhttpRequest;
import com.squareup.okhttp.Request;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import stubserver.StubServer;

/** JSON requests seen by a recording server; downloads from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class JsonHttpHelperTest {
    private HttpServer recorder;
    private String base;
    /**
     * Volatile because the server's handler thread writes these fields and the test thread reads
     * them.
     */
    private volatile String method, uri, body;
    private volatile Headers headers;

    @Before
    public void setUp() throws Exception {
        // Binding to loopback with port 0 picks a free local port; base is built from the address
        // actually bound.
        recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", ex -> {
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            headers = ex.getRequestHeaders();
            uri = ex.getRequestURI().toString();
            method = ex.getRequestMethod();
            // A length of -1 sends a 200 with no body; close ends the exchange so the client's
            // call returns.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        recorder.start();
        base = "http://" + recorder.getAddress().getHostString() + ":" + recorder.getAddress().getPort();
    }

    @After
    public void tearDown() {
        recorder.stop(0);
    }

    @Test
    public void getPostDeleteReachServerSigned() throws Exception {
        JsonHttpHelper http = JsonHttpHelper.getInstance();
        // The three builders are checked in GET, POST, DELETE order, which the method and sign
        // asserts index by i; only the POST gets JSON content.
        OkHttpRequestBuilder[] builders = {http.get(), http.post().content(Collections.singletonMap("k", "v")),
                http.delete()};
        for (int i = 0; i < 3; i++) {
            // url formats its arguments, so "/api/%d" with 7 becomes /api/7, and the space in the
            // parameter value is sent as +.
            OkhttpRequest request = builders[i].url(base + "/api/%d", 7).addParams("name", "a b")
                    .addHeader("X-Token", "t1").build();
            Request[] before = new Request[1];
            request.execute(new JsonCallback() {
                @Override
                public void onBefore(Request r) {
                    before[0] = r;
                }
            });
            // execute passes onBefore the same Request object that getRequest returns.
            assertSame(request.getRequest(), before[0]);
            assertEquals(200, request.getCall().execute().code());
            assertEquals(new String[]{"GET", "POST", "DELETE"}[i], method);
            // The sign is the MD5 of a number followed by the full URL with its parameters: 1 for
            // the GET, 2 for the POST, 3 for the DELETE; for example, the GET signs "1" + base +
            // "/api/7?name=a+b".
            assertEquals("/api/7?name=a+b&sign=" + md5((i + 1) + base + "/api/7?name=a+b"), uri);
            assertEquals("t1", headers.getFirst("X-Token"));
            assertEquals(http.getUserAgent(), headers.getFirst("User-Agent"));
            assertTrue(http.getUserAgent().endsWith(",Funny/1.0(1)"));
            // Only the POST carries the JSON body and its content type; GET and DELETE send no
            // body and no Content-Type.
            assertEquals(i == 1 ? "{\"k\":\"v\"}" : "", body);
            assertEquals(i == 1 ? "application/json; charset=utf-8" : null, headers.getFirst("Content-Type"));
        }
        OkhttpRequest noContent = http.post().url(base + "/api").build(); // sent with an empty body
        // A null callback is accepted by execute.
        noContent.execute(null);
        assertEquals(200, noContent.getCall().execute().code());
        assertEquals("POST", method);
    }

    @Test
    public void givenSignReplacesComputedSign() throws Exception {
        OkhttpRequest request = JsonHttpHelper.getInstance().get().url(base + "/api?id=7").addParams("p", "1")
                .sign("&sign=given").build();
        request.execute(null);
        request.getCall().execute();
        assertEquals("/api?id=7&p=1&sign=given", uri);
    }

    @Test
    public void downloadsWriteFileWithProgress() throws Exception {
        // Two DownloadHelper classes, from the http and the utils packages, fetch the same file
        // into separate paths and report to one listener.
        StubServer server = StubServer.start(new File("stubs/server-data"), 0);
        String url = server.getUrl() + "update/app-update.apk";
        File dir = Files.createTempDirectory("dl").toFile();
        String a = new File(dir, "a.apk").getPath(), b = new File(dir, "b.apk").getPath();
        Events events = new Events();
        DownloadHelper.getInstance().download(url, a, events);
        com.calvitra.funnycamera.utils.DownloadHelper.getInstance().download(url, b, events);
        waitFor(() -> events.contains(a) && events.contains(b));
        server.stop();
        // The listener's contents serve as the assert message. Each helper reports progress 1.0
        // once, so "p1.0" occurs twice.
        assertEquals(events.toString(), 2, Collections.frequency(events, "p1.0"));
        byte[] expected = Files.readAllBytes(Paths.get("stubs/server-data/update/app-update.apk"));
        assertArrayEquals(expected, Files.readAllBytes(Paths.get(a)));
        assertArrayEquals(expected, Files.readAllBytes(Paths.get(b)));
    }

    @Test
    public void downloadFailuresReportErrorText() throws Exception {
        StubServer server = StubServer.start(new File("stubs/server-data"), 0);
        String url = server.getUrl() + "update/app-update.apk";
        Events events = new Events();
        // The parent folder does not exist, so the downloaded bytes cannot be written.
        String unwritable = "/nonexistent-dir/x.apk";
        com.calvitra.funnycamera.utils.DownloadHelper.getInstance().download(url, unwritable, events);
        // Waiting after each stage lets the event count show which stage has reported.
        waitFor(() -> events.size() == 1);
        String missing = server.getUrl() + "update/missing.apk", saved = Files.createTempFile("dl", ".apk").toString();
        DownloadHelper.getInstance().download(missing, saved, events); // 404
        com.calvitra.funnycamera.utils.DownloadHelper.getInstance().download(missing, saved, events);
        waitFor(() -> events.size() == 3);
        server.stop(); // refused from now on
        DownloadHelper.getInstance().download(url, unwritable, events);
        waitFor(() -> events.size() == 4);
        String failed = RuntimeEnvironment.getApplication().getString(R.string.download_failed);
        // All four failures (unwritable path, a 404 from each helper, and a refused connection)
        // report the download_failed text, with no progress or success events.
        assertEquals(Arrays.asList(failed, failed, failed, failed), events);
    }

    /** Listens to both download helpers (called on the main thread). */
    private static class Events extends ArrayList<String> implements DownloadHelper.OnDownloadListener,
            com.calvitra.funnycamera.utils.DownloadHelper.OnDownloadListener {
        public void onProgress(float p) { add("p" + p); }
        public void onSuccess(String path) { add(path); }
        public void onError(String tip) { add(tip); }
    }

    private static String md5(String s) throws Exception {
        // %032x pads with zeros, because BigInteger drops the digest's leading zero digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(s.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * Unlike a failing wait, this returns quietly at the deadline and leaves the verdict to the
     * asserts that follow. It idles once before the first check, so already posted callbacks
     * count.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
