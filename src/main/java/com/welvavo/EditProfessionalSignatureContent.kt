/*
 * Draws a collection icon whose accessibility description follows the signature state: "Add
 * signature" while no image is set, "Replace signature" otherwise.
 */
package com.welvavo

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Collections
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class EditProfessionalSignatureContent(
    private val signatureImage: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The signature state is read during composition, so the description updates when the
        // image is set or cleared.
        Icon(
            imageVector = Icons.Filled.Collections,
            contentDescription = if (signatureImage.value == null) "Add signature" else "Replace signature",
        )
    }
}
