/*
 * Runs after the phone starts or is unlocked, to bring back an alarm that was active before. It
 * runs as a one-shot background job queued under a single unique name. doWork reads the saved
 * settings once and quits if no alarm is active. Otherwise it tries to start the panic service in
 * recovery mode and writes each outcome to the security log through AppPrefs. On the first run for
 * a non-unlock reason, with SMS permission granted, it texts the saved numbers and waits up to 30
 * s for a location, then up to 90 s more for a follow-up text if none came. If starting the
 * service throws, the job requeues itself up to three more times; an unlock run instead posts a
 * notification offering to resume.
 */
package com.example.panicbutton.security

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.example.panicbutton.AppPrefs
import com.example.panicbutton.LocationHelper
import com.example.panicbutton.MainActivity
import com.example.panicbutton.PanicService
import com.example.panicbutton.SmsSender
import com.example.panicbutton.receiver.SafetyCheckActionReceiver
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

class BootAlarmWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    companion object {
        private const val KEY_REASON = "reason"
        private const val KEY_ATTEMPT = "attempt"
        private const val UNIQUE_WORK_NAME = "boot_alarm_check"
        private const val RESUME_CHANNEL_ID = "panic_resume_channel"
        /**
         * The id is fixed, so each new resume notification replaces the one already shown rather
         * than stacking.
         */
        const val RESUME_NOTIFICATION_ID = 7100

        /**
         * Callers get a 25 s delay and attempt 0 by default. Retries from doWork pass their own
         * delay and the next attempt number. The tag reuses the unique work name, so the chain can
         * also be looked up by tag.
         */
        fun enqueue(context: Context, reason: String, initialDelaySeconds: Long = 25L, attempt: Int = 0) {
            val request = OneTimeWorkRequest.Builder(BootAlarmWorker::class.java)
                .setInputData(
                    Data.Builder()
                        .putString(KEY_REASON, reason)
                        .putInt(KEY_ATTEMPT, attempt)
                        .build()
                )
                .setInitialDelay(initialDelaySeconds, TimeUnit.SECONDS)
                .addTag(UNIQUE_WORK_NAME)
                .build()

            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    UNIQUE_WORK_NAME,
                    // A running check finishes first; the new one runs after it.
                    ExistingWorkPolicy.APPEND_OR_REPLACE,
                    request
                )
        }
    }

    override suspend fun doWork(): Result {
        // Input without a reason is treated as a normal boot, and input without an attempt is
        // treated as the first run.
        val reason = inputData.getString(KEY_REASON) ?: "boot_completed"
        val attempt = inputData.getInt(KEY_ATTEMPT, 0)

        val prefs = AppPrefs(applicationContext)
        // Settings are read once as a snapshot. Changes made while this run is waiting on location
        // or SMS are not seen until the next run.
        val settings = prefs.settingsFlow.first()

        if (!settings.isAlarmActive) {
            return Result.success()
        }

        prefs.setServiceStatus("Відновлення тривоги після увімкнення телефону...")
        // A true result only means the start request did not throw. It does not confirm that the
        // service is running.
        val restarted = restartPanicService()
        prefs.appendSecurityLog(
            """
            [${now()}] Boot panic service restart requested
            reason=$reason
            attempt=$attempt
            restarted=$restarted
            """.trimIndent()
        )

        if (restarted) {
            prefs.setServiceStatus("Тривогу відновлено після увімкнення телефону")
        }

        // Unlock runs only offer a resume notification. They never send SMS and never schedule
        // retries.
        if (reason == "user_unlocked" && settings.isAlarmActive) {
            showResumeNotification()
        }

        // SMS goes out only on the first run, so retries cannot text the same contacts again.
        if (attempt == 0 && reason != "user_unlocked") {
            val locationHelper = LocationHelper(applicationContext)
            val initialLocation = acquireBootLocation(locationHelper)

            // The set drops a duplicate when the contact number and the anti-theft number match
            // after trimming, and it keeps their order. For example, two equal numbers produce one
            // SMS.
            val recipients = linkedSetOf<String>()
            settings.contactNumber.trim().ifBlank { null }?.let(recipients::add)
            prefs.getAntiTheftPhoneNumber().trim().ifBlank { null }?.let(recipients::add)

            val smsPermissionGranted =
                ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.SEND_SMS
                ) == PackageManager.PERMISSION_GRANTED

            if (smsPermissionGranted && recipients.isNotEmpty()) {
                val message = buildBootAlertMessage(reason, initialLocation)
                // Each entry pairs a number with the sender's details text. The pairs are
                // flattened below as number=details, joined by semicolons.
                val sendResults = recipients.map { phone ->
                    phone to sendSmsSafe(phone, message).details
                }
                // This keeps not_requested when the first SMS already carried a location.
                var followupStatus = "not_requested"

                if (initialLocation == null && sendResults.isNotEmpty()) {
                    // This extra wait of up to 90 s comes on top of the first 30 s. A first run
                    // can therefore spend about two minutes on location alone, plus the time the
                    // SMS sends take.
                    val followupLocation = waitForFollowupLocation(locationHelper)
                    if (followupLocation != null) {
                        val followupMessage = buildBootFollowupMessage(followupLocation)
                        followupStatus = recipients.map { phone ->
                            phone to sendSmsSafe(phone, followupMessage).details
                        }.joinToString(";") { "${it.first}=${it.second}" }
                    } else {
                        followupStatus = "location_not_available"
                    }
                }

                prefs.appendSecurityLog(
                    """
                    [${now()}] Boot panic SMS processed
                    reason=$reason
                    attempt=$attempt
                    recipients=${recipients.joinToString(",")}
                    results=${sendResults.joinToString(";") { "${it.first}=${it.second}" }}
                    followup_results=$followupStatus
                    """.trimIndent()
                )
            } else {
                // A missing permission is reported ahead of an empty recipient list when both
                // hold.
                prefs.appendSecurityLog(
                    """
                    [${now()}] Boot panic SMS skipped
                    reason=$reason
                    attempt=$attempt
                    result=${
                        when {
                            !smsPermissionGranted -> "send_sms_permission_missing"
                            else -> "no_recipients"
                        }
                    }
                    """.trimIndent()
                )
            }
        } else {
            prefs.appendSecurityLog(
                """
                [${now()}] Boot panic SMS skipped
                reason=$reason
                attempt=$attempt
                result=retry_attempt_no_sms
                """.trimIndent()
            )
        }

        // The failure status is written after the SMS work, so it replaces the in-progress status
        // set before the restart.
        if (!restarted) {
            prefs.setServiceStatus("Не вдалося автоматично відновити тривогу після увімкнення")
        }

        // The delay grows with the attempt: attempt 0 waits 60 s, attempt 1 waits 120 s and
        // attempt 2 waits 180 s. Attempt 3 fails the attempt < 3 test, so a boot gives at most
        // four runs. The retry is appended behind this still-running job under the same unique
        // name.
        if (settings.isAlarmActive && !restarted && reason != "user_unlocked" && attempt < 3) {
            val nextDelay = when (attempt) {
                0 -> 60L
                1 -> 120L
                else -> 180L
            }
            enqueue(applicationContext, reason, nextDelay, attempt + 1)
            prefs.appendSecurityLog(
                """
                [${now()}] Boot panic retry scheduled
                reason=$reason
                restarted=$restarted
                next_attempt=${attempt + 1}
                """.trimIndent()
            )
        }

        // The job reports success even when the restart failed. Retries come only from the
        // explicit enqueue above, not from WorkManager's backoff.
        return Result.success()
    }

    private fun showResumeNotification() {
        val nm = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            RESUME_CHANNEL_ID,
            "Продовження тривоги",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Нагадування продовжити тривожний режим після розблокування"
        }
        // Creating the channel on every call is harmless, because the same id refers to the same
        // channel.
        nm.createNotificationChannel(channel)

        val actionIntent = Intent(applicationContext, SafetyCheckActionReceiver::class.java).apply {
            action = SafetyCheckActionReceiver.ACTION_RESUME_PANIC
        }
        // Request codes 7101 and 7102 differ, so the broadcast and activity PendingIntents do not
        // overwrite each other under FLAG_UPDATE_CURRENT.
        val actionPendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            7101,
            actionIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val openAppIntent = Intent(applicationContext, MainActivity::class.java).apply {
            // NEW_TASK is needed to launch the activity from a non-activity context. CLEAR_TOP
            // brings an existing MainActivity to the front instead of stacking another.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val openAppPendingIntent = PendingIntent.getActivity(
            applicationContext,
            7102,
            openAppIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(applicationContext, RESUME_CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_btn_speak_now)
            .setContentTitle("Продовжити тривожний режим")
            .setContentText("Після розблокування можна відновити аудіозапис у фоновому режимі.")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(openAppPendingIntent)
            .addAction(0, "Продовжити", actionPendingIntent)
            .build()

        NotificationManagerCompat.from(applicationContext)
            .notify(RESUME_NOTIFICATION_ID, notification)
    }

    private fun buildBootAlertMessage(reason: String, location: Location?): String {
        // Unknown reasons are shown as raw text with underscores turned into spaces. For example,
        // locked_boot becomes "locked boot".
        val reasonText = when (reason) {
            "boot_completed" -> "після увімкнення телефону"
            "user_unlocked" -> "після розблокування телефону"
            else -> reason.replace('_', ' ')
        }

        // Without a location, the text tells the recipient to expect a second SMS, which
        // waitForFollowupLocation may later supply.
        return if (location != null) {
            val mapLink = "https://maps.google.com/?q=${location.latitude},${location.longitude}"
            buildString {
                append("Телефон щойно знову увімкнули")
                append(", хоча перед вимкненням був активний режим тривоги.")
                append(" Причина події: $reasonText")
                append(". Час: ${now()}")
                append(". Місцезнаходження: $mapLink")
            }
        } else {
            buildString {
                append("Телефон щойно знову увімкнули")
                append(", хоча перед вимкненням був активний режим тривоги.")
                append(" Причина події: $reasonText")
                append(". Час: ${now()}")
                append(". Координати ще не визначені. Очікуйте друге SMS з місцезнаходженням.")
            }
        }
    }

    /**
     * The coordinates appear both in the map link and as plain numbers, so they stay readable
     * where links are not opened.
     */
    private fun buildBootFollowupMessage(location: Location): String {
        val mapLink = "https://maps.google.com/?q=${location.latitude},${location.longitude}"
        return buildString {
            append("Друге SMS після увімкнення телефону: координати визначено.")
            append(" Місцезнаходження: $mapLink")
            append(" Координати: ${location.latitude}, ${location.longitude}")
        }
    }

    private suspend fun sendSmsSafe(phone: String, text: String): SmsSender.Result {
        // A new sender is created per message, and the call suspends until the sender reports a
        // result.
        return SmsSender(applicationContext).sendAndAwait(phone, text)
    }

    private fun now(): String {
        // Locale.US keeps the digits ASCII in logs and SMS. The time itself uses the device's
        // default time zone.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
    }

    private suspend fun acquireBootLocation(locationHelper: LocationHelper): Location? {
        return waitForLocationUpdate(locationHelper, totalWaitMs = 30_000L)
    }

    private suspend fun waitForFollowupLocation(locationHelper: LocationHelper): Location? {
        return waitForLocationUpdate(locationHelper, totalWaitMs = 90_000L)
    }

    /**
     * This polls three sources in order each round: the latest update, a current fix, then the
     * last known fix. The first non-null one wins. Rounds are about 2 s apart, so a 30 000 ms
     * budget gives roughly 15 rounds if the lookups return quickly.
     */
    private suspend fun waitForLocationUpdate(locationHelper: LocationHelper, totalWaitMs: Long): Location? {
        try {
            locationHelper.startLocationUpdates()
            val startedAt = System.currentTimeMillis()

            // The deadline is checked only between rounds, so a slow lookup can push the real wait
            // past totalWaitMs.
            while (System.currentTimeMillis() - startedAt < totalWaitMs) {
                locationHelper.getLatestLocation()?.let { return it }
                locationHelper.getCurrentLocationSafe()?.let { return it }
                locationHelper.getLastKnownLocationSafe()?.let { return it }
                delay(2000L)
            }

            return null
        } finally {
            // Updates are stopped on every exit path: an early return with a fix, a timeout or
            // coroutine cancellation.
            locationHelper.stopLocationUpdates()
        }
    }

    private fun restartPanicService(): Boolean {
        // Any exception thrown while starting the foreground service is caught and turned into
        // false. That false result is what triggers the retry schedule in doWork.
        return runCatching {
            val serviceIntent = Intent(applicationContext, PanicService::class.java).apply {
                action = PanicService.ACTION_START_RECOVERY
            }

            ContextCompat.startForegroundService(applicationContext, serviceIntent)
            true
        }.getOrElse {
            false
        }
    }
}
