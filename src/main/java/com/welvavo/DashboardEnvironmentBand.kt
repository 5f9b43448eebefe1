/*
 * Pairs a rating label with the container and content colors used to show it.
 */
package com.welvavo

import androidx.compose.ui.graphics.Color

internal data class DashboardEnvironmentBand(
    val rating: String,
    val containerColor: Color,
    val contentColor: Color
)
