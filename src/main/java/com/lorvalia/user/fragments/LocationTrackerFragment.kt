/*
 * Gives subclasses one callback, onUserLocationUpdate, fed with a LatLng from live fused-location
 * updates, the device's last known location or a default from GeneralUtil. onAttach builds the
 * clients, a high-accuracy request and the callback. startLocationUpdates checks device settings
 * before subscribing, and onPause unsubscribes. If the settings check fails, it may show the
 * system resolution dialog; a cancelled dialog or an unresolvable failure leads to the last known
 * location, then to the default. The requestingLocationUpdates flag is shared by these paths and
 * keeps a second subscription from starting.
 */
package com.lorvalia.user.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.location.Location
import android.os.Looper

import androidx.fragment.app.Fragment

import com.crashlytics.android.Crashlytics
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.model.LatLng
import com.lorvalia.user.callbacks.UserLocationUpdateCallback
import com.lorvalia.user.helpers.utils.GeneralUtil

abstract class LocationTrackerFragment : Fragment(), UserLocationUpdateCallback {
    lateinit var fragmentContext: Activity
    /**
     * Set true just before subscribing and cleared when removal succeeds or a fallback runs;
     * startLocationUpdates does nothing while it is true.
     */
    var requestingLocationUpdates = false
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var settingsClient: SettingsClient
    private lateinit var locationCallback: LocationCallback
    private lateinit var locationRequest: LocationRequest
    private lateinit var locationSettingsRequest: LocationSettingsRequest
    /**
     * Once the user cancels the settings dialog, later settings failures skip the dialog and go
     * straight to the last known location for this instance's lifetime.
     */
    private var dontAskLocationChange = false
    private val RC_LOCATION_SETTINGS = 1
    /**
     * 60 * 1000L is 60000 ms, so updates arrive about once a minute, and no faster than every
     * 30000 ms.
     */
    private val UPDATE_INTERVAL = 60 * 1000L
    private val FASTEST_UPDATE_INTERVAL: Long = UPDATE_INTERVAL / 2

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Every later method relies on the fields set here, so starting updates before attach
        // would hit uninitialized lateinit properties.
        fragmentContext = requireActivity()

        locationRequest = LocationRequest.create()

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(fragmentContext)
        settingsClient = LocationServices.getSettingsClient(fragmentContext)

        locationRequest.interval = UPDATE_INTERVAL
        locationRequest.fastestInterval = FASTEST_UPDATE_INTERVAL
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        locationSettingsRequest = builder.build()
        locationCallback = object : LocationCallback() {
            // Either the result or its lastLocation may be null; a null at either level simply
            // produces no callback.
            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)
                locationResult?.let {
                    val location = locationResult.lastLocation
                    location?.let {
                        val latLng = LatLng(it.latitude, it.longitude)
                        onUserLocationUpdate(latLng)
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Updates stop on every pause, so a subclass must call startLocationUpdates again to
        // resume them.
        stopLocationUpdates()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The user declined to change the location settings: don't ask again, fall back to the last known location
        if (requestCode == RC_LOCATION_SETTINGS && resultCode == Activity.RESULT_CANCELED) {
            dontAskLocationChange = true
            requestingLocationUpdates = false
            getLastLocation()
        }
    }

    fun startLocationUpdates() {
        if (!requestingLocationUpdates) {
            if (GeneralUtil.hasLocationPermission(fragmentContext)) {
                // The settings check is asynchronous, and the subscription happens only in its
                // success branch.
                settingsClient.checkLocationSettings(locationSettingsRequest)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            requestLocationUpdates()
                            return@addOnCompleteListener
                        }
                        handleLocationUpdatesRequestError(task.exception as ApiException)
                    }
            }
        }
    }

    fun stopLocationUpdates() {
        if (requestingLocationUpdates) {
            fusedLocationClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // On failure the flag stays true, so startLocationUpdates keeps doing
                        // nothing until the flag is cleared elsewhere.
                        requestingLocationUpdates = false
                    } else {
                        Crashlytics.logException(task.exception)
                    }
                }
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates() {
        // The flag is raised before the request so that repeated start calls during the same
        // session return early.
        requestingLocationUpdates = true
        fusedLocationClient.requestLocationUpdates(
            locationRequest,
            locationCallback,
            Looper.myLooper()
        )
    }

    private fun handleLocationUpdatesRequestError(exception: ApiException) {
        // Only RESOLUTION_REQUIRED can be fixed through a system dialog; every other status code
        // falls back to the last known location.
        if (exception.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
            resolveLocationSettingsChange(exception)
        } else {
            getLastLocation()
        }
    }

    private fun resolveLocationSettingsChange(exception: ApiException) {
        if (!dontAskLocationChange) {
            try {
                val rae = exception as ResolvableApiException
                // The outcome is matched by RC_LOCATION_SETTINGS in onActivityResult, which
                // handles only cancellation; on acceptance the flag stays false, so updates begin
                // only when startLocationUpdates is called again.
                rae.startResolutionForResult(requireActivity(), RC_LOCATION_SETTINGS)
            } catch (sie: IntentSender.SendIntentException) {
                Crashlytics.logException(sie)
                getLastLocation()
            }
        } else {
            getLastLocation()
        }
    }

    @SuppressLint("MissingPermission")
    fun getLastLocation() {
        // Only the flag is cleared here; a subscription that is already active is not removed.
        requestingLocationUpdates = false
        // This method is public and may run before onAttach, so it checks initialization and uses
        // the default location when nothing is attached yet.
        if (::fragmentContext.isInitialized && GeneralUtil.hasLocationPermission(
                fragmentContext
            )
        ) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(fragmentContext)
            fusedLocationClient.lastLocation
                .addOnCompleteListener { task ->
                    val result: Location? = if (task.isSuccessful) task.result else null
                    // The last-location task can succeed with a null result when no location is
                    // cached, and that case also falls back to the default.
                    if (task.isSuccessful && result != null) {
                        val latLng = LatLng(result.latitude, result.longitude)
                        onUserLocationUpdate(latLng)
                    } else {
                        setDefaultLocation()
                    }
                }
        } else {
            setDefaultLocation()
        }
    }

    private fun setDefaultLocation() {
        // Every fallback path ends here, so onUserLocationUpdate always receives some location.
        val location = GeneralUtil.getDefaultLocation()
        val currentLatLng = LatLng(location.latitude, location.longitude)
        onUserLocationUpdate(currentLatLng)
    }
}
