/*
 * Click handler that starts a camera capture into a new file in the cache folder. It turns that
 * file into a content Uri through the app's FileProvider and records both the Uri and the File as
 * pending state. Only then does it launch the camera with the Uri.
 */
package com.welvavo

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File

internal class TakePhotoClick(
    private val context: Context,
    private val takePhotoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val pendingCameraUri: MutableState<Uri?>,
    private val pendingCameraFile: MutableState<File?>,
) : () -> Unit {
    override fun invoke(): Unit {
        val cameraDir: File = File(context.cacheDir, "camera")
        // This returns false when the folder already exists, and that result is ignored.
        cameraDir.mkdirs()
        // The millisecond timestamp gives each shot its own name, in the form stamp_<millis>.jpg.
        val output: File = File(cameraDir, "stamp_" + java.lang.System.currentTimeMillis() + ".jpg")
        val uri: Uri =
            FileProvider.getUriForFile(
                context,
                context.packageName.toString() + ".fileprovider",
                output,
            )
        // These are set before launch, so the result callback can find the Uri and the File.
        pendingCameraUri.value = uri
        pendingCameraFile.value = output
        takePhotoLauncher.launch(uri)
    }
}
