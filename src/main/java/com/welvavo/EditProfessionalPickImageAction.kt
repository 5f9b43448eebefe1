package com.welvavo

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class EditProfessionalPickImageAction(
    private val pickImageLauncher: ManagedActivityResultLauncher<String, Uri?>,
) : Function0<Unit> {
    override fun invoke() {
        // Opens a content picker filtered to any image MIME type.
        pickImageLauncher.launch("image/*")
    }
}
