package com.example.panicbutton.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.example.panicbutton.security.BootAlarmWorker
import com.example.panicbutton.security.SimChangeWorker

// Boot, unlock and SIM-state broadcasts start the anti-theft check and the alarm's boot recovery.
class SystemEventsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val reason = when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> "boot_completed"
            Intent.ACTION_USER_UNLOCKED -> "user_unlocked"
            ACTION_SIM_STATE_CHANGED -> "sim_state_changed"
            else -> return
        }
        SimChangeWorker.enqueue(context, reason)
        if (reason != "sim_state_changed") BootAlarmWorker.enqueue(context, reason)
    }

    private companion object {
        const val ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED"
    }
}
