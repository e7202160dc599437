package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenClosure26x1x15x1x3x1x1(
    private val delayedAlertSendSms: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        delayedAlertSendSms.value = !delayedAlertSendSms.value
    }
}
