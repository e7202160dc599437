/*
 * Creates a fresh Compose MutableState<String> that holds an empty String each time invoke is
 * called.
 */
package com.example.panicbutton

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MainActivityPanicScreenDelayedAlertFolderUriStateClosure : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
