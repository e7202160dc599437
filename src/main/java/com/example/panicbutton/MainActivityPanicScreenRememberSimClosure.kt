package com.example.panicbutton

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.panicbutton.security.SimChangeManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MainActivityPanicScreenRememberSimClosure(
    private val scope: CoroutineScope,
    private val prefs: AppPrefs,
    private val antiTheftManager: SimChangeManager,
    private val context: Context,
    private val antiTheftEnabledState: MutableState<Boolean>,
    private val antiTheftPhoneState: MutableState<String>,
    private val antiTheftMessageState: MutableState<String>,
    private val antiTheftLogState: MutableState<String>,
    private val antiTheftSimRememberedState: MutableState<Boolean>,
    private val antiTheftNeedsExplicitSaveState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            prefs.setAntiTheftEnabled(antiTheftEnabledState.value)
            prefs.setAntiTheftPhoneNumber(antiTheftPhoneState.value)
            prefs.setAntiTheftMessageTemplate(antiTheftMessageState.value)

            val ok = antiTheftManager.saveCurrentFingerprint()
            antiTheftLogState.value = prefs.getSecurityLog()

            if (ok) {
                antiTheftSimRememberedState.value = true
                antiTheftNeedsExplicitSaveState.value = true
                Toast.makeText(context, "Поточні SIM запам’ятовано. Тепер натисніть «Зберегти налаштування протиугону»", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(context, "Не вдалося зчитати поточні SIM", Toast.LENGTH_LONG).show()
            }
        }
    }
}
