/*
 * Each call creates a separate observable Compose text state holding a Ukrainian-language message
 * with literal {time} and {map} markers.
 */
package com.example.panicbutton

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MainActivityPanicScreenWellnessMessageStateClosure : () -> MutableState<String> {
    override fun invoke(): MutableState<String> =
        mutableStateOf("Не отримано підтвердження самопочуття. Час: {time}. Місцезнаходження: {map}")
}
