/*
 * Tests FileDownloader against a local HTTP server that serves a 20000-byte file at /a.apk. The
 * test expects the file to be complete once download() returns and a single looper idle has run.
 * Progress arrives as handler message Bundles, and the last one must report both totalLength and
 * fileSize as 20000.
 */
package com.ixlaren.xumingyu.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private final byte[] body = new byte[20000];
    private final List<Bundle> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.getData());
        }
    };
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // A non-zero last byte makes a file of the right length but with zeros at the end fail the
        // comparison.
        body[19999] = 9;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /a.apk is served, and the server answers other paths with 404.
        server.createContext("/a.apk", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void downloadsTheFileAndEndsWithFullProgress() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.apk");
        new FileDownloader(base + "/a.apk", file, handler).download();
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        Bundle last = messages.get(messages.size() - 1);
        assertEquals(20000, last.getInt("totalLength"));
        assertEquals(20000, last.getInt("fileSize"));
    }

    @Test
    public void missingFileSendsNoProgress() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "b.apk");
        // A 404 leaves no file behind and sends no progress message.
        new FileDownloader(base + "/b.apk", file, handler).download();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        assertTrue(messages.isEmpty());
    }
}
