/*
 * Renders the Compose settings card for the periodic wellness check. It has an enable switch,
 * phone, message and interval fields, two independent action toggles, a choice between two prompt
 * styles and a Google Drive folder picker. Every input writes straight into a MutableState owned
 * by the caller, so nothing is stored until the save button passes the full set of states,
 * including those of other modes, to savePrimarySettings. The folder button delegates to
 * wellnessFolderPickAction. The next-check line reads liveSettingsState instead of the edited
 * fields, so it shows only what has already been saved.
 */
package com.example.panicbutton

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * The card itself never reads prefs or the phone, message, video, chunk, microphone, delayed-alert
 * and anti-theft states; they exist only to be forwarded to savePrimarySettings.
 * delayedAlertFolderUriState is also handed to wellnessFolderPickAction. Because of this, the
 * caller must pass the same state objects it uses for those other sections, or one save would
 * overwrite their settings with stale values.
 */
@Composable
internal fun WellnessSettingsCard(
    wellnessPhoneState: MutableState<String>,
    editableFieldColors: TextFieldColors,
    wellnessMessageState: MutableState<String>,
    wellnessIntervalHoursState: MutableState<String>,
    wellnessEnabledState: MutableState<Boolean>,
    wellnessSendSmsState: MutableState<Boolean>,
    selectedOptionColors: ButtonColors,
    wellnessRecordAudioState: MutableState<Boolean>,
    wellnessPromptStyleState: MutableState<String>,
    context: Context,
    scope: CoroutineScope,
    liveSettingsState: State<PanicSettings>,
    delayedAlertFolderUriState: MutableState<String>,
    wellnessFolderUriState: MutableState<String>,
    prefs: AppPrefs,
    phoneState: MutableState<String>,
    messageState: MutableState<String>,
    videoPhoneState: MutableState<String>,
    videoMessageState: MutableState<String>,
    folderUriState: MutableState<String>,
    chunkState: MutableState<String>,
    preferExternalMicState: MutableState<Boolean>,
    delayedAlertPhoneState: MutableState<String>,
    delayedAlertMessageState: MutableState<String>,
    delayedAlertPromptStyleState: MutableState<String>,
    delayedAlertSendSmsState: MutableState<Boolean>,
    delayedAlertRecordAudioState: MutableState<Boolean>,
    antiTheftEnabledState: MutableState<Boolean>,
    antiTheftPhoneState: MutableState<String>,
    antiTheftMessageState: MutableState<String>,
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("Контроль самопочуття", style = MaterialTheme.typography.titleMedium)
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            "Режим для людей, які живуть самі. Телефон періодично просить підтвердити, що все добре. Якщо реакції немає, буде запущено вибрану дію.",
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(modifier = Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the label all the width the switch does not need, so the switch
            // stays at the right edge even when the label wraps onto a second line.
            Text("Увімкнути контроль самопочуття", modifier = Modifier.weight(1f))
            Spacer(modifier = Modifier.width(12.dp))
            Switch(checked = wellnessEnabledState.value, onCheckedChange = { wellnessEnabledState.value = it })
        }
        Spacer(modifier = Modifier.height(12.dp))
        // The phone number is kept as raw text with no filtering or validation in this card;
        // whatever the user types reaches savePrimarySettings unchanged.
        OutlinedTextField(
            value = wellnessPhoneState.value,
            onValueChange = { wellnessPhoneState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = SettingsLabels.wellnessPhone,
            colors = editableFieldColors,
        )
        Spacer(modifier = Modifier.height(12.dp))
        OutlinedTextField(
            value = wellnessMessageState.value,
            onValueChange = { wellnessMessageState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = SettingsLabels.wellnessMessage,
            minLines = 3,
            colors = editableFieldColors,
        )
        Spacer(modifier = Modifier.height(6.dp))
        // This hint only tells the user which placeholders exist; nothing in this card checks or
        // substitutes them in the message text.
        Text(
            "Рекомендується спокійний текст без паніки. Також доступні {time}, {map}, {lat}, {lon}, {reason}. Аудіо, відео та координати зберігаються на Google Drive.",
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The interval is held as a String, so non-numeric, empty or zero input is accepted here.
        // Any parsing or range check can only happen in savePrimarySettings, which receives this
        // state.
        OutlinedTextField(
            value = wellnessIntervalHoursState.value,
            onValueChange = { wellnessIntervalHoursState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = SettingsLabels.wellnessInterval,
            colors = editableFieldColors,
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text("Що робити, якщо підтвердження не буде:", style = MaterialTheme.typography.bodyMedium)
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The SMS and audio buttons are independent toggles, not a single choice, so both, one
            // or neither can be active. Each one flips its own Boolean and shows
            // selectedOptionColors while that Boolean is true, for example SMS on and audio off
            // highlights only the left button.
            OutlinedButton(
                onClick = { wellnessSendSmsState.value = !wellnessSendSmsState.value },
                modifier = Modifier.weight(1f),
                colors =
                    if (wellnessSendSmsState.value) {
                        selectedOptionColors
                    } else ButtonDefaults.outlinedButtonColors(),
                content = SettingsLabels.wellnessSms,
            )
            OutlinedButton(
                onClick = { wellnessRecordAudioState.value = !wellnessRecordAudioState.value },
                modifier = Modifier.weight(1f),
                colors =
                    if (wellnessRecordAudioState.value) {
                        selectedOptionColors
                    } else ButtonDefaults.outlinedButtonColors(),
                content = SettingsLabels.wellnessAudio,
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        Text("Як показувати нагадування:", style = MaterialTheme.typography.bodyMedium)
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The two prompt styles are mutually exclusive and stored as the string keys
            // "fullscreen_sound" and "shade_sound". If the state holds any other value, such as an
            // empty string, neither button is highlighted until the user taps one.
            OutlinedButton(
                onClick = { wellnessPromptStyleState.value = "fullscreen_sound" },
                modifier = Modifier.weight(1f),
                colors =
                    if (wellnessPromptStyleState.value == "fullscreen_sound") {
                        selectedOptionColors
                    } else ButtonDefaults.outlinedButtonColors(),
                content = SettingsLabels.fullscreenPrompt,
            )
            OutlinedButton(
                onClick = { wellnessPromptStyleState.value = "shade_sound" },
                modifier = Modifier.weight(1f),
                colors =
                    if (wellnessPromptStyleState.value == "shade_sound") {
                        selectedOptionColors
                    } else ButtonDefaults.outlinedButtonColors(),
                content = SettingsLabels.shadePrompt,
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        // A blank URI counts as "no folder chosen", so the label switches from "choose" to
        // "change" once the URI holds non-blank text.
        OutlinedButton(
            onClick = { wellnessFolderPickAction(context, scope, liveSettingsState, delayedAlertFolderUriState, wellnessFolderUriState) },
            modifier = Modifier.fillMaxWidth(),
            content = {
                val text =
                    if (wellnessFolderUriState.value.isBlank()) {
                        "Вибрати підпапку WellnessCheck на Google Drive"
                    } else {
                        "Змінити підпапку WellnessCheck на Google Drive"
                    }
                Text(text, color = MaterialTheme.colorScheme.primary)
            },
        )
        // This uses the same blank check as the button label, so a whitespace-only URI shows
        // neither the "change" wording nor this confirmation.
        if (wellnessFolderUriState.value.isNotBlank()) {
            Spacer(modifier = Modifier.height(8.dp))
            Text("Підпапка WellnessCheck підключена", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
        }
        // Both conditions come from the saved live settings, not from the switch above. Turning
        // the switch on or off without saving does not show or hide this line, and a next-check
        // time of zero or below always hides it.
        if (liveSettingsState.value.wellnessEnabled &&
            liveSettingsState.value.wellnessNextCheckAt > 0L
        ) {
            Spacer(modifier = Modifier.height(12.dp))
            Text(text = "Наступна перевірка: " + formatDateTime(liveSettingsState.value.wellnessNextCheckAt), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(modifier = Modifier.height(12.dp))
        // Kotlin matches these arguments by position, and many of them share the type
        // MutableState<String>. Reordering them, or changing savePrimarySettings' parameter order,
        // would still compile but would save values into the wrong settings.
        Button(
            onClick = { savePrimarySettings(scope, prefs, context, wellnessIntervalHoursState, wellnessEnabledState, liveSettingsState, phoneState, messageState, videoPhoneState, videoMessageState, folderUriState, chunkState, preferExternalMicState, delayedAlertPhoneState, delayedAlertMessageState, delayedAlertPromptStyleState, delayedAlertSendSmsState, delayedAlertRecordAudioState, delayedAlertFolderUriState, wellnessPhoneState, wellnessMessageState, wellnessPromptStyleState, wellnessSendSmsState, wellnessRecordAudioState, wellnessFolderUriState, antiTheftEnabledState, antiTheftPhoneState, antiTheftMessageState) },
            modifier = Modifier.fillMaxWidth(),
            content = SettingsLabels.wellnessSave,
        )
    }
}
