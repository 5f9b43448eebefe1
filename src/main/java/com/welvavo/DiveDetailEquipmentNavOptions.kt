/*
 * Navigation options that set launchSingleTop for equipment navigation from dive detail.
 */
package com.welvavo

import androidx.navigation.NavOptionsBuilder

internal object DiveDetailEquipmentNavOptions : Function1<NavOptionsBuilder, Unit> {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
    }
}
