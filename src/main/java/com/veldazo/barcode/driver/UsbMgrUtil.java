/*
 * Finds a USB serial port for a barcode scanner and records which scanner module is present in a
 * global Android setting. getUSBSerialPort waits the configured interval, asks the default prober
 * for all drivers, and returns the first port of the first driver whose string form contains
 * "Cdc", storing EM3396 as the module type. Each non-matching driver checked before that stores
 * NONE, and if no driver matches the result is null. The result is cached in mSeriPort, and the
 * wait interval can be changed between calls.
 */
package com.veldazo.barcode.driver;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import java.util.List;

public class UsbMgrUtil {
    public static final int BARCODE_MODULE_NONE = 0;
    public static final int BARCODE_MODULE_EM3396 = 1;

    private static final String TAG = UsbMgrUtil.class.getSimpleName();
    private static final boolean DEBUG = true;

    private UsbSerialPort mSeriPort = null;
    /**
     * Milliseconds slept before each probe; with 1000, every lookup is delayed by one second.
     */
    private long mIntervalTime = 1000;
    private Context mContext = null;

    public UsbMgrUtil(Context mContext, long mIntervalTime) {
        this.mContext = mContext;
        this.mIntervalTime = mIntervalTime;
    }

    private UsbSerialPort getDeviceList() {
        UsbSerialPort port = null;
        if(DEBUG) Log.i(TAG, "getDeviceList");
        try {
            if(DEBUG) Log.d(TAG, "Refreshing device list ...");
            // Blocks the calling thread for the whole interval before the driver list is read.
            SystemClock.sleep(mIntervalTime);
            final List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers();
            if(drivers == null) {
                if(DEBUG) Log.d(TAG, "drivers is NULL!");
                return null;
            }
            if(DEBUG) Log.d(TAG, "drivers size = " + drivers.size());
            if (drivers.size() == 0) {
                return null;
            }
            for (int i = 0; i < drivers.size(); ++i) {
                final UsbSerialDriver driver = drivers.get(i);
                final List<UsbSerialPort> deviceList = driver.getPorts();
                if(DEBUG) Log.d(TAG, String.format("+ %s: %s port%s", driver, deviceList.size(), deviceList.size() == 1 ? "" : "s"));
                // The match is on the driver's toString text. The module type is written only when
                // at least one driver is listed, so a null or empty list leaves the stored type
                // unchanged.
                if (driver.toString().contains("Cdc")) {
                    if(DEBUG) Log.d(TAG, "use cdc driver");
                    // First port of the CDC driver
                    port = deviceList.get(0);
                    setModuleType(BARCODE_MODULE_EM3396);
                    return port;
                } else {
                    if(DEBUG) Log.d(TAG, "no device");
                    setModuleType(BARCODE_MODULE_NONE);
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return port;
    }

    /**
     * Get barcode module type.
     */
    public int getModuleType() {
        // If the setting was never written, this reads as EM3396 rather than NONE.
        return Settings.Global.getInt(mContext.getContentResolver(), "barcode_module_type", BARCODE_MODULE_EM3396);
    }

    /**
     * Set barcode module type.
     */
    public void setModuleType(int type) {
        // Writing Settings.Global requires WRITE_SECURE_SETTINGS; without it putInt throws a
        // SecurityException, which getDeviceList catches and prints.
        Settings.Global.putInt(mContext.getContentResolver(), "barcode_module_type", type);
    }

    public void setDevWaitTime(long mIntervalTime) {
        this.mIntervalTime = mIntervalTime;
    }

    public long getDevWaitTime() {
        return this.mIntervalTime;
    }
    public UsbSerialPort getUSBSerialPort() {
        if(DEBUG) Log.i(TAG, "getUSBSerialPort");
        // Every call probes again and overwrites the cached port, even with null.
        this.mSeriPort = getDeviceList();
        return this.mSeriPort;
    }

    public void setUSBSerialPort(UsbSerialPort mSeriPort) {
        this.mSeriPort = mSeriPort;
    }
}
