/*
 * STAND-IN for usb-serial-for-android (com.hoho.android.usbserial), which no registry here serves.
 * Written for this project from what UsbSerialTransport calls, over Android's UsbManager /
 * UsbDeviceConnection; not the library's code. Only the members the app uses are present.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;

/** Picks a driver for an attached device: from the probe table, else CDC ACM by interface class. */
public class UsbSerialProber {
    private final ProbeTable table;

    public UsbSerialProber(ProbeTable table) {
        this.table = table;
    }

    /** FTDI's common serial chips. */
    public static ProbeTable getDefaultProbeTable() {
        ProbeTable t = new ProbeTable();
        for (int pid : new int[] {0x6001, 0x6010, 0x6011, 0x6014, 0x6015}) t.addProduct(0x0403, pid, FtdiSerialDriver.class);
        return t;
    }

    public UsbSerialDriver probeDevice(UsbDevice device) {
        Class<? extends UsbSerialDriver> cls = table.find(device.getVendorId(), device.getProductId());
        if (cls != null) {
            try {
                return cls.getConstructor(UsbDevice.class).newInstance(device);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) return new CdcAcmSerialDriver(device);
        }
        return null;
    }
}
