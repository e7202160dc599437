package com.example.panicbutton

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.example.panicbutton.receiver.SafetyCheckActionReceiver
import java.util.concurrent.TimeUnit

/**
 * Schedules the stages of the delayed alert ("delayed") and the wellness check ("wellness") as one
 * unique SafetyCheckWorker chain per mode, and shows their prompts.
 */
object SafetyCheckScheduler {
    const val EXTRA_PROMPT_MODE = "safety_prompt_mode"
    private const val CHANNEL_SOUND = "safety_prompt_sound"
    private const val CHANNEL_SILENT = "safety_prompt_silent"

    private fun workName(mode: String) = "safety_check_$mode"

    private fun notificationId(mode: String) = if (mode == "delayed") 7200 else 7201

    fun scheduleInitial(context: Context, mode: String, triggerAt: Long, token: String) {
        scheduleStage(context, mode, 1, token, (triggerAt - System.currentTimeMillis()).coerceAtLeast(0L))
    }

    fun scheduleStage(context: Context, mode: String, stage: Int, token: String, delayMs: Long) {
        val request = OneTimeWorkRequestBuilder<SafetyCheckWorker>()
            .setInputData(workDataOf("mode" to mode, "stage" to stage, "token" to token))
            .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
            .addTag(workName(mode))
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(workName(mode), ExistingWorkPolicy.REPLACE, request)
    }

    fun cancel(context: Context, mode: String) {
        WorkManager.getInstance(context).cancelUniqueWork(workName(mode))
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancel(notificationId(mode))
    }

    fun cancelDelayedAlert(context: Context) = cancel(context, "delayed")

    // Styles: fullscreen_sound, shade_sound, shade_silent, hidden (no prompt).
    fun showPromptNotification(context: Context, mode: String, stage: Int, style: String) {
        if (style == "hidden") return
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val silent = style == "shade_silent"
        val channelId = if (silent) CHANNEL_SILENT else CHANNEL_SOUND
        nm.createNotificationChannel(
            NotificationChannel(
                channelId,
                if (silent) "Тихі нагадування" else "Нагадування безпеки",
                if (silent) NotificationManager.IMPORTANCE_LOW else NotificationManager.IMPORTANCE_HIGH,
            )
        )
        val openIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(EXTRA_PROMPT_MODE, mode)
        }
        val openPending = PendingIntent.getActivity(
            context, notificationId(mode), openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val confirmIntent = Intent(context, SafetyCheckActionReceiver::class.java).apply {
            action = SafetyCheckActionReceiver.ACTION_CONFIRM
            putExtra(SafetyCheckActionReceiver.EXTRA_MODE, mode)
        }
        val confirmPending = PendingIntent.getBroadcast(
            context, notificationId(mode), confirmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_alert)
            .setContentTitle(if (mode == "delayed") "Відкладена тривога" else "Контроль самопочуття")
            .setContentText(if (stage > 1) "Повторне нагадування: підтвердіть, що все добре" else "Підтвердіть, що все добре")
            .setPriority(if (silent) NotificationCompat.PRIORITY_LOW else NotificationCompat.PRIORITY_HIGH)
            .setSilent(silent)
            .setAutoCancel(true)
            .setContentIntent(openPending)
            .addAction(0, "Все добре", confirmPending)
        if (style == "fullscreen_sound") builder.setFullScreenIntent(openPending, true)
        nm.notify(notificationId(mode), builder.build())
    }
}
