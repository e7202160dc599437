/*
 * Creates a MutableState<Int> seeded with the current minute (0–59) from a new Calendar at each
 * invoke, so 14:05 gives 5.
 */
package com.example.panicbutton

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.util.Calendar

internal object MainActivityPanicScreenDelayedExactMinuteStateClosure : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> =
            mutableStateOf(Calendar.getInstance().get(Calendar.MINUTE))
}
