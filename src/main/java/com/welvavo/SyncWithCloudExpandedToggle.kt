/*
 * Returns a callback that flips the cloud sync section's expanded flag.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

fun syncWithCloudExpandedToggle(syncWithCloudExpanded: MutableState<Boolean>): () -> Unit {
    return {
        syncWithCloudExpanded.value = !syncWithCloudExpanded.value
    }
}
