/*
 * Fetches place autocomplete predictions for typed text, limited to a square around the user's
 * location, and shows them through a search adapter. The task runs in AsyncTask order:
 * onPreExecute shows the progress bar on the UI thread, doInBackground blocks on the Places query,
 * and onPostExecute hides the bar. onPostExecute then replaces the contents of the caller's
 * resultList in place, passes the matching place IDs to the adapter and refreshes it. Display
 * texts and place IDs are collected in the same loop, so index i of one matches index i of the
 * other.
 */
package com.lorvalia.user.helpers.googleapis

import android.os.AsyncTask
import android.view.View
import android.widget.ProgressBar
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.SphericalUtil
import com.lorvalia.user.adapters.SearchAddressAdapter
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class PlacesApiPredictions(private val progressBar: ProgressBar, private val googleApiClient: GoogleApiClient, private val addressAdapter: SearchAddressAdapter, private val resultList: MutableList<String>, private val userLocation: LatLng): AsyncTask<CharSequence, Void, List<String>>() {

    private var autocompleteFilter: AutocompleteFilter
    /**
     * Half the side of the search square, in meters, since computeOffset takes meters; 15000 gives
     * a square about 30 km across.
     */
    private val SEARCH_RADIUS = 15000
    /**
     * Filled in parallel with the returned texts and handed to the adapter after the query, so the
     * two lists stay index-aligned.
     */
    private val resultIdList = ArrayList<String>()

    init {
        autocompleteFilter = AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_NONE)
                .build()
    }

    protected override fun onPreExecute() {
        showProgress()
    }

    /**
     * Runs off the UI thread and blocks for up to 60 seconds waiting for the prediction buffer;
     * only the first argument is used as the query.
     */
    protected override fun doInBackground(vararg params: CharSequence): List<String> {
        val buffer =
                Places.GeoDataApi.getAutocompletePredictions(this.googleApiClient, params[0]?.toString(),
                        bounds, autocompleteFilter)
                        .await(60, TimeUnit.SECONDS)

        val status = buffer.getStatus()
        if (!status.isSuccess()) {
            buffer.release()
            return emptyList()
        }

        val listResult = ArrayList<String>()
        this.resultIdList.clear()
        for (prediction in buffer) {
            listResult.add(prediction.getFullText(null).toString())
            this.resultIdList.add(prediction.placeId)
        }

        // The buffer is released on both the failure and success paths, after all predictions have
        // been read into plain strings.
        buffer.release()
        return listResult
    }

    protected override fun onPostExecute(results: List<String>) {
        dismissProgress()
        // Clearing comes first, so a failed or empty query leaves the list empty rather than
        // showing the previous results.
        resultList.clear()
        if (!results.isEmpty()) {
            resultList.addAll(results)
        }

        addressAdapter.setResultIdList(this.resultIdList)

        addressAdapter.notifyDataSetChanged()
    }

    private fun dismissProgress() {
        progressBar.visibility = View.GONE
    }

    private fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    // Square around the user whose corners lie SEARCH_RADIUS * sqrt(2) away on the diagonals
    private val bounds: LatLngBounds
        get() {
            // Bearing 225 points southwest and 45 points northeast; 15000 × √2 ≈ 21213 m along
            // each diagonal puts the corners 15 km north/south and east/west of the user.
            val southwestCorner = SphericalUtil.computeOffset(userLocation, SEARCH_RADIUS * Math.sqrt(2.0), 225.0)
            val northeastCorner = SphericalUtil.computeOffset(userLocation, SEARCH_RADIUS * Math.sqrt(2.0), 45.0)
            return LatLngBounds(southwestCorner, northeastCorner)
        }
}
