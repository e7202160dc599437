package com.example.panicbutton

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import kotlinx.coroutines.CoroutineScope

internal class MainActivityPanicScreenSystemSettingsCardClosure(
    val context: Context,
    val hasAllMainPermissions: Boolean,
    val notificationsGranted: Boolean,
    val batteryOptimizationsDisabled: Boolean,
    val showSmsPermissionHelp: MutableState<Boolean>,
    val showAdvancedSetup: MutableState<Boolean>,
    val folderPicker: ManagedActivityResultLauncher<Uri?, Uri?>,
    val folderUri: MutableState<String>,
    val pendingFolderTarget: MutableState<FolderTarget>,
    val showFolderActionsDialog: MutableState<Boolean>,
    val googleLogin: ManagedActivityResultLauncher<Intent, ActivityResult>,
    val googleClient: GoogleSignInClient,
    val scope: CoroutineScope,
    val liveSettings: State<PanicSettings>,
    val prefs: AppPrefs,
    val antiTheftLog: MutableState<String>,
    val showAntiTheftLogDialog: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Системні налаштування",
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(modifier = Modifier.height(8.dp))
            Button(
                onClick = MainActivityPanicScreenChooseFolderClosure(folderPicker, folderUri, pendingFolderTarget, showFolderActionsDialog),
                modifier = Modifier.fillMaxWidth(),
                content = { MainActivityPanicScreenChooseFolderLabelClosure(folderUri).invoke(this) }
            )
            Spacer(modifier = Modifier.height(8.dp))
            Button(
                onClick = MainActivityPanicScreenToggleGoogleDriveClosure(googleLogin, googleClient, scope, liveSettings, prefs, context),
                modifier = Modifier.fillMaxWidth(),
                content = { MainActivityPanicScreenToggleGoogleDriveLabelClosure(liveSettings).invoke(this) }
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Static button labels come from SettingsLabels
            OutlinedButton(
                onClick = MainActivityPanicScreenShowSecurityLogClosure(scope, prefs, antiTheftLog, showAntiTheftLogDialog),
                modifier = Modifier.fillMaxWidth(),
                content = SettingsLabels.securityLog
            )
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = "Швидке налаштування",
                style = MaterialTheme.typography.titleSmall
            )
            Spacer(modifier = Modifier.height(8.dp))
            val smsGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
            Text(
                text = "SMS: ${if (smsGranted) "надано" else "не надано"}",
                color = if (smsGranted) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.error
                }
            )
            Text(
                text = "Мікрофон і геолокація: ${if (hasAllMainPermissions) "надано" else "перевірте дозволи"}",
                color = if (hasAllMainPermissions) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.error
                }
            )
            Text(
                text = "Сповіщення: ${if (notificationsGranted) "надано" else "не надано"}",
                color = if (notificationsGranted) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.error
                }
            )
            Text(
                text = "Батарея: ${if (batteryOptimizationsDisabled) "обмеження вимкнено" else "потрібно вимкнути оптимізацію"}",
                color = if (batteryOptimizationsDisabled) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.error
                }
            )
            Spacer(modifier = Modifier.height(12.dp))
            Button(
                onClick = remember(showSmsPermissionHelp) { MainActivityPanicScreenShowSmsPermissionHelpClosure(showSmsPermissionHelp) },
                modifier = Modifier.fillMaxWidth(),
                content = SettingsLabels.smsPermissionHelp
            )
            Spacer(modifier = Modifier.height(8.dp))
            OutlinedButton(
                onClick = remember(showAdvancedSetup) { MainActivityPanicScreenToggleAdvancedSetupClosure(showAdvancedSetup) },
                modifier = Modifier.fillMaxWidth(),
                content = { MainActivityPanicScreenAdvancedSetupLabelClosure(showAdvancedSetup).invoke(this) }
            )
            if (showAdvancedSetup.value) {
                Spacer(modifier = Modifier.height(8.dp))
                OutlinedButton(
                    onClick = MainActivityPanicScreenOpenAppDetailsClosure(context),
                    modifier = Modifier.fillMaxWidth(),
                    content = SettingsLabels.appPermissions
                )
                Spacer(modifier = Modifier.height(8.dp))
                OutlinedButton(
                    onClick = MainActivityPanicScreenOpenNotificationSettingsClosure(context),
                    modifier = Modifier.fillMaxWidth(),
                    content = SettingsLabels.notificationSettings
                )
                Spacer(modifier = Modifier.height(8.dp))
                OutlinedButton(
                    onClick = MainActivityPanicScreenRequestIgnoreBatteryOptimizationsClosure(context),
                    modifier = Modifier.fillMaxWidth(),
                    content = SettingsLabels.disableBatteryOptimization
                )
                Spacer(modifier = Modifier.height(8.dp))
                OutlinedButton(
                    onClick = MainActivityPanicScreenOpenLocationSettingsClosure(context),
                    modifier = Modifier.fillMaxWidth(),
                    content = SettingsLabels.locationSettings
                )
            }
        }
    }
}
