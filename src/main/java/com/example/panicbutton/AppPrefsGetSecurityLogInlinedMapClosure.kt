/*
 * Presents a Preferences flow as a String flow, with each snapshot reduced to its security log
 * text by SecurityLogCollector.
 */
package com.example.panicbutton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class AppPrefsGetSecurityLogInlinedMapClosure(
    private val flow: Flow<Preferences>,
    private val appPrefs: AppPrefs,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call subscribes to the wrapped flow again with a fresh adapter, so every
        // collector gets its own stream.
        flow.collect(SecurityLogCollector(collector, appPrefs))
    }
}
