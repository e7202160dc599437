package com.example.panicbutton

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

// Persists the panic screen's primary settings from the current form state.
internal class MainActivityPanicScreenSaveSettingsClosure(
    private val scope: CoroutineScope,
    private val prefs: AppPrefs,
    private val context: Context,
    private val wellnessIntervalHoursState: MutableState<String>,
    private val wellnessEnabledState: MutableState<Boolean>,
    private val liveSettingsState: State<PanicSettings>,
    private val phoneState: MutableState<String>,
    private val messageState: MutableState<String>,
    private val videoPhoneState: MutableState<String>,
    private val videoMessageState: MutableState<String>,
    private val folderUriState: MutableState<String>,
    private val chunkState: MutableState<String>,
    private val preferExternalMicState: MutableState<Boolean>,
    private val delayedAlertPhoneState: MutableState<String>,
    private val delayedAlertMessageState: MutableState<String>,
    private val delayedAlertPromptStyleState: MutableState<String>,
    private val delayedAlertSendSmsState: MutableState<Boolean>,
    private val delayedAlertRecordAudioState: MutableState<Boolean>,
    private val delayedAlertFolderUriState: MutableState<String>,
    private val wellnessPhoneState: MutableState<String>,
    private val wellnessMessageState: MutableState<String>,
    private val wellnessPromptStyleState: MutableState<String>,
    private val wellnessSendSmsState: MutableState<Boolean>,
    private val wellnessRecordAudioState: MutableState<Boolean>,
    private val wellnessFolderUriState: MutableState<String>,
    private val antiTheftEnabledState: MutableState<Boolean>,
    private val antiTheftPhoneState: MutableState<String>,
    private val antiTheftMessageState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        savePrimarySettings(
            scope,
            prefs,
            context,
            wellnessIntervalHoursState,
            wellnessEnabledState,
            liveSettingsState,
            phoneState,
            messageState,
            videoPhoneState,
            videoMessageState,
            folderUriState,
            chunkState,
            preferExternalMicState,
            delayedAlertPhoneState,
            delayedAlertMessageState,
            delayedAlertPromptStyleState,
            delayedAlertSendSmsState,
            delayedAlertRecordAudioState,
            delayedAlertFolderUriState,
            wellnessPhoneState,
            wellnessMessageState,
            wellnessPromptStyleState,
            wellnessSendSmsState,
            wellnessRecordAudioState,
            wellnessFolderUriState,
            antiTheftEnabledState,
            antiTheftPhoneState,
            antiTheftMessageState,
        )
    }
}
