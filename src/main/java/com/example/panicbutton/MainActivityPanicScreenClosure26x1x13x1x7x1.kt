package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenClosure26x1x13x1x7x1(
    private val showAdvancedSetup: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAdvancedSetup.value = !showAdvancedSetup.value
    }
}
