/*
 * Private pairing of a rating string with a container color and a content color.
 */
package com.welvavo

import androidx.compose.ui.graphics.Color

private data class EnvironmentBand(
    val rating: String,
    val containerColor: Color,
    val contentColor: Color,
)
