package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenToggleDelayedAlertSendSmsClosure(
    private val delayedAlertSendSms: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        delayedAlertSendSms.value = !delayedAlertSendSms.value
    }
}
