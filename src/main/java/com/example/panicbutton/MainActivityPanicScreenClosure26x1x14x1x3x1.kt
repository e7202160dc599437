package com.example.panicbutton

import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenClosure26x1x14x1x3x1(
    private val chunkState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        chunkState.value = value
    }
}
