/*
 * Each call creates a separate observable Compose text state preset to the style value
 * fullscreen_sound.
 */
package com.example.panicbutton

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MainActivityPanicScreenWellnessPromptStyleStateClosure : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("fullscreen_sound")
}
