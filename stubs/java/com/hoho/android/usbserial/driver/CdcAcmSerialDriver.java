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

/** USB CDC ACM (class 2/10) serial devices: line coding and control lines by class requests. */
public class CdcAcmSerialDriver implements UsbSerialDriver {
    private final UsbSerialPort port;

    public CdcAcmSerialDriver(UsbDevice device) {
        port = new BulkSerialPort(device) {
            @Override
            public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
                int stop = stopBits == STOPBITS_1_5 ? 1 : stopBits == STOPBITS_2 ? 2 : 0;
                byte[] coding = {
                    (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    (byte) stop, (byte) parity, (byte) dataBits,
                };
                control(0x21, 0x20, 0, 0, coding); // SET_LINE_CODING
            }

            @Override
            protected void setControlLines() throws IOException {
                control(0x21, 0x22, (dtr ? 1 : 0) | (rts ? 2 : 0), 0, null); // SET_CONTROL_LINE_STATE
            }
        };
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }
}
