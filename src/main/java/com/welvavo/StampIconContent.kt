/*
 * Composable gallery icon for the stamp button. Its accessibility label follows the stamp state:
 * "Add stamp" while the image is null, and "Replace stamp" once an image is set.
 */
package com.welvavo

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Collections
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class StampIconContent(
    private val stampImage: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit {
        Icon(
            imageVector = Icons.Filled.Collections,
            contentDescription = if (stampImage.value == null) "Add stamp" else "Replace stamp",
        )
    }
}
