/*
 * Sends each message to Logcat, keeps it in an in-memory list capped at 2000 entries, and appends
 * it to a file in the app's files directory. Until init runs, logFile is null, so messages reach
 * only Logcat and memory. Each of i, w and e passes through log, which stamps an increasing id and
 * a time, then appends under the buffer lock.
 */
package com.welvavo

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

/**
 * The app log: entries kept in memory for the log screen and appended to filesDir/sync_debug.log.
 */
object SyncLogger {
    /**
     * When entry 2001 arrives, the oldest entry is dropped, so at most 2000 stay in memory.
     */
    private const val MAX_ENTRIES = 2000
    private val nextId = AtomicLong(0)
    private val buffer = ArrayDeque<SyncLogEntry>()
    private var logFile: File? = null

    /** A copy, newest last; ids are unique, so the log screen can key its rows on them. */
    val entries: List<SyncLogEntry>
        get() = synchronized(buffer) { buffer.toList() }

    fun init(context: Context) {
        logFile = File(context.applicationContext.filesDir, "sync_debug.log")
    }

    fun i(tag: String, message: String) = log(SyncLogLevel.INFO, tag, message, null)
    fun w(tag: String, message: String, error: Throwable? = null) = log(SyncLogLevel.WARN, tag, message, error)
    fun e(tag: String, message: String, error: Throwable? = null) = log(SyncLogLevel.ERROR, tag, message, error)

    fun clear() {
        synchronized(buffer) {
            buffer.clear()
            // This deletes the file under the same lock that log uses to append, so no write falls
            // between the two clears.
            logFile?.delete()
        }
    }

    private fun log(level: SyncLogLevel, tag: String, message: String, error: Throwable?) {
        val text = if (error != null) "$message\n${Log.getStackTraceString(error)}" else message
        when (level) {
            SyncLogLevel.DEBUG -> Log.d(tag, text)
            SyncLogLevel.INFO -> Log.i(tag, text)
            SyncLogLevel.WARN -> Log.w(tag, text)
            SyncLogLevel.ERROR -> Log.e(tag, text)
        }
        val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        val entry = SyncLogEntry(nextId.incrementAndGet(), timestamp, level, tag, text)
        synchronized(buffer) {
            buffer.addLast(entry)
            if (buffer.size > MAX_ENTRIES) buffer.removeFirst()
            // A failed write is ignored. The file is never trimmed along with the buffer.
            runCatching { logFile?.appendText(entry.toString() + "\n") }
        }
    }
}
