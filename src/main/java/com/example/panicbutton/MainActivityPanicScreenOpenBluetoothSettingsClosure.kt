package com.example.panicbutton

import android.content.Context
import android.content.Intent
import android.provider.Settings

// Opens the Bluetooth settings, to pair a headset for the external microphone.
internal class MainActivityPanicScreenOpenBluetoothSettingsClosure(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        openSystemScreen(context, Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
    }
}
