/*
 * A USB serial driver found by the prober, with its ports.
 */
package com.veldazo.barcode.driver;

import java.util.List;

public interface UsbSerialDriver {
    public List<UsbSerialPort> getPorts();
}
