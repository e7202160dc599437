package com.example.panicbutton

import androidx.datastore.preferences.core.edit
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppPrefsTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = AppPrefs(context)

    @Test
    fun savedSettingsReadBackUnchanged() = blocking {
        val settings = PanicSettings(
            "+380501", "m {map}", "+380502", "v {time}", "content://tree/1", "5", "status", true, "a@b.c", "folder",
            true, "+380503", "d {lat}", "hidden", false, true, "dfolder", true, 1234L, "dtoken", true, "+380504",
            "w {lon}", "shade_silent", false, true, "wfolder", "6", 5678L, "wtoken",
        )
        prefs.save(settings)
        assertEquals(settings, prefs.settingsFlow.first())
    }

    @Test
    fun emptyOrLegacyAlarmTemplateReadsAsCurrentDefault() = blocking {
        val default = PanicSettings().messageTemplate
        for (stored in listOf("", "У мене проблема. Мене зупинили. Моє місцезнаходження: {map}")) {
            context.dataStore.edit { it[prefs.messageKey] = stored }
            assertEquals(default, prefs.settingsFlow.first().messageTemplate)
        }
    }
}
