package com.example.panicbutton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class AppPrefsSettingsFlowInlinedMapClosure(
    private val flow: Flow<Preferences>,
    private val appPrefs: AppPrefs,
) : Flow<PanicSettings> {
    override suspend fun collect(collector: FlowCollector<PanicSettings>) {
        flow.collect(SettingsCollector(collector, appPrefs))
    }
}
