/*
 * STAND-IN for usb-serial-for-android (com.hoho.android.usbserial), which no registry here serves.
 * Written for this project from what UsbSerialTransport calls, over Android's UsbManager /
 * UsbDeviceConnection; not the library's code. Only the members the app uses are present.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import java.io.IOException;

/** Port over the first interface of the device that has a bulk IN and a bulk OUT endpoint. */
abstract class BulkSerialPort implements UsbSerialPort {
    protected final UsbDevice device;
    protected UsbDeviceConnection connection;
    protected UsbInterface dataInterface;
    protected UsbEndpoint readEndpoint;
    protected UsbEndpoint writeEndpoint;
    protected boolean dtr;
    protected boolean rts;

    BulkSerialPort(UsbDevice device) {
        this.device = device;
    }

    @Override
    public void open(UsbDeviceConnection connection) throws IOException {
        if (this.connection != null) throw new IOException("Already open");
        for (int i = 0; i < device.getInterfaceCount() && readEndpoint == null; i++) {
            UsbInterface intf = device.getInterface(i);
            UsbEndpoint in = null, out = null;
            for (int e = 0; e < intf.getEndpointCount(); e++) {
                UsbEndpoint ep = intf.getEndpoint(e);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) in = ep; else out = ep;
            }
            if (in != null && out != null) {
                dataInterface = intf;
                readEndpoint = in;
                writeEndpoint = out;
            }
        }
        if (dataInterface == null) throw new IOException("No bulk endpoints");
        if (!connection.claimInterface(dataInterface, true)) throw new IOException("Could not claim interface");
        this.connection = connection;
        init();
    }

    /** Device-specific set-up after the interface is claimed. */
    protected void init() throws IOException {}

    @Override
    public void close() throws IOException {
        // A port that is not open returns quietly here, where the library's close throws "Already
        // closed" instead.
        if (connection == null) return;
        try {
            connection.releaseInterface(dataInterface);
        } finally {
            connection.close();
            connection = null;
        }
    }

    @Override
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        if (connection == null) throw new IOException("Not open");
        int n = connection.bulkTransfer(readEndpoint, dest, dest.length, timeoutMillis);
        return Math.max(n, 0);
    }

    @Override
    public void write(byte[] src, int timeoutMillis) throws IOException {
        if (connection == null) throw new IOException("Not open");
        // Sends the whole array in one bulk transfer, where the library loops over smaller chunks
        // until all of it is written.
        int n = connection.bulkTransfer(writeEndpoint, src, src.length, timeoutMillis);
        if (n < src.length) throw new IOException("Write failed: " + n + " of " + src.length);
    }

    @Override public boolean getDtr() { return dtr; }
    @Override public boolean getRts() { return rts; }

    @Override
    public void setDtr(boolean value) throws IOException {
        dtr = value;
        setControlLines();
    }

    @Override
    public void setRts(boolean value) throws IOException {
        rts = value;
        setControlLines();
    }

    protected abstract void setControlLines() throws IOException;

    protected void control(int requestType, int request, int value, int index, byte[] data) throws IOException {
        if (connection == null) throw new IOException("Not open");
        int n = connection.controlTransfer(requestType, request, value, index, data, data == null ? 0 : data.length, 5000);
        if (n < 0) throw new IOException("Control transfer " + request + " failed");
    }
}
