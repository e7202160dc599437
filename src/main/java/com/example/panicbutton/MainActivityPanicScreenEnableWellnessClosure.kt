package com.example.panicbutton

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

internal class MainActivityPanicScreenEnableWellnessClosure(
    private val wellnessEnabled: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val prefs: AppPrefs,
    private val context: Context,
    private val wellnessIntervalHours: MutableState<String>,
    private val liveSettings: State<PanicSettings>,
    private val phone: MutableState<String>,
    private val message: MutableState<String>,
    private val videoPhone: MutableState<String>,
    private val videoMessage: MutableState<String>,
    private val folderUri: MutableState<String>,
    private val chunk: MutableState<String>,
    private val preferExternalMic: MutableState<Boolean>,
    private val delayedAlertPhone: MutableState<String>,
    private val delayedAlertMessage: MutableState<String>,
    private val delayedAlertPromptStyle: MutableState<String>,
    private val delayedAlertSendSms: MutableState<Boolean>,
    private val delayedAlertRecordAudio: MutableState<Boolean>,
    private val delayedAlertFolderUri: MutableState<String>,
    private val wellnessPhone: MutableState<String>,
    private val wellnessMessage: MutableState<String>,
    private val wellnessPromptStyle: MutableState<String>,
    private val wellnessSendSms: MutableState<Boolean>,
    private val wellnessRecordAudio: MutableState<Boolean>,
    private val wellnessFolderUri: MutableState<String>,
    private val antiTheftEnabled: MutableState<Boolean>,
    private val antiTheftPhone: MutableState<String>,
    private val antiTheftMessage: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        wellnessEnabled.value = true
        savePrimarySettings(
            scope,
            prefs,
            context,
            wellnessIntervalHours,
            wellnessEnabled,
            liveSettings,
            phone,
            message,
            videoPhone,
            videoMessage,
            folderUri,
            chunk,
            preferExternalMic,
            delayedAlertPhone,
            delayedAlertMessage,
            delayedAlertPromptStyle,
            delayedAlertSendSms,
            delayedAlertRecordAudio,
            delayedAlertFolderUri,
            wellnessPhone,
            wellnessMessage,
            wellnessPromptStyle,
            wellnessSendSms,
            wellnessRecordAudio,
            wellnessFolderUri,
            antiTheftEnabled,
            antiTheftPhone,
            antiTheftMessage
        )
    }
}
