/*
 * Navigation options that set launchSingleTop for equipment navigation from dive sites.
 */
package com.welvavo

import androidx.navigation.NavOptionsBuilder

internal object DiveSitesEquipmentNavOptions : Function1<NavOptionsBuilder, Unit> {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
    }
}
