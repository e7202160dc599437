/*
 * Creates a new MutableState<String> preset to a Ukrainian message template that holds literal
 * {time} and {map} tokens, one per invoke.
 */
package com.example.panicbutton

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MainActivityPanicScreenDelayedAlertMessageStateClosure : () -> MutableState<String> {
    override fun invoke(): MutableState<String> =
            mutableStateOf("Я не підтвердив відкладену тривогу. Час: {time}. Місцезнаходження: {map}")
}
