/*
 * STAND-IN for usb-serial-for-android (com.hoho.android.usbserial), which no registry here serves.
 * Written for this project from what UsbSerialTransport calls, over Android's UsbManager /
 * UsbDeviceConnection; not the library's code. Only the members the app uses are present.
 */
package com.hoho.android.usbserial.driver;

import java.util.List;

/** A driver bound to one attached USB device. */
public interface UsbSerialDriver {
    List<UsbSerialPort> getPorts();
}
