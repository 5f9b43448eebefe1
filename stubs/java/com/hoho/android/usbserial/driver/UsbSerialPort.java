/*
 * STAND-IN for usb-serial-for-android (com.hoho.android.usbserial), which no registry here serves.
 * Written for this project from what UsbSerialTransport calls, over Android's UsbManager /
 * UsbDeviceConnection; not the library's code. Only the members the app uses are present.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;
import java.io.IOException;

/** One serial port of a USB device. */
public interface UsbSerialPort {
    int STOPBITS_1 = 1;
    int STOPBITS_1_5 = 3;
    int STOPBITS_2 = 2;

    void open(UsbDeviceConnection connection) throws IOException;
    void close() throws IOException;
    /** Reads into dest, waiting up to timeoutMillis; returns the byte count (0 on timeout). */
    int read(byte[] dest, int timeoutMillis) throws IOException;
    void write(byte[] src, int timeoutMillis) throws IOException;
    /** parity: 0 none, 1 odd, 2 even, 3 mark, 4 space. */
    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;
    boolean getDtr() throws IOException;
    void setDtr(boolean value) throws IOException;
    boolean getRts() throws IOException;
    void setRts(boolean value) throws IOException;
}
