/*
 * STAND-IN for Play services' LocationServices (com.google.android.gms:play-services-location). The real package
 * resolves, but its fused client needs the Google Play services app, which the JVM/Robolectric host lacks (every
 * call fails with GooglePlayServicesMissingManifestValueException). This replacement hands out the stand-in
 * FusedLocationProviderClient beside it, which answers from Android's LocationManager. Only the member the app
 * calls is here.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
