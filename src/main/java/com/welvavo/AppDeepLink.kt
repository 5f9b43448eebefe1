/*
 * Holds one pending dashboard focus in a StateFlow; an intent extra, a direct request or a clear
 * each overwrite it.
 */
package com.welvavo

import android.content.Intent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Deep-link interni all'app tramite extra dell'intent.
 */
object AppDeepLink {
    private val _dashboardFocus = MutableStateFlow<DashboardFocus?>(null)
    val dashboardFocus: StateFlow<DashboardFocus?> = _dashboardFocus.asStateFlow()

    fun handleIntent(intent: Intent?) {
        // Trimming and lowercasing let " Hydration " match; a missing or unknown extra sets null,
        // dropping any earlier focus.
        val raw = intent?.getStringExtra("dashboardFocus")?.trim()?.lowercase()
        _dashboardFocus.value = when (raw) {
            "next_dive" -> DashboardFocus.NEXT_DIVE
            "hydration" -> DashboardFocus.HYDRATION_TODAY
            else -> null
        }
    }

    fun openDashboardFocus(focus: DashboardFocus) {
        _dashboardFocus.value = focus
    }

    fun clearDashboardFocus() {
        _dashboardFocus.value = null
    }
}
