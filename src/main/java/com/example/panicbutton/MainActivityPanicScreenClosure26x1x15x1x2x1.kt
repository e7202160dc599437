package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenClosure26x1x15x1x2x1(
    private val delayedAlertMessage: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        delayedAlertMessage.value = value
    }
}
