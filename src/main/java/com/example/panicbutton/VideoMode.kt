package com.example.panicbutton

enum class VideoMode {
    NONE,
    VIDEO_ONLY,
    VIDEO_WITH_COORDS
}
