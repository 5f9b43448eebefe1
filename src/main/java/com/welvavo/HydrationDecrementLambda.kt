/*
 * Callable that removes one glass from today's hydration count, then signals a refresh.
 */
package com.welvavo

import androidx.compose.runtime.MutableIntState

import java.time.LocalDate

internal class HydrationDecrementLambda(
    private val hydrationStorage: HydrationStorage,
    private val hydrationRefreshTickDelegate: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        hydrationStorage.decrementGlass(LocalDate.now().toString())
        // Changing the tick makes composables reading it recompose.
        hydrationRefreshTickDelegate.intValue = hydrationRefreshTickDelegate.intValue + 1
    }
}
