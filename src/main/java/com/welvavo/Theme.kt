package com.welvavo

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// ── Theme types ───────────────────────────────────────────────────────────────
enum class AppTheme { DEFAULT, TROPICAL, LIGHT }

// ── Default (dark navy) ───────────────────────────────────────────────────────
private val DefaultColors = darkColorScheme(
    primary            = Color(0xFF4A9FFF),   // sky blue active
    onPrimary          = Color(0xFF001E3C),   // dark blue text on primary
    primaryContainer   = Color(0xFF1A3A5C),   // deep navy container
    secondary          = Color(0xFF48CAE4),   // cyan accent
    background         = Color(0xFF0A1628),   // darkest navy
    onBackground       = Color(0xFFE0E8F0),   // cool white
    surface            = Color(0xFF0F1F38),   // dark navy cards
    onSurface          = Color(0xFFE0E8F0),
    surfaceVariant     = Color(0xFF162540),   // medium blue secondary cards
    onSurfaceVariant   = Color(0xFF90A8C0),   // pale blue secondary text
    error              = Color(0xFFFF6B6B)
)

// ── Tropical ─────────────────────────────────────────────────────────────────
// Deep navy bg/surfaces, cyan primary, amber secondary
private val TropicalColors = darkColorScheme(
    primary            = Color(0xFF00D4FF),   // cyan icons
    onPrimary          = Color(0xFF001E26),   // near-black text on cyan
    primaryContainer   = Color(0xFF003D4D),   // dark cyan container
    secondary          = Color(0xFFFFB300),   // amber accents
    onSecondary        = Color(0xFF261900),   // dark brown text on amber
    background         = Color(0xFF0D1B2A),   // deep iron night
    onBackground       = Color(0xFFF0F8FF),   // cool white
    surface            = Color(0xFF1A2E42),   // iron blue cards
    onSurface          = Color(0xFFF0F8FF),
    surfaceVariant     = Color(0xFF1F3550),   // slightly lighter secondary cards
    onSurfaceVariant   = Color(0xFFA0C4D8),   // soft cyan label
    error              = Color(0xFFFF6B6B)
)

// ── Ice Blue Day ─────────────────────────────────────────────────────────────
private val LightColors = lightColorScheme(
    primary            = Color(0xFF1565C0),   // blue active
    onPrimary          = Color(0xFFFFFFFF),
    primaryContainer   = Color(0xFFD1E4FF),
    onPrimaryContainer = Color(0xFF001D36),
    secondary          = Color(0xFF0097A7),   // teal accents
    onSecondary        = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFB2EBF2),
    onSecondaryContainer = Color(0xFF001F24),
    background         = Color(0xFFF0F4F8),   // very light ice blue
    onBackground       = Color(0xFF1A2733),   // dark navy text
    surface            = Color(0xFFFFFFFF),   // white cards
    onSurface          = Color(0xFF1A2733),
    surfaceVariant     = Color(0xFFE2EAF4),   // light blue secondary cards
    onSurfaceVariant   = Color(0xFF4A6070),   // slate secondary text
    error              = Color(0xFFD32F2F),
    onError            = Color(0xFFFFFFFF)
)

// ── Theme composable ─────────────────────────────────────────────────────────
@Composable
fun DiveSyncTheme(
    theme: AppTheme = AppTheme.DEFAULT,
    content: @Composable () -> Unit
) {
    // The when is exhaustive over AppTheme, so a new enum entry won't compile until it gets a
    // scheme here.
    val colors = when (theme) {
        // DEFAULT and TROPICAL are built with darkColorScheme and LIGHT with lightColorScheme. Any
        // role a scheme leaves out, such as onSecondary in DefaultColors, takes that builder's
        // default value rather than a value tuned to this palette.
        AppTheme.DEFAULT  -> DefaultColors
        AppTheme.TROPICAL -> TropicalColors
        AppTheme.LIGHT    -> LightColors
    }
    // Only colors change between themes; typography and shapes stay at MaterialTheme defaults.
    // Passing a different theme recomposes content that reads these colors.
    MaterialTheme(colorScheme = colors, content = content)
}
