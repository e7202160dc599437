package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenDelayedAlertPromptHiddenClosure(
    private val delayedAlertPromptStyle: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        delayedAlertPromptStyle.value = "hidden"
    }
}
