package com.welvavo

import android.content.Context
import android.util.Log
import java.io.File
import java.time.Instant
import java.util.concurrent.atomic.AtomicLong

/**
 * App-wide sync log. Each entry goes to logcat, to the in-memory list read by the app log screen,
 * and, once init has run, as one line to filesDir/sync_debug.log.
 */
object SyncLogger {
    private const val FILE_NAME = "sync_debug.log"

    @Volatile
    private var logFile: File? = null
    private val nextId = AtomicLong(0)
    private val _entries = mutableListOf<SyncLogEntry>()

    /** A snapshot, oldest first. */
    val entries: List<SyncLogEntry>
        get() = synchronized(_entries) { _entries.toList() }

    fun init(context: Context) {
        logFile = File(context.applicationContext.filesDir, FILE_NAME)
    }

    fun i(tag: String, message: String) = log(SyncLogLevel.INFO, tag, message, null)

    fun w(tag: String, message: String, throwable: Throwable? = null) = log(SyncLogLevel.WARN, tag, message, throwable)

    fun e(tag: String, message: String, throwable: Throwable? = null) = log(SyncLogLevel.ERROR, tag, message, throwable)

    /** Empties the list and the log file. */
    fun clear() {
        synchronized(_entries) {
            _entries.clear()
            logFile?.let { runCatching { it.writeText("") } }
        }
    }

    private fun log(level: SyncLogLevel, tag: String, message: String, throwable: Throwable?) {
        when (level) {
            SyncLogLevel.DEBUG -> Log.d(tag, message, throwable)
            SyncLogLevel.INFO -> Log.i(tag, message, throwable)
            SyncLogLevel.WARN -> Log.w(tag, message, throwable)
            SyncLogLevel.ERROR -> Log.e(tag, message, throwable)
        }
        val text = if (throwable != null) "$message | $throwable" else message
        val entry = SyncLogEntry(nextId.incrementAndGet(), Instant.now().toString(), level, tag, text)
        synchronized(_entries) {
            _entries.add(entry)
            logFile?.let { runCatching { it.appendText("$entry\n") } }
        }
    }
}
