/*
 * Tests HttpHandler against a JDK HttpServer on a free loopback port, started fresh for each test.
 * /echo answers with the method, the X-Token header and the body, /file sends 10,000 zero bytes,
 * and any other path gets the server's 404. Each call gets a Result, a CompletableFuture that the
 * callback completes, so the test thread waits in await for the asynchronous answer.
 */
package com.tencent.x5library.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tencent.x5library.http.callback.ProgressCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class HttpHandlerTest {

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // getFirst gives null when the header is absent, which the POST test expects as the
            // text "null".
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/file", exchange -> {
            // Declaring 10,000 bytes lets the client know the total, which the progress
            // percentages need.
            exchange.sendResponseHeaders(200, 10000);
            exchange.getResponseBody().write(new byte[10000]);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Completes with "ok:" and the result, or "error:" with the code and message. */
    private static class Result extends CompletableFuture<String> implements ProgressCallback<String> {
        /**
         * Synchronized because the list is filled on whichever thread calls back and read on the
         * test thread.
         */
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onSuccess(String s) {
            complete("ok:" + s);
        }

        @Override
        public void onError(String tag, int errorCode, String errorMsg) {
            complete("error:" + errorCode + ":" + errorMsg);
        }

        @Override
        public void onProgress(int progress, int total) {
            // Stores the percent done; e.g. 5,000 of 10,000 bytes gives 500,000 / 10,000 = 50.
            this.progress.add(progress * 100 / total);
        }

        String await() throws Exception {
            // Throws TimeoutException if no callback completes the future within 10 seconds.
            return get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void getSendsTheHeadersAndReturnsTheBody() throws Exception {
        Result result = new Result();
        HttpHandler.getInstance().sendGetRequest(new HttpRequest(base + "/echo", Collections.singletonMap("X-Token", "t1"), null), result);
        // A GET sends no body, so the echo ends with the space after the header value.
        assertEquals("ok:GET t1 ", result.await());
    }

    @Test
    public void postSendsTheBody() throws Exception {
        Result result = new Result();
        HttpHandler.getInstance().sendPostRequest(new HttpRequest(base + "/echo", null, "{\"a\":1}"), result);
        // No headers were given, so the server sees no X-Token and echoes null.
        assertEquals("ok:POST null {\"a\":1}", result.await());
    }

    @Test
    public void requestErrorsAreReportedWithTheirCause() throws Exception {
        Result notFound = new Result();
        HttpHandler.getInstance().sendGetRequest(new HttpRequest(base + "/missing", null, null), notFound);
        // A 404 is reported with ERR_HTTP_ERROR and the status code in the message.
        assertEquals("error:" + Error.ERR_HTTP_ERROR + ":http error: 404", notFound.await());
        Result malformed = new Result();
        HttpHandler.getInstance().sendPostRequest(new HttpRequest("no url", null, "x"), malformed);
        // "no url" cannot be parsed as a URL, which is reported with code 10007 and the exception
        // in the message.
        assertTrue(malformed.await(), malformed.await().startsWith("error:10007:http exception happened: java.net.MalformedURLException"));
    }

    @Test
    public void downloadWritesTheFileWithProgressAndReportsFailures() throws Exception {
        File file = File.createTempFile("download", ".bin");
        Result result = new Result();
        HttpHandler.getInstance().downloadFile(base + "/file", file.getPath(), result, true);
        assertEquals("ok:" + file.getPath(), result.await());
        assertEquals(10000, Files.size(file.toPath()));
        // The last progress value must be 100, i.e. the whole file was counted.
        assertEquals(100, (int) result.progress.get(result.progress.size() - 1));
        Result failed = new Result();
        HttpHandler.getInstance().downloadFile(base + "/missing", file.getPath(), failed, true);
        // Reading a 404 through HttpURLConnection throws FileNotFoundException, which the download
        // reports with code -1.
        assertTrue(failed.await(), failed.await().startsWith("error:-1:java.io.FileNotFoundException"));
        // The failed download leaves no file or an empty one, although the earlier download had
        // written 10,000 bytes to the same path.
        assertTrue(!file.exists() || file.length() == 0);
    }
}
