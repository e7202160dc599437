package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenDelayedAlertPhoneChangeClosure(
    private val delayedAlertPhone: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        delayedAlertPhone.value = value
    }
}
