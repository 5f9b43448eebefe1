/*
 * Creates a cache file for a camera capture and starts the photo launcher with a FileProvider Uri
 * pointing at it. The Uri and the file are stored in shared state before launching, because the
 * launcher's result is only a Boolean.
 */
package com.welvavo

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File

internal class EditProfessionalTakePhotoAction(
    private val context: Context,
    private val takePhotoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val pendingCameraUri: MutableState<Uri?>,
    private val pendingCameraFile: MutableState<File?>,
) : Function0<Unit> {
    override fun invoke() {
        val cameraDir = File(context.cacheDir, "camera")
        cameraDir.mkdirs()
        // The millisecond timestamp gives each capture its own file name.
        val imageFile = File(cameraDir, "signature_${System.currentTimeMillis()}.jpg")
        val uriLocal =
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                imageFile,
            )
        // Both are set before launch so that the result handler can find where the photo was
        // written.
        pendingCameraUri.value = uriLocal
        pendingCameraFile.value = imageFile
        takePhotoLauncher.launch(uriLocal)
    }
}
