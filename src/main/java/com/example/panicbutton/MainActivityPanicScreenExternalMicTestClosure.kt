package com.example.panicbutton

import android.content.Context
import androidx.compose.runtime.MutableState

// Starts the external microphone test for the input that the switch asks for.
internal class MainActivityPanicScreenExternalMicTestClosure(
    private val context: Context,
    private val preferExternalMicState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        (context as? MainActivity)?.startExternalSourceSweepTest(preferExternalMicState.value)
    }
}
