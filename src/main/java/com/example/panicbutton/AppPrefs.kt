/*
 * Stores the app's settings in one preferences DataStore, declared by the top-level delegate
 * below. It offers three kinds of access: a bulk write of a PanicSettings value, narrow setters
 * that each change one to three keys in their own edit, and suspend getters that read one snapshot
 * through first(). Every write goes through DataStore edit, so each call is an atomic
 * read-modify-write, and concurrent calls run one after another rather than interleaving. The key
 * fields are shared with the collector classes, which reach them through the AppPrefs instance to
 * turn raw Preferences into typed values. The anti-theft keys and the security log sit beside the
 * PanicSettings keys, but only their own setters write them.
 */
package com.example.panicbutton

import android.content.Context
import android.net.Uri
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Both {time} and {map} appear here, while the legacy template below has only {map}.
 * SettingsCollector swaps an empty or legacy stored template for this one when it reads.
 */
internal const val DEFAULT_ALARM_TEMPLATE = "У мене проблема. Мене зупинили. Час: {time}. Моє місцезнаходження: {map}"

/**
 * Only a stored template exactly equal to this text is replaced, and only in the value that is
 * read. The stored string stays as it is until the next save writes the replaced template back.
 */
internal const val LEGACY_ALARM_TEMPLATE = "У мене проблема. Мене зупинили. Моє місцезнаходження: {map}"

/**
 * The top-level delegate gives one DataStore per process for the "panic_prefs" file. A second
 * DataStore on the same file would break its single-writer rule. Renaming the file name leaves
 * existing data behind.
 */
internal val Context.dataStore by preferencesDataStore(name = "panic_prefs")

/**
 * Reads and writes the app settings stored in the preferences DataStore.
 */
class AppPrefs(private val context: Context) {

    // Maps the stored preferences to PanicSettings.
    val settingsFlow: Flow<PanicSettings> = AppPrefsSettingsFlowInlinedMapClosure(context.dataStore.data, this)

    // Writes all settings fields in a single edit.
    suspend fun save(settings: PanicSettings) {
        // One edit for all fields means a reader sees either the old settings or the new ones,
        // never a mix. Anti-theft keys and the security log are not written here, so save leaves
        // them as they are.
        context.dataStore.edit { prefs ->
            prefs[phoneKey] = settings.contactNumber
            prefs[messageKey] = settings.messageTemplate
            prefs[videoPhoneKey] = settings.videoPhoneNumber
            prefs[videoMessageKey] = settings.videoMessageTemplate
            prefs[treeUriKey] = settings.driveTreeUri
            prefs[chunkKey] = settings.chunkMinutes
            // This key and the alarm flag below are also written by setServiceStatus and
            // setAlarmActive. A later save with an older PanicSettings overwrites what those
            // setters stored.
            prefs[statusKey] = settings.serviceStatus
            prefs[isAlarmActiveKey] = settings.isAlarmActive
            prefs[googleAccountEmailKey] = settings.googleAccountEmail
            prefs[googleFolderIdKey] = settings.googleFolderId
            prefs[preferExternalMicKey] = settings.preferExternalMic
            prefs[delayedAlertPhoneKey] = settings.delayedAlertPhone
            prefs[delayedAlertMessageKey] = settings.delayedAlertMessageTemplate
            prefs[delayedAlertPromptStyleKey] = settings.delayedAlertPromptStyle
            prefs[delayedAlertSendSmsKey] = settings.delayedAlertSendSms
            prefs[delayedAlertRecordAudioKey] = settings.delayedAlertRecordAudio
            prefs[delayedAlertFolderUriKey] = settings.delayedAlertFolderUri
            prefs[delayedAlertActiveKey] = settings.delayedAlertActive
            prefs[delayedAlertTriggerAtKey] = settings.delayedAlertTriggerAt
            prefs[delayedAlertTokenKey] = settings.delayedAlertToken
            prefs[wellnessEnabledKey] = settings.wellnessEnabled
            prefs[wellnessPhoneKey] = settings.wellnessPhone
            prefs[wellnessMessageKey] = settings.wellnessMessageTemplate
            prefs[wellnessPromptStyleKey] = settings.wellnessPromptStyle
            prefs[wellnessSendSmsKey] = settings.wellnessSendSms
            prefs[wellnessRecordAudioKey] = settings.wellnessRecordAudio
            prefs[wellnessFolderUriKey] = settings.wellnessFolderUri
            prefs[wellnessIntervalHoursKey] = settings.wellnessIntervalHours
            prefs[wellnessNextCheckAtKey] = settings.wellnessNextCheckAt
            prefs[wellnessTokenKey] = settings.wellnessToken
        }
    }

    // Stores the tree URI, or an empty string when it is null.
    suspend fun saveTreeUri(uri: Uri?) {
        // The empty string is also SettingsCollector's default for this key, so a cleared URI
        // reads the same as one that was never set.
        context.dataStore.edit { it[treeUriKey] = uri?.toString().orEmpty() }
    }

    // Saves service status text without replacing other settings.
    suspend fun setServiceStatus(status: String) {
        context.dataStore.edit { it[statusKey] = status }
    }

    // Stores the alarm-active flag.
    suspend fun setAlarmActive(isActive: Boolean) {
        // Like the status key, this flag is also part of save. Whichever edit runs last wins.
        context.dataStore.edit { it[isAlarmActiveKey] = isActive }
    }

    // Stores Drive account and folder fields.
    suspend fun saveGoogleDrive(accountEmail: String, folderId: String) {
        // Account and folder are written in one edit, so no reader sees a new account paired with
        // an old folder id.
        context.dataStore.edit { prefs ->
            prefs[googleAccountEmailKey] = accountEmail
            prefs[googleFolderIdKey] = folderId
        }
    }

    suspend fun clearGoogleDrive() {
        // Writing "" instead of removing the keys gives the same result on read, because
        // SettingsCollector defaults both keys to "".
        context.dataStore.edit { prefs ->
            prefs[googleAccountEmailKey] = ""
            prefs[googleFolderIdKey] = ""
        }
    }

    suspend fun setDelayedAlertState(active: Boolean, triggerAt: Long, token: String) {
        // The active flag, trigger time and token change together in one transaction. A reader
        // never sees an active flag with an old token or time.
        context.dataStore.edit { prefs ->
            prefs[delayedAlertActiveKey] = active
            prefs[delayedAlertTriggerAtKey] = triggerAt
            prefs[delayedAlertTokenKey] = token
        }
    }

    suspend fun clearDelayedAlertState() {
        // The values false, 0L and "" are the same defaults SettingsCollector uses, so after
        // clearing, the delayed-alert state reads as if never set. The phone, message and other
        // delayed-alert options are kept.
        context.dataStore.edit { prefs ->
            prefs[delayedAlertActiveKey] = false
            prefs[delayedAlertTriggerAtKey] = 0L
            prefs[delayedAlertTokenKey] = ""
        }
    }

    suspend fun setWellnessSchedule(nextCheckAt: Long, token: String) {
        // Only the next check time and the token change here. Whether wellness is enabled and its
        // interval are written only by save.
        context.dataStore.edit { prefs ->
            prefs[wellnessNextCheckAtKey] = nextCheckAt
            prefs[wellnessTokenKey] = token
        }
    }

    suspend fun clearWellnessSchedule() {
        // Resets to the reader's defaults, 0L and "". The wellness configuration itself is
        // untouched.
        context.dataStore.edit { prefs ->
            prefs[wellnessNextCheckAtKey] = 0L
            prefs[wellnessTokenKey] = ""
        }
    }

    // Preferences keys for every stored setting.
    internal val phoneKey = stringPreferencesKey("phone")
    // The string in each key is its name in the stored file. Renaming one makes existing values
    // unreadable under the new name, and they fall back to defaults.
    internal val messageKey = stringPreferencesKey("message")
    internal val videoPhoneKey = stringPreferencesKey("video_phone")
    internal val videoMessageKey = stringPreferencesKey("video_message")
    internal val treeUriKey = stringPreferencesKey("tree_uri")
    // Stored as text, not as a number. The default on read is "2", and turning it into minutes is
    // up to whoever uses PanicSettings.chunkMinutes.
    internal val chunkKey = stringPreferencesKey("chunk_minutes")
    internal val statusKey = stringPreferencesKey("service_status")
    internal val isAlarmActiveKey = booleanPreferencesKey("is_alarm_active")
    internal val googleAccountEmailKey = stringPreferencesKey("google_account_email")
    internal val googleFolderIdKey = stringPreferencesKey("google_folder_id")
    internal val preferExternalMicKey = booleanPreferencesKey("prefer_external_mic")
    internal val delayedAlertPhoneKey = stringPreferencesKey("delayed_alert_phone")
    internal val delayedAlertMessageKey = stringPreferencesKey("delayed_alert_message")
    internal val delayedAlertPromptStyleKey = stringPreferencesKey("delayed_alert_prompt_style")
    internal val delayedAlertSendSmsKey = booleanPreferencesKey("delayed_alert_send_sms")
    internal val delayedAlertRecordAudioKey = booleanPreferencesKey("delayed_alert_record_audio")
    internal val delayedAlertFolderUriKey = stringPreferencesKey("delayed_alert_folder_uri")
    internal val delayedAlertActiveKey = booleanPreferencesKey("delayed_alert_active")
    // A long key, and 0L is the reader's "not scheduled" default. The wellness next-check time
    // below follows the same pattern.
    internal val delayedAlertTriggerAtKey = longPreferencesKey("delayed_alert_trigger_at")
    internal val delayedAlertTokenKey = stringPreferencesKey("delayed_alert_token")
    internal val wellnessEnabledKey = booleanPreferencesKey("wellness_enabled")
    internal val wellnessPhoneKey = stringPreferencesKey("wellness_phone")
    internal val wellnessMessageKey = stringPreferencesKey("wellness_message")
    internal val wellnessPromptStyleKey = stringPreferencesKey("wellness_prompt_style")
    internal val wellnessSendSmsKey = booleanPreferencesKey("wellness_send_sms")
    internal val wellnessRecordAudioKey = booleanPreferencesKey("wellness_record_audio")
    internal val wellnessFolderUriKey = stringPreferencesKey("wellness_folder_uri")
    // Like the chunk length, the interval is stored as a string, with a default of "24" on read.
    internal val wellnessIntervalHoursKey = stringPreferencesKey("wellness_interval_hours")
    internal val wellnessNextCheckAtKey = longPreferencesKey("wellness_next_check_at")
    internal val wellnessTokenKey = stringPreferencesKey("wellness_token")
    // The keys from here down are not in PanicSettings. They are reached only through the
    // dedicated setters and getters below. isAntiTheftEnabled maps a missing enabled flag to
    // false.
    internal val antiTheftEnabledKey = booleanPreferencesKey("anti_theft_enabled")
    internal val antiTheftPhoneKey = stringPreferencesKey("anti_theft_phone")
    internal val antiTheftLastSimFingerprintKey =
        stringPreferencesKey("anti_theft_last_sim_fingerprint")
    internal val antiTheftLastAlarmFingerprintKey =
        stringPreferencesKey("anti_theft_last_alarm_fingerprint")
    internal val antiTheftMessageTemplateKey =
        stringPreferencesKey("anti_theft_message_template")
    internal val securityLogKey = stringPreferencesKey("security_log")

    // Sets the anti-theft enabled flag.
    suspend fun setAntiTheftEnabled(enabled: Boolean) {
        // A single-key edit, so the other settings stay as they are. Readers of the anti-theft
        // flag see the change on the next snapshot.
        context.dataStore.edit { it[antiTheftEnabledKey] = enabled }
    }

    // Stores the anti-theft destination phone number.
    suspend fun setAntiTheftPhoneNumber(phone: String) {
        context.dataStore.edit { it[antiTheftPhoneKey] = phone }
    }

    // Stores the fingerprint of the last SIM seen by anti-theft.
    suspend fun setAntiTheftLastSimFingerprint(value: String) {
        // Replaces the previous value outright. Nothing here compares the new fingerprint with the
        // old one.
        context.dataStore.edit { it[antiTheftLastSimFingerprintKey] = value }
    }

    // Stores the alarm fingerprint seen by anti-theft.
    suspend fun setAntiTheftLastAlarmFingerprint(value: String) {
        context.dataStore.edit { it[antiTheftLastAlarmFingerprintKey] = value }
    }

    // Writes "" rather than removing the key, so any getter that defaults a missing key to ""
    // returns the same value either way.
    suspend fun clearAntiTheftLastAlarmFingerprint() {
        context.dataStore.edit { it[antiTheftLastAlarmFingerprintKey] = "" }
    }

    // Stores the user-editable anti-theft message template.
    suspend fun setAntiTheftMessageTemplate(value: String) {
        context.dataStore.edit { it[antiTheftMessageTemplateKey] = value }
    }

    // Appends a line to the persisted security log, separated by a blank line.
    suspend fun appendSecurityLog(line: String) {
        // Reading the current log and writing the longer one happen inside a single edit. Two
        // appends that race therefore both land, in the order DataStore runs them.
        context.dataStore.edit { prefs ->
            val current = prefs[securityLogKey].orEmpty()
            // For example, an empty log plus "A" becomes "A", and then "A" plus "B" becomes
            // "A\n\nB". A log holding only whitespace counts as blank, so that whitespace is
            // dropped.
            prefs[securityLogKey] =
                if (current.isBlank()) line else "$current\n\n$line"
        }
    }

    suspend fun clearSecurityLog() {
        // Empty text counts as blank in appendSecurityLog, so the next append starts the log
        // without a leading separator.
        context.dataStore.edit { it[securityLogKey] = "" }
    }

    // Reads whether anti-theft is enabled.
    suspend fun isAntiTheftEnabled(): Boolean =
        AppPrefsIsAntiTheftEnabledInlinedMapClosure(context.dataStore.data, this).first()

    // Reads the anti-theft destination phone number.
    suspend fun getAntiTheftPhoneNumber(): String =
        AppPrefsGetAntiTheftPhoneNumberInlinedMapClosure(context.dataStore.data, this).first()

    // Reads the fingerprint of the last SIM seen by anti-theft.
    suspend fun getAntiTheftLastSimFingerprint(): String =
        AppPrefsGetAntiTheftLastSimFingerprintInlinedMapClosure(context.dataStore.data, this).first()

    // Reads the alarm fingerprint seen by anti-theft.
    suspend fun getAntiTheftLastAlarmFingerprint(): String =
        AppPrefsGetAntiTheftLastAlarmFingerprintInlinedMapClosure(context.dataStore.data, this).first()

    // Reads the user-editable anti-theft message template.
    suspend fun getAntiTheftMessageTemplate(): String =
        AppPrefsGetAntiTheftMessageTemplateInlinedMapClosure(context.dataStore.data, this).first()

    // Reads the persisted security log text.
    suspend fun getSecurityLog(): String =
        AppPrefsGetSecurityLogInlinedMapClosure(context.dataStore.data, this).first()
}
