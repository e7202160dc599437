/*
 * Creates a fresh MutableState<Int> that starts at 30 each time invoke is called.
 */
package com.example.panicbutton

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MainActivityPanicScreenDelayedPresetMinutesStateClosure : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(30)
}
