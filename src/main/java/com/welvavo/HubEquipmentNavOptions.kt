/*
 * Navigation options that set launchSingleTop for equipment navigation from the hub.
 */
package com.welvavo

import androidx.navigation.NavOptionsBuilder

internal object HubEquipmentNavOptions : Function1<NavOptionsBuilder, Unit> {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
    }
}
