package com.example.panicbutton

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.example.panicbutton.receiver.SafetyCheckActionReceiver
import com.example.panicbutton.security.SimChangeManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal const val PROGRAM_PAGE_URL = "https://community.example/forum/viewtopic.php?t=21949"

private val MAIN_PERMISSIONS = buildList {
    add(Manifest.permission.RECORD_AUDIO)
    add(Manifest.permission.ACCESS_FINE_LOCATION)
    add(Manifest.permission.ACCESS_COARSE_LOCATION)
    add(Manifest.permission.SEND_SMS)
    add(Manifest.permission.READ_PHONE_STATE)
    add(Manifest.permission.CAMERA)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) add(Manifest.permission.POST_NOTIFICATIONS)
}.toTypedArray()

private fun granted(context: Context, permission: String) =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

/** The app's one screen: a navigation drawer over HOME, SETTINGS, ABOUT, INSTRUCTIONS and UPDATES. */
@Composable
internal fun PanicScreen(
    requestOwnerAuthentication: (String, String, () -> Unit) -> Unit,
    promptMode: MutableState<String?>,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    val prefs = remember { AppPrefs(context) }
    val liveSettings = prefs.settingsFlow.collectAsState(initial = PanicSettings())
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val currentScreen = remember { mutableStateOf(AppScreen.HOME) }

    val phone = remember { mutableStateOf("") }
    val message = remember { mutableStateOf(PanicSettings().messageTemplate) }
    val videoPhone = remember(MainActivityPanicScreenVideoPhoneStateClosure)
    val videoMessage = remember(MainActivityPanicScreenVideoMessageStateClosure)
    val folderUri = remember { mutableStateOf("") }
    val chunk = remember { mutableStateOf("2") }
    val preferExternalMic = remember { mutableStateOf(false) }
    val delayedAlertPhone = remember(MainActivityPanicScreenDelayedAlertPhoneStateClosure)
    val delayedAlertMessage = remember(MainActivityPanicScreenDelayedAlertMessageStateClosure)
    val delayedAlertPromptStyle = remember(MainActivityPanicScreenDelayedAlertPromptStyleStateClosure)
    val delayedAlertSendSms = remember(MainActivityPanicScreenDelayedAlertSendSmsStateClosure)
    val delayedAlertRecordAudio = remember(MainActivityPanicScreenDelayedAlertRecordAudioStateClosure)
    val delayedAlertFolderUri = remember(MainActivityPanicScreenDelayedAlertFolderUriStateClosure)
    val delayedPresetMinutes = remember(MainActivityPanicScreenDelayedPresetMinutesStateClosure)
    val delayedUseExactTime = remember(MainActivityPanicScreenDelayedUseExactTimeStateClosure)
    val delayedExactHour = remember(MainActivityPanicScreenDelayedExactHourStateClosure)
    val delayedExactMinute = remember(MainActivityPanicScreenDelayedExactMinuteStateClosure)
    val wellnessEnabled = remember(MainActivityPanicScreenWellnessEnabledStateClosure)
    val wellnessPhone = remember(MainActivityPanicScreenWellnessPhoneStateClosure)
    val wellnessMessage = remember(MainActivityPanicScreenWellnessMessageStateClosure)
    val wellnessPromptStyle = remember(MainActivityPanicScreenWellnessPromptStyleStateClosure)
    val wellnessSendSms = remember(MainActivityPanicScreenWellnessSendSmsStateClosure)
    val wellnessRecordAudio = remember(MainActivityPanicScreenWellnessRecordAudioStateClosure)
    val wellnessFolderUri = remember(MainActivityPanicScreenWellnessFolderUriStateClosure)
    val wellnessIntervalHours = remember(MainActivityPanicScreenWellnessIntervalHoursStateClosure)
    val antiTheftEnabled = remember { mutableStateOf(false) }
    val antiTheftPhone = remember(MainActivityPanicScreenAntiTheftPhoneStateClosure)
    val antiTheftMessage = remember { mutableStateOf("") }
    val antiTheftSimRemembered = remember(MainActivityPanicScreenAntiTheftSimRememberedStateClosure)
    val antiTheftNeedsExplicitSave = remember { mutableStateOf(false) }
    val antiTheftLog = remember { mutableStateOf("") }
    val showAdvancedSetup = remember(MainActivityPanicScreenShowAdvancedSetupStateClosure)
    val showAntiTheftLogDialog = remember(MainActivityPanicScreenShowAntiTheftLogDialogStateClosure)
    val showFolderActionsDialog = remember(MainActivityPanicScreenShowFolderActionsDialogStateClosure)
    val showSmsPermissionHelp = remember { mutableStateOf(false) }
    val pendingFolderTarget = remember { mutableStateOf(FolderTarget.MAIN) }
    var permissionsVersion by remember { mutableIntStateOf(0) }

    // The form starts from the saved settings.
    LaunchedEffect(prefs) {
        val s = prefs.settingsFlow.first()
        phone.value = s.contactNumber
        message.value = s.messageTemplate
        videoPhone.value = s.videoPhoneNumber
        videoMessage.value = s.videoMessageTemplate
        folderUri.value = s.driveTreeUri
        chunk.value = s.chunkMinutes
        preferExternalMic.value = s.preferExternalMic
        delayedAlertPhone.value = s.delayedAlertPhone
        delayedAlertMessage.value = s.delayedAlertMessageTemplate
        delayedAlertPromptStyle.value = s.delayedAlertPromptStyle
        delayedAlertSendSms.value = s.delayedAlertSendSms
        delayedAlertRecordAudio.value = s.delayedAlertRecordAudio
        delayedAlertFolderUri.value = s.delayedAlertFolderUri
        wellnessEnabled.value = s.wellnessEnabled
        wellnessPhone.value = s.wellnessPhone
        wellnessMessage.value = s.wellnessMessageTemplate
        wellnessPromptStyle.value = s.wellnessPromptStyle
        wellnessSendSms.value = s.wellnessSendSms
        wellnessRecordAudio.value = s.wellnessRecordAudio
        wellnessFolderUri.value = s.wellnessFolderUri
        wellnessIntervalHours.value = s.wellnessIntervalHours
        antiTheftEnabled.value = prefs.isAntiTheftEnabled()
        antiTheftPhone.value = prefs.getAntiTheftPhoneNumber()
        antiTheftMessage.value = prefs.getAntiTheftMessageTemplate()
        antiTheftSimRemembered.value = prefs.getAntiTheftLastSimFingerprint().isNotBlank()
        antiTheftLog.value = prefs.getSecurityLog()
    }

    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        permissionsVersion++
    }
    val hasAllMainPermissions = remember(permissionsVersion) {
        granted(context, Manifest.permission.RECORD_AUDIO) &&
            (granted(context, Manifest.permission.ACCESS_FINE_LOCATION) || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION))
    }
    // HOME's "all granted" also needs what the alerts, anti-theft and video screen ask for.
    val hasAllPermissions = remember(permissionsVersion) {
        hasAllMainPermissions &&
            listOf(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA).all { granted(context, it) }
    }
    val notificationsGranted = remember(permissionsVersion) {
        NotificationManagerCompat.from(context).areNotificationsEnabled() &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || granted(context, Manifest.permission.POST_NOTIFICATIONS))
    }
    val batteryOptimizationsDisabled = remember(permissionsVersion) {
        context.getSystemService(PowerManager::class.java)?.isIgnoringBatteryOptimizations(context.packageName) == true
    }
    val folderPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri: Uri? ->
        if (uri != null) {
            runCatching {
                context.contentResolver.takePersistableUriPermission(
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                )
            }
            folderUri.value = uri.toString()
            scope.launch {
                prefs.saveTreeUri(uri)
                Toast.makeText(context, R.string.folder_picked, Toast.LENGTH_SHORT).show()
            }
        }
    }
    val googleClient = remember {
        GoogleSignIn.getClient(
            context,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(Scope("https://www.googleapis.com/auth/drive.file"))
                .build(),
        )
    }
    val googleLogin = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        connectGoogleDrive(context, scope, prefs, result.data)
    }
    val antiTheftManager = remember { SimChangeManager(context, prefs, LocationHelper(context)) }
    val editableFieldColors = OutlinedTextFieldDefaults.colors()
    val selectedOptionColors = ButtonDefaults.outlinedButtonColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
    val dismissDelayedAlarmPrompt = { promptMode.value = null }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = { ModalDrawerSheet { MainActivityPanicScreenDrawerContentClosure(currentScreen, scope, drawerState).invoke(this) } },
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(4.dp)) {
                IconButton(onClick = MainActivityPanicScreenOpenDrawerClosure(scope, drawerState)) {
                    Icon(Icons.Filled.Menu, contentDescription = stringResource(R.string.menu_button))
                }
                Text(stringResource(R.string.title_main), style = MaterialTheme.typography.titleLarge)
            }
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                when (currentScreen.value) {
                    AppScreen.HOME -> HomeContent(
                        context, scope, prefs, liveSettings, hasAllPermissions,
                        { permissionLauncher.launch(MAIN_PERMISSIONS) },
                        delayedPresetMinutes, delayedUseExactTime, delayedExactHour, delayedExactMinute, delayedAlertPromptStyle,
                        selectedOptionColors,
                        MainActivityPanicScreenCancelDelayedAlertClosure(requestOwnerAuthentication, dismissDelayedAlarmPrompt, scope, prefs, context),
                        MainActivityPanicScreenEnableWellnessClosure(
                            wellnessEnabled, scope, prefs, context, wellnessIntervalHours, liveSettings, phone, message,
                            videoPhone, videoMessage, folderUri, chunk, preferExternalMic, delayedAlertPhone, delayedAlertMessage,
                            delayedAlertPromptStyle, delayedAlertSendSms, delayedAlertRecordAudio, delayedAlertFolderUri,
                            wellnessPhone, wellnessMessage, wellnessPromptStyle, wellnessSendSms, wellnessRecordAudio,
                            wellnessFolderUri, antiTheftEnabled, antiTheftPhone, antiTheftMessage,
                        ),
                        {
                            wellnessEnabled.value = false
                            MainActivityPanicScreenSaveSettingsClosure(
                                scope, prefs, context, wellnessIntervalHours, wellnessEnabled, liveSettings, phone, message,
                                videoPhone, videoMessage, folderUri, chunk, preferExternalMic, delayedAlertPhone,
                                delayedAlertMessage, delayedAlertPromptStyle, delayedAlertSendSms, delayedAlertRecordAudio,
                                delayedAlertFolderUri, wellnessPhone, wellnessMessage, wellnessPromptStyle, wellnessSendSms,
                                wellnessRecordAudio, wellnessFolderUri, antiTheftEnabled, antiTheftPhone, antiTheftMessage,
                            ).invoke()
                        },
                    )
                    AppScreen.SETTINGS -> {
                        Card(modifier = Modifier.fillMaxWidth()) {
                            MainActivityPanicScreenAlarmSettingsCardClosure(
                                phone, editableFieldColors, message, chunk, preferExternalMic, context, scope, prefs,
                                wellnessIntervalHours, wellnessEnabled, liveSettings, videoPhone, videoMessage, folderUri,
                                delayedAlertPhone, delayedAlertMessage, delayedAlertPromptStyle, delayedAlertSendSms,
                                delayedAlertRecordAudio, delayedAlertFolderUri, wellnessPhone, wellnessMessage,
                                wellnessPromptStyle, wellnessSendSms, wellnessRecordAudio, wellnessFolderUri,
                                antiTheftEnabled, antiTheftPhone, antiTheftMessage,
                            ).invoke()
                        }
                        Card(modifier = Modifier.fillMaxWidth()) {
                            MainActivityPanicScreenSystemSettingsCardClosure(
                                context, hasAllMainPermissions, notificationsGranted, batteryOptimizationsDisabled,
                                showSmsPermissionHelp, showAdvancedSetup, folderPicker, folderUri, pendingFolderTarget,
                                showFolderActionsDialog, googleLogin, googleClient, scope, liveSettings, prefs, antiTheftLog,
                                showAntiTheftLogDialog,
                            ).invoke()
                        }
                        Card(modifier = Modifier.fillMaxWidth()) {
                            MainActivityPanicScreenDelayedAlertSettingsCardClosure(
                                delayedAlertPhone, editableFieldColors, delayedAlertMessage, delayedAlertSendSms,
                                selectedOptionColors, delayedAlertRecordAudio, context, scope, liveSettings,
                                delayedAlertFolderUri, wellnessFolderUri, prefs, wellnessIntervalHours, wellnessEnabled, phone,
                                message, videoPhone, videoMessage, folderUri, chunk, preferExternalMic, delayedAlertPromptStyle,
                                wellnessPhone, wellnessMessage, wellnessPromptStyle, wellnessSendSms, wellnessRecordAudio,
                                antiTheftEnabled, antiTheftPhone, antiTheftMessage,
                            ).invoke()
                        }
                        Card(modifier = Modifier.fillMaxWidth()) {
                            WellnessSettingsCard(
                                wellnessPhone, editableFieldColors, wellnessMessage, wellnessIntervalHours, wellnessEnabled,
                                wellnessSendSms, selectedOptionColors, wellnessRecordAudio, wellnessPromptStyle, context, scope,
                                liveSettings, delayedAlertFolderUri, wellnessFolderUri, prefs, phone, message, videoPhone,
                                videoMessage, folderUri, chunk, preferExternalMic, delayedAlertPhone, delayedAlertMessage,
                                delayedAlertPromptStyle, delayedAlertSendSms, delayedAlertRecordAudio, antiTheftEnabled,
                                antiTheftPhone, antiTheftMessage,
                            )
                        }
                        Card(modifier = Modifier.fillMaxWidth()) {
                            AntiTheftSection(
                                scope, prefs, antiTheftManager, context, antiTheftEnabled, antiTheftPhone, antiTheftMessage,
                                antiTheftLog, antiTheftSimRemembered, antiTheftNeedsExplicitSave, editableFieldColors,
                            )
                        }
                        Card(modifier = Modifier.fillMaxWidth()) {
                            MainActivityPanicScreenAntiTheftTestModeCardClosure(uriHandler).invoke()
                        }
                    }
                    AppScreen.ABOUT -> {
                        Text(stringResource(R.string.menu_about), style = MaterialTheme.typography.titleLarge)
                        Text(stringResource(R.string.about_text))
                        val aboutForumText = buildAnnotatedString {
                            append("Відгуки та питання: ")
                            pushStringAnnotation(tag = "URL", annotation = PROGRAM_PAGE_URL)
                            withStyle(SpanStyle(color = MaterialTheme.colorScheme.primary, textDecoration = TextDecoration.Underline)) {
                                append("форум")
                            }
                            pop()
                        }
                        ClickableText(
                            text = aboutForumText,
                            style = MaterialTheme.typography.bodyMedium,
                            onClick = MainActivityPanicScreenOpenForumLinkClosure(aboutForumText, uriHandler),
                        )
                    }
                    AppScreen.INSTRUCTIONS -> {
                        Text(stringResource(R.string.instructions_title), style = MaterialTheme.typography.titleLarge)
                        Text(stringResource(R.string.instructions_text))
                    }
                    AppScreen.UPDATES -> {
                        val version = remember {
                            runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: "1.0"
                        }
                        Text(stringResource(R.string.drawer_updates), style = MaterialTheme.typography.titleLarge)
                        Text(stringResource(R.string.current_version_prefix) + version)
                        Button(onClick = { uriHandler.openUri(PROGRAM_PAGE_URL) }, modifier = Modifier.fillMaxWidth()) {
                            Text(stringResource(R.string.open_program_page))
                        }
                    }
                }
            }
        }
    }

    if (showFolderActionsDialog.value) {
        AlertDialog(
            onDismissRequest = { showFolderActionsDialog.value = false },
            title = { Text(stringResource(R.string.folder_label)) },
            text = { Text(folderUri.value) },
            confirmButton = {
                TextButton(onClick = {
                    showFolderActionsDialog.value = false
                    folderPicker.launch(null)
                }) { Text("Змінити папку") }
            },
            dismissButton = {
                TextButton(onClick = {
                    showFolderActionsDialog.value = false
                    folderUri.value = ""
                    scope.launch { prefs.saveTreeUri(null) }
                }) { Text("Відключити папку") }
            },
        )
    }
    if (showAntiTheftLogDialog.value) {
        AlertDialog(
            onDismissRequest = { showAntiTheftLogDialog.value = false },
            title = { Text("Журнал безпеки") },
            text = {
                Text(
                    antiTheftLog.value.ifBlank { "Журнал порожній" },
                    modifier = Modifier.height(360.dp).verticalScroll(rememberScrollState()),
                )
            },
            confirmButton = { TextButton(onClick = { showAntiTheftLogDialog.value = false }) { Text("Закрити") } },
            dismissButton = {
                TextButton(onClick = {
                    scope.launch {
                        prefs.clearSecurityLog()
                        antiTheftLog.value = ""
                    }
                }) { Text("Очистити") }
            },
        )
    }
    if (showSmsPermissionHelp.value) {
        AlertDialog(
            onDismissRequest = { showSmsPermissionHelp.value = false },
            title = { Text("Дозвіл на SMS") },
            text = {
                Text(
                    "Без дозволу на SMS програма не зможе надіслати повідомлення з місцезнаходженням. " +
                        "Натисніть «Надати дозвіл» або відкрийте дозволи програми в системних налаштуваннях і дозвольте SMS.",
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    showSmsPermissionHelp.value = false
                    permissionLauncher.launch(arrayOf(Manifest.permission.SEND_SMS))
                }) { Text("Надати дозвіл") }
            },
            dismissButton = { TextButton(onClick = { showSmsPermissionHelp.value = false }) { Text("Закрити") } },
        )
    }
    promptMode.value?.let { mode ->
        AlertDialog(
            onDismissRequest = {},
            title = { Text(if (mode == "delayed") "Відкладена тривога" else "Контроль самопочуття") },
            text = { Text("Підтвердіть, що з вами все добре.") },
            confirmButton = {
                Button(onClick = {
                    dismissDelayedAlarmPrompt()
                    scope.launch { SafetyCheckActionReceiver.confirm(context, prefs, mode) }
                }) { Text("Все добре") }
            },
            dismissButton = if (mode == "delayed") {
                {
                    TextButton(
                        onClick = MainActivityPanicScreenCancelDelayedAlertClosure(requestOwnerAuthentication, dismissDelayedAlarmPrompt, scope, prefs, context),
                    ) { Text("Скасувати тривогу") }
                }
            } else null,
        )
    }
}

@Composable
private fun HomeContent(
    context: Context,
    scope: CoroutineScope,
    prefs: AppPrefs,
    liveSettings: State<PanicSettings>,
    hasAllMainPermissions: Boolean,
    requestPermissions: () -> Unit,
    delayedPresetMinutes: MutableState<Int>,
    delayedUseExactTime: MutableState<Boolean>,
    delayedExactHour: MutableState<Int>,
    delayedExactMinute: MutableState<Int>,
    delayedAlertPromptStyle: MutableState<String>,
    selectedOptionColors: ButtonColors,
    cancelDelayedWithAuthentication: () -> Unit,
    enableWellness: () -> Unit,
    disableWellness: () -> Unit,
) {
    val settings = liveSettings.value
    Text(stringResource(R.string.subtitle_main), style = MaterialTheme.typography.bodyMedium)
    Button(
        onClick = {
            val intent = Intent(context, PanicService::class.java).setAction(PanicService.ACTION_START)
            ContextCompat.startForegroundService(context, intent)
        },
        modifier = Modifier.fillMaxWidth().height(96.dp),
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
    ) { Text(stringResource(R.string.panic_button), style = MaterialTheme.typography.headlineMedium) }
    OutlinedButton(
        onClick = { context.stopService(Intent(context, PanicService::class.java)) },
        modifier = Modifier.fillMaxWidth(),
    ) { Text(stringResource(R.string.stop_button)) }
    Text(stringResource(R.string.status_title) + ": " + settings.serviceStatus)
    OutlinedButton(onClick = requestPermissions, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.permissions_button))
    }
    Text(
        stringResource(if (hasAllMainPermissions) R.string.permissions_all_granted else R.string.permissions_not_all_granted),
        style = MaterialTheme.typography.bodySmall,
    )
    OutlinedButton(onClick = MainActivityPanicScreenOpenVideoTestClosure(context), modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.video_test_open))
    }

    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Відкладена тривога", style = MaterialTheme.typography.titleMedium)
            if (settings.delayedAlertActive) {
                Text("Спрацює о ${formatDateTime(settings.delayedAlertTriggerAt)}", color = MaterialTheme.colorScheme.primary)
                Button(onClick = cancelDelayedWithAuthentication, modifier = Modifier.fillMaxWidth()) {
                    Text("Скасувати відкладену тривогу")
                }
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf(15, 30, 60, 120).forEach { minutes ->
                        OutlinedButton(
                            onClick = {
                                delayedUseExactTime.value = false
                                delayedPresetMinutes.value = minutes
                            },
                            modifier = Modifier.weight(1f),
                            colors = if (!delayedUseExactTime.value && delayedPresetMinutes.value == minutes)
                                selectedOptionColors else ButtonDefaults.outlinedButtonColors(),
                        ) { Text("$minutes", maxLines = 1) }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Точний час", modifier = Modifier.weight(1f))
                    Switch(checked = delayedUseExactTime.value, onCheckedChange = { delayedUseExactTime.value = it })
                }
                if (delayedUseExactTime.value) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(
                            value = delayedExactHour.value.toString(),
                            onValueChange = { v -> v.toIntOrNull()?.takeIf { it in 0..23 }?.let { delayedExactHour.value = it } },
                            label = { Text("Година") },
                            modifier = Modifier.weight(1f),
                        )
                        OutlinedTextField(
                            value = delayedExactMinute.value.toString(),
                            onValueChange = { v -> v.toIntOrNull()?.takeIf { it in 0..59 }?.let { delayedExactMinute.value = it } },
                            label = { Text("Хвилина") },
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                Text("Як показувати нагадування:", style = MaterialTheme.typography.bodyMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    PromptStyleButton("На весь екран", delayedAlertPromptStyle.value == "fullscreen_sound", selectedOptionColors) {
                        delayedAlertPromptStyle.value = "fullscreen_sound"
                    }
                    PromptStyleButton("Зі звуком", delayedAlertPromptStyle.value == "shade_sound", selectedOptionColors) {
                        delayedAlertPromptStyle.value = "shade_sound"
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    PromptStyleButton(
                        "Без звуку", delayedAlertPromptStyle.value == "shade_silent", selectedOptionColors,
                        MainActivityPanicScreenDelayedAlertPromptSilentClosure(delayedAlertPromptStyle),
                    )
                    PromptStyleButton(
                        "Приховано", delayedAlertPromptStyle.value == "hidden", selectedOptionColors,
                        MainActivityPanicScreenDelayedAlertPromptHiddenClosure(delayedAlertPromptStyle),
                    )
                }
                Button(
                    onClick = {
                        startDelayedAlert(
                            scope, prefs, context, delayedPresetMinutes.value, delayedUseExactTime.value,
                            delayedExactHour.value, delayedExactMinute.value, delayedAlertPromptStyle.value,
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Запустити відкладену тривогу") }
            }
        }
    }

    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Контроль самопочуття", style = MaterialTheme.typography.titleMedium)
            if (settings.wellnessEnabled) {
                if (settings.wellnessNextCheckAt > 0L) {
                    Text("Наступна перевірка: ${formatDateTime(settings.wellnessNextCheckAt)}", color = MaterialTheme.colorScheme.primary)
                }
                OutlinedButton(onClick = disableWellness, modifier = Modifier.fillMaxWidth()) { Text("Вимкнути контроль самопочуття") }
            } else {
                Button(onClick = enableWellness, modifier = Modifier.fillMaxWidth()) { Text("Увімкнути контроль самопочуття") }
            }
        }
    }
}

@Composable
private fun RowScope.PromptStyleButton(
    label: String,
    selected: Boolean,
    selectedColors: ButtonColors,
    onClick: () -> Unit,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.weight(1f),
        colors = if (selected) selectedColors else ButtonDefaults.outlinedButtonColors(),
    ) { Text(label, maxLines = 1) }
}

@Composable
private fun AntiTheftSection(
    scope: CoroutineScope,
    prefs: AppPrefs,
    antiTheftManager: SimChangeManager,
    context: Context,
    antiTheftEnabled: MutableState<Boolean>,
    antiTheftPhone: MutableState<String>,
    antiTheftMessage: MutableState<String>,
    antiTheftLog: MutableState<String>,
    antiTheftSimRemembered: MutableState<Boolean>,
    antiTheftNeedsExplicitSave: MutableState<Boolean>,
    editableFieldColors: TextFieldColors,
) {
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Протиугін SIM", style = MaterialTheme.typography.titleMedium)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Увімкнути протиугін", modifier = Modifier.weight(1f))
            Spacer(modifier = Modifier.width(12.dp))
            Switch(checked = antiTheftEnabled.value, onCheckedChange = { antiTheftEnabled.value = it })
        }
        OutlinedTextField(
            value = antiTheftPhone.value,
            onValueChange = { antiTheftPhone.value = it },
            label = { Text("Телефон для SMS протиугону") },
            modifier = Modifier.fillMaxWidth(),
            colors = editableFieldColors,
        )
        OutlinedTextField(
            value = antiTheftMessage.value,
            onValueChange = { antiTheftMessage.value = it },
            label = { Text("Шаблон SMS протиугону") },
            modifier = Modifier.fillMaxWidth(),
            minLines = 3,
            colors = editableFieldColors,
        )
        Text("Можна використовувати {time}, {map}, {coords}, {lat}, {lon}, {reason}.", style = MaterialTheme.typography.bodySmall)
        if (antiTheftSimRemembered.value) {
            Text("Поточні SIM запам’ятовано", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
        }
        OutlinedButton(
            onClick = MainActivityPanicScreenRememberSimClosure(
                scope, prefs, antiTheftManager, context, antiTheftEnabled, antiTheftPhone, antiTheftMessage, antiTheftLog,
                antiTheftSimRemembered, antiTheftNeedsExplicitSave,
            ),
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Запам’ятати поточні SIM") }
        OutlinedButton(
            onClick = MainActivityPanicScreenCheckSimNowClosure(
                scope, prefs, antiTheftManager, context, antiTheftEnabled, antiTheftPhone, antiTheftMessage, antiTheftLog,
            ),
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Перевірити зараз") }
        if (antiTheftNeedsExplicitSave.value) {
            Text("Натисніть «Зберегти налаштування протиугону»", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        Button(
            onClick = MainActivityPanicScreenSaveAntiTheftClosure(
                scope, prefs, context, antiTheftEnabled, antiTheftPhone, antiTheftMessage, antiTheftLog, antiTheftNeedsExplicitSave,
            ),
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Зберегти налаштування протиугону") }
    }
}

// The sign-in result: the account's PanicButton folder on Drive is found or created and stored.
private fun connectGoogleDrive(context: Context, scope: CoroutineScope, prefs: AppPrefs, data: Intent?) {
    val email = runCatching { GoogleSignIn.getSignedInAccountFromIntent(data).result?.email }.getOrNull()
    if (email.isNullOrBlank()) {
        Toast.makeText(context, R.string.google_email_not_found, Toast.LENGTH_LONG).show()
        return
    }
    scope.launch {
        try {
            val folderId = GoogleDriveHelper.ensureChildFolder(context, email, "root", StorageFolders.ROOT)
            prefs.saveGoogleDrive(email, folderId)
            Toast.makeText(context, R.string.google_connected_folder_created, Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(context, R.string.google_connect_error, Toast.LENGTH_LONG).show()
        }
    }
}
