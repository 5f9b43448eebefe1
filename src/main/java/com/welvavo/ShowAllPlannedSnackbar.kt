package com.welvavo

import androidx.compose.material3.SnackbarHostState

/** Tells the user that every dive is already planned. */
internal suspend fun SnackbarHostState.showAllPlannedSnackbar() {
    // Suspends until the snackbar is dismissed, so the calling coroutine waits here.
    showSnackbar("All dives are already planned")
}
