package com.example.panicbutton

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal fun formatDateTime(millis: Long): String =
    SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(millis))

internal fun openSystemScreen(context: Context, intent: Intent) {
    try {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, "Цей екран налаштувань недоступний", Toast.LENGTH_LONG).show()
    }
}

internal fun wellnessIntervalMs(intervalHours: String): Long =
    (intervalHours.toLongOrNull()?.coerceAtLeast(1L) ?: 24L) * 60L * 60L * 1000L

/**
 * Persists the whole form; the fields it does not hold keep their stored values. An enabled wellness check
 * gets its first check one interval ahead (again when the interval changes); a disabled one is cleared.
 */
internal fun savePrimarySettings(
    scope: CoroutineScope,
    prefs: AppPrefs,
    context: Context,
    wellnessIntervalHours: MutableState<String>,
    wellnessEnabled: MutableState<Boolean>,
    liveSettings: State<PanicSettings>,
    phone: MutableState<String>,
    message: MutableState<String>,
    videoPhone: MutableState<String>,
    videoMessage: MutableState<String>,
    folderUri: MutableState<String>,
    chunk: MutableState<String>,
    preferExternalMic: MutableState<Boolean>,
    delayedAlertPhone: MutableState<String>,
    delayedAlertMessage: MutableState<String>,
    delayedAlertPromptStyle: MutableState<String>,
    delayedAlertSendSms: MutableState<Boolean>,
    delayedAlertRecordAudio: MutableState<Boolean>,
    delayedAlertFolderUri: MutableState<String>,
    wellnessPhone: MutableState<String>,
    wellnessMessage: MutableState<String>,
    wellnessPromptStyle: MutableState<String>,
    wellnessSendSms: MutableState<Boolean>,
    wellnessRecordAudio: MutableState<Boolean>,
    wellnessFolderUri: MutableState<String>,
    antiTheftEnabled: MutableState<Boolean>,
    antiTheftPhone: MutableState<String>,
    antiTheftMessage: MutableState<String>,
) {
    scope.launch {
        val live = prefs.settingsFlow.first()
        val updated = live.copy(
            contactNumber = phone.value,
            messageTemplate = message.value,
            videoPhoneNumber = videoPhone.value,
            videoMessageTemplate = videoMessage.value,
            driveTreeUri = folderUri.value,
            chunkMinutes = chunk.value,
            preferExternalMic = preferExternalMic.value,
            delayedAlertPhone = delayedAlertPhone.value,
            delayedAlertMessageTemplate = delayedAlertMessage.value,
            delayedAlertPromptStyle = delayedAlertPromptStyle.value,
            delayedAlertSendSms = delayedAlertSendSms.value,
            delayedAlertRecordAudio = delayedAlertRecordAudio.value,
            delayedAlertFolderUri = delayedAlertFolderUri.value,
            wellnessEnabled = wellnessEnabled.value,
            wellnessPhone = wellnessPhone.value,
            wellnessMessageTemplate = wellnessMessage.value,
            wellnessPromptStyle = wellnessPromptStyle.value,
            wellnessSendSms = wellnessSendSms.value,
            wellnessRecordAudio = wellnessRecordAudio.value,
            wellnessFolderUri = wellnessFolderUri.value,
            wellnessIntervalHours = wellnessIntervalHours.value,
        )
        prefs.save(updated)
        prefs.setAntiTheftEnabled(antiTheftEnabled.value)
        prefs.setAntiTheftPhoneNumber(antiTheftPhone.value)
        prefs.setAntiTheftMessageTemplate(antiTheftMessage.value)
        if (updated.wellnessEnabled) {
            if (!live.wellnessEnabled || live.wellnessNextCheckAt == 0L || live.wellnessIntervalHours != updated.wellnessIntervalHours) {
                val nextAt = System.currentTimeMillis() + wellnessIntervalMs(updated.wellnessIntervalHours)
                val token = UUID.randomUUID().toString()
                prefs.setWellnessSchedule(nextAt, token)
                SafetyCheckScheduler.scheduleInitial(context, "wellness", nextAt, token)
            }
        } else if (live.wellnessEnabled || live.wellnessNextCheckAt > 0L) {
            prefs.clearWellnessSchedule()
            SafetyCheckScheduler.cancel(context, "wellness")
        }
        Toast.makeText(context, R.string.status_saved, Toast.LENGTH_SHORT).show()
    }
}

internal fun wellnessFolderPickAction(
    context: Context,
    scope: CoroutineScope,
    liveSettings: State<PanicSettings>,
    delayedAlertFolderUri: MutableState<String>,
    wellnessFolderUri: MutableState<String>,
) = createDedicatedDriveFolder(FolderTarget.WELLNESS, context, scope, liveSettings, delayedAlertFolderUri, wellnessFolderUri)

// Finds or creates the DelayedAlert / WellnessCheck folder under the connected Drive root and keeps its id.
internal fun createDedicatedDriveFolder(
    target: FolderTarget,
    context: Context,
    scope: CoroutineScope,
    liveSettings: State<PanicSettings>,
    delayedAlertFolderUri: MutableState<String>,
    wellnessFolderUri: MutableState<String>,
) {
    val settings = liveSettings.value
    if (settings.googleAccountEmail.isBlank() || settings.googleFolderId.isBlank()) {
        Toast.makeText(context, R.string.google_drive_not_connected, Toast.LENGTH_LONG).show()
        return
    }
    val name = if (target == FolderTarget.DELAYED) StorageFolders.DELAYED_ALERT else StorageFolders.WELLNESS_CHECK
    scope.launch {
        val folderId = try {
            GoogleDriveHelper.ensureChildFolder(context, settings.googleAccountEmail, settings.googleFolderId, name)
        } catch (e: Exception) {
            MainActivityPanicScreenCreateDedicatedDriveFolderFailedClosure(context).invoke(this)
            return@launch
        }
        val prefs = AppPrefs(context)
        val stored = prefs.settingsFlow.first()
        prefs.save(
            if (target == FolderTarget.DELAYED) stored.copy(delayedAlertFolderUri = folderId)
            else stored.copy(wellnessFolderUri = folderId)
        )
        MainActivityPanicScreenCreateDedicatedDriveFolderDoneClosure(
            target, folderId, context, delayedAlertFolderUri, wellnessFolderUri,
        ).invoke(this)
    }
}

// Starts the delayed alert: in presetMinutes, or at the next hour:minute when an exact time is chosen.
internal fun startDelayedAlert(
    scope: CoroutineScope,
    prefs: AppPrefs,
    context: Context,
    presetMinutes: Int,
    useExactTime: Boolean,
    exactHour: Int,
    exactMinute: Int,
    promptStyle: String,
) {
    val now = System.currentTimeMillis()
    val triggerAt = if (useExactTime) {
        val at = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, exactHour)
            set(Calendar.MINUTE, exactMinute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        if (at.timeInMillis <= now) at.add(Calendar.DAY_OF_MONTH, 1)
        at.timeInMillis
    } else {
        now + presetMinutes * 60_000L
    }
    val token = UUID.randomUUID().toString()
    scope.launch {
        prefs.save(prefs.settingsFlow.first().copy(delayedAlertPromptStyle = promptStyle))
        prefs.setDelayedAlertState(true, triggerAt, token)
        SafetyCheckScheduler.scheduleInitial(context, "delayed", triggerAt, token)
        prefs.appendSecurityLog("[${formatDateTime(now)}] Delayed alert started\ntrigger_at=${formatDateTime(triggerAt)}")
        Toast.makeText(context, "Відкладену тривогу заплановано на ${formatDateTime(triggerAt)}", Toast.LENGTH_LONG).show()
    }
}

internal fun cancelDelayedAlert(scope: CoroutineScope, prefs: AppPrefs, context: Context) {
    scope.launch {
        prefs.clearDelayedAlertState()
        SafetyCheckScheduler.cancelDelayedAlert(context)
        prefs.appendSecurityLog("[${formatDateTime(System.currentTimeMillis())}] Delayed alert cancelled by owner")
        Toast.makeText(context, "Відкладену тривогу скасовано", Toast.LENGTH_LONG).show()
    }
}
