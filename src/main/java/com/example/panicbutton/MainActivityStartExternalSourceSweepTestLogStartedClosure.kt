/*
 * When run as a suspend lambda, appends a timestamped start entry for the external mic test to the
 * security log through AppPrefs. The entry carries the captured label and device description.
 */
package com.example.panicbutton

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class MainActivityStartExternalSourceSweepTestLogStartedClosure(
    private val context: Context,
    private val label: String,
    private val deviceInfo: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val prefs = AppPrefs(context)
        prefs.appendSecurityLog(
            """
                        [${System.currentTimeMillis()}] External mic test started
                        label=$label
                        device=$deviceInfo
                        """.trimIndent()
        )
    }
}
