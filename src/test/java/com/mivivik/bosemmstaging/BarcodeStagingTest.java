/*
 * Robolectric tests that hand BarcodeScanActivity an encrypted staging code in one of three ways:
 * typed into its text field, decoded by the camera view, or sent as a CK100 scan-engine packet.
 * They check the Staging network the activity configures and the file it downloads from a local
 * HTTP server. They also check the completion broadcast it sends and the activity it starts next.
 * setUp registers the vendor device services before any activity exists and starts a fresh server,
 * and tearDown stops the server, closes the barcode manager and removes the services, so no test
 * sees another's state.
 */
package com.mivivik.bosemmstaging;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.mivivik.bosemmstaging.Activities.BarcodeInstallActivity;
import com.mivivik.bosemmstaging.Activities.BarcodeScanActivity;
import com.sun.net.httpserver.HttpServer;
import com.veldazo.barcode.BarcodeManager;
import com.veldazo.barcode.driver.UsbSerialProber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static com.mivivik.bosemmstaging.StagingCodes.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarcodeStagingTest {

    /**
     * Key that the accepted codes are encrypted with; codeWithAnotherKeyIsRefused shows that a
     * code under another 16-character key is rejected.
     */
    private static final String KEY = "REPLACE_WITH_KEY";
    /**
     * Body the local server returns for /agent.apk; the downloaded files are compared byte for
     * byte against it.
     */
    private static final byte[] APK = "agent apk".getBytes();
    /**
     * completeBroadcast compares actions with equals, so this must be exactly the action string
     * the app sends.
     */
    private static final String COMPLETE = "com.mivivik.bosemmstaging.downlaod_complete";

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Start.registerDeviceServices(RuntimeEnvironment.getApplication());
        // The server listens on a free port, which StagingCodes.url reads back when building
        // download links.
        server = StagingCodes.agentServer(APK);
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        ((BarcodeManager) RuntimeEnvironment.getApplication().getSystemService("barcode")).barcodeClose();
        // Removing the services here means the next test's setUp registers new instances.
        Start.unregisterDeviceServices();
    }

    private BarcodeScanActivity typeCode(String json) throws Exception {
        BarcodeScanActivity activity = Robolectric.setupActivity(BarcodeScanActivity.class);
        ((EditText) activity.findViewById(R.id.textinputLayout)).setText(StagingCodes.encrypt(json, KEY));
        return activity;
    }

    /** The Wi-Fi the code names comes up, which starts the download. */
    private void connectWifi(BarcodeScanActivity activity) throws Exception {
        // Waits until the app has saved the Staging network, so the connection broadcast arrives
        // after the app's own Wi-Fi step.
        await(StagingCodes::wifiConfigured);
        // The shadow factory builds a connected Wi-Fi NetworkInfo of subtype 0 that is marked
        // available, since NetworkInfo has no public constructor.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        // idleFor moves the looper clock on by one second, which runs anything the app posted with
        // a delay inside that window.
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
    }

    private static Intent completeBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // getBroadcastIntents keeps every broadcast sent so far in the test, so this finds the
        // first completion or returns null before there is one.
        return sent.stream().filter(i -> COMPLETE.equals(i.getAction())).findFirst().orElse(null);
    }

    private static String message(BarcodeScanActivity activity) {
        return ((TextView) activity.findViewById(R.id.textViewmessage)).getText().toString();
    }

    @Test
    public void typedCodeJoinsWifiDownloadsAgentOverHttpAndAnnouncesIt() throws Exception {
        // a staging app of the app's own version is no update
        String json = StagingCodes.json(StagingCodes.url(server, "/agent.apk"), "3.8.0");
        BarcodeScanActivity activity = typeCode(json);
        connectWifi(activity);
        // The download goes over real HTTP on another thread; await keeps running the main looper
        // so its result is delivered.
        await(() -> completeBroadcast() != null);

        assertTrue(activity.isFinishing());
        // The decrypted JSON, not the encrypted text, is what ends up in the "preference" file
        // under "saved_string".
        assertEquals(json, activity.getSharedPreferences("preference", 0).getString("saved_string", null));
        // The file name comes from agentPackagePayload's "name" in the code.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "agent.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // A missing IsStagingAPP extra marks the download as the agent rather than the staging
        // app.
        assertTrue(!completeBroadcast().hasExtra("IsStagingAPP"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BarcodeInstallActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newerStagingAppIsDownloadedInsteadOfTheAgent() throws Exception {
        // Version "test" differs from the app's own, so the staging payload, which points at the
        // same URL, is fetched instead of the agent.
        BarcodeScanActivity activity = typeCode(StagingCodes.json(StagingCodes.url(server, "/agent.apk"), "test"));
        connectWifi(activity);
        await(() -> completeBroadcast() != null);

        assertTrue(completeBroadcast().getBooleanExtra("IsStagingAPP", false));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // The saved name is stagingPackagePayload's "name", staging.apk.
        assertTrue(install.getData().getPath().endsWith("/staging.apk"));
    }

    @Test
    public void failedDownloadAsksToTryAgain() throws Exception {
        // /missing.apk answers 404, so the download fails and no completion broadcast may follow.
        BarcodeScanActivity activity = typeCode(StagingCodes.json(StagingCodes.url(server, "/missing.apk"), null));
        connectWifi(activity);
        await(() -> message(activity).equals("BOS EMM Agent Downloaded Failed :Try again!!"));
        assertEquals(null, completeBroadcast());
    }

    @Test
    public void anotherAppsFinishedDownloadIsLeftAlone() {
        BarcodeScanActivity activity = Robolectric.setupActivity(BarcodeScanActivity.class);
        // Download id 5 was never started by this activity, since no code was entered, so the
        // activity must stay open.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 5L));
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void codeWithAnotherKeyIsRefused() throws Exception {
        BarcodeScanActivity activity = Robolectric.setupActivity(BarcodeScanActivity.class);
        String json = StagingCodes.json("http://localhost/agent.apk", null);
        ((EditText) activity.findViewById(R.id.textinputLayout)).setText(StagingCodes.encrypt(json, "AES_KEY_PLACEHLD"));

        // The refusal message is checked right after setText, so rejecting a wrong key happens
        // synchronously.
        assertEquals("Invalid Barcode please scan again", message(activity));
        assertTrue(!StagingCodes.wifiConfigured());
    }

    @Test
    public void cameraQrCodeStartsStaging() throws Exception {
        BarcodeScanActivity activity = Robolectric.setupActivity(BarcodeScanActivity.class);
        String code = StagingCodes.encrypt(StagingCodes.json("http://localhost/agent.apk", null), KEY);
        BarcodeView view = ((DecoratedBarcodeView) activity.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
        StagingCodes.decoded(view, code);
        await(StagingCodes::wifiConfigured);
    }

    @Test
    public void ck100ScanEnginePacketStartsStaging() throws Exception {
        // The model is set before the activity is created so that it takes the CK100 scan-engine
        // path.
        ShadowBuild.setModel("CK100");
        Robolectric.setupActivity(BarcodeScanActivity.class);
        byte[] text = StagingCodes.encrypt(StagingCodes.json("http://localhost/agent.apk", null), KEY).getBytes();
        // The packet has six header bytes, the text, and one trailing zero byte, so it is 7 bytes
        // longer than the text.
        byte[] packet = new byte[text.length + 7];
        // Bytes 2 and 3 hold text length plus one, big-endian; for a 300-byte text that is 301 =
        // 0x012D, so packet[2] = 0x01 and packet[3] = 0x2D, and the byte cast keeps only the low
        // eight bits.
        packet[2] = (byte) ((text.length + 1) >> 8);
        packet[3] = (byte) (text.length + 1);
        packet[5] = 0x31;
        System.arraycopy(text, 0, packet, 6, text.length);
        UsbSerialProber.getDefaultProber().port.givePacket(packet);
        // Reaching the Wi-Fi step proves that the packet was framed, decrypted and parsed.
        await(StagingCodes::wifiConfigured);
    }
}
