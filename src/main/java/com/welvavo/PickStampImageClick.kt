package com.welvavo

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class PickStampImageClick(
    private val pickImageLauncher: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit {
    override fun invoke(): Unit {
        // The MIME filter lets the picker offer images of any subtype.
        pickImageLauncher.launch("image/*")
    }
}
