package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenDelayedAlertPromptSilentClosure(
    private val delayedAlertPromptStyle: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        delayedAlertPromptStyle.value = "shade_silent"
    }
}
