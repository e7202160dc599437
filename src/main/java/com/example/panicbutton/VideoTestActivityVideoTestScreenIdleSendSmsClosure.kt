package com.example.panicbutton

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class VideoTestActivityVideoTestScreenIdleSendSmsClosure(
    private val context: Context,
    private val statusText: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        sendVideoSms(
            context,
            statusText.value
        )
    }
}
