package com.example.panicbutton

import androidx.compose.runtime.DisposableEffectResult

class VideoTestActivityVideoTestScreenOnDisposeClosure(
    private val controller: VideoTestController,
    private val tracker: VideoLocationTracker
) : DisposableEffectResult {
    override fun dispose() {
        controller.stopVideoRecording()
        tracker.stop()
        controller.release()
    }
}
