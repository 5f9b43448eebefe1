package com.welvavo

// Marine API response wrapping the hourly series.
private data class MarineResponse(
    val hourly: MarineHourly?
)
