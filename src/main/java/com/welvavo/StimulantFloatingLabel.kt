package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

/**
 * Floating label of the alcohol/caffeine fields: the compact label style at rest, the value style
 * while the field has focus.
 */
@Composable
internal fun StimulantFloatingLabel(
    label: String,
    isFocused: Boolean,
    compactLabelStyle: TextStyle,
    compactValueStyle: TextStyle,
) {
    Text(text = label, style = if (isFocused) compactValueStyle else compactLabelStyle)
}
