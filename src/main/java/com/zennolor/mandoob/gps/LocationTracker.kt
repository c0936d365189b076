package com.zennolor.mandoob.gps

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.model.LatLng

/**
 * The device location through the fused provider. Tracking keeps the provider's last location
 * fresh; callers read it from fusedLocationClient.lastLocation. The caller checks the location
 * permission first.
 */
class LocationTracker(context: Context) {
    val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * Results are ignored here; the requests only keep lastLocation current. This same instance
     * must reach removeLocationUpdates, or the updates keep running.
     */
    private val locationCallback = object : LocationCallback() {}

    /**
     * Without the permission, requestLocationUpdates throws a SecurityException; the suppression
     * only silences the lint check.
     */
    @SuppressLint("MissingPermission")
    fun startLocationTracking() {
        // High accuracy, one update about every 10 s (UPDATE_INTERVAL_MS = 10_000 ms).
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL_MS).build()
        fusedLocationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
    }

    fun stopLocationTracking() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    /** The location as a LatLng, null when there is none. */
    fun handleLocationResult(location: Location?): LatLng? =
        location?.let { LatLng(it.latitude, it.longitude) }

    companion object {
        private const val UPDATE_INTERVAL_MS = 10_000L
    }
}
