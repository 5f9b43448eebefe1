/*
 * Returns a callback that flips the service section's expanded flag.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

fun serviceExpandedToggle(serviceExpanded: MutableState<Boolean>): () -> Unit {
    return {
        serviceExpanded.value = !serviceExpanded.value
    }
}
