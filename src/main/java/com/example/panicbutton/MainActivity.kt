package com.example.panicbutton

import android.app.KeyguardManager
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    // The safety check whose prompt opened this activity full-screen, if any.
    private val promptMode = mutableStateOf<String?>(null)
    private var onOwnerAuthenticated: (() -> Unit)? = null
    private val ownerAuthentication = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val onSuccess = onOwnerAuthenticated
        onOwnerAuthenticated = null
        if (result.resultCode == RESULT_OK) onSuccess?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        promptMode.value = intent?.getStringExtra(SafetyCheckScheduler.EXTRA_PROMPT_MODE)
        setContent {
            MaterialTheme {
                PanicScreen(this::requestOwnerAuthentication, promptMode)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.getStringExtra(SafetyCheckScheduler.EXTRA_PROMPT_MODE)?.let { promptMode.value = it }
    }

    // The device's own lock (fingerprint, PIN); a device without a lock has no owner to ask.
    fun requestOwnerAuthentication(title: String, subtitle: String, onSuccess: () -> Unit) {
        val keyguard = getSystemService(KeyguardManager::class.java)
        @Suppress("DEPRECATION")
        val intent = keyguard?.takeIf { it.isDeviceSecure }?.createConfirmDeviceCredentialIntent(title, subtitle)
        if (intent == null) {
            onSuccess()
            return
        }
        onOwnerAuthenticated = onSuccess
        ownerAuthentication.launch(intent)
    }

    /**
     * Tests the microphone input: probes each audio source briefly, logs what each heard, and records a short
     * test file with the loudest one. With preferExternalMic the external / Bluetooth input is preferred.
     */
    fun startExternalSourceSweepTest(preferExternalMic: Boolean) {
        val device = if (preferExternalMic) externalAudioInput(this) else null
        val label = when {
            device != null -> "external"
            preferExternalMic -> "external_not_found"
            else -> "builtin"
        }
        val deviceInfo = device?.let { "${it.productName} type=${it.type} id=${it.id}" } ?: "none"
        val context = applicationContext
        lifecycleScope.launch(Dispatchers.IO) {
            MainActivityStartExternalSourceSweepTestLogStartedClosure(context, label, deviceInfo).invoke(this)
            val outcome = try {
                val results = PROBE_SOURCES.mapNotNull { (name, source) -> probeSource(name, source, device) }
                MainActivityStartExternalSourceSweepTestLogProbeResultsClosure(context, label, deviceInfo, results).invoke(this)
                val best = results.filter { it.nonZeroBytes > 0 }.maxWithOrNull(
                    MainActivityStartExternalSourceSweepTestThenByRmsClosure(
                        MainActivityStartExternalSourceSweepTestThenByMaxAmplitudeClosure(
                            MainActivityStartExternalSourceSweepTestCompareByNonZeroBytesClosure()
                        )
                    )
                )
                if (best == null) {
                    val msg = results.joinToString(" | ", transform = MainActivityStartExternalSourceSweepTestMsgClosure).ifBlank { "none" }
                    MainActivityStartExternalSourceSweepTestLogFailedClosure(context, label, deviceInfo, msg).invoke(this)
                    "Тест мікрофона: жодне джерело не дало звуку"
                } else {
                    val file = File(getExternalFilesDir(null) ?: filesDir, "mic_test_${System.currentTimeMillis()}.pcm")
                    val nonZeroBytes = AtomicReference<Long?>(0L)
                    val maxAmplitude = AtomicReference<Int?>(0)
                    recordTestFile(best, device, file, nonZeroBytes, maxAmplitude)
                    MainActivityStartExternalSourceSweepTestLogRecordedClosure(
                        context, label, deviceInfo, best, file, nonZeroBytes, maxAmplitude,
                    ).invoke(this)
                    "Тест мікрофона записано: ${best.sourceName}"
                }
            } catch (e: Exception) {
                MainActivityStartExternalSourceSweepTestLogExceptionClosure(context, label, e).invoke(this)
                "Тест мікрофона не вдався: ${e.message}"
            }
            withContext(Dispatchers.Main) { Toast.makeText(context, outcome, Toast.LENGTH_LONG).show() }
        }
    }

    private fun openRecord(audioSource: Int, device: AudioDeviceInfo?): AudioRecord? {
        val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            .coerceAtLeast(SAMPLE_RATE / 5)
        @Suppress("MissingPermission")
        val record = AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            return null
        }
        device?.let { record.setPreferredDevice(it) }
        return record
    }

    private fun probeSource(name: String, audioSource: Int, device: AudioDeviceInfo?): SourceProbeResult? {
        val record = openRecord(audioSource, device) ?: return null
        val buffer = ShortArray(PROBE_SAMPLES)
        var nonZero = 0L
        var peak = 0
        var sumSquares = 0.0
        var total = 0
        try {
            record.startRecording()
            while (total < PROBE_SAMPLES) {
                val read = record.read(buffer, 0, PROBE_SAMPLES - total)
                if (read <= 0) break
                for (i in 0 until read) {
                    val sample = buffer[i].toInt()
                    if (sample != 0) nonZero += 2
                    peak = maxOf(peak, abs(sample))
                    sumSquares += sample.toDouble() * sample
                }
                total += read
            }
        } finally {
            runCatching { record.stop() }
            record.release()
        }
        return SourceProbeResult(name, audioSource, nonZero, peak, if (total > 0) sqrt(sumSquares / total) else 0.0)
    }

    private fun recordTestFile(
        best: SourceProbeResult,
        device: AudioDeviceInfo?,
        file: File,
        nonZeroBytes: AtomicReference<Long?>,
        maxAmplitude: AtomicReference<Int?>,
    ) {
        val record = openRecord(best.audioSource, device) ?: throw IllegalStateException("${best.sourceName} cannot be reopened")
        val buffer = ShortArray(SAMPLE_RATE / 10)
        var total = 0
        try {
            record.startRecording()
            file.outputStream().buffered().use { out ->
                while (total < TEST_SAMPLES) {
                    val read = record.read(buffer, 0, minOf(buffer.size, TEST_SAMPLES - total))
                    if (read <= 0) break
                    for (i in 0 until read) {
                        val sample = buffer[i].toInt()
                        if (sample != 0) nonZeroBytes.set((nonZeroBytes.get() ?: 0L) + 2)
                        if (abs(sample) > (maxAmplitude.get() ?: 0)) maxAmplitude.set(abs(sample))
                        out.write(sample and 0xff)
                        out.write((sample shr 8) and 0xff)
                    }
                    total += read
                }
            }
        } finally {
            runCatching { record.stop() }
            record.release()
        }
    }

    private companion object {
        const val SAMPLE_RATE = 16_000
        const val PROBE_SAMPLES = SAMPLE_RATE / 2
        const val TEST_SAMPLES = SAMPLE_RATE * 3
        val PROBE_SOURCES = listOf(
            "MIC" to MediaRecorder.AudioSource.MIC,
            "VOICE_COMMUNICATION" to MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            "VOICE_RECOGNITION" to MediaRecorder.AudioSource.VOICE_RECOGNITION,
            "CAMCORDER" to MediaRecorder.AudioSource.CAMCORDER,
            "UNPROCESSED" to MediaRecorder.AudioSource.UNPROCESSED,
        )
    }
}
