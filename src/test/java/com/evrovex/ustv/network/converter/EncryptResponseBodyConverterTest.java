/*
 * Checks how RetrofitHelper unwraps the {encode, data, reCode, reMsg} reply on a real
 * WholeConfigService call. Each test sets the reply text, then makes a blocking call to a local
 * HttpServer that the app is pointed at in @Before and pointed away from in @After. Plain and
 * Base64 data both become a ConfigEntity, a reCode other than "0" shows reMsg as a toast, and a
 * body that is not JSON makes the call throw.
 */
package com.evrovex.ustv.network.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.ConfigEntity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A reply {encode, data, reCode, reMsg} unwrapped by RetrofitHelper's converter on a real service call
 * (WholeConfigService) to a small server in this test: plain data, Base64 data when encode is "true", reMsg shown
 * when reCode is not "0", and a body that is not the envelope (not JSON: the call fails).
 */
@RunWith(ServerTestRunner.class)
public class EncryptResponseBodyConverterTest {

    /**
     * The non-ASCII area value checks that UTF-8 text survives both the plain path and the Base64
     * path.
     */
    private static final String CONFIG = "{\"busCode\":\"0\",\"area\":\"上海\",\"isAd\":true}";
    private HttpServer server;
    private String stub;
    /**
     * Read on each request, so a test can change it between two calls.
     */
    private String reply;

    @Before
    public void pointTheAppAtThisServer() throws Exception {
        // Port 0 asks the system for a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The length comes from the UTF-8 bytes, not from the characters, because the Chinese
            // text takes several bytes per character.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        stub = System.getProperty(RetrofitHelper.SERVER_PROPERTY);
        // The trailing slash matters because Retrofit requires its base URL to end in "/".
        System.setProperty(RetrofitHelper.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void backToTheStandInServer() {
        // The property is restored before the server stops, so later tests go back to the runner's
        // server.
        System.setProperty(RetrofitHelper.SERVER_PROPERTY, stub);
        server.stop(0);
    }

    @Test
    public void plainAndEncodedDataAreUnwrapped() {
        reply = envelope("false", CONFIG, "0", "OK");
        ConfigEntity plain = call();
        assertEquals("上海", plain.area);
        assertTrue(plain.isAd);

        reply = envelope("true", Base64.getEncoder().encodeToString(CONFIG.getBytes(StandardCharsets.UTF_8)), "0", "OK");
        assertEquals("上海", call().area);
        // Both replies carry reCode "0", so no toast may appear.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReCodeOtherThanZeroShowsReMsg() {
        reply = envelope("false", "", "9", "服务器维护中");
        ConfigEntity entity = call();
        // The call still gives an entity, with nothing filled in, rather than failing.
        assertNull(entity.busCode);
        // The toast shows only once the main looper runs its queued tasks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("服务器维护中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBodyThatIsNotJsonFailsTheCall() {
        reply = "<html>502 Bad Gateway</html>";
        Throwable error = null;
        try {
            call();
        } catch (RuntimeException e) {
            error = e;
        }
        // Read as it is, the raw body makes no entity either, so the caller's onError runs.
        assertNotNull(error);
    }

    private static ConfigEntity call() {
        // toBlocking().single() waits for exactly one item and rethrows an error as a
        // RuntimeException.
        return RetrofitHelper.getWholeConfigApi().getWholeConfig().toBlocking().single();
    }

    private static String envelope(String encode, String data, String reCode, String reMsg) {
        // Only data is escaped. encode, reCode and reMsg go in as they are, so they must not
        // contain quotes.
        return "{\"encode\":\"" + encode + "\",\"data\":" + quote(data) + ",\"reCode\":\"" + reCode
                + "\",\"reMsg\":\"" + reMsg + "\"}";
    }

    private static String quote(String s) {
        // Backslashes are doubled before quotes are escaped. In the other order, the backslashes
        // added for quotes would be doubled too. For example, a"b becomes "a\"b".
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
