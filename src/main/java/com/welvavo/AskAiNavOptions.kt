/*
 * Navigation options that turn on launchSingleTop for the "ai" route.
 */
package com.welvavo

import androidx.navigation.NavOptionsBuilder

internal object AskAiNavOptions : Function1<NavOptionsBuilder, Unit> {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
    }
}
