package com.example.panicbutton

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VideoLocationTracker(
    private val context: Context,
    private val scope: CoroutineScope
) {
    private val locationHelper = LocationHelper(context)

    private var locationJob: Job? = null
    private var currentLogFile: File? = null

    private var lastLat: Double? = null
    private var lastLon: Double? = null

    fun start() {
        stop()

        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        currentLogFile = createVideoLocationLogFile(context, stamp)

        locationJob = scope.launch {
            try {
                locationHelper.primeCurrentLocation()
                locationHelper.startLocationUpdates()

                val initial =
                    locationHelper.getCurrentLocationSafe()
                        ?: locationHelper.getLastKnownLocationSafe()
                        ?: locationHelper.getLatestLocation()

                if (initial != null) {
                    lastLat = initial.latitude
                    lastLon = initial.longitude
                }

                appendLocationToVideoLog(
                    currentLogFile,
                    initial?.latitude,
                    initial?.longitude,
                    "START"
                )
                uploadVideoLocationLog(context, currentLogFile)

                while (true) {
                    delay(60_000)

                    val latest =
                        locationHelper.getLatestLocation()
                            ?: locationHelper.getCurrentLocationSafe()
                            ?: locationHelper.getLastKnownLocationSafe()

                    if (latest != null) {
                        lastLat = latest.latitude
                        lastLon = latest.longitude
                    }

                    appendLocationToVideoLog(
                        currentLogFile,
                        latest?.latitude ?: lastLat,
                        latest?.longitude ?: lastLon,
                        if (latest != null) "PING" else "LAST_KNOWN"
                    )
                    uploadVideoLocationLog(context, currentLogFile)
                }
            } catch (e: Exception) {
                // Any failure (including cancellation) ends tracking quietly
            }
        }
    }

    fun stop() {
        locationJob?.cancel()
        locationJob = null

        locationHelper.stopLocationUpdates()

        appendLocationToVideoLog(
            currentLogFile,
            lastLat,
            lastLon,
            "STOP"
        )
        // The finished log, even when start() opens a new one before the upload runs.
        val finishedLogFile = currentLogFile
        scope.launch {
            uploadVideoLocationLog(
                context,
                finishedLogFile
            )
        }
    }
}
