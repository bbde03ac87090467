/*
 * Before each test, a small HTTP server starts on a free loopback port, and it stops after the
 * test; each test then points M3U8PlaylistGetter at one of its paths. fetch() stores whichever
 * callback fires in result and waits on Await until it is set, so assertions read it only after
 * the getter has answered. Fixed paths serve redirects, master playlists, one media playlist or an
 * HTML page.
 */
package com.evrovex.hmsq.parser.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrovex.ustv.Await;
import com.sun.net.httpserver.HttpServer;

import com.evrovex.ustv.server.ServerTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Fetching a media playlist through redirects and a master playlist, from a server on this machine. */
@RunWith(ServerTestRunner.class)
public class M3U8PlaylistGetterTest {
    /**
     * The body served for the low variant; the first test compares the fetched content to it
     * exactly.
     */
    private static final String MEDIA = "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\nseg0.ts\n#EXT-X-ENDLIST\n";
    private HttpServer server;
    private String base;
    private Object[] result;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the real port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = "";
            int status = 200;
            if (path.equals("/go")) {
                status = 302;
                // An absolute redirect; /rel below sends a bare name that must be resolved against
                // the requested URL.
                exchange.getResponseHeaders().add("Location", base + "master.m3u8");
            } else if (path.equals("/rel")) {
                status = 302;
                exchange.getResponseHeaders().add("Location", "master.m3u8");
            } else if (path.equals("/blank.m3u8")) {
                // A blank line sits between the stream tag and its URI.
                body = "#EXTM3U\n\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/media.m3u8\n";
            } else if (path.equals("/master.m3u8")) {
                body = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/media.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=1600000\nhigh/media.m3u8\n";
            } else if (path.equals("/low/media.m3u8")) {
                body = MEDIA;
            } else {
                body = "<html>not a playlist</html>";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // For HttpServer, -1 means no body and 0 would mean chunked, so empty bodies such as
            // the redirects use -1.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void fetch(String url) {
        new M3U8PlaylistGetter().get(url, new M3U8PlaylistGetter.Callback() {
            @Override
            public void onSuccess(String basePath, String content) {
                result = new Object[]{"ok", basePath, content};
            }

            @Override
            public void onFailure(int statusCode, String response) {
                result = new Object[]{"fail", statusCode, response};
            }
        }, null);
        Await.until(() -> result != null);
    }

    @Test
    public void followsRedirectAndFirstVariantToTheMediaPlaylist() throws Exception {
        fetch(base + "go");
        assertEquals("ok", result[0]);
        // The first variant listed (low, 800000) is chosen, and basePath is that media playlist's
        // own URL.
        assertEquals(base + "low/media.m3u8", result[1]);
        assertEquals(MEDIA, result[2]);
    }

    @Test
    public void followsARelativeRedirect() throws Exception {
        fetch(base + "rel");
        assertEquals("ok", result[0]);
        assertEquals(base + "low/media.m3u8", result[1]);
    }

    @Test
    public void skipsABlankLineBeforeTheVariantUri() throws Exception {
        fetch(base + "blank.m3u8");
        assertEquals("ok", result[0]);
        assertEquals(base + "low/media.m3u8", result[1]);
    }

    @Test
    public void reportsABodyThatIsNotM3u8AsAFailure() throws Exception {
        fetch(base + "page.html");
        assertEquals("fail", result[0]);
        // A body without the playlist header fails with status code 0, not the 200 the server
        // sent.
        assertEquals(0, result[1]);
        assertTrue(((String) result[2]).contains("is not m3u8"));
    }
}
