/*
 * Detects a change of the device's SIM cards by turning the active subscriptions into a
 * fingerprint string and comparing it with a stored baseline, then alerts a configured number by
 * SMS when they differ. checkNow builds the fingerprint, creates the baseline on first run, and
 * then passes, logs a repeat, or hands off to handleSimChanged. saveCurrentFingerprint replaces
 * the baseline instead. AppPrefs holds all shared state: the baseline, the fingerprint last
 * alarmed, the target number, an optional message template and a security log that every path
 * appends to. After a first SMS is sent, a timed wait for a fresh location may produce a second
 * SMS with coordinates.
 */
package com.example.panicbutton.security

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import androidx.core.content.ContextCompat
import com.example.panicbutton.AppPrefs
import com.example.panicbutton.LocationHelper
import com.example.panicbutton.SmsSender
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

class SimChangeManager(
    private val context: Context,
    private val appPrefs: AppPrefs,
    private val locationHelper: LocationHelper
) {

    /**
     * The reason string drives three things: the log entries, the text of the alert and whether an
     * already alarmed change is sent again.
     */
    suspend fun checkNow(reason: String = "manual") {
        if (!appPrefs.isAntiTheftEnabled()) {
            return
        }

        // A null result means READ_PHONE_STATE is missing or there is no SubscriptionManager, so
        // the baseline stays untouched and no SMS goes out.
        val current = buildCurrentFingerprint()
        if (current == null) {
            appPrefs.appendSecurityLog(
                """
                [${now()}] SIM check skipped
                reason=$reason
                result=phone_state_permission_missing_or_telephony_unavailable
                """.trimIndent()
            )
            return
        }

        val previous = appPrefs.getAntiTheftLastSimFingerprint()

        // A blank stored baseline means none exists yet, so the current SIM set is trusted without
        // an alert, even when it is the "no_active_subscriptions" value.
        if (previous.isBlank()) {
            appPrefs.setAntiTheftLastSimFingerprint(current)
            appPrefs.appendSecurityLog(
                """
                [${now()}] SIM baseline created automatically
                reason=$reason
                fingerprint=$current
                """.trimIndent()
            )
            return
        }

        // Comparison is on the whole string, so a change in any field, such as carrier name,
        // number or slot, counts as a SIM change, and so does removing every SIM.
        if (current != previous) {
            val lastAlarmFingerprint = appPrefs.getAntiTheftLastAlarmFingerprint()
            val alreadyReported = lastAlarmFingerprint == current
            // With previous A, current B and last alarm B, reason "sim_state_changed" only logs
            // "already reported", while "boot_completed" sends the alert again.
            val shouldReport = !alreadyReported || shouldRetryAlarmReport(reason)

            if (shouldReport) {
                if (alreadyReported) {
                    appPrefs.appendSecurityLog(
                        """
                        [${now()}] SIM change re-reported
                        reason=$reason
                        fingerprint=$current
                        """.trimIndent()
                    )
                }
                handleSimChanged(reason, current, previous)
            } else {
                appPrefs.appendSecurityLog(
                    """
                    [${now()}] SIM change already reported
                    reason=$reason
                    fingerprint=$current
                    """.trimIndent()
                )
            }
        } else {
            // The trusted SIM is back: a later change is a new one to report.
            appPrefs.clearAntiTheftLastAlarmFingerprint()
            appPrefs.appendSecurityLog(
                """
                [${now()}] SIM check passed
                reason=$reason
                """.trimIndent()
            )
        }
    }

    /**
     * Returns false and writes nothing when no fingerprint can be built; clearing the alarm marker
     * lets a later move to any fingerprint raise a fresh alert.
     */
    suspend fun saveCurrentFingerprint(): Boolean {
        val current = buildCurrentFingerprint() ?: return false
        appPrefs.setAntiTheftLastSimFingerprint(current)
        appPrefs.clearAntiTheftLastAlarmFingerprint()
        appPrefs.appendSecurityLog(
            """
            [${now()}] Trusted SIM fingerprint updated
            fingerprint=$current
            """.trimIndent()
        )
        return true
    }

    private suspend fun handleSimChanged(
        reason: String,
        current: String,
        previous: String
    ) {
        // With a blank target the alarm marker is not set, so every later check with a differing
        // SIM tries the alert again.
        val phone = appPrefs.getAntiTheftPhoneNumber().trim()
        if (phone.isBlank()) {
            appPrefs.appendSecurityLog(
                """
                [${now()}] SIM changed
                reason=$reason
                previous=$previous
                current=$current
                sms_sent=false
                error=target_phone_missing
                """.trimIndent()
            )
            return
        }

        val cachedLocation = locationHelper.getLastKnownLocationSafe()
        // A fresh fix is preferred and the cached one is the fallback; both may be null, in which
        // case the alert goes out without coordinates.
        val lastLocation = locationHelper.getCurrentLocationSafe() ?: cachedLocation
        val firstMessage = buildSmsText(reason, lastLocation)
        val firstSmsResult = sendSmsSafe(phone, firstMessage)

        var followupSmsResult: SmsSender.Result? = null
        // When the first SMS fails, the marker stays unset, so the next check with any reason
        // reports again, and no follow-up is attempted.
        if (firstSmsResult.sent) {
            // Only a change whose alert went out counts as reported.
            appPrefs.setAntiTheftLastAlarmFingerprint(current)
            // These values set a total wait rather than a poll count: after boot 12 × 15,000 ms
            // gives 180,000 ms, otherwise 3 × 10,000 ms gives 30,000 ms, with polls about 2 s
            // apart.
            val followupAttempts = if (reason == "boot_completed") 12 else 3
            val followupDelayMs = if (reason == "boot_completed") 15_000L else 10_000L
            val confirmedLocation = waitForLocation(
                retries = followupAttempts,
                delayMs = followupDelayMs
            )
            // The follow-up goes out only if a location turns up before the deadline; otherwise
            // its result stays null and the log shows "not_requested".
            if (confirmedLocation != null) {
                val followupMessage = buildFollowupSmsText(confirmedLocation)
                followupSmsResult = sendSmsSafe(phone, followupMessage)
            }
        }

        // One summary entry is written only after the follow-up wait, so it can land up to several
        // minutes after the change was detected.
        appPrefs.appendSecurityLog(
            """
            [${now()}] SIM changed
            reason=$reason
            previous=$previous
            current=$current
            sms_to=$phone
            sms_sent=${firstSmsResult.sent}
            sms_result=${firstSmsResult.details}
            sms_followup_sent=${followupSmsResult?.sent ?: false}
            sms_followup_result=${followupSmsResult?.details ?: "not_requested"}
            """.trimIndent()
        )
    }

    /**
     * A non-blank template has its placeholders substituted; {coords} receives the map link when
     * there is a location, and all location placeholders become empty when the location is null.
     */
    private suspend fun buildSmsText(reason: String, location: Location?): String {
        val reasonText = humanReadableReason(reason)
        val mapLink = location?.let {
            "https://maps.google.com/?q=${it.latitude},${it.longitude}"
        }.orEmpty()
        val coords = location?.let { "${it.latitude}, ${it.longitude}" }.orEmpty()
        val template = appPrefs.getAntiTheftMessageTemplate().trim()
        return if (template.isNotBlank()) {
            template
                .replace("{reason}", reasonText)
                .replace("{time}", now())
                .replace("{map}", mapLink)
                .replace("{coords}", mapLink.ifBlank { coords })
                .replace("{lat}", location?.latitude?.toString().orEmpty())
                .replace("{lon}", location?.longitude?.toString().orEmpty())
        } else {
            // The default text depends on whether a location exists; without one it tells the
            // recipient that a second SMS with the location will follow.
            if (mapLink.isNotBlank()) {
                "В телефон встановлено іншу SIM. Час: ${now()}. Причина: $reasonText. Місцезнаходження: $mapLink"
            } else {
                "В телефон встановлено іншу SIM. Час: ${now()}. Причина: $reasonText. Координати ще не визначені. Очікуйте друге SMS з місцезнаходженням."
            }
        }
    }

    /**
     * The follow-up ignores the template and always carries both the map link and the raw latitude
     * and longitude.
     */
    private fun buildFollowupSmsText(location: Location): String {
        val mapLink = "https://maps.google.com/?q=${location.latitude},${location.longitude}"
        return "Друге SMS: координати після зміни SIM визначено. Місцезнаходження: $mapLink Координати: ${location.latitude}, ${location.longitude}"
    }

    /**
     * A missing SEND_SMS permission is reported as an unsent Result with a details code rather
     * than thrown, so callers handle both cases the same way.
     */
    internal suspend fun sendSmsSafe(phone: String, text: String): SmsSender.Result {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            return SmsSender.Result(sent = false, details = "send_sms_permission_missing")
        }

        return SmsSender(context).sendAndAwait(phone, text)
    }

    /**
     * For two SIMs (slot 0, sub 3) and (slot 1, sub 5), the output is
     * "slot=0;sub=3;…||slot=1;sub=5;…". Sorting makes the string independent of list order, and
     * null fields become empty.
     */
    private fun buildCurrentFingerprint(): String? {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null
        }

        val subscriptionManager = try {
            context.getSystemService(SubscriptionManager::class.java)
        } catch (e: Exception) {
            null
        }
        if (subscriptionManager == null) {
            return null
        }

        // A SecurityException or UnsupportedOperationException counts as no subscriptions, which
        // yields the "no_active_subscriptions" value compared like any other fingerprint.
        val activeSubscriptions = try {
            subscriptionManager.activeSubscriptionInfoList ?: emptyList()
        } catch (e: SecurityException) {
            emptyList()
        } catch (e: UnsupportedOperationException) {
            emptyList()
        }

        if (activeSubscriptions.isEmpty()) {
            return "no_active_subscriptions"
        }

        return activeSubscriptions
            .sortedWith(compareBy<SubscriptionInfo> { it.simSlotIndex }.thenBy { it.subscriptionId })
            .joinToString(separator = "||") { subscription ->
                listOf(
                    "slot=${subscription.simSlotIndex}",
                    "sub=${subscription.subscriptionId}",
                    "carrier=${subscription.carrierName ?: ""}",
                    "iso=${subscription.countryIso ?: ""}",
                    "number=${subscription.number ?: ""}",
                    "icc=${subscription.iccId ?: ""}"
                ).joinToString(separator = ";")
            }
    }

    // Reasons for which an already reported SIM change is reported again.
    private fun shouldRetryAlarmReport(reason: String): Boolean {
        // Other reasons, such as "sim_state_changed" or "manual", never resend a change that was
        // already reported.
        return reason == "manual_test" || reason == "user_unlocked" || reason == "boot_completed"
    }

    /**
     * Each poll tries the newest update first, then a current fix, then the last known one.
     * Updates are started before the loop and stopped in finally, including on early return or
     * coroutine cancellation.
     */
    private suspend fun waitForLocation(retries: Int, delayMs: Long): Location? {
        return try {
            locationHelper.startLocationUpdates()
            val startedAt = System.currentTimeMillis()
            val deadline = startedAt + (retries * delayMs)
            // The deadline is wall-clock time, so slow location calls reduce the number of polls
            // that fit.
            while (System.currentTimeMillis() < deadline) {
                val resolved = locationHelper.getLatestLocation()
                if (resolved != null) {
                    return resolved
                }

                val current = locationHelper.getCurrentLocationSafe()
                if (current != null) {
                    return current
                }

                // A cached fix from before the wait is no confirmation.
                val last = locationHelper.getLastKnownLocationSafe()
                if (last != null && last.time >= startedAt) {
                    return last
                }

                delay(2_000)
            }
            null
        } finally {
            locationHelper.stopLocationUpdates()
        }
    }

    private fun now(): String {
        // A new formatter is made on each call, using the device's default time zone; Locale.US
        // keeps the digits ASCII in logs and SMS.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
    }

    /**
     * Known reasons map to fixed phrases, and others are shown with underscores turned into
     * spaces, so "some_reason" becomes "some reason".
     */
    private fun humanReadableReason(reason: String): String {
        return when (reason) {
            "sim_state_changed" -> "зміна стану SIM"
            "manual_test" -> "ручна перевірка"
            "user_unlocked" -> "після розблокування"
            "boot_completed" -> "після перезавантаження"
            else -> reason.replace('_', ' ')
        }
    }
}
