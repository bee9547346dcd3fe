/*
 * Robolectric tests for the barcode path. A packet handed to the USB serial port must travel
 * through the serial manager and BarcodeManager to a registered listener, broken profile files
 * must be rebuilt on open, and trigger calls must write command bytes to the port. setUp registers
 * the device services, registers a recording listener, opens the manager and clears the port's
 * written log; tearDown closes the manager and unregisters the services. The port is the default
 * prober's port.
 */
package com.mivivik.bosemmstaging;

import com.veldazo.barcode.BarcodeListener;
import com.veldazo.barcode.BarcodeManager;
import com.veldazo.barcode.data.JsonManager;
import com.veldazo.barcode.driver.UsbSerialProber;
import com.veldazo.barcode.util.SerialInputOutputManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.mivivik.bosemmstaging.StagingCodes.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BarcodeLibraryTest {

    /** A scan engine packet: length 3, symbology 0x31, text "OK". */
    private static final byte[] SCAN_OK = {0, 0, 0, 3, 0, 0x31, 'O', 'K', 0};

    /**
     * Callbacks can arrive on another thread, so a copy-on-write list lets the test read while
     * they append.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final UsbSerialProber.StandInPort port = UsbSerialProber.getDefaultProber().port;
    private BarcodeManager manager;

    @Before
    public void setUp() throws Exception {
        Start.registerDeviceServices(RuntimeEnvironment.getApplication());
        manager = (BarcodeManager) RuntimeEnvironment.getApplication().getSystemService("barcode");
        manager.registerListener(new BarcodeListener() {
            public void onSuccess(int cmd) { heard.add("success " + cmd); }
            public void onFailed(int cmd) { heard.add("failed " + cmd); }
            public void onError(int cmd, int reason) { heard.add("error " + cmd); }
            public void onBarcodeData(int symbology, String data) { heard.add(symbology + " " + data); }
            public void onBarcodeGetSoundMode(int mode) { }
            public void onBarcodeGetTriggerMode(int mode) { }
        });
        manager.barcodeOpen();
        // Clears what barcodeOpen wrote, so each test sees only the bytes its own calls send.
        port.written.reset();
    }

    @After
    public void tearDown() throws Exception {
        manager.barcodeClose();
        Start.unregisterDeviceServices();
    }

    @Test
    public void engineRepliesAndScansReachTheListenerAndBrokenPacketsAreDropped() throws Exception {
        // The one-byte packets 0x06 and 0x15 are expected to report success and failure of command
        // 4, in the order they arrive.
        port.givePacket(new byte[] {0x06});
        port.givePacket(new byte[] {0x15});
        // Its length field says 9, but fewer bytes follow, so no callback may come from it.
        port.givePacket(new byte[] {0, 0, 0, 9, 0, 0x31, 'A', 'B'});
        port.givePacket(SCAN_OK);
        // Waits for three events. The broken packet is sent before SCAN_OK, so a callback from it
        // would change the list and fail the equality check.
        await(() -> heard.size() >= 3);
        // 49 is 0x31, the symbology byte in SCAN_OK.
        assertEquals(Arrays.asList("success 4", "failed 4", "49 OK"), heard);
    }

    @Test
    public void undersizedOrOtherVersionProfileFilesAreRebuiltAndScansGoOn() throws Exception {
        Path current = Paths.get(JsonManager.CURRENT_PROFILE_PATH);
        Path system = Paths.get(JsonManager.SYSTEM_ETC_PATH);
        // The system profile with its version string changed from 1.0 to 0.9.
        String other = new String(Files.readAllBytes(system)).replace("\"1.0\"", "\"0.9\"");
        try {
            manager.barcodeClose();
            // An empty current profile must be rebuilt on open, and scans must still arrive.
            Files.write(current, new byte[0]);
            manager.barcodeOpen();
            port.givePacket(SCAN_OK);
            await(() -> heard.contains("49 OK"));

            manager.barcodeClose();
            heard.clear();
            // Both files now carry the other version, which open must replace before scanning
            // works.
            Files.write(system, other.getBytes());
            Files.write(current, other.getBytes());
            manager.barcodeOpen();
            port.givePacket(SCAN_OK);
            await(() -> heard.contains("49 OK"));
        } finally {
            // the stand-in service writes its own profile files again at the next open
            for (String path : new String[] {JsonManager.SYSTEM_ETC_PATH, JsonManager.DEFAULT_PROFILE_PATH,
                    JsonManager.CURRENT_PROFILE_PATH}) {
                Files.deleteIfExists(Paths.get(path));
            }
        }
    }

    @Test
    public void managerOnAPortAloneSendsTheSetupCommands() {
        // Building the serial manager on the port alone must already write setup bytes to it.
        new SerialInputOutputManager(port);
        assertTrue(port.written.size() > 0);
    }

    @Test
    public void scanButtonSendsTheTriggerCommandsOfTheMode() {
        manager.setTriggerMode(false);
        manager.setTrigger(true);
        manager.setTrigger(false);
        // With trigger mode false, setTrigger(true) writes ESC '1' (27, 49) and setTrigger(false)
        // writes ESC '0' (27, 48).
        assertArrayEquals(new byte[] {27, 49, 27, 48}, port.written.toByteArray());
    }
}
