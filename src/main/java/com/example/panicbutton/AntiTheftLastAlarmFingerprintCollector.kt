/*
 * Maps each Preferences snapshot it receives to the string stored under
 * appPrefs.antiTheftLastAlarmFingerprintKey and emits that string to the wrapped collector.
 */
package com.example.panicbutton

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class AntiTheftLastAlarmFingerprintCollector(
    private val collector: FlowCollector<String>,
    private val appPrefs: AppPrefs,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key becomes an empty string, so downstream never sees null.
        collector.emit(value[appPrefs.antiTheftLastAlarmFingerprintKey] ?: "")
    }
}
