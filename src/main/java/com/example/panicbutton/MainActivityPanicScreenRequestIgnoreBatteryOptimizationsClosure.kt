package com.example.panicbutton

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

// Asks to exempt the app from battery optimisation.
internal class MainActivityPanicScreenRequestIgnoreBatteryOptimizationsClosure(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        openSystemScreen(context, Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${context.packageName}")))
    }
}
