package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenDelayedAlertMessageChangeClosure(
    private val delayedAlertMessage: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        delayedAlertMessage.value = value
    }
}
