package com.example.panicbutton

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

private const val DEFAULT_ALARM_TEMPLATE = "У мене проблема. Мене зупинили. Час: {time}. Моє місцезнаходження: {map}"

private const val LEGACY_ALARM_TEMPLATE = "У мене проблема. Мене зупинили. Моє місцезнаходження: {map}"

internal val Context.dataStore by preferencesDataStore(name = "panic_prefs")
