package com.example.panicbutton

import android.content.Context
import android.content.Intent

internal class MainActivityPanicScreenOpenVideoTestClosure(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        context.startActivity(Intent(context, VideoTestActivity::class.java))
    }
}
