package com.welvavo

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import com.welvavo.db.DiveSyncDb
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLooper

/**
 * DiveSyncDb keeps one instance per process: drop it so the next test opens its own file. It is left open, as view
 * models of the last test may still read it in the background. Reminder scheduling still running from the last test
 * is awaited first.
 */
internal fun resetDb() {
    val reminders = ReminderScheduler::class.java.getDeclaredField("scope").apply { isAccessible = true }.get(null) as CoroutineScope
    runBlocking { reminders.coroutineContext[Job]!!.children.forEach { it.join() } }
    val field = DiveSyncDb::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    field.set(null, null)
}

/** Room refuses queries on the main (test) thread: runs [body] on another thread and returns or rethrows. */
internal fun <T> offMain(body: () -> T): T {
    var result: Result<T>? = null
    thread { result = runCatching(body) }.join()
    return result!!.getOrThrow()
}

/**
 * View models work on Dispatchers.IO and publish on the paused main looper: idles it until [ok] holds for
 * the value [read] gives, and returns that value.
 */
internal fun <T> awaitValue(what: String, read: () -> T, timeoutMs: Long = 10_000, ok: (T) -> Boolean): T {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        ShadowLooper.idleMainLooper()
        val v = read()
        if (ok(v)) return v
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what: last value $v")
        Thread.sleep(20)
    }
}

/** [awaitValue] for a plain condition. */
internal fun await(what: String = "condition", timeoutMs: Long = 10_000, cond: () -> Boolean) {
    awaitValue(what, cond, timeoutMs) { it }
}

/** WorkManager stays initialised for the whole test process (UserSession and view models cancel sync work). */
internal fun initWorkManager(ctx: Context) {
    if (!WorkManager.isInitialized()) WorkManager.initialize(ctx, Configuration.Builder().build())
}

/** Signs up and in diver@example.com ("Ana") through UserSession. */
internal fun signInDiver(ctx: Context) {
    initWorkManager(ctx)
    SyncPreferences.init(ctx)
    UserSession.init(ctx)
    UserSession.register("diver@example.com", "Kelp7Forest", "Ana")
}
