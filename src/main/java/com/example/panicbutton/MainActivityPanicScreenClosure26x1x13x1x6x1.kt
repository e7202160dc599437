package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenClosure26x1x13x1x6x1(
    private val showSmsPermissionHelp: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSmsPermissionHelp.value = true
    }
}
