package com.example.panicbutton

private enum class AppScreen {
    HOME,
    SETTINGS,
    ABOUT,
    INSTRUCTIONS,
    UPDATES,
}
