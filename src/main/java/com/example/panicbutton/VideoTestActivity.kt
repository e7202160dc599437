package com.example.panicbutton

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoTestActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            VideoTestScreen()
        }
    }
}

@Composable
private fun ModeActionButton(
    activeMode: VideoMode,
    buttonMode: VideoMode,
    startLabel: String,
    stopLabel: String,
    onStart: () -> Unit,
    onStop: () -> Unit,
    onBlocked: () -> Unit
) {
    if (activeMode == buttonMode) {
        Button(
            onClick = onStop,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(stopLabel)
        }
        return
    }

    val startBlockedAction = remember(activeMode, onStart, onBlocked) {
        {
            if (activeMode == VideoMode.NONE) onStart() else onBlocked()
        }
    }

    OutlinedButton(
        onClick = startBlockedAction,
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(startLabel)
    }
}

@Composable
private fun CameraPreview(
    previewView: PreviewView,
    modifier: Modifier = Modifier
) {
    AndroidView(
        modifier = modifier,
        factory = { context ->
            FrameLayout(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                (previewView.parent as? ViewGroup)?.removeView(previewView)
                addView(
                    previewView,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
            }
        },
        update = { container ->
            if (previewView.parent != container) {
                (previewView.parent as? ViewGroup)?.removeView(previewView)
                container.removeAllViews()
                container.addView(
                    previewView,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
            }
        }
    )
}

@Composable
fun VideoTestScreen() {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()

    val previewView = remember {
        PreviewView(context).apply {
            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
            scaleType = PreviewView.ScaleType.FILL_CENTER
        }
    }

    val controller = remember { VideoTestController(context as ComponentActivity, previewView, scope) }
    val locationTracker = remember { VideoLocationTracker(context, scope) }
    var statusText by remember { mutableStateOf(context.getString(R.string.video_test_status_idle)) }
    var isRecording by remember { mutableStateOf(false) }
    var activeMode by remember { mutableStateOf(VideoMode.NONE) }

    controller.onStatusChanged = { statusText = it }
    controller.onRecordingChanged = { isRecording = it }

    val requiredPermissions = remember { arrayOf(Manifest.permission.CAMERA) }

    val permissionsLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        val cameraGranted = result[Manifest.permission.CAMERA] == true
        if (cameraGranted) {
            controller.bindCamera(lifecycleOwner)
        } else {
            Toast.makeText(context, "Потрібен дозвіл на камеру", Toast.LENGTH_LONG).show()
        }
    }

    LaunchedEffect(Unit) {
        val granted = requiredPermissions.all { perm ->
            ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED
        }
        if (granted) controller.bindCamera(lifecycleOwner) else permissionsLauncher.launch(requiredPermissions)
    }

    // Leaving the screen also stops a running recording.
    DisposableEffect(Unit) {
        VideoTestActivityVideoTestScreenOnDisposeClosure(controller, locationTracker)
    }

    BackHandler(enabled = activeMode != VideoMode.NONE) {
        Toast.makeText(context, "Спочатку вимкніть активний режим", Toast.LENGTH_LONG).show()
    }

    if (activeMode == VideoMode.NONE) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("Відеозапис", style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.height(8.dp))
            Text(
                "Режим запису з можливістю збереження файлів локально та в Google Drive.",
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(12.dp))

            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceVariant
            ) {
                AndroidView(
                    factory = { viewContext ->
                        TextView(viewContext).apply {
                            text = viewContext.getString(R.string.battery_optimizations_hint)
                            setTextColor(ContextCompat.getColor(viewContext, R.color.brand_on_surface))
                            setPadding(16, 16, 16, 16)
                        }
                    },
                    update = { tv ->
                        tv.text = tv.context.getString(R.string.battery_optimizations_hint)
                        tv.setTextColor(ContextCompat.getColor(tv.context, R.color.brand_on_surface))
                        tv.setPadding(16, 16, 16, 16)
                    },
                    modifier = Modifier.fillMaxWidth()
                )
            }

            Spacer(Modifier.height(12.dp))
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp)
            ) {
                CameraPreview(
                    previewView = previewView,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(220.dp)
                )
            }

            Spacer(Modifier.height(12.dp))
            Text(statusText, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(8.dp))
            Text(
                "Відеозапис триває, доки відкритий цей екран і режим не зупинено.",
                style = MaterialTheme.typography.bodySmall
            )

            Spacer(Modifier.height(16.dp))

            OutlinedButton(
                onClick = { scope.launch { sendVideoSms(context, statusText) } },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("SMS")
            }

            Spacer(Modifier.height(8.dp))

            ModeActionButton(
                activeMode = activeMode,
                buttonMode = VideoMode.VIDEO_ONLY,
                startLabel = "Відео",
                stopLabel = "Вимкнути Відео",
                onStart = {
                    startMode(controller, locationTracker, context, activeMode, { activeMode = it }, VideoMode.VIDEO_ONLY)
                },
                onStop = {
                    stopMode(controller, locationTracker, { activeMode = it }, VideoMode.VIDEO_ONLY)
                },
                onBlocked = { notifyNeedStopPreviousMode(context) }
            )

            Spacer(Modifier.height(8.dp))

            ModeActionButton(
                activeMode = activeMode,
                buttonMode = VideoMode.VIDEO_WITH_COORDS,
                startLabel = "Відео + Координати",
                stopLabel = "Вимкнути Відео + Координати",
                onStart = {
                    startMode(controller, locationTracker, context, activeMode, { activeMode = it }, VideoMode.VIDEO_WITH_COORDS)
                },
                onStop = {
                    stopMode(controller, locationTracker, { activeMode = it }, VideoMode.VIDEO_WITH_COORDS)
                },
                onBlocked = { notifyNeedStopPreviousMode(context) }
            )
        }
    } else {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                shape = RoundedCornerShape(12.dp)
            ) {
                CameraPreview(
                    previewView = previewView,
                    modifier = Modifier.fillMaxSize()
                )
            }

            Spacer(Modifier.height(12.dp))
            Text(statusText, style = MaterialTheme.typography.bodyLarge)

            Spacer(Modifier.height(12.dp))
            OutlinedButton(
                onClick = { scope.launch { sendVideoSms(context, statusText) } },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("SMS")
            }

            Spacer(Modifier.height(12.dp))
            val stopLabel = when (activeMode) {
                VideoMode.VIDEO_ONLY -> "Вимкнути Відео"
                VideoMode.VIDEO_WITH_COORDS -> "Вимкнути Відео + Координати"
                VideoMode.NONE -> ""
            }
            Button(
                onClick = {
                    stopMode(controller, locationTracker, { activeMode = it }, activeMode)
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(stopLabel)
            }
        }
    }
}

private fun notifyNeedStopPreviousMode(context: Context) {
    Toast.makeText(context, "Для запуску потрібно спочатку вимкнути попередній режим", Toast.LENGTH_LONG).show()
}

private fun startMode(
    controller: VideoTestController,
    locationTracker: VideoLocationTracker,
    context: Context,
    currentMode: VideoMode,
    setMode: (VideoMode) -> Unit,
    mode: VideoMode
) {
    // Only one mode may be active at a time
    if (currentMode != VideoMode.NONE) {
        notifyNeedStopPreviousMode(context)
        return
    }
    when (mode) {
        VideoMode.VIDEO_ONLY -> {
            val started = controller.startVideoRecording(false)
            if (started) {
                locationTracker.stop()
                setMode(VideoMode.VIDEO_ONLY)
            }
        }
        VideoMode.VIDEO_WITH_COORDS -> {
            val hasLocationPermission = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED

            if (!hasLocationPermission) {
                Toast.makeText(context, "Для цього режиму потрібен дозвіл на геолокацію", Toast.LENGTH_LONG).show()
                return
            }

            val started = controller.startVideoRecording(false)
            if (started) {
                locationTracker.start()
                setMode(VideoMode.VIDEO_WITH_COORDS)
            }
        }
        VideoMode.NONE -> Unit
    }
}

private fun stopMode(
    controller: VideoTestController,
    locationTracker: VideoLocationTracker,
    setMode: (VideoMode) -> Unit,
    mode: VideoMode
) {
    when (mode) {
        VideoMode.VIDEO_ONLY -> {
            controller.stopVideoRecording()
            locationTracker.stop()
        }
        VideoMode.VIDEO_WITH_COORDS -> {
            controller.stopVideoRecording()
            locationTracker.stop()
        }
        VideoMode.NONE -> Unit
    }
    setMode(VideoMode.NONE)
}

fun createVideoChunkFile(context: ComponentActivity): File {
    val baseDir = File(context.getExternalFilesDir(null), "panic_video").apply {
        if (!exists()) mkdirs()
    }
    val fileName = "video_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())}.mp4"
    return File(baseDir, fileName)
}

fun createVideoLocationLogFile(context: Context, sessionStamp: String): File {
    val baseDir = File(context.getExternalFilesDir(null), "panic_video").apply {
        if (!exists()) mkdirs()
    }
    return File(baseDir, "video_locations_${sessionStamp}.txt")
}

fun appendLocationToVideoLog(file: File?, lat: Double?, lon: Double?, tag: String) {
    file ?: return
    val ts = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
    val line = if (lat != null && lon != null) {
        "$ts | $tag | lat=$lat | lon=$lon | https://maps.google.com/?q=$lat,$lon\n"
    } else {
        "$ts | $tag | coordinates_unavailable\n"
    }
    file.appendText(line)
}

suspend fun uploadVideoFile(context: Context, sourceFile: File) {
    val prefs = AppPrefs(context).settingsFlow.first()

    if (prefs.driveTreeUri.isNotBlank()) {
        runCatching {
            val treeUri = Uri.parse(prefs.driveTreeUri)
            val root = DocumentFile.fromTreeUri(context, treeUri) ?: return@runCatching
            val videoFolder = root.listFiles().firstOrNull { it.isDirectory && it.name == StorageFolders.VIDEO }
                ?: root.createDirectory(StorageFolders.VIDEO)
            val target = videoFolder?.createFile("video/mp4", sourceFile.name) ?: return@runCatching
            val out = context.contentResolver.openOutputStream(target.uri) ?: return@runCatching
            out.use { output ->
                sourceFile.inputStream().use { input -> input.copyTo(output) }
            }
        }.onFailure { Log.e("VideoTest", "SAF upload error", it) }
    }

    if (prefs.googleAccountEmail.isNotBlank() && prefs.googleFolderId.isNotBlank()) {
        runCatching {
            val videoFolderId = GoogleDriveHelper.ensureChildFolder(
                context,
                prefs.googleAccountEmail,
                prefs.googleFolderId,
                StorageFolders.VIDEO
            )
            GoogleDriveHelper.uploadLocalFile(
                context,
                prefs.googleAccountEmail,
                videoFolderId,
                sourceFile
            )
        }.onFailure { Log.e("VideoTest", "Drive upload error", it) }
    }
}

suspend fun uploadVideoLocationLog(context: Context, sourceFile: File?) {
    val safeSource = sourceFile ?: return
    if (!safeSource.exists()) return

    val prefs = AppPrefs(context).settingsFlow.first()

    if (prefs.driveTreeUri.isNotBlank()) {
        runCatching {
            val treeUri = Uri.parse(prefs.driveTreeUri)
            val root = DocumentFile.fromTreeUri(context, treeUri) ?: return@runCatching
            val videoFolder = root.listFiles().firstOrNull { it.isDirectory && it.name == StorageFolders.VIDEO }
                ?: root.createDirectory(StorageFolders.VIDEO)
            val existing = videoFolder?.listFiles()?.firstOrNull { it.name == safeSource.name }
            val target = existing ?: videoFolder?.createFile("text/plain", safeSource.name) ?: return@runCatching
            // "wt" truncates an existing log before rewriting it
            val out = context.contentResolver.openOutputStream(target.uri, "wt") ?: return@runCatching
            out.use { output ->
                safeSource.inputStream().use { input -> input.copyTo(output) }
            }
        }.onFailure { Log.e("VideoTest", "SAF location log upload error", it) }
    }

    if (prefs.googleAccountEmail.isNotBlank() && prefs.googleFolderId.isNotBlank()) {
        runCatching {
            val videoFolderId = GoogleDriveHelper.ensureChildFolder(
                context,
                prefs.googleAccountEmail,
                prefs.googleFolderId,
                StorageFolders.VIDEO
            )
            GoogleDriveHelper.upsertLocalFileByName(
                context,
                prefs.googleAccountEmail,
                videoFolderId,
                safeSource
            )
        }.onFailure { Log.e("VideoTest", "Drive location log upload error", it) }
    }
}

suspend fun sendVideoSms(context: Context, statusText: String) {
    val prefs = AppPrefs(context).settingsFlow.first()
    if (prefs.videoPhoneNumber.isBlank()) {
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "Не вказано номер для SMS", Toast.LENGTH_LONG).show()
        }
        return
    }

    val loc = LocationHelper(context)
    val current = runCatching { loc.getCurrentLocationSafe() ?: loc.getLastKnownLocationSafe() }.getOrNull()
    val latitude = current?.latitude
    val longitude = current?.longitude
    val coords = if (latitude != null && longitude != null) {
        "https://maps.google.com/?q=$latitude,$longitude"
    } else {
        "координати недоступні"
    }

    val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
    val message = prefs.videoMessageTemplate
        .replace("{time}", timestamp)
        .replace("{map}", coords)
        .replace("{coords}", coords)
        .replace("{lat}", latitude?.toString().orEmpty())
        .replace("{lon}", longitude?.toString().orEmpty())
        .replace("{reason}", "video_mode")
        .ifBlank {
            "Подивись відео, яке я щойно записав. Час: $timestamp. Місцезнаходження: $coords"
        }

    val smsSender = SmsSender(context)
    val result = smsSender.sendAndAwait(prefs.videoPhoneNumber, message)
    withContext(Dispatchers.Main) {
        val smsText = if (result.sent) "SMS надіслано" else "SMS не надіслано: ${result.details}"
        Toast.makeText(context, "$smsText. $statusText", Toast.LENGTH_LONG).show()
    }
}
