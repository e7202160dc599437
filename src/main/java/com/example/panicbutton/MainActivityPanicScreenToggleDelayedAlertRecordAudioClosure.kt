package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenToggleDelayedAlertRecordAudioClosure(
    private val delayedAlertRecordAudio: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        delayedAlertRecordAudio.value = !delayedAlertRecordAudio.value
    }
}
