package com.example.panicbutton

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MainActivityPanicScreenSaveAntiTheftClosure(
    private val scope: CoroutineScope,
    private val prefs: AppPrefs,
    private val context: Context,
    private val antiTheftEnabled: MutableState<Boolean>,
    private val antiTheftPhone: MutableState<String>,
    private val antiTheftMessage: MutableState<String>,
    private val antiTheftLog: MutableState<String>,
    private val antiTheftNeedsExplicitSave: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        scope.launch {
            prefs.setAntiTheftEnabled(antiTheftEnabled.value)
            prefs.setAntiTheftPhoneNumber(antiTheftPhone.value)
            prefs.setAntiTheftMessageTemplate(
                antiTheftMessage.value
            )

            // Після збереження — читаємо та показуємо лог
            antiTheftLog.value = prefs.getSecurityLog()
            antiTheftNeedsExplicitSave.value = false

            Toast.makeText(
                context,
                "Налаштування протиугону збережено",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
