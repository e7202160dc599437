package com.example.panicbutton

import android.content.Context
import android.content.Intent
import android.provider.Settings

// Opens the app's notification settings.
internal class MainActivityPanicScreenOpenNotificationSettingsClosure(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        openSystemScreen(context, Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName))
    }
}
