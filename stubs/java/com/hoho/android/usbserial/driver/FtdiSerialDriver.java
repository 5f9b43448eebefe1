/*
 * STAND-IN for usb-serial-for-android (com.hoho.android.usbserial), which no registry here serves.
 * Written for this project from what UsbSerialTransport calls, over Android's UsbManager /
 * UsbDeviceConnection; not the library's code. Only the members the app uses are present.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * FTDI serial chips by their vendor requests (reset, modem control, baud rate, data format).
 * Reads strip the two modem-status bytes FTDI puts before each packet.
 */
public class FtdiSerialDriver implements UsbSerialDriver {
    private static final int OUT = 0x40;
    private static final int BASE_CLOCK = 3000000;
    private final UsbSerialPort port;

    public FtdiSerialDriver(UsbDevice device) {
        port = new BulkSerialPort(device) {
            @Override
            protected void init() throws IOException {
                control(OUT, 0, 0, 0, null); // reset
            }

            @Override
            public int read(byte[] dest, int timeoutMillis) throws IOException {
                byte[] buf = new byte[dest.length + 2];
                int n = super.read(buf, timeoutMillis);
                if (n <= 2) return 0;
                System.arraycopy(buf, 2, dest, 0, n - 2);
                return n - 2;
            }

            @Override
            public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
                int divisor = Math.max(1, BASE_CLOCK / Math.max(1, baudRate));
                control(OUT, 3, divisor & 0xFFFF, (divisor >> 16) & 0xFFFF, null);
                int stop = stopBits == STOPBITS_1_5 ? 1 : stopBits == STOPBITS_2 ? 2 : 0;
                control(OUT, 4, dataBits | (parity << 8) | (stop << 11), 0, null);
            }

            @Override
            protected void setControlLines() throws IOException {
                control(OUT, 1, 0x0300 | (dtr ? 1 : 0) | (rts ? 2 : 0), 0, null);
            }
        };
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }
}
