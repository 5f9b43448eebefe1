/*
 * STAND-IN for usb-serial-for-android (com.hoho.android.usbserial), which no registry here serves.
 * Written for this project from what UsbSerialTransport calls, over Android's UsbManager /
 * UsbDeviceConnection; not the library's code. Only the members the app uses are present.
 */
package com.hoho.android.usbserial.driver;

import java.util.HashMap;
import java.util.Map;

/** Maps vendor/product id pairs to driver classes. */
public class ProbeTable {
    final Map<Long, Class<? extends UsbSerialDriver>> drivers = new HashMap<>();

    public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        drivers.put(((long) vendorId << 16) | productId, driverClass);
        return this;
    }

    Class<? extends UsbSerialDriver> find(int vendorId, int productId) {
        return drivers.get(((long) vendorId << 16) | productId);
    }
}
