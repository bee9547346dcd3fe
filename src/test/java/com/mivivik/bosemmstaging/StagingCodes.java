/*
 * Helpers shared by both test classes. json and encrypt build codes in the Base64 AES form the app
 * reads; agentServer and url serve bytes over local HTTP. await polls while running the main
 * looper, wifiConfigured checks for the Staging network, and decoded injects a camera result.
 */
package com.mivivik.bosemmstaging;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Staging codes as the provisioning server makes them, a local agent server and waiting helpers. */
final class StagingCodes {

    /**
     * The quotes are escaped because NETWORK is written inside a JSON string; once parsed,
     * networkPayLoad is the string {"ssid":"Staging","type":"WPA","password":"secret123"}, which
     * the app parses again. NfcProvisioningTest matches this exact text when removing it.
     */
    static final String NETWORK = "{\\\"ssid\\\":\\\"Staging\\\",\\\"type\\\":\\\"WPA\\\",\\\"password\\\":\\\"secret123\\\"}";

    /** A staging code whose agent (or staging app, when stagingVersion is set) is at url. */
    static String json(String url, String stagingVersion) {
        // The staging entry is appended only when a version is given, and it points at the same
        // URL as the agent.
        String staging = stagingVersion == null ? "" : ",\"stagingPackagePayload\":{\"name\":\"staging.apk\","
                + "\"accessPath\":\"" + url + "\",\"version\":\"" + stagingVersion + "\"}";
        return "{\"code\":\"S1\",\"host\":\"localhost\",\"payLoad\":{\"networkPayLoad\":\"" + NETWORK + "\","
                + "\"agentPackagePayload\":{\"name\":\"agent.apk\",\"accessPath\":\"" + url + "\","
                + "\"packageName\":\"com.mivivik.emm.agent\"},"
                + "\"relayServerPayLoad\":{\"hostname\":\"localhost\",\"port\":21,\"name\":\"ftp\",\"password\":\"ftp\",\"path\":\"/\"},"
                + "\"userPayLoad\":{\"userName\":\"admin\",\"password\":\"pw\"},\"productPayLoad\":{\"id\":7},"
                + "\"deviceGroup\":{\"group\":\"Store\"}" + staging + "}}";
    }

    static String encrypt(String text, String key) throws Exception {
        // "AES" with no mode or padding takes the provider's default transformation, and the key
        // bytes must be 16, 24 or 32 long; the keys used here are 16 characters.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        // NO_WRAP keeps the Base64 on one line, so it fits a text field or a scan packet as it is.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** Serves body for /agent.apk on a free local port; any other path answers 404. */
    static HttpServer agentServer(byte[] body) throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/agent.apk");
            // A length of -1 sends no body; for example /missing.apk gets 404 with nothing after
            // the headers.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange completes the response so the client sees the end of the body.
            exchange.close();
        });
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each pass; if it is false the timeout is asserted, the
        // main looper idled, and the thread sleeps 20 ms so that background threads such as
        // downloads can progress.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static boolean wifiConfigured() {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            // Both the SSID and the key are compared with surrounding quotes, the form
            // WifiConfiguration holds them in.
            if ("\"Staging\"".equals(config.SSID) && "\"secret123\"".equals(config.preSharedKey)) {
                return true;
            }
        }
        return false;
    }

    /** Hands text to the view as its decoder thread does when the camera reads a code. */
    static void decoded(BarcodeView view, String text) {
        // Robolectric's ShadowMediaPlayer needs media info for any data source it is given; this
        // provider answers every source with an empty one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // resultHandler is the view's private handler; the message is only handled when the main
        // looper runs, which is why callers await afterwards.
        android.os.Handler handler = ReflectionHelpers.getField(view, "resultHandler");
        Result result = new Result(text, text.getBytes(StandardCharsets.UTF_8), null, BarcodeFormat.QR_CODE);
        handler.sendMessage(Message.obtain(handler, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(result, null)));
    }
}
