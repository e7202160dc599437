/*
 * Turns each preferences snapshot into a complete PanicSettings and passes it to the wrapped
 * collector. Every field reads one key from the shared AppPrefs and falls back to a fixed default
 * when the key is missing: "" for most text, false for most flags, and 0L for times. The
 * exceptions are the SMS flags, which default to true, and the message templates, prompt styles,
 * chunk length, interval and status, which have their own text defaults. The main alarm template
 * is the only field whose stored value can also be replaced when it is present. An empty or legacy
 * value is upgraded to the current default.
 */
package com.example.panicbutton

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SettingsCollector(
    private val collector: FlowCollector<PanicSettings>,
    private val appPrefs: AppPrefs,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val phone = value[appPrefs.phoneKey] ?: ""
        // An empty or legacy stored template is replaced by the current default one.
        val message = value[appPrefs.messageKey].let { raw ->
            when {
                // Both a missing key and an empty stored string end up as the default template.
                // Clearing the message therefore never yields an empty template.
                raw.isNullOrEmpty() -> DEFAULT_ALARM_TEMPLATE
                // An exact, case-sensitive match is required. A legacy template that was edited
                // even slightly is kept as stored.
                raw == LEGACY_ALARM_TEMPLATE -> DEFAULT_ALARM_TEMPLATE
                else -> raw
            }
        }
        val videoPhone = value[appPrefs.videoPhoneKey] ?: ""
        // Unlike the main template, an empty stored video template is returned as "", because only
        // a missing key falls back here.
        val videoMessage = value[appPrefs.videoMessageKey] ?: "Подивись відео, яке я щойно записав. Час: {time}. Місцезнаходження: {map}"
        val treeUri = value[appPrefs.treeUriKey] ?: ""
        // The default is the string "2", matching the string key type, and no check is made that
        // the stored text is numeric.
        val chunk = value[appPrefs.chunkKey] ?: "2"
        val status = value[appPrefs.statusKey] ?: "Запис не йде"
        val active = value[appPrefs.isAlarmActiveKey] ?: false
        val googleEmail = value[appPrefs.googleAccountEmailKey] ?: ""
        val googleFolder = value[appPrefs.googleFolderIdKey] ?: ""
        val preferExternalMic = value[appPrefs.preferExternalMicKey] ?: false
        val delayedAlertPhone = value[appPrefs.delayedAlertPhoneKey] ?: ""
        val delayedAlertMessage = value[appPrefs.delayedAlertMessageKey]
            ?: "Я не підтвердив відкладену тривогу. Час: {time}. Місцезнаходження: {map}"
        // Both prompt styles default to "fullscreen_sound", and any other stored string is passed
        // through unchecked.
        val delayedAlertPromptStyle = value[appPrefs.delayedAlertPromptStyleKey] ?: "fullscreen_sound"
        // SMS sending defaults to on and audio recording to off, the same for delayed alerts and
        // wellness.
        val delayedAlertSendSms = value[appPrefs.delayedAlertSendSmsKey] ?: true
        val delayedAlertRecordAudio = value[appPrefs.delayedAlertRecordAudioKey] ?: false
        val delayedAlertFolderUri = value[appPrefs.delayedAlertFolderUriKey] ?: ""
        val delayedAlertActive = value[appPrefs.delayedAlertActiveKey] ?: false
        // 0L here matches what clearDelayedAlertState writes, so cleared and never-set states look
        // the same.
        val delayedAlertTriggerAt = value[appPrefs.delayedAlertTriggerAtKey] ?: 0L
        val delayedAlertToken = value[appPrefs.delayedAlertTokenKey] ?: ""
        val wellnessEnabled = value[appPrefs.wellnessEnabledKey] ?: false
        val wellnessPhone = value[appPrefs.wellnessPhoneKey] ?: ""
        val wellnessMessage = value[appPrefs.wellnessMessageKey]
            ?: "Не отримано підтвердження самопочуття. Час: {time}. Місцезнаходження: {map}"
        val wellnessPromptStyle = value[appPrefs.wellnessPromptStyleKey] ?: "fullscreen_sound"
        val wellnessSendSms = value[appPrefs.wellnessSendSmsKey] ?: true
        val wellnessRecordAudio = value[appPrefs.wellnessRecordAudioKey] ?: false
        val wellnessFolderUri = value[appPrefs.wellnessFolderUriKey] ?: ""
        // The default is the string "24", stored and returned as text like the chunk length.
        val wellnessIntervalHours = value[appPrefs.wellnessIntervalHoursKey] ?: "24"
        val wellnessNextCheckAt = value[appPrefs.wellnessNextCheckAtKey] ?: 0L
        val wellnessToken = value[appPrefs.wellnessTokenKey] ?: ""
        // Named arguments keep each value tied to its field. A new setting needs a key in
        // AppPrefs, a read here, and a write in AppPrefs.save, or it will not round-trip.
        val settings = PanicSettings(
            contactNumber = phone,
            messageTemplate = message,
            videoPhoneNumber = videoPhone,
            videoMessageTemplate = videoMessage,
            driveTreeUri = treeUri,
            chunkMinutes = chunk,
            serviceStatus = status,
            isAlarmActive = active,
            googleAccountEmail = googleEmail,
            googleFolderId = googleFolder,
            preferExternalMic = preferExternalMic,
            delayedAlertPhone = delayedAlertPhone,
            delayedAlertMessageTemplate = delayedAlertMessage,
            delayedAlertPromptStyle = delayedAlertPromptStyle,
            delayedAlertSendSms = delayedAlertSendSms,
            delayedAlertRecordAudio = delayedAlertRecordAudio,
            delayedAlertFolderUri = delayedAlertFolderUri,
            delayedAlertActive = delayedAlertActive,
            delayedAlertTriggerAt = delayedAlertTriggerAt,
            delayedAlertToken = delayedAlertToken,
            wellnessEnabled = wellnessEnabled,
            wellnessPhone = wellnessPhone,
            wellnessMessageTemplate = wellnessMessage,
            wellnessPromptStyle = wellnessPromptStyle,
            wellnessSendSms = wellnessSendSms,
            wellnessRecordAudio = wellnessRecordAudio,
            wellnessFolderUri = wellnessFolderUri,
            wellnessIntervalHours = wellnessIntervalHours,
            wellnessNextCheckAt = wellnessNextCheckAt,
            wellnessToken = wellnessToken,
        )
        // One PanicSettings is emitted for every snapshot, even when the change was to a key
        // outside PanicSettings, such as the security log. Collectors may see repeated, equal
        // settings.
        collector.emit(settings)
    }
}
