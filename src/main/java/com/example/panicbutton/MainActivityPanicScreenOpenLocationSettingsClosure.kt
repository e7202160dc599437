package com.example.panicbutton

import android.content.Context
import android.content.Intent
import android.provider.Settings

// Opens the system location settings.
internal class MainActivityPanicScreenOpenLocationSettingsClosure(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        openSystemScreen(context, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
