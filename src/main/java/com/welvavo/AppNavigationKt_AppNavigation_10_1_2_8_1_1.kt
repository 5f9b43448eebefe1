package com.welvavo

import androidx.navigation.NavOptionsBuilder

internal object AppNavigationKt_AppNavigation_10_1_2_8_1_1 : Function1<NavOptionsBuilder, Unit> {
    override fun invoke(builder: NavOptionsBuilder) {
        // Single top keeps repeated opens from stacking copies of the destination.
        builder.launchSingleTop = true
    }
}
