package com.example.panicbutton

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

// Opens the app's permission screen (SMS, microphone, location).
internal class MainActivityPanicScreenOpenAppDetailsClosure(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        openSystemScreen(context, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}")))
    }
}
