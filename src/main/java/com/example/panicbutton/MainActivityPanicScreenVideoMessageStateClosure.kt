/*
 * Creates a new MutableState<String> preset to a Ukrainian message template with literal {time}
 * and {map} tokens, built fresh on every invoke.
 */
package com.example.panicbutton

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MainActivityPanicScreenVideoMessageStateClosure : () -> MutableState<String> {
    override fun invoke(): MutableState<String> =
            mutableStateOf("Подивись відео, яке я щойно записав. Час: {time}. Місцезнаходження: {map}")
}
