package com.example.panicbutton

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Loads the security log and opens its dialog.
internal class MainActivityPanicScreenShowSecurityLogClosure(
    private val scope: CoroutineScope,
    private val prefs: AppPrefs,
    private val antiTheftLog: MutableState<String>,
    private val showAntiTheftLogDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            antiTheftLog.value = prefs.getSecurityLog()
            showAntiTheftLogDialog.value = true
        }
    }
}
