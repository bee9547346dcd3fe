/*
 * Static byte helpers: hex dumps for logging reads and writes, two checksum variants, a
 * ByteBuffer-to-String copy, and little-endian conversion of ints and shorts into byte arrays
 * through ByteBuffer.
 */
package com.veldazo.barcode.util;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Reads dataLen bytes from buf's current position and advances it; if fewer remain, it throws
     * BufferUnderflowException. The bytes are decoded with the default charset.
     */
    public static String byteArrayToString(ByteBuffer buf, int dataLen) {
        ByteBuffer tmp = ByteBuffer.allocate(dataLen);
        buf.get(tmp.array(), 0, dataLen);
        return new String(tmp.array());
    }

    /**
     * Sums the bytes modulo 256 and returns 255 minus the sum, e.g. {0x01, 0x02} gives a sum of 3
     * and a result of 0xFC.
     */
    public static byte checksum(byte[] data) {
        byte checksum = 0;
        byte u;

        for (int i = 0; i < data.length; ++i) {
            u = (byte) (data[i] & 0xFF);
            checksum += u;
        }

        checksum = (byte) (255 - checksum);

        return checksum;
    }

    /**
     * Adds each unsigned byte to lane i % 4, then subtracts each lane from 255 and shifts it into
     * its own byte position. The lanes are not masked, so a lane sum above 255 carries into higher
     * bytes. Example: {0x10, 0x20} gives lanes 16 and 32, so the result is 0xFFFFDFEF.
     */
    public static int checksum(byte[] data, int datalen) {
        int sum_b3 = 0, sum_b2 = 0, sum_b1 = 0, sum_b0 = 0;
        int buffer, checksum;
        for (int i = 0; i < datalen; i++) {
            if (data[i] == 0)
                continue;
            buffer = data[i];
            if (buffer < 0)
                buffer = buffer + 256;
            switch (i % 4) {
                case 0:
                    sum_b0 += buffer;
                    break;
                case 1:
                    sum_b1 += buffer;
                    break;
                case 2:
                    sum_b2 += buffer;
                    break;
                case 3:
                    sum_b3 += buffer;
                    break;
            }
        }
        checksum = ((255 - sum_b3) << 24) + ((255 - sum_b2) << 16)
                + ((255 - sum_b1) << 8) + (255 - sum_b0);
        return checksum;
    }

    /**
     * Returns an empty string for a null or empty array, or when len is larger than the array; a
     * negative len also yields empty.
     */
    private static String getByte(byte[] data, int len) {
        StringBuilder builder = new StringBuilder();

        if (data == null || data.length <= 0 || data.length < len)
            return builder.toString();

        for (int i = 0; i < len; i++) {
            builder.append(String.format("%02X", data[i] & 0xFF));
        }

        return builder.toString();
    }

    /**
     * Writes each int as four little-endian bytes, e.g. {1} gives 01 00 00 00.
     */
    public static byte[] intArrayToByteArray(int[] data) {
        ByteBuffer buffer = ByteBuffer.allocate(data.length * 4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        for (int i = 0; i < data.length; i++) {
            buffer.putInt(data[i]);
        }

        return buffer.array();
    }

    public static byte[] intToByteArray(int value) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(value);
        return buffer.array();
    }

    public static void printReadByte(byte[] data, int len) {
        Log.d(TAG, "printReadByte = " + getByte(data, len));
    }

    public static void printWriteByte(byte[] data, int len) {
        Log.d(TAG, "printWriteByte = " + getByte(data, len));
    }

    public static byte[] shortArrayToByteArray(short[] data) {
        ByteBuffer buffer = ByteBuffer.allocate(data.length * 2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        for (int i = 0; i < data.length; i++) {
            buffer.putShort(data[i]);
        }

        return buffer.array();
    }

    /**
     * Writes the short as two little-endian bytes, e.g. 0x1234 gives 34 12.
     */
    public static byte[] shortToByteArray(short value) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(value);
        return buffer.array();
    }
}
