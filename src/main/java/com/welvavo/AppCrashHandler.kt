package com.welvavo

import android.content.Context
import android.os.Build
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes each uncaught exception to the external files folder crash_reports (pulled with adb, shared from
 * Diagnostics), then hands it on to the handler that was installed before.
 */
object AppCrashHandler {
    private const val FOLDER = "crash_reports"

    fun install(context: Context) {
        val appContext = context.applicationContext
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            runCatching { write(appContext, thread, error) }
            previous?.uncaughtException(thread, error)
        }
    }

    /** The newest crash report, or null when there is none. */
    fun lastCrashFile(context: Context): File? =
        crashFolder(context).listFiles { f -> f.isFile }?.maxByOrNull { it.lastModified() }

    private fun crashFolder(context: Context): File =
        File(context.getExternalFilesDir(null) ?: context.filesDir, FOLDER)

    private fun write(context: Context, thread: Thread, error: Throwable) {
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val trace = StringWriter().also { error.printStackTrace(PrintWriter(it)) }
        val folder = crashFolder(context).apply { mkdirs() }
        File(folder, "crash_$stamp.txt").writeText(
            "Thread: ${thread.name}\nDevice: ${Build.MANUFACTURER} ${Build.MODEL} (SDK ${Build.VERSION.SDK_INT})\n" +
                "App: ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})\n\n$trace"
        )
        SyncLogger.e("AppCrashHandler", "Uncaught exception on ${thread.name}", error)
    }
}
