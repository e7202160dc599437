package com.example.panicbutton

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.panicbutton.security.SimChangeManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MainActivityPanicScreenCheckSimNowClosure(
    private val scope: CoroutineScope,
    private val prefs: AppPrefs,
    private val antiTheftManager: SimChangeManager,
    private val context: Context,
    private val antiTheftEnabledState: MutableState<Boolean>,
    private val antiTheftPhoneState: MutableState<String>,
    private val antiTheftMessageState: MutableState<String>,
    private val antiTheftLogState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            prefs.setAntiTheftEnabled(antiTheftEnabledState.value)
            prefs.setAntiTheftPhoneNumber(antiTheftPhoneState.value)
            prefs.setAntiTheftMessageTemplate(antiTheftMessageState.value)
            antiTheftManager.checkNow("manual_test")
            antiTheftLogState.value = prefs.getSecurityLog()
            Toast.makeText(context, "Ручну перевірку виконано", Toast.LENGTH_LONG).show()
        }
    }
}
