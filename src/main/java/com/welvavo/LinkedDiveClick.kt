/*
 * Handles a tap on a planned dive item by opening the dive log it links to, or by falling back to
 * pre-dive navigation.
 */
package com.welvavo

import android.content.Context
import android.widget.Toast

internal class LinkedDiveClick(
    val planned: PlannedDiveListItem,
    val viewModel: MyDivesViewModel,
    val onDiveSelected: (DiveLog) -> Unit,
    val context: Context,
    val onNavigateToPreDive: () -> Unit,
) : () -> Unit {
    override fun invoke(): Unit {
        val linkedId = planned.linkedDiveLogId
        // A null, empty or whitespace-only id counts as unlinked, while a non-blank id that
        // matches no dive only shows a toast.
        if (!linkedId.isNullOrBlank()) {
            val dive = viewModel.findDiveById(linkedId)
            if (dive != null) {
                onDiveSelected(dive)
            } else {
                Toast.makeText(context, "Linked dive not found", Toast.LENGTH_SHORT).show()
            }
        } else {
            onNavigateToPreDive()
        }
    }
}
