/*
 * Returns a callback that flips the DC import section's expanded flag.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

fun dcImportExpandedToggle(dcImportExpanded: MutableState<Boolean>): () -> Unit {
    return {
        dcImportExpanded.value = !dcImportExpanded.value
    }
}
