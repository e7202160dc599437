package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenToggleAdvancedSetupClosure(
    private val showAdvancedSetup: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAdvancedSetup.value = !showAdvancedSetup.value
    }
}
