package com.welvavo

import androidx.navigation.NavOptionsBuilder

internal object AppNavigationKt_AppNavigation_10_1_2_6_2_1 : Function1<NavOptionsBuilder, Unit> {
    override fun invoke(builder: NavOptionsBuilder) {
        // Single top reuses the destination when it is already on top instead of stacking another
        // copy.
        builder.launchSingleTop = true
    }
}
