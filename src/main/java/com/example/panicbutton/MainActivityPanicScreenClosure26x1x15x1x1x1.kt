package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenClosure26x1x15x1x1x1(
    private val delayedAlertPhone: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        delayedAlertPhone.value = value
    }
}
