/*
 * These tests exercise OkHttpRequestUtils and HttpHelper against a MockWebServer that serves
 * enqueued responses first-in first-out and records each request. They check where doGet puts
 * headers and query fields, and the multipart, byte and JSON forms of doPost. They also check how
 * many times failed status codes and dropped connections are retried, and HttpHelper's callbacks
 * with the web-root probe it sends after a failure. The server is shut down after each test.
 */
package com.garneza.android.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garneza.android.core.Constants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {
    private final MockWebServer web = new MockWebServer();

    @After
    public void stop() throws IOException {
        web.shutdown();
    }

    @Test
    public void doGetSendsHeadersAsHeadersAndFormAsQuery() throws Exception {
        web.enqueue(new MockResponse().setBody("one"));
        web.enqueue(new MockResponse().setBody("two"));
        // With two arguments the map goes out as headers. In the three-argument call the headers
        // are null and the map becomes the query, with the space encoded as %20.
        assertEquals("one", OkHttpRequestUtils.doGet(url("/a"), Map.<String, Object>of("X-Token", "t1")));
        RecordedRequest first = web.takeRequest();
        assertEquals("/a", first.getPath());
        assertEquals("t1", first.getHeader("X-Token"));
        assertEquals("two", OkHttpRequestUtils.doGet(url("/b"), null, Map.<String, Object>of("q", "a b")));
        assertEquals("/b?q=a%20b", web.takeRequest().getPath());
    }

    @Test
    public void doPostSendsMultipartWithFileOrBytesAndJson() throws Exception {
        for (int i = 0; i < 3; i++) {
            web.enqueue(new MockResponse().setBody("posted " + i));
        }
        File file = File.createTempFile("avatar", ".png");
        Files.write(file.toPath(), "PNGDATA".getBytes("UTF-8"));
        // Each form field becomes its own part with a Content-Length. The file goes in a part
        // named "file" under its own file name.
        assertEquals("posted 0", OkHttpRequestUtils.doPost(url("/f"), null, Map.<String, Object>of("k", "v"), file, null));
        RecordedRequest form = web.takeRequest();
        assertTrue(form.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
        String body = form.getBody().readUtf8();
        // Part headers and bodies are separated by CRLF, so the check spells out \r\n exactly.
        assertTrue(body, body.contains("name=\"k\"\r\nContent-Length: 1\r\n\r\nv\r\n"));
        assertTrue(body, body.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        assertTrue(body, body.contains("\r\n\r\nPNGDATA\r\n"));

        // The byte overload takes the file name and the part name separately; bytes 65 and 66 read
        // back as "AB".
        assertEquals("posted 1", OkHttpRequestUtils.doPost(url("/b"), null, null, "a.bin", new byte[]{65, 66}, "upload"));
        form = web.takeRequest();
        assertTrue(form.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
        body = form.getBody().readUtf8();
        assertTrue(body, body.contains("name=\"upload\"; filename=\"a.bin\""));
        assertTrue(body, body.contains("\r\n\r\nAB\r\n"));

        // A single String argument is posted as a UTF-8 JSON body, not as a form.
        assertEquals("posted 2", OkHttpRequestUtils.doPost(url("/j"), "{\"a\":1}"));
        RecordedRequest json = web.takeRequest();
        assertEquals("application/json; charset=utf-8", json.getHeader("Content-Type"));
        assertEquals("{\"a\":1}", json.getBody().readUtf8());
    }

    @Test
    public void retryRepeatsUnsuccessfulCallsThreeTimesAndReturnsTheLastBody() throws Exception {
        for (int i = 1; i <= 4; i++) {
            web.enqueue(new MockResponse().setResponseCode(500).setBody("e" + i));
        }
        web.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
        web.enqueue(new MockResponse().setBody("ok"));
        assertEquals("e4", OkHttpRequestUtils.doGet(url("/r")));
        assertEquals(4, web.getRequestCount());
        assertEquals("ok", OkHttpRequestUtils.doGet(url("/r")));
        assertEquals(6, web.getRequestCount());
    }

    @Test
    public void retryRepeatsFailedConnectionsThenThrowsTheLastException() throws Exception {
        // Three dropped connections and a success take 4 requests. With four drops, all 4 attempts
        // fail and the last IOException is thrown. The count reaches 8, and "too late" is still
        // queued for the next call.
        for (int i = 0; i < 3; i++) {
            web.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        }
        web.enqueue(new MockResponse().setBody("ok"));
        assertEquals("ok", OkHttpRequestUtils.doGet(url("/r")));
        assertEquals(4, web.getRequestCount());
        for (int i = 0; i < 4; i++) {
            web.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        }
        web.enqueue(new MockResponse().setBody("too late"));
        try {
            OkHttpRequestUtils.doGet(url("/r"));
            fail("no exception");
        } catch (IOException expected) {
            assertEquals(8, web.getRequestCount());
            assertEquals("too late", OkHttpRequestUtils.doGet(url("/r")));
        }
    }

    @Test
    public void httpHelperReportsTheBodyOrTheFailureAndProbesTheWebRoot() throws Exception {
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        HttpHelper.HttpRequestCallback callback = new HttpHelper.HttpRequestCallback() {
            @Override public void onSuccess(String response) { results.add("success " + response); }
            @Override public void onFail(String msg) { results.add("fail " + msg); }
        };
        web.enqueue(new MockResponse().setBody("body"));
        HttpHelper.get(url("/ok"), callback);
        assertEquals("success body", results.poll(10, TimeUnit.SECONDS));

        // Pointing BASE_HOST at this server lets the probe after a failure be captured. Port 1 on
        // the loopback address refuses the connection.
        Constants.BASE_HOST = url("");
        web.enqueue(new MockResponse().setBody("web root up"));
        HttpHelper.get("http://127.0.0.1:1/down", callback);
        assertEquals("fail Failed to connect to /127.0.0.1:1", results.poll(10, TimeUnit.SECONDS));
        // The /ok request is still unread, so it must be taken first before the probe becomes
        // visible.
        web.takeRequest();
        assertEquals("/index.html", web.takeRequest(10, TimeUnit.SECONDS).getPath());
        // Bugly is not in this app: the probe's result is handed over and dropped
        long deadline = System.currentTimeMillis() + 10_000;
        while (ShadowLog.getLogsForTag("ReflectBugly").isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(ShadowLog.getLogsForTag("ReflectBugly").get(0).msg.startsWith(
                "postCatchedException skipped: java.lang.ClassNotFoundException"));
    }

    private String url(String path) {
        // web.url("/") ends in a slash. Dropping it lets a path be appended, and url("") gives the
        // bare root.
        String root = web.url("/").toString();
        return root.substring(0, root.length() - 1) + path;
    }
}
