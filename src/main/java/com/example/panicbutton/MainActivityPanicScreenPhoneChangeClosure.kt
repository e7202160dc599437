package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenPhoneChangeClosure(
    private val phoneState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        phoneState.value = value
    }
}
