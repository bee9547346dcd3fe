/*
 * Robolectric tests of the NFC and QR-code provisioning paths. start() walks from
 * BarcodeScanActivity's NFC button through provisioning_selection to NFCStagingActivity. Each test
 * then enters a product code by typing or by camera and follows the fragments shown in
 * R.id.fragmentone. It then checks either the NDEF message NFCReadyFragment builds or the QR code
 * QRCodeStagging draws. The agent links in the codes point at /missing.apk, so each flow first
 * reaches the download-failed message before the agent step is fed by onQRcodeScanned.
 */
package com.mivivik.bosemmstaging;

import android.Manifest;
import android.app.DownloadManager;
import android.app.admin.DevicePolicyManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.mivivik.bosemmstaging.Activities.BarcodeScanActivity;
import com.mivivik.bosemmstaging.NFC.NFCAddWifiFragment;
import com.mivivik.bosemmstaging.NFC.NFCReadyFragment;
import com.mivivik.bosemmstaging.NFC.NFCStagingActivity;
import com.mivivik.bosemmstaging.NFC.NfcQRcodeFragment;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Properties;

import static com.mivivik.bosemmstaging.StagingCodes.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NfcProvisioningTest {

    private static final String KEY = "YOUR_AES_KEY_16B";
    /**
     * What onQRcodeScanned is given in the agent step: the agent URL and the checksum "abc", both
     * of which reappear in the NFC properties and in the QR JSON.
     */
    private static final String AGENT_CHECK = "{\"url\":\"http://localhost/agent.apk\",\"checksum\":\"abc\"}";

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The body is empty; only /agent.apk answers 200, and every other path answers 404.
        server = StagingCodes.agentServer(new byte[0]);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The barcode screen's NFC button, then a provisioning choice: imageButton3 (NFC) or imageButton2 (QR code). */
    private static NFCStagingActivity start(int button) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The click starts provisioning_selection synchronously; the shadow records the intent
        // instead of launching it.
        Robolectric.setupActivity(BarcodeScanActivity.class).findViewById(R.id.buttonnfc).performClick();
        Intent selection = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(provisioning_selection.class.getName(), selection.getComponent().getClassName());
        // Each activity is built from the intent that was recorded, so its extras carry over;
        // imageButton3 leads to the NFC path and imageButton2 to the QR path.
        Robolectric.buildActivity(provisioning_selection.class, selection).setup().get().findViewById(button).performClick();
        return Robolectric.buildActivity(NFCStagingActivity.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()).setup().get();
    }

    private static Object shown(NFCStagingActivity activity) {
        // Fragment commits are queued, and without this findFragmentById could still return the
        // fragment from before the last switch.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentone);
    }

    /** What the QR code that QRCodeStagging shows for the intent reads. */
    private static JSONObject provisioningQrCode(Intent intent) throws Exception {
        QRCodeStagging qr = Robolectric.buildActivity(QRCodeStagging.class, intent).setup().get();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
        // getPixels copies the bitmap row by row into ARGB ints, which RGBLuminanceSource turns
        // into luminance for ZXing's QRCodeReader.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
    }

    @Test
    public void productCodeWithoutWifiTakesAChosenNetworkIntoTheNfcProvisioningMessage() throws Exception {
        WifiConfiguration network = new WifiConfiguration();
        network.SSID = "\"Office\"";
        network.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // The SSID is quoted as WifiConfiguration stores it; "Office" is the only network added,
        // and it is the SSID the NFC message must carry.
        RuntimeEnvironment.getApplication().getSystemService(WifiManager.class).addNetwork(network);
        NFCStagingActivity activity = start(R.id.imageButton3);
        // The replace needs the exact text json() writes (key, quoted NETWORK, comma); it leaves a
        // code without Wi-Fi, which is what brings up NFCAddWifiFragment.
        String code = StagingCodes.json(StagingCodes.url(server, "/missing.apk"), null)
                .replace("\"networkPayLoad\":\"" + StagingCodes.NETWORK + "\",", "");
        ((EditText) activity.findViewById(R.id.editTextbarcode)).setText(StagingCodes.encrypt(code, KEY));
        assertTrue(shown(activity) instanceof NFCAddWifiFragment);

        ((EditText) activity.findViewById(R.id.editTextpass)).setText("office-pw");
        // Proceeding with the typed password moves on to NfcQRcodeFragment, whose agent download
        // then fails on the 404.
        activity.findViewById(R.id.buttonproceed).performClick();
        assertTrue(shown(activity) instanceof NfcQRcodeFragment);
        TextView message = activity.findViewById(R.id.tvmessage);
        await(() -> message.getText().toString().equals("BOS EMM Agent Downloaded Failed :Try again!!"));

        activity.onQRcodeScanned(AGENT_CHECK);
        // The message is built with a null event; its first record carries Java-properties text
        // with the MIME type managed provisioning reads.
        NdefMessage ndef = ((NFCReadyFragment) shown(activity)).createNdefMessage(null);
        assertEquals("application/com.android.managedprovisioning", ndef.getRecords()[0].toMimeType());
        Properties values = new Properties();
        values.load(new ByteArrayInputStream(ndef.getRecords()[0].getPayload()));
        assertEquals("\"Office\"", values.getProperty(DevicePolicyManager.EXTRA_PROVISIONING_WIFI_SSID));
        assertEquals("office-pw", values.getProperty(DevicePolicyManager.EXTRA_PROVISIONING_WIFI_PASSWORD));
        // The WPA_PSK key management added above appears as security type "WPA".
        assertEquals("WPA", values.getProperty(DevicePolicyManager.EXTRA_PROVISIONING_WIFI_SECURITY_TYPE));
        assertEquals("abc", values.getProperty(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_SIGNATURE_CHECKSUM));
        Properties extras = new Properties();
        // The admin extras bundle is itself properties text nested inside one property: "server"
        // comes from the code's host and "productId" from productPayLoad's id 7.
        extras.load(new StringReader(values.getProperty(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE)));
        assertEquals("localhost", extras.getProperty("server"));
        assertEquals("7", extras.getProperty("productId"));
    }

    @Test
    public void scannedProductCodeLeadsToAProvisioningQrCode() throws Exception {
        NFCStagingActivity activity = start(R.id.imageButton2);
        String code = StagingCodes.json(StagingCodes.url(server, "/missing.apk"), null);
        StagingCodes.decoded(((DecoratedBarcodeView) activity.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView(),
                StagingCodes.encrypt(code, KEY));
        await(() -> shown(activity) instanceof NfcQRcodeFragment);
        TextView message = activity.findViewById(R.id.tvmessage);
        await(() -> message.getText().toString().equals("BOS EMM Agent Downloaded Failed :Try again!!"));
        // After the code step the scanner expects a link, so plain text gets the invalid message
        // instead of another download.
        StagingCodes.decoded(((DecoratedBarcodeView) activity.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView(),
                "not a link");
        await(() -> message.getText().toString().equals("Invalid barcode/QRcode please scan it again"));

        activity.onQRcodeScanned(AGENT_CHECK);
        // onQRcodeScanned starts QRCodeStagging, and its recorded intent is rendered and decoded
        // below.
        Intent started = shadowOf(activity).getNextStartedActivity();
        JSONObject provisioning = provisioningQrCode(started);
        // The SSID comes from NETWORK without quotes, and the username from userPayLoad's
        // userName.
        assertEquals("Staging", provisioning.getString(DevicePolicyManager.EXTRA_PROVISIONING_WIFI_SSID));
        assertEquals("http://localhost/agent.apk",
                provisioning.getString(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION));
        assertEquals("admin", provisioning.getJSONObject(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE)
                .getString("username"));
    }

    @Test
    public void agentStepLeavesOtherDownloadsAndRepeatedScanPressesAloneAndRefusesANonApk() throws Exception {
        NFCStagingActivity activity = start(R.id.imageButton2);
        EditText barcode = activity.findViewById(R.id.editTextbarcode);
        // "S1" is not JSON, so it only raises the "Invalid Barcode " toast and the screen does not
        // change.
        barcode.setText(StagingCodes.encrypt("S1", KEY));
        assertEquals("Invalid Barcode ", ShadowToast.getTextOfLatestToast());
        barcode.setText(StagingCodes.encrypt(StagingCodes.json(StagingCodes.url(server, "/missing.apk"), null), KEY));
        await(() -> shown(activity) instanceof NfcQRcodeFragment);
        TextView message = activity.findViewById(R.id.tvmessage);
        await(() -> message.getText().toString().equals("BOS EMM Agent Downloaded Failed :Try again!!"));

        // Id 5 belongs to no request of this activity, so this completion must be ignored.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 5L));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.buttonscan).performClick();
        activity.findViewById(R.id.buttonscan).performClick();
        activity.getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText("scan", StagingCodes.url(server, "/agent.apk")));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        // Exactly one request exists, so neither the foreign completion nor the second scan press
        // added another.
        assertEquals(1, downloads.getRequestCount());

        // the download manager's download ends, and what it left is no APK
        long id = ReflectionHelpers.getField(shown(activity), "downloadID");
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FAILED: This staging app supports only P Agent", message.getText().toString());
    }

    @Test
    public void provisioningQrCodeKeepsQuotedValuesAndTheAgentOfAnOpenNetwork() throws Exception {
        JSONObject login = new JSONObject(StagingCodes.json("http://localhost/agent.apk", null));
        // An open network with type NONE and no password; the agent URL must still reach the QR
        // code.
        login.getJSONObject("payLoad").put("networkPayLoad", "{\"ssid\":\"Open\",\"type\":\"NONE\"}");
        // A quote and a backslash in the password must come back unchanged after JSON encoding and
        // QR decoding.
        login.getJSONObject("payLoad").getJSONObject("userPayLoad").put("password", "p\"w\\");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeStagging.class)
                .putExtra("QRData", AGENT_CHECK).putExtra("LoginDetails", login.toString());
        JSONObject provisioning = provisioningQrCode(intent);
        assertEquals("http://localhost/agent.apk",
                provisioning.getString(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION));
        assertEquals("p\"w\\", provisioning.getJSONObject(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE)
                .getString("password"));

        // an SSID given in quotes, as Wi-Fi configurations hold it
        login.getJSONObject("payLoad").put("networkPayLoad", "{\"ssid\":\"\\\"Staging\\\"\",\"type\":\"WPA\",\"password\":\"pw\"}");
        provisioning = provisioningQrCode(intent.putExtra("LoginDetails", login.toString()));
        // The quoted SSID "\"Staging\"" reaches the QR code as Staging, without the quotes.
        assertEquals("Staging", provisioning.getString(DevicePolicyManager.EXTRA_PROVISIONING_WIFI_SSID));
        assertEquals("abc", provisioning.getString(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_SIGNATURE_CHECKSUM));
    }
}
