/*
 * Turns each Preferences snapshot into one Boolean, the stored anti-theft enabled flag, and passes
 * it on; a missing key becomes false.
 */
package com.example.panicbutton

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AntiTheftEnabledCollector(
    private val collector: FlowCollector<Boolean>,
    private val appPrefs: AppPrefs,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val enabled = value[appPrefs.antiTheftEnabledKey] ?: false
        collector.emit(enabled)
    }
}
