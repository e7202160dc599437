package com.example.panicbutton

// What one short AudioRecord probe of an audio source heard; audioSource reopens that source.
data class SourceProbeResult(
    val sourceName: String,
    val audioSource: Int,
    val nonZeroBytes: Long,
    val maxAmplitude: Int,
    val rms: Double,
)
