/*
 * Runs one stage of a staged safety check under WorkManager, for either the "delayed" alert or the
 * wellness check. Each run reads a single snapshot of the saved settings and ends quietly if its
 * token no longer matches the stored one for its mode. Stages 1 and 2 show a prompt and schedule
 * the next stage through SafetyCheckScheduler: wellness goes 1, 2, 99, while "delayed" jumps from
 * 1 to 99. The final stage runs the configured audio and SMS actions and logs the result. After
 * that, wellness schedules its next cycle with a fresh token, and the delayed alert clears its
 * state.
 */
package com.example.panicbutton

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location

import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.flow.first

class SafetyCheckWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // A missing mode returns success, so WorkManager does not retry. A missing token becomes
        // an empty string.
        val mode = inputData.getString("mode") ?: return Result.success()
        val stage = inputData.getInt("stage", 1)
        val token = inputData.getString("token").orEmpty()

        val prefs = AppPrefs(applicationContext)
        val cfg = prefs.settingsFlow.first()

        // Work scheduled for an outdated or disabled check is silently dropped.
        val stillValid = if (mode == "delayed") {
            // Rescheduling or cancelling changes the stored token or flag, so any work still
            // queued with an older token stops here.
            cfg.delayedAlertActive && cfg.delayedAlertToken == token
        } else {
            cfg.wellnessEnabled && cfg.wellnessToken == token
        }
        if (!stillValid) return Result.success()

        when (stage) {
            1 -> {
                val style = if (mode == "delayed") {
                    cfg.delayedAlertPromptStyle
                } else {
                    cfg.wellnessPromptStyle
                }
                // In delayed mode a "hidden" style shows no notification at stage 1. The log entry
                // and the next stage still happen.
                if (mode != "delayed" || style != "hidden") {
                    SafetyCheckScheduler.showPromptNotification(applicationContext, mode, stage, style)
                }
                prefs.appendSecurityLog(
                    """
                    [${now()}] Safety prompt shown
                    mode=$mode
                    stage=$stage
                    """.trimIndent()
                )
                // The delay is 3 × 60 × 1000 = 180,000 ms for "delayed" and 600,000 ms (10
                // minutes) for wellness.
                SafetyCheckScheduler.scheduleStage(
                    applicationContext,
                    mode,
                    if (mode == "delayed") 99 else 2,
                    token,
                    if (mode == "delayed") 3 * 60 * 1000L else 10 * 60 * 1000L
                )
                return Result.success()
            }

            2 -> {
                // Only wellness schedules stage 2 in this worker. A "delayed" run that arrives
                // here always uses the fixed "shade_sound" style instead of the configured one.
                val style = if (mode == "delayed") {
                    "shade_sound"
                } else {
                    cfg.wellnessPromptStyle
                }
                SafetyCheckScheduler.showPromptNotification(applicationContext, mode, stage, style)
                prefs.appendSecurityLog(
                    """
                    [${now()}] Safety prompt shown
                    mode=$mode
                    stage=$stage
                    """.trimIndent()
                )
                SafetyCheckScheduler.scheduleStage(
                    applicationContext,
                    mode,
                    99,
                    token,
                    10 * 60 * 1000L
                )
                return Result.success()
            }
        }

        // Any stage other than 1 or 2 falls through to the final action, not only 99.
        val result = performFinalAction(mode, cfg)
        prefs.appendSecurityLog(
            """
            [${now()}] Safety final action
            mode=$mode
            result=$result
            """.trimIndent()
        )

        if (mode != "delayed") {
            // For example, "6" gives 6 × 3,600,000 = 21,600,000 ms, "0" is raised to 1 hour, and
            // text that is not a number gives 24 hours.
            val intervalHours = cfg.wellnessIntervalHours.toLongOrNull()?.coerceAtLeast(1L) ?: 24L
            val nextAt = System.currentTimeMillis() + intervalHours * 60L * 60L * 1000L
            // The new token makes the next cycle the only valid one. Leftover stage work from this
            // cycle then fails the token check.
            val nextToken = UUID.randomUUID().toString()
            prefs.setWellnessSchedule(nextAt, nextToken)
            SafetyCheckScheduler.scheduleInitial(applicationContext, mode, nextAt, nextToken)
        } else {
            prefs.clearDelayedAlertState()
            SafetyCheckScheduler.cancelDelayedAlert(applicationContext)
        }

        return Result.success()
    }

    /**
     * Returns a pipe-joined summary such as "audio_record_started|phone_blank". It returns
     * "no_actions_selected" when neither action is enabled.
     */
    private suspend fun performFinalAction(mode: String, cfg: PanicSettings): String {
        val sendSms = if (mode == "delayed") cfg.delayedAlertSendSms else cfg.wellnessSendSms
        val recordAudio = if (mode == "delayed") cfg.delayedAlertRecordAudio else cfg.wellnessRecordAudio
        val phone = if (mode == "delayed") cfg.delayedAlertPhone else cfg.wellnessPhone
        val template = if (mode == "delayed") cfg.delayedAlertMessageTemplate else cfg.wellnessMessageTemplate
        val googleFolderUri = if (mode == "delayed") cfg.delayedAlertFolderUri else cfg.wellnessFolderUri
        if (!sendSms && !recordAudio) return "no_actions_selected"

        val actionResults = mutableListOf<String>()

        if (recordAudio) {
            val subfolder = if (mode == "delayed") {
                StorageFolders.DELAYED_ALERT
            } else {
                StorageFolders.WELLNESS_CHECK
            }
            // Recording runs in PanicService. The extras turn off that service's startup SMS and
            // send the file to the mode's folder URI and storage subfolder.
            val intent = Intent(applicationContext, PanicService::class.java).apply {
                action = PanicService.ACTION_START
                putExtra(PanicService.EXTRA_SUPPRESS_STARTUP_SMS, true)
                putExtra(PanicService.EXTRA_OVERRIDE_GOOGLE_FOLDER_ID, googleFolderUri)
                putExtra(PanicService.EXTRA_STORAGE_SUBFOLDER, subfolder)
            }
            ContextCompat.startForegroundService(applicationContext, intent)
            actionResults += "audio_record_started"
        }

        if (sendSms) {
            // A blank phone number returns early. An audio start already recorded in the list
            // stays in the result.
            if (phone.isBlank()) {
                actionResults += "phone_blank"
                return actionResults.joinToString("|")
            }

            val location = readLocation()

            val message = buildMessage(
                template = template,
                mode = mode,
                lat = location?.latitude,
                lon = location?.longitude
            )
            val smsResult = SmsSender(applicationContext).sendAndAwait(phone, message)
            // On success the sender's details are recorded as they are. On failure they get the
            // "sms_failed:" prefix.
            actionResults += if (smsResult.sent) {
                smsResult.details
            } else {
                "sms_failed:${smsResult.details}"
            }
        }

        return actionResults.joinToString("|")
    }

    /**
     * Returns null when neither location permission is granted. Otherwise it tries a current fix
     * and falls back to the last known location.
     */
    private suspend fun readLocation(): Location? {
        val hasFine = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        val hasCoarse = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        if (!hasFine && !hasCoarse) return null

        val helper = LocationHelper(applicationContext)
        return helper.getCurrentLocationSafe() ?: helper.getLastKnownLocationSafe()
    }

    private fun buildMessage(template: String, mode: String, lat: Double?, lon: Double?): String {
        // The message uses the device's default locale, while log timestamps from now() use
        // Locale.US.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        // Both {map} and {coords} are replaced with this same value. It is either a map link or
        // fixed text when the coordinates are missing.
        val coords = if (lat != null && lon != null) {
            "https://maps.google.com/?q=$lat,$lon"
        } else {
            "координати недоступні"
        }
        val reason = if (mode == "delayed") {
            "відкладена тривога без підтвердження"
        } else {
            "не отримано підтвердження самопочуття"
        }

        // Placeholders that are not in this list stay in the message as written.
        return template
            .replace("{time}", time)
            .replace("{reason}", reason)
            .replace("{map}", coords)
            .replace("{coords}", coords)
            .replace("{lat}", lat?.toString() ?: "невідомо")
            .replace("{lon}", lon?.toString() ?: "невідомо")
    }

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
}
