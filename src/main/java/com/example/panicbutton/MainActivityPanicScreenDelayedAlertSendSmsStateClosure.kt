/*
 * Creates a new MutableState<Boolean> that starts true, so the flag is on by default, and each
 * invoke gives a fresh state.
 */
package com.example.panicbutton

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MainActivityPanicScreenDelayedAlertSendSmsStateClosure : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(true)
}
