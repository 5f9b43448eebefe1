/*
 * Wraps the nullable hourly forecast block at the response's top level.
 */
package com.welvavo

data class ForecastResponse(
    val hourly: ForecastHourly?
)
