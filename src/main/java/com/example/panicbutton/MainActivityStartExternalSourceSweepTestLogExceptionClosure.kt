/*
 * When run as a suspend lambda, appends a timestamped external mic test exception entry to the
 * security log through AppPrefs. It uses the label and the exception captured at construction.
 */
package com.example.panicbutton

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class MainActivityStartExternalSourceSweepTestLogExceptionClosure(
    private val context: Context,
    private val label: String,
    private val e: Exception
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val prefs = AppPrefs(context)
        // The exception's simple class name is logged. A null exception message appears as the
        // text null.
        prefs.appendSecurityLog(
            """
                        [${System.currentTimeMillis()}] External mic test exception
                        label=$label
                        error=${e::class.java.simpleName}
                        message=${e.message}
                        """.trimIndent()
        )
    }
}
