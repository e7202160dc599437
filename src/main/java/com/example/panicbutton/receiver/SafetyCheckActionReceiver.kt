package com.example.panicbutton.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.example.panicbutton.AppPrefs
import com.example.panicbutton.PanicService
import com.example.panicbutton.SafetyCheckScheduler
import com.example.panicbutton.formatDateTime
import com.example.panicbutton.wellnessIntervalMs
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

// The user's answers: "all is well" from a safety prompt, and resuming the alarm after unlock.
class SafetyCheckActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val pending = goAsync()
        val appContext = context.applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            try {
                handle(appContext, intent)
            } finally {
                pending.finish()
            }
        }
    }

    private suspend fun handle(context: Context, intent: Intent) {
        val prefs = AppPrefs(context)
        when (intent.action) {
            ACTION_CONFIRM -> {
                val mode = intent.getStringExtra(EXTRA_MODE) ?: return
                confirm(context, prefs, mode)
            }
            ACTION_RESUME_PANIC -> {
                val serviceIntent = Intent(context, PanicService::class.java).apply {
                    action = PanicService.ACTION_START_RECOVERY
                }
                val resumed = runCatching { ContextCompat.startForegroundService(context, serviceIntent) }.isSuccess
                prefs.appendSecurityLog("[${now()}] Panic resumed after unlock\nresumed=$resumed")
            }
        }
    }

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

    companion object {
        const val ACTION_CONFIRM = "com.example.panicbutton.ACTION_SAFETY_CONFIRM"
        const val ACTION_RESUME_PANIC = "com.example.panicbutton.ACTION_RESUME_PANIC_AFTER_UNLOCK"
        const val EXTRA_MODE = "mode"

        // Delayed alert: cleared. Wellness: the next check one interval ahead, as SafetyCheckWorker plans it.
        suspend fun confirm(context: Context, prefs: AppPrefs, mode: String) {
            prefs.appendSecurityLog("[${formatDateTime(System.currentTimeMillis())}] Safety prompt confirmed\nmode=$mode")
            if (mode == "delayed") {
                prefs.clearDelayedAlertState()
                SafetyCheckScheduler.cancelDelayedAlert(context)
            } else {
                val settings = prefs.settingsFlow.first()
                if (!settings.wellnessEnabled) return
                val nextAt = System.currentTimeMillis() + wellnessIntervalMs(settings.wellnessIntervalHours)
                val nextToken = UUID.randomUUID().toString()
                prefs.setWellnessSchedule(nextAt, nextToken)
                SafetyCheckScheduler.cancel(context, mode)
                SafetyCheckScheduler.scheduleInitial(context, mode, nextAt, nextToken)
            }
        }
    }
}
