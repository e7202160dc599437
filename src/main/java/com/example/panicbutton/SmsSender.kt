/*
 * Sends a text message and suspends until the platform reports whether it was sent, or until a
 * timeout passes. Each call builds a unique broadcast action and a PendingIntent for it, then
 * registers a receiver for that action before sending. The receiver counts the per-part reports
 * and resumes the coroutine with a Result. The receiver is unregistered on the final report, on
 * cancellation or on a send exception, and the PendingIntent is cancelled on every exit.
 */
package com.example.panicbutton

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.telephony.SmsManager
import java.util.UUID
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

class SmsSender(private val context: Context) {
    /**
     * sent is true only when the deciding report was RESULT_OK; details holds a short status code
     * string.
     */
    data class Result(
        val sent: Boolean,
        val details: String
    )

    suspend fun sendAndAwait(
        number: String,
        message: String,
        timeoutMs: Long = 20_000L
    ): Result {
        /**
         * Returns before any system service or intent is touched.
         */
        if (number.isBlank()) {
            return Result(false, "target_phone_blank")
        }

        /**
         * API 31+ gets the manager from the context, older versions use the default one; a null
         * from either becomes an error result.
         */
        val smsManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(SmsManager::class.java)
        } else {
            @Suppress("DEPRECATION")
            SmsManager.getDefault()
        } ?: return Result(false, "sms_manager_unavailable")

        /**
         * The part count picks single or multipart sending and sets how many reports must arrive.
         */
        val parts = smsManager.divideMessage(message)

        /**
         * A random suffix keeps each call's action distinct, so concurrent sends never consume
         * each other's reports.
         */
        val action = "com.example.panicbutton.SMS_SENT.${UUID.randomUUID()}"
        val sentIntent = PendingIntent.getBroadcast(
            context,
            action.hashCode(),
            Intent(action).setPackage(context.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        return try {
            // On timeout withTimeoutOrNull yields null, which becomes sent_timeout.
            withTimeoutOrNull(timeoutMs) {
                suspendCancellableCoroutine { continuation ->
                    val appContext = context.applicationContext
                    // With 3 parts, two OK reports take it to 2 then 1 and return early; the third
                    // reaches 0 and resumes with sent_ok. A non-OK code skips the decrement and
                    // resumes at once.
                    var partsPending = parts.size

                    val receiver = object : BroadcastReceiver() {
                        override fun onReceive(ctx: Context, intent: Intent) {
                            // Each part reports: the first failure or the last part sent answers.
                            if (resultCode == Activity.RESULT_OK && --partsPending > 0) return
                            try {
                                // Errors are ignored because the receiver may already be
                                // unregistered.
                                appContext.unregisterReceiver(this)
                            } catch (_: Throwable) {
                            }

                            // Known SmsManager codes get names; any other code keeps its number.
                            val details = when (resultCode) {
                                Activity.RESULT_OK -> "sent_ok"
                                SmsManager.RESULT_ERROR_GENERIC_FAILURE -> "sent_error_generic_failure"
                                SmsManager.RESULT_ERROR_NO_SERVICE -> "sent_error_no_service"
                                SmsManager.RESULT_ERROR_NULL_PDU -> "sent_error_null_pdu"
                                SmsManager.RESULT_ERROR_RADIO_OFF -> "sent_error_radio_off"
                                else -> "sent_error_code_$resultCode"
                            }

                            continuation.resume(Result(resultCode == Activity.RESULT_OK, details))
                        }
                    }

                    // API 33+ requires an explicit export flag; the receiver is kept unexported.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        appContext.registerReceiver(
                            receiver,
                            IntentFilter(action),
                            Context.RECEIVER_NOT_EXPORTED
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        appContext.registerReceiver(receiver, IntentFilter(action))
                    }

                    // A timeout cancels the coroutine, and this removes the receiver so it does
                    // not outlive the call.
                    continuation.invokeOnCancellation {
                        try {
                            appContext.unregisterReceiver(receiver)
                        } catch (_: Throwable) {
                        }
                    }

                    try {
                        if (parts.size > 1) {
                            // The same PendingIntent is given for every part, so all part reports
                            // reach this one receiver and its counter.
                            smsManager.sendMultipartTextMessage(number, null, parts, ArrayList(parts.map { sentIntent }), null)
                        } else {
                            smsManager.sendTextMessage(number, null, message, sentIntent, null)
                        }
                    } catch (e: Exception) {
                        // A throwing send produces no report, so the call cleans up and resumes
                        // immediately.
                        try {
                            appContext.unregisterReceiver(receiver)
                        } catch (_: Throwable) {
                        }
                        continuation.resume(Result(false, "exception:${e.javaClass.simpleName}"))
                    }
                }
            } ?: Result(false, "sent_timeout")
        } finally {
            // Runs on success, timeout and exception alike.
            sentIntent.cancel()
        }
    }
}
