/*
 * Closes the delete-forever confirmation by setting its pending dive to null.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ClearDeleteForeverConfirmAction(
    private val showDeleteForeverConfirm: MutableState<DiveLog?>,
) : () -> Unit {
    override fun invoke() {
        setShowDeleteForeverConfirm(showDeleteForeverConfirm, null)
    }
}
