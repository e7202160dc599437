package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenClosure26x1x14x1x2x1(
    private val messageState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        messageState.value = value
    }
}
