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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

internal class MainActivityPanicScreenAlarmSettingsCardClosure(
    private val phoneState: MutableState<String>,
    private val editableFieldColors: TextFieldColors,
    private val messageState: MutableState<String>,
    private val chunkState: MutableState<String>,
    private val preferExternalMicState: MutableState<Boolean>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val prefs: AppPrefs,
    private val wellnessIntervalHoursState: MutableState<String>,
    private val wellnessEnabledState: MutableState<Boolean>,
    private val liveSettingsState: State<PanicSettings>,
    private val videoPhoneState: MutableState<String>,
    private val videoMessageState: MutableState<String>,
    private val folderUriState: MutableState<String>,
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
    private val antiTheftMessageState: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(
                    text = "Тривога",
                    style = MaterialTheme.typography.titleMedium
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                    text =
                        "Це налаштування для режиму тривоги: номер телефону, шаблон SMS і перевірка мікрофона. Аудіо, відео та координати можуть зберігатися на Google Drive.",
                    style = MaterialTheme.typography.bodyMedium
            )

            Spacer(modifier = Modifier.height(12.dp))

            OutlinedTextField(
                    value = phoneState.value,
                    onValueChange = remember(phoneState) {
                        MainActivityPanicScreenPhoneChangeClosure(phoneState)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = SettingsLabels.phone,
                    colors = editableFieldColors
            )

            Spacer(modifier = Modifier.height(12.dp))

            OutlinedTextField(
                    value = messageState.value,
                    onValueChange = remember(messageState) {
                        MainActivityPanicScreenMessageChangeClosure(messageState)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = SettingsLabels.messageTemplate,
                    minLines = 4,
                    colors = editableFieldColors
            )

            Spacer(modifier = Modifier.height(6.dp))

            Text(
                    text =
                        "У шаблоні можна використовувати {time}, {map}, {lat}, {lon}, {reason}. Аудіо, відео та координати зберігаються на Google Drive.",
                    style = MaterialTheme.typography.bodySmall
            )

            Spacer(modifier = Modifier.height(12.dp))

            OutlinedTextField(
                    value = chunkState.value,
                    onValueChange = remember(chunkState) {
                        MainActivityPanicScreenChunkChangeClosure(chunkState)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = SettingsLabels.chunkMinutes,
                    colors = editableFieldColors
            )

            Spacer(modifier = Modifier.height(12.dp))

            Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                        text = "Використовувати Bluetooth / гарнітуру (експериментально)",
                        modifier = Modifier.weight(1f)
                )

                Spacer(modifier = Modifier.width(12.dp))

                Switch(
                        checked = preferExternalMicState.value,
                        onCheckedChange = remember(preferExternalMicState) {
                            MainActivityPanicScreenPreferExternalMicChangeClosure(preferExternalMicState)
                        }
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                    text =
                        "Експериментальна функція. Після кожного тесту обов’язково перевіряйте запис.",
                    style = MaterialTheme.typography.bodySmall
            )

            Spacer(modifier = Modifier.height(12.dp))

            Button(
                    onClick = MainActivityPanicScreenExternalMicTestClosure(context, preferExternalMicState),
                    modifier = Modifier.fillMaxWidth(),
                    content = SettingsLabels.externalMicTest
            )

            Spacer(modifier = Modifier.height(8.dp))

            OutlinedButton(
                    onClick = MainActivityPanicScreenOpenBluetoothSettingsClosure(context),
                    modifier = Modifier.fillMaxWidth(),
                    content = SettingsLabels.bluetoothSettings
            )

            Spacer(modifier = Modifier.height(12.dp))

            Button(
                    onClick = MainActivityPanicScreenSaveSettingsClosure(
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
                            antiTheftMessageState
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    content = SettingsLabels.save
            )
        }
    }
}
