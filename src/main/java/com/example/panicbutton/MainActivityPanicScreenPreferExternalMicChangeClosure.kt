package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenPreferExternalMicChangeClosure(
    private val preferExternalMicState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        preferExternalMicState.value = value
    }
}
