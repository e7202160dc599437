package com.example.panicbutton

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The alarm: a foreground service that records audio in chunks, keeps each finished chunk in the picked
 * folder and on Google Drive, and texts the contact with the location when it starts.
 */
class PanicService : Service() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var recordingJob: Job? = null
    private var recorder: MediaRecorder? = null
    private var currentChunk: File? = null
    private var saveJob: Job? = null
    private var subfolder = StorageFolders.ALARM
    private var overrideGoogleFolderId = ""

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(NOTIFICATION_ID, buildNotification())
        if (recordingJob?.isActive == true) return START_STICKY
        subfolder = intent?.getStringExtra(EXTRA_STORAGE_SUBFOLDER)?.ifBlank { null } ?: StorageFolders.ALARM
        overrideGoogleFolderId = intent?.getStringExtra(EXTRA_OVERRIDE_GOOGLE_FOLDER_ID).orEmpty()
        val suppressSms = intent?.getBooleanExtra(EXTRA_SUPPRESS_STARTUP_SMS, false) == true
        recordingJob = scope.launch { runAlarm(suppressSms) }
        return START_STICKY
    }

    private suspend fun runAlarm(suppressSms: Boolean) {
        val prefs = AppPrefs(applicationContext)
        val settings = prefs.settingsFlow.first()
        prefs.setAlarmActive(true)
        prefs.setServiceStatus(getString(R.string.panic_activated))
        val smsNote = if (suppressSms) "" else sendStartupSms(settings)
        val chunkMs = (settings.chunkMinutes.toLongOrNull()?.coerceAtLeast(1L) ?: 2L) * 60_000L
        while (true) {
            val chunk = startChunk(settings.preferExternalMic) ?: break
            prefs.setServiceStatus("Запис іде. $smsNote".trim())
            delay(chunkMs)
            finishChunk()
            // The next chunk records while this one is saved, one save after another; stopping aborts no save.
            val previousSave = saveJob
            saveJob = scope.launch(Dispatchers.IO + NonCancellable) { previousSave?.join(); saveChunk(chunk) }
        }
    }

    // Texts the contact; answers what became of the SMS, for the status.
    private suspend fun sendStartupSms(settings: PanicSettings): String {
        if (settings.contactNumber.isBlank()) return "SMS не надіслано: номер не вказано"
        val helper = LocationHelper(applicationContext)
        val location = helper.getCurrentLocationSafe() ?: helper.getLastKnownLocationSafe()
        val lat = location?.latitude
        val lon = location?.longitude
        val coords = if (lat != null && lon != null) "https://maps.google.com/?q=$lat,$lon" else "координати недоступні"
        val message = settings.messageTemplate
            .replace("{time}", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()))
            .replace("{reason}", "натиснуто тривожну кнопку")
            .replace("{map}", coords)
            .replace("{coords}", coords)
            .replace("{lat}", lat?.toString() ?: "невідомо")
            .replace("{lon}", lon?.toString() ?: "невідомо")
        val result = SmsSender(applicationContext).sendAndAwait(settings.contactNumber, message)
        return if (result.sent) "SMS надіслано" else "SMS не надіслано: ${result.details}"
    }

    private fun startChunk(preferExternalMic: Boolean): File? {
        val dir = File(getExternalFilesDir(null) ?: filesDir, "panic_audio").apply { mkdirs() }
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val file = File(dir, "alarm_${stamp}_${System.nanoTime() % 1000}.m4a")
        var mediaRecorder: MediaRecorder? = null
        return try {
            file.createNewFile()
            mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(this) else @Suppress("DEPRECATION") MediaRecorder()
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(file.absolutePath)
            if (preferExternalMic) externalAudioInput(this)?.let { mediaRecorder.setPreferredDevice(it) }
            mediaRecorder.prepare()
            mediaRecorder.start()
            recorder = mediaRecorder
            currentChunk = file
            file
        } catch (e: Exception) {
            Log.e(TAG, "recorder start failed", e)
            mediaRecorder?.release()
            scope.launch { AppPrefs(applicationContext).setServiceStatus("Помилка запису: ${e.message}") }
            null
        }
    }

    private fun finishChunk() {
        recorder?.let { runCatching { it.stop() }; it.release() }
        recorder = null
        currentChunk = null
    }

    // Copies a finished chunk into <picked folder>/PanicButton/<subfolder> and uploads it to Drive.
    private suspend fun saveChunk(chunk: File) {
        val prefs = AppPrefs(applicationContext)
        val settings = prefs.settingsFlow.first()
        if (settings.driveTreeUri.isNotBlank()) {
            runCatching {
                val root = DocumentFile.fromTreeUri(applicationContext, Uri.parse(settings.driveTreeUri)) ?: return@runCatching
                val target = childDirectory(childDirectory(root, StorageFolders.ROOT), subfolder)
                    .createFile("audio/mp4", chunk.name) ?: return@runCatching
                contentResolver.openOutputStream(target.uri)?.use { out -> chunk.inputStream().use { it.copyTo(out) } }
            }.onFailure { Log.e(TAG, "folder copy failed", it) }
        }
        val folderId = overrideGoogleFolderId.ifBlank { settings.googleFolderId }
        if (settings.googleAccountEmail.isNotBlank() && folderId.isNotBlank()) {
            runCatching {
                val targetId = if (overrideGoogleFolderId.isNotBlank()) folderId else
                    GoogleDriveHelper.ensureChildFolder(applicationContext, settings.googleAccountEmail, folderId, subfolder)
                GoogleDriveHelper.uploadLocalFile(applicationContext, settings.googleAccountEmail, targetId, chunk)
            }.onFailure { Log.e(TAG, "Drive upload failed", it) }
        }
    }

    private fun childDirectory(parent: DocumentFile, name: String): DocumentFile =
        parent.findFile(name)?.takeIf { it.isDirectory } ?: parent.createDirectory(name)
            ?: throw IllegalStateException("cannot create $name")

    override fun onDestroy() {
        recordingJob?.cancel()
        val lastChunk = currentChunk
        finishChunk()
        val appContext = applicationContext
        // Stopping keeps the last chunk; the scope ends after it is saved.
        scope.launch(NonCancellable) {
            withContext(Dispatchers.IO) { saveJob?.join(); lastChunk?.let { saveChunk(it) } }
            val prefs = AppPrefs(appContext)
            prefs.setAlarmActive(false)
            prefs.setServiceStatus(appContext.getString(R.string.record_stopped))
            scope.cancel()
        }
        super.onDestroy()
    }

    private fun buildNotification() = run {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.service_channel_name), NotificationManager.IMPORTANCE_LOW)
        )
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_btn_speak_now)
            .setContentTitle(getString(R.string.service_notification_title))
            .setContentText(getString(R.string.service_notification_text))
            .setOngoing(true)
            .setContentIntent(open)
            .build()
    }

    companion object {
        private const val TAG = "PanicService"
        private const val CHANNEL_ID = "panic_service_channel"
        private const val NOTIFICATION_ID = 7000
        const val ACTION_START = "com.example.panicbutton.START"
        const val ACTION_START_RECOVERY = "com.example.panicbutton.START_RECOVERY"
        const val EXTRA_SUPPRESS_STARTUP_SMS = "extra_suppress_startup_sms"
        const val EXTRA_OVERRIDE_GOOGLE_FOLDER_ID = "extra_override_google_folder_id"
        const val EXTRA_STORAGE_SUBFOLDER = "extra_storage_subfolder"
    }
}

private val EXTERNAL_INPUT_TYPES = setOf(
    AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
    AudioDeviceInfo.TYPE_WIRED_HEADSET,
    AudioDeviceInfo.TYPE_USB_HEADSET,
    AudioDeviceInfo.TYPE_USB_DEVICE,
)

// The external / Bluetooth microphone that preferExternalMic asks for, when one is connected.
internal fun externalAudioInput(context: Context): AudioDeviceInfo? =
    context.getSystemService(AudioManager::class.java)?.getDevices(AudioManager.GET_DEVICES_INPUTS)
        ?.firstOrNull { it.type in EXTERNAL_INPUT_TYPES }
