/*
 * Stateless helpers around Google Play services and Maps: building a Static Maps image URL,
 * turning a drawable into a map marker icon, measuring how far a map view reaches, checking for or
 * launching installed apps, creating a sign-in client, and reverse-geocoding a location on a
 * background thread. Every function sits in the companion object and is exposed to Java as a
 * static method. None of them keeps state between calls, so they can be called in any order. The
 * only link between them is that resource strings and device metrics are read through the Context
 * passed in.
 */
package com.lorvalia.user.helpers.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Geocoder
import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.crashlytics.android.Crashlytics
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.VisibleRegion
import com.lorvalia.network.model.location.Location
import com.lorvalia.user.R
import com.lorvalia.user.callbacks.AddressFromLocationCallback
import java.io.IOException
import java.util.Locale

class GoogleApiUtil {
    companion object {
        @JvmStatic
        fun generateStaticMapRequestUrl(context: Context, location: Location): String {
            val requestUrl = "https://maps.googleapis.com/maps/api/staticmap?"
            val apiKey = "&key=${context.getString(R.string.google_places_key)}"
            // The image spans the full screen width and is 80dp tall, so on a 1080px-wide screen
            // at 480dpi the size becomes "1080x240".
            val size = "${(context.resources.displayMetrics.widthPixels)}x${LayoutUtil.convertDpToPixel(80f, context)}"
            // Coordinates are stored longitude first, so index 1 is placed before index 0 to give
            // the lat,lng order that the center parameter expects.
            val position = "${location.coordinates[1]},${location.coordinates[0]}"

            return requestUrl +
                    "center=${position}" +
                    "&format=JPEG" +
                    "&zoom=15" +
                    "&size=${size}" +
                    context.getString(R.string.static_map_style) +
                    "&maptype=roadmap" +
                    apiKey
        }

        @JvmStatic
        fun getCustomMarker(context: Context, @DrawableRes marker: Int): BitmapDescriptor {
            // Throws if the id resolves to no drawable.
            val markerDrawable = ContextCompat.getDrawable(context, marker)!!
            // The drawable is scaled to half its intrinsic size, and the bitmap has that same size.
            markerDrawable.setBounds(0, 0, markerDrawable.intrinsicWidth / 2, markerDrawable.intrinsicHeight / 2)
            val markerBitmap =
                Bitmap.createBitmap(markerDrawable.intrinsicWidth / 2, markerDrawable.intrinsicHeight / 2, Bitmap.Config.ARGB_8888)
            // Drawing onto a canvas backed by the bitmap fills its pixels, and the descriptor is
            // then built from those pixels.
            markerDrawable.draw(Canvas(markerBitmap))
            return BitmapDescriptorFactory.fromBitmap(markerBitmap)
        }

        @JvmStatic
        fun getVisibleRadius(vr: VisibleRegion): Int {
            val cameraPos = android.location.Location("Center")
            cameraPos.latitude = vr.latLngBounds.center.latitude
            cameraPos.longitude = vr.latLngBounds.center.longitude

            val screenDistance = android.location.Location("MiddleLeft")
            screenDistance.latitude = cameraPos.latitude
            screenDistance.longitude = vr.latLngBounds.southwest.longitude
            //Returns the Radius in meter
            return Math.round(cameraPos.distanceTo(screenDistance))
        }

        @JvmStatic
        fun isGoogleMapsInstalled(context: Context): Boolean {
            try {
                // The lookup throws NameNotFoundException when the package is absent, and that
                // case is mapped to false.
                context.packageManager.getApplicationInfo("com.google.android.apps.maps", 0)
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }

        }

        @JvmStatic
        fun openAndroidPay(context: Context) {
            // Opens the app when it has a launch intent, and otherwise sends the user to its store
            // listing through a VIEW intent.
            val launchIntent = context.packageManager.getLaunchIntentForPackage("com.google.android.apps.walletnfcrel")
            if (launchIntent != null) {
                context.startActivity(launchIntent)
            } else {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.walletnfcrel")
                    )
                )
            }
        }

        @JvmStatic
        fun getGoogleSignInClient(context: Context): GoogleSignInClient {
            // Builds on the default sign-in options and adds the email scope. It also requests an
            // ID token for the web client id held in resources.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(context.getString(R.string.google_web_client_id))
                .build()

            return GoogleSignIn.getClient(context, gso)
        }

        @JvmStatic
        fun getAddressFromLocation(
            context: Context,
            callback: AddressFromLocationCallback,
            location: android.location.Location
        ) {
            // A new thread is started for each call, so the blocking geocoder lookup stays off the
            // caller's thread. As a result, the callback runs on this worker thread, not the main
            // thread.
            val thread = object : Thread() {
                override fun run() {
                    val geocoder = Geocoder(context, Locale.getDefault())
                    var result: String? = null
                    try {
                        // Only the first match is requested.
                        val addressList = geocoder.getFromLocation(
                            location.latitude, location.longitude, 1
                        )
                        if (addressList != null && addressList.size > 0) {
                            val address = addressList[0]
                            // Fields are tried from most to least specific: street, first address
                            // line, sub-admin area, admin area, then a generic resource string.
                            // The result stays null when the lookup returns no addresses or fails
                            // with an IOException.
                            when {
                                address.thoroughfare != null -> {
                                    result = address.thoroughfare
                                }
                                address.getAddressLine(0) != null -> {
                                    result = address.getAddressLine(0)
                                }
                                address.subAdminArea != null -> {
                                    result = address.subAdminArea
                                }
                                address.adminArea != null -> {
                                    result = address.adminArea
                                }
                                else -> {
                                    result = context.getString(R.string.home_searched_location)
                                }
                            }
                        }
                    } catch (exception: IOException) {
                        Crashlytics.logException(exception)
                    } finally {
                        // Placed in finally so the callback is called once however the lookup
                        // ends, even when it throws.
                        callback.onAddressFromLocationCallback(result)
                    }
                }
            }
            thread.start()
        }
    }
}
