package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenClosure22x1x5x2x1x1(
    private val delayedAlertPromptStyle: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        delayedAlertPromptStyle.value = "shade_silent"
    }
}
