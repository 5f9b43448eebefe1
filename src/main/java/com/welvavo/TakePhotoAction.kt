/*
 * Builds a timestamped JPEG path in private app storage and exposes it as a FileProvider URI. It
 * stores that URI in shared state and then launches the photo launcher with it.
 */
package com.welvavo

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File

internal class TakePhotoAction(
    private val context: Context,
    private val takePhotoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val pendingCameraUri: MutableState<Uri?>,
) : () -> Unit {
    override fun invoke() {
        val userId = UserSession.currentUserId
        // A null user id puts the file under a default folder.
        val cameraDir = File(context.filesDir, "certifications/${userId ?: "default"}/camera")
        cameraDir.mkdirs()
        val photoFile = File(cameraDir, "capture_${System.currentTimeMillis()}.jpg")
        val photoUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            photoFile,
        )
        // The URI is stored before launch so that it is already in state when the result arrives.
        pendingCameraUri.value = photoUri
        takePhotoLauncher.launch(photoUri)
    }
}
