/*
 * When run as a suspend lambda, appends a timestamped failure entry for the external mic test to
 * the security log through AppPrefs. The entry carries the label, device description and details
 * captured at construction.
 */
package com.example.panicbutton

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class MainActivityStartExternalSourceSweepTestLogFailedClosure(
    private val context: Context,
    private val label: String,
    private val deviceInfo: String,
    private val msg: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val prefs = AppPrefs(context)
        prefs.appendSecurityLog(
            """
                            [${System.currentTimeMillis()}] External mic test failed
                            label=$label
                            device=$deviceInfo
                            details=$msg
                            """.trimIndent()
        )
    }
}
