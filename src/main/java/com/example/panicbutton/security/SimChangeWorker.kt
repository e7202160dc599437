/*
 * Runs a delayed background check for SIM changes through WorkManager. enqueue schedules one
 * uniquely named job 20 seconds out and passes it a reason. doWork builds the preferences,
 * location helper and SimChangeManager, logs the start and hands the reason to checkNow. Any
 * throwable is logged, then the job is retried or failed.
 */
package com.example.panicbutton.security

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.example.panicbutton.AppPrefs
import com.example.panicbutton.LocationHelper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class SimChangeWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // Input with no reason, such as work not queued through enqueue, is logged as "worker".
        val reason = inputData.getString(KEY_REASON) ?: "worker"
        val prefs = AppPrefs(applicationContext)
        val loc = LocationHelper(applicationContext)
        val manager = SimChangeManager(applicationContext, prefs, loc)

        // A throwable from either the start log or checkNow lands in the catch. runAttemptCount is
        // 0 on the first run, so the first two failures retry and a third returns failure.
        return try {
            prefs.appendSecurityLog(
                """
                [${now()}] SimChangeWorker started
                reason=$reason
                attempt=$runAttemptCount
                """.trimIndent()
            )

            manager.checkNow(reason)

            Result.success()
        } catch (t: Throwable) {
            // runCatching stops a logging error from escaping the catch, so the retry-or-fail
            // result is still returned.
            runCatching {
                prefs.appendSecurityLog(
                    """
                    [${now()}] SimChangeWorker failed
                    reason=$reason
                    attempt=$runAttemptCount
                    error=${t.javaClass.simpleName}
                    """.trimIndent()
                )
            }

            // After repeated failures, stop rescheduling
            if (runAttemptCount < 2) Result.retry() else Result.failure()
        }
    }

    /**
     * Builds a new formatter on each call. Locale.US keeps the timestamp format the same whatever
     * the device locale is.
     */
    private fun now(): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

    companion object {
        private const val KEY_REASON = "reason"
        private const val UNIQUE_WORK_NAME = "sim_change_check"

        fun enqueue(context: Context, reason: String) {
            // The tag and the unique work name are the same string, so the job can be looked up by
            // either one.
            val req = OneTimeWorkRequestBuilder<SimChangeWorker>()
                .setInputData(workDataOf(KEY_REASON to reason))
                .setInitialDelay(20, TimeUnit.SECONDS)
                .addTag(UNIQUE_WORK_NAME)
                .build()

            // REPLACE: a new check replaces one still waiting
            WorkManager.getInstance(context).enqueueUniqueWork(
                UNIQUE_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                req
            )
        }
    }
}
