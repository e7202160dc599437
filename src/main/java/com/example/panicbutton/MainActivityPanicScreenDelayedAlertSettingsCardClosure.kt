package com.example.panicbutton

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

internal class MainActivityPanicScreenDelayedAlertSettingsCardClosure(
    private val delayedAlertPhone: MutableState<String>,
    private val editableFieldColors: TextFieldColors,
    private val delayedAlertMessage: MutableState<String>,
    private val delayedAlertSendSms: MutableState<Boolean>,
    private val selectedOptionColors: ButtonColors,
    private val delayedAlertRecordAudio: MutableState<Boolean>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val liveSettings: State<PanicSettings>,
    private val delayedAlertFolderUri: MutableState<String>,
    private val wellnessFolderUri: MutableState<String>,
    private val prefs: AppPrefs,
    private val wellnessIntervalHours: MutableState<String>,
    private val wellnessEnabled: MutableState<Boolean>,
    private val phone: MutableState<String>,
    private val message: MutableState<String>,
    private val videoPhone: MutableState<String>,
    private val videoMessage: MutableState<String>,
    private val folderUri: MutableState<String>,
    private val chunk: MutableState<String>,
    private val preferExternalMic: MutableState<Boolean>,
    private val delayedAlertPromptStyle: MutableState<String>,
    private val wellnessPhone: MutableState<String>,
    private val wellnessMessage: MutableState<String>,
    private val wellnessPromptStyle: MutableState<String>,
    private val wellnessSendSms: MutableState<Boolean>,
    private val wellnessRecordAudio: MutableState<Boolean>,
    private val antiTheftEnabled: MutableState<Boolean>,
    private val antiTheftPhone: MutableState<String>,
    private val antiTheftMessage: MutableState<String>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(text = "Відкладена тривога", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))
            Text(
                text = "Разовий режим на випадок, коли ви почуваєтесь погано або очікуєте небезпечну подію. Якщо не підтвердити сповіщення, буде запущено вибрану дію.",
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = delayedAlertPhone.value,
                onValueChange = remember(delayedAlertPhone) {
                    MainActivityPanicScreenDelayedAlertPhoneChangeClosure(delayedAlertPhone)
                },
                label = { Text("Телефон для SMS") },
                modifier = Modifier.fillMaxWidth(),
                colors = editableFieldColors,
            )
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = delayedAlertMessage.value,
                onValueChange = remember(delayedAlertMessage) {
                    MainActivityPanicScreenDelayedAlertMessageChangeClosure(delayedAlertMessage)
                },
                label = { Text("Текст сповіщення") },
                modifier = Modifier.fillMaxWidth(),
                minLines = 3,
                colors = editableFieldColors,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = "Для SMS можна використовувати {time}, {map}, {lat}, {lon}, {reason}. Аудіо, відео та координати зберігаються на Google Drive.",
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(12.dp))
            Text(text = "Що робити, якщо підтвердження не буде:", style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedButton(
                    onClick = remember(delayedAlertSendSms) {
                        MainActivityPanicScreenToggleDelayedAlertSendSmsClosure(delayedAlertSendSms)
                    },
                    modifier = Modifier.weight(1f),
                    colors = if (delayedAlertSendSms.value)
                        selectedOptionColors else ButtonDefaults.outlinedButtonColors(),
                ) {
                    Text("SMS", maxLines = 1, softWrap = false)
                }
                OutlinedButton(
                    onClick = remember(delayedAlertRecordAudio) {
                        MainActivityPanicScreenToggleDelayedAlertRecordAudioClosure(delayedAlertRecordAudio)
                    },
                    modifier = Modifier.weight(1f),
                    colors = if (delayedAlertRecordAudio.value)
                        selectedOptionColors else ButtonDefaults.outlinedButtonColors(),
                ) {
                    Text("Аудіо", maxLines = 1, softWrap = false)
                }
            }
            Spacer(Modifier.height(12.dp))
            OutlinedButton(
                onClick = MainActivityPanicScreenCreateDelayedAlertFolderClosure(
                    context,
                    scope,
                    liveSettings,
                    delayedAlertFolderUri,
                    wellnessFolderUri,
                ),
                modifier = Modifier.fillMaxWidth(),
                content = { MainActivityPanicScreenDelayedAlertFolderLabelClosure(delayedAlertFolderUri).invoke(this) },
            )
            if (delayedAlertFolderUri.value.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(text = "Підпапка DelayedAlert підключена", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
            }
            Spacer(Modifier.height(12.dp))
            Button(
                onClick = MainActivityPanicScreenSaveSettingsClosure(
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
                    antiTheftMessage,
                ),
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Зберегти") }
        }
    }
}
