package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenClosure26x1x15x1x3x2x1(
    private val delayedAlertRecordAudio: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        delayedAlertRecordAudio.value = !delayedAlertRecordAudio.value
    }
}
