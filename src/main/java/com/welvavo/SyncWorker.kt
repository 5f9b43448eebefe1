package com.welvavo

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

private const val TAG = "SyncWorker"

/**
 * SyncWorker
 *
 * A CoroutineWorker that:
 *   - Runs a full sync cycle via SyncEngine
 *   - Is scheduled at 30-minute intervals using WorkManager + NetworkType.CONNECTED constraint
 *   - Uses exponential backoff starting at 1 minute for retries
 *   - On successful sync, rebuilds reminder alarms via ReminderScheduler
 *
 * Scheduling:
 *   The periodic work is enqueued with KEEP policy — no duplicate workers on re-launch.
 *   A periodic interval of 30 min satisfies WorkManager's minimum of 15 min.
 */
class SyncWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        Log.d(TAG, "doWork: starting sync")

        // A new engine is built for every run.
        val engine = SyncEngine(applicationContext)
        val result = engine.sync("worker")

        // Exhaustive over the sealed SyncResult; a new result type must be handled here.
        return when (result) {
            is SyncResult.Success -> {
                Log.d(TAG, "doWork: success pulled=${result.pulled} pushed=${result.pushed}")
                // Rebuild reminder alarms
                ReminderScheduler.scheduleAll(applicationContext)
                Result.success()
            }
            SyncResult.NotConfigured -> {
                Log.d(TAG, "doWork: not configured — skipping")
                // Returning success avoids backoff; the next run waits for the normal schedule.
                Result.success() // not an error
            }
            SyncResult.NotAuthenticated -> {
                Log.d(TAG, "doWork: not authenticated — skipping")
                Result.success() // not an error — user just hasn't signed in
            }
            SyncResult.EmailNotVerified -> {
                // Verification pending — silently skip.
                Log.d(TAG, "doWork: email not verified — sync paused")
                Result.success()
            }
            SyncResult.AuthExpired -> {
                // User must re-sign in. Do not retry.
                Log.w(TAG, "doWork: auth expired — user must re-sign in")
                // Failure instead of retry, so WorkManager does not back off and run it again.
                Result.failure()
            }
            SyncResult.VersionMismatch -> {
                // Retrying won't help; the app must be updated before sync can resume.
                Log.e(TAG, "doWork: schema version mismatch — update required")
                Result.failure()
            }
            is SyncResult.NetworkError -> {
                Log.w(TAG, "doWork: network error — ${result.message}")
                // Periodic runs back off exponentially from 1 minute (1, 2, 4 …); the one-shot
                // request sets no criteria and gets WorkManager's default backoff.
                Result.retry() // WorkManager retries with backoff
            }
        }
    }

    companion object {
        /**
         * Renaming these would leave work already enqueued under the old names running alongside
         * the new.
         */
        const val WORK_NAME_PERIODIC = "divesync_periodic_sync"
        const val WORK_NAME_ONESHOT  = "divesync_oneshot_sync"

        /**
         * Schedule 30-minute periodic background sync.
         * Uses KEEP policy — safe to call repeatedly.
         */
        fun schedulePeriodicSync(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // 30 minutes is above WorkManager's 15-minute minimum for periodic work.
            val request = PeriodicWorkRequestBuilder<SyncWorker>(
                repeatInterval = 30,
                repeatIntervalTimeUnit = TimeUnit.MINUTES,
            )
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
                .build()

            // KEEP leaves existing periodic work unchanged, so new interval or constraints here
            // apply only after it has been cancelled.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME_PERIODIC,
                ExistingPeriodicWorkPolicy.KEEP,
                request,
            )
            Log.d(TAG, "Periodic sync scheduled")
        }

        /**
         * Enqueue a one-shot sync.
         * Replaces any pending one-shot to avoid duplicate calls.
         */
        fun runNow(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val request = OneTimeWorkRequestBuilder<SyncWorker>()
                .setConstraints(constraints)
                .build()

            // REPLACE cancels a pending or running one-shot before enqueuing this one.
            WorkManager.getInstance(context).enqueueUniqueWork(
                WORK_NAME_ONESHOT,
                ExistingWorkPolicy.REPLACE,
                request,
            )
            Log.d(TAG, "One-shot sync enqueued")
        }

        /**
         * Leaves any one-shot sync in place; cancel() stops both.
         */
        fun cancelPeriodicSync(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME_PERIODIC)
            Log.d(TAG, "Periodic sync work cancelled")
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME_PERIODIC)
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME_ONESHOT)
            Log.d(TAG, "Sync work cancelled")
        }
    }
}
