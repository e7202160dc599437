/*
 * When run as a suspend lambda, appends a timestamped entry to the security log describing a
 * finished external mic recording. It logs the chosen best source, the recorded file's size, and
 * the active-byte and peak-amplitude counters.
 */
package com.example.panicbutton

import android.content.Context
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class MainActivityStartExternalSourceSweepTestLogRecordedClosure(
    private val context: Context,
    private val label: String,
    private val deviceInfo: String,
    private val best: SourceProbeResult,
    private val file: File,
    private val nonZeroBytes: AtomicReference<Long?>,
    private val maxAmplitude: AtomicReference<Int?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val prefs = AppPrefs(context)
        // The AtomicReference values and file.length() are read when the entry is written, not at
        // construction, so the entry shows their latest values. A reference that was never set
        // logs null, and a missing file logs 0 bytes.
        prefs.appendSecurityLog(
            """
                        [${System.currentTimeMillis()}] External mic test recorded
                        label=$label
                        device=$deviceInfo
                        source=${best.sourceName}
                        file_bytes=${file.length()}
                        active_bytes=${nonZeroBytes.get()}
                        max_amp=${maxAmplitude.get()}
                        """.trimIndent()
        )
    }
}
