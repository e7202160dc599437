/*
 * When run as a suspend lambda, appends to the security log a timestamped summary of every source
 * probe result, in list order, for the labelled device.
 */
package com.example.panicbutton

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class MainActivityStartExternalSourceSweepTestLogProbeResultsClosure(
    private val context: Context,
    private val label: String,
    private val deviceInfo: String,
    private val results: List<SourceProbeResult>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val prefs = AppPrefs(context)
        // Each result becomes its name with nz, amp and rms to two decimals, joined by " | ". An
        // empty list joins to a blank string, so "none" is written instead.
        prefs.appendSecurityLog(
            """
                        [${System.currentTimeMillis()}] External mic probe results
                        label=$label
                        device=$deviceInfo
                        results=${results.joinToString(" | ") { "${it.sourceName}: nz=${it.nonZeroBytes}, amp=${it.maxAmplitude}, rms=${"%.2f".format(it.rms)}" }.ifBlank { "none" }}
                        """.trimIndent()
        )
    }
}
