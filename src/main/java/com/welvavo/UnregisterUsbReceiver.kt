package com.welvavo

import android.content.BroadcastReceiver
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

// ── Lifecycle ──────────────────────────────────────────────────────────────────

/** Unregisters [receiver] when the enclosing `DisposableEffect` key changes or it leaves composition. */
internal inline fun UnregisterUsbReceiver(
    context: Context,
    receiver: BroadcastReceiver
): DisposableEffectResult =
    object : DisposableEffectResult {
        // Must pair with a registerReceiver on the same context, or unregisterReceiver throws
        // IllegalArgumentException.
        override fun dispose() {
            context.unregisterReceiver(receiver)
        }
    }
