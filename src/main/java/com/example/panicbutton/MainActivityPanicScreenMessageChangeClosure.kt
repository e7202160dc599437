package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenMessageChangeClosure(
    private val messageState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        messageState.value = value
    }
}
