/*
 * Provides static logging helpers over android.util.Log. String messages go to fixed tags, and
 * byte arrays or ByteBuffers are rendered as hex by getByteArrayString before being logged; the
 * DEBUG flag switches most of the output off.
 */
package com.veldazo.barcode.debug;

import android.util.Log;

import java.nio.ByteBuffer;

public class Debug {
    private final static String HEX_FORMAT = "%02X";
    public static final String LOG_TAG_BARCODE_MANAGER_SERVICE = "BarcodeManagerService";
    public static boolean DEBUG_ALL = false;
    /**
     * Gates log, log1, log2, jniLog and the byte-dumping overloads; the plain DLog(String) writes
     * at warning level regardless of it.
     */
    public static boolean DEBUG = true;

    public static void DLog(String msg) {
        Log.w("BarcodeService", msg);
    }

    /**
     * Dumps only bytes 0 up to limit, ignoring position, and relies on array(), which throws for a
     * buffer without an accessible backing array. Output goes through log, so it is silent when
     * DEBUG is false.
     */
    public static void DLog(String marker, ByteBuffer b) {
        if (b != null) {
            log(marker + getByteArrayString(b.array(), b.limit()));
        }
    }

    public static void DLog(String marker, byte[] b) {
        if (b != null) {
            log(marker + getByteArrayString(b, b.length));
        }
    }

    /**
     * Example: the 10 bytes 01 to 0A give "[10]01 02 03 04 05 06 07 08|09 0A ". A space follows
     * each byte and a bar follows every eighth; length must not exceed b.length.
     */
    private static String getByteArrayString(byte[] b, int length) {
        StringBuffer buff = new StringBuffer();

        if (b != null) {
            buff.append("[" + length + "]");
            for (int i = 0; i < length; i++) {
                buff.append(String.format(HEX_FORMAT, b[i]));
                if (i % 8 != 7) {
                    buff.append(" "); // intermediate data separator
                } else {
                    buff.append("|"); // separator after every 8 bytes
                }
            }
        }
        return buff.toString();
    }

    public static void jniLog(String msg) {
        if (DEBUG) {
            Log.w("[JNI]", msg);
        }
    }

    public static void log(String msg) {
        if (DEBUG) {
            Log.d(LOG_TAG_BARCODE_MANAGER_SERVICE, msg);
        }
    }

    public static void log(String marker, ByteBuffer b) {
        if (DEBUG) {
            if (b != null) {
                log(marker + getByteArrayString(b.array(), b.limit()));
            }
        }
    }

    public static void log(String marker, byte[] b) {
        if (DEBUG) {
            if (b != null) {
                log(marker + getByteArrayString(b, b.length));
            }
        }
    }


    public static final String LOG_TAG = "BarcodeService";

    public static final String LOG_TAG_BARCODE_MANAGER = "BarcodeManager";
    public static final String LOG_TAG_JSON_MANAGER = "JsonManager";

    public static void log1(String msg) {
        if (DEBUG) {
            Log.d(LOG_TAG_BARCODE_MANAGER, msg);
        }
    }

    public static void log2(String msg) {
        if (DEBUG) {
            Log.d(LOG_TAG_JSON_MANAGER, msg);
        }
    }

}
