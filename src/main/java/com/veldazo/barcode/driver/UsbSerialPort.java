/*
 * One serial port of a USB serial driver; read and write return the number of bytes moved.
 */
package com.veldazo.barcode.driver;

import java.io.IOException;

public interface UsbSerialPort {
    public int read(byte[] dest, int timeoutMillis) throws IOException;

    public int write(byte[] src, int timeoutMillis) throws IOException;
}
