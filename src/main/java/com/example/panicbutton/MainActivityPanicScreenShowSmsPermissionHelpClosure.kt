package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenShowSmsPermissionHelpClosure(
    private val showSmsPermissionHelp: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSmsPermissionHelp.value = true
    }
}
