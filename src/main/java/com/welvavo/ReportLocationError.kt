package com.welvavo

import androidx.compose.runtime.MutableState

/** Shows a failed location lookup as a validation error. */
internal suspend fun reportLocationError(
    e: Exception,
    validationError: MutableState<String?>
) {
    // A null message shows as the text "null".
    validationError.value = "Location error: ${e.message}"
}
