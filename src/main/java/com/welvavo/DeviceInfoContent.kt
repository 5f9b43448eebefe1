/*
 * Shows three label/value rows: the app version name with its build code, the device maker and
 * model, and the Android release with its API level.
 */
package com.welvavo

import android.content.Context
import android.os.Build
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.core.content.pm.PackageInfoCompat

/** App version and device info. */
@Composable
internal fun ColumnScope.DeviceInfoContent(context: Context) {
    // remember keeps the package lookup from running again on recomposition, and any Throwable it
    // raises turns the value into "unknown" instead of failing the screen.
    val version = remember {
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val code = PackageInfoCompat.getLongVersionCode(pInfo)
            "${pInfo.versionName} (build $code)"
        } catch (e: Throwable) { "unknown" }
    }
    DeviceInfoRow("App version", version)
    DeviceInfoRow("Device", "${Build.MANUFACTURER} ${Build.MODEL}")
    DeviceInfoRow("Android", "${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
}
