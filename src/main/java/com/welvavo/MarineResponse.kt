package com.welvavo

// Marine API response wrapping the hourly series.
internal data class MarineResponse(
    val hourly: MarineHourly?
)
