/*
 * Stand-in for the USB side of the CK100's scan engine, which is a device and not rebuilt. The
 * default prober lists one CDC driver with one port: commands written to the port are kept, and
 * a read returns the next scan-engine packet handed in with givePacket, waiting up to its timeout.
 */
package com.veldazo.barcode.driver;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UsbSerialProber {

    private static final UsbSerialProber sDefault = new UsbSerialProber();

    public final StandInPort port = new StandInPort();

    private final UsbSerialDriver mDriver = new UsbSerialDriver() {
        @Override
        public List<UsbSerialPort> getPorts() {
            return Collections.singletonList(port);
        }

        @Override
        public String toString() {
            return "CdcAcmSerialDriver";
        }
    };

    public static UsbSerialProber getDefaultProber() {
        return sDefault;
    }

    public List<UsbSerialDriver> findAllDrivers() {
        return Collections.singletonList(mDriver);
    }

    public static class StandInPort implements UsbSerialPort {
        private final BlockingQueue<byte[]> mPackets = new LinkedBlockingQueue<>();
        public final ByteArrayOutputStream written = new ByteArrayOutputStream();

        public void givePacket(byte[] packet) {
            mPackets.add(packet);
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) {
            try {
                byte[] packet = mPackets.poll(timeoutMillis, TimeUnit.MILLISECONDS);
                if (packet == null) {
                    return 0;
                }
                int len = Math.min(packet.length, dest.length);
                System.arraycopy(packet, 0, dest, 0, len);
                return len;
            } catch (InterruptedException e) {
                return 0;
            }
        }

        @Override
        public synchronized int write(byte[] src, int timeoutMillis) {
            written.write(src, 0, src.length);
            return src.length;
        }
    }
}
