package com.welvavo

import androidx.navigation.NavOptionsBuilder

internal object AppNavigationKt_AppNavigation_10_1_2_7_4_1 : Function1<NavOptionsBuilder, Unit> {
    override fun invoke(builder: NavOptionsBuilder) {
        // Single top prevents a second copy when this destination is already on top.
        builder.launchSingleTop = true
    }
}
