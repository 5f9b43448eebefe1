/*
 * Callable that stores each string it receives into a shared nullable state holder.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

class DeleteConfirmSetter(private val showDeleteConfirm: MutableState<String?>) : (String) -> Unit {
    override fun invoke(it: String) { showDeleteConfirm.value = it }
}
