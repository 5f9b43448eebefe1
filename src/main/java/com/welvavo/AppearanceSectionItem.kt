/*
 * Builds a lazy-list item that shows the Appearance card, with the current theme's label as its
 * summary and a toggle that flips the shared expanded flag. Picking a theme is passed to the view
 * model.
 */
package com.welvavo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

fun appearanceSectionItem(
    appTheme: State<AppTheme>,
    themeExpanded: MutableState<Boolean>,
    viewModel: SettingsViewModel,
): @Composable LazyItemScope.() -> Unit = {
    val theme = appTheme.value
    val themeLabel = when (theme) {
        AppTheme.DEFAULT -> "Default"
        AppTheme.TROPICAL -> "Tropical"
        AppTheme.LIGHT -> "Light"
    }
    val expanded = themeExpanded.value
    val onToggle = { themeExpanded.value = !themeExpanded.value }
    SettingsSectionCard(
        title = "Appearance",
        summary = themeLabel,
        expanded = expanded,
        onToggle = onToggle,
    ) {
        ThemeSectionContent(appTheme.value, { selected -> viewModel.setTheme(selected) })
    }
}
