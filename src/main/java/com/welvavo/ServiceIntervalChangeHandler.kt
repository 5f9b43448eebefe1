/*
 * Input handler for the service-interval field that stores the digit-only text and then recomputes
 * the next service date from the last service date, buying date and new interval.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ServiceIntervalChangeHandler(
    private val serviceInterval: MutableState<String>,
    private val dateOfLastServiceMs: MutableState<Long?>,
    private val dateOfBuyingMs: MutableState<Long?>,
    private val nextServiceDateMs: MutableState<Long?>
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        // Filtered before the recalculation so it sees the cleaned text; "6m" is stored as "6".
        serviceInterval.value = newValue.filter { it.isDigit() }
        recalculateNextService(
            dateOfLastServiceMs,
            dateOfBuyingMs,
            serviceInterval,
            nextServiceDateMs
        )
    }
}
