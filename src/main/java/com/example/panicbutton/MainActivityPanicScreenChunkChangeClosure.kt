package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenChunkChangeClosure(
    private val chunkState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        chunkState.value = value
    }
}
