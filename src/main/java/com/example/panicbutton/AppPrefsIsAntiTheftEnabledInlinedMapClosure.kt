/*
 * Exposes the stored anti-theft flag as a Flow<Boolean>. Each time it is collected, it wraps the
 * collector in AntiTheftEnabledCollector and collects the preferences upstream.
 */
package com.example.panicbutton

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AppPrefsIsAntiTheftEnabledInlinedMapClosure(
    private val upstream: Flow<Preferences>,
    private val appPrefs: AppPrefs,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Every upstream Preferences emission becomes one Boolean emission, with no filtering of
        // repeats. isAntiTheftEnabled keeps only the first value.
        upstream.collect(AntiTheftEnabledCollector(collector, appPrefs))
    }
}
