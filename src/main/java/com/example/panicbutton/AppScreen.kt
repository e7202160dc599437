/*
 * Enumerates five screen values: HOME, SETTINGS, ABOUT, INSTRUCTIONS and UPDATES.
 */
package com.example.panicbutton

internal enum class AppScreen {
    HOME,
    SETTINGS,
    ABOUT,
    INSTRUCTIONS,
    UPDATES,
}
