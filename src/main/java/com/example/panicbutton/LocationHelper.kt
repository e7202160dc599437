package com.example.panicbutton

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import androidx.core.content.ContextCompat
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Location through Android's LocationManager. The "Safe" calls answer null, never throw,
 * when a permission or a provider is missing.
 */
class LocationHelper(private val context: Context) {
    private val locationManager: LocationManager? =
        context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    @Volatile
    private var latest: Location? = null
    private val listener = LocationListener { latest = it }

    private fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private fun enabledProviders(): List<String> {
        if (!hasPermission()) return emptyList()
        return runCatching { locationManager?.getProviders(true).orEmpty() }.getOrDefault(emptyList())
    }

    // A fresh fix from the first enabled provider that gives one, waiting a few seconds at most.
    suspend fun getCurrentLocationSafe(): Location? {
        val manager = locationManager ?: return null
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return getLastKnownLocationSafe()
        for (provider in enabledProviders()) {
            val location = runCatching {
                withTimeoutOrNull(CURRENT_LOCATION_TIMEOUT_MS) {
                    suspendCancellableCoroutine<Location?> { continuation ->
                        manager.getCurrentLocation(provider, null, Runnable::run) { continuation.resume(it) }
                    }
                }
            }.onFailure { if (it is CancellationException) throw it }.getOrNull()
            if (location != null) {
                latest = location
                return location
            }
        }
        return null
    }

    // The newest of the providers' last known locations.
    fun getLastKnownLocationSafe(): Location? =
        enabledProviders()
            .mapNotNull { runCatching { locationManager?.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time }

    // The newest location that the updates or a current fix delivered.
    fun getLatestLocation(): Location? = latest

    // Asks every provider for one fresh fix, kept as the latest location.
    fun primeCurrentLocation() {
        val manager = locationManager ?: return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        for (provider in enabledProviders()) {
            runCatching {
                manager.getCurrentLocation(provider, null, Runnable::run) { if (it != null) latest = it }
            }
        }
    }

    fun startLocationUpdates() {
        val manager = locationManager ?: return
        for (provider in enabledProviders()) {
            runCatching {
                manager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0f, listener, Looper.getMainLooper())
            }
        }
    }

    fun stopLocationUpdates() {
        runCatching { locationManager?.removeUpdates(listener) }
    }

    private companion object {
        const val CURRENT_LOCATION_TIMEOUT_MS = 5_000L
        const val UPDATE_INTERVAL_MS = 5_000L
    }
}
