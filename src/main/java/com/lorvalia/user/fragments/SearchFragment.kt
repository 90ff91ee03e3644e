/*
 * Runs a restaurant search screen. Each edit of the search input either starts a remote search
 * through RestaurantClient, passing a listener built from this fragment, or, when the input is
 * empty, clears the results and brings back the recent-searches strip. Tapping a result saves it
 * to the SessionHandler's recent searches and reloads the horizontal recent list. Views and
 * adapters are bound in onViewCreated, so updateSearchResults and updateRecentSearches need that
 * to have run first. updateUserLocation may arrive before then, so it guards the adapters and
 * keeps the location in a field that the adapters receive when they are created.
 */
package com.lorvalia.user.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.lorvalia.network.SessionHandler
import com.lorvalia.network.clients.RestaurantClient
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.R
import com.lorvalia.user.adapters.SearchRecentRestaurantsAdapter
import com.lorvalia.user.adapters.SearchRestaurantsAdapter
import com.lorvalia.user.callbacks.RestaurantSearchClickCallback
import com.lorvalia.user.helpers.utils.GeneralUtil
import com.lorvalia.user.listeners.restaurant.RestaurantSearchListener
import com.lorvalia.user.ui.suggestRestaurant.SuggestRestaurantActivity

class SearchFragment : Fragment(), RestaurantSearchClickCallback {
    /**
     * Only updateRecentSearches sets this. It is true whenever the session list is non-null, even
     * if that list is empty.
     */
    private var hasRecentSearch = false
    /**
     * Holds the default position until updateUserLocation replaces it. The adapters take whatever
     * value it has when onViewCreated builds them.
     */
    private var userLocation = GeneralUtil.getDefaultLatLng()

    private lateinit var fragmentContext: Context
    private lateinit var searchInput: EditText
    private lateinit var searchProgress: ProgressBar
    private lateinit var searchResults: RecyclerView
    private lateinit var searchNoResults: LinearLayout
    private lateinit var recentSearches: RecyclerView
    private lateinit var recentSearchLayout: LinearLayout

    private lateinit var resultsAdapter: SearchRestaurantsAdapter
    private lateinit var recentResultsAdapter: SearchRecentRestaurantsAdapter

    // [START on attach]
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept so the suggest button can start SuggestRestaurantActivity from this context.
        fragmentContext = context
    }
    // [END on attach]

    // [START on create view]
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.page_search, container, false)
    }
    // [END on create view]

    // [START on view created]
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fetch view
        searchInput = view.findViewById(R.id.search_input)
        searchProgress = view.findViewById(R.id.search_progress)
        recentSearchLayout = view.findViewById(R.id.recent_searches)
        recentSearches = view.findViewById(R.id.list_recent_searches)
        searchResults = view.findViewById(R.id.list_search_results)
        searchNoResults = view.findViewById(R.id.empty_restaurants)

        // Input listener
        searchInput.addTextChangedListener(object: TextWatcher {
            // Runs on every edit, including clearing the field, so each keystroke with text left
            // in the field sends a new search request.
            override fun afterTextChanged(s: Editable?) { searchRestaurant(s.toString()) }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })

        // Recent search recycler view
        recentSearches.setHasFixedSize(true)
        recentResultsAdapter = SearchRecentRestaurantsAdapter(ArrayList(), userLocation)
        recentSearches.adapter = recentResultsAdapter
        recentSearches.layoutManager = LinearLayoutManager(
            view.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // Clears any fling listener first, because a snap helper throws an IllegalStateException
        // when the RecyclerView already has an OnFlingListener set.
        recentSearches.onFlingListener = null
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(recentSearches)

        // Search results recycler view
        searchResults.setHasFixedSize(true)
        // Passing this fragment as the callback routes result taps to onSearchClick.
        resultsAdapter = SearchRestaurantsAdapter(ArrayList(), userLocation, this)
        searchResults.adapter = resultsAdapter
        searchResults.layoutManager = LinearLayoutManager(view.context)

        // Suggest a new restaurant button
        requireView().findViewById<TextView>(R.id.btn_suggest_restaurant).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(fragmentContext, SuggestRestaurantActivity::class.java)
                fragmentContext.startActivity(intent)
            }
        })

        // Fills the recent strip straight away, so it appears while the input starts empty.
        updateRecentSearches()
    }
    // [END on view created]

    // [START search restaurant]
    /**
     * Search restaurant
     *
     * @param searchTerm    String
     */
    private fun searchRestaurant(searchTerm: String) {
        // Hides the empty-state view up front. updateSearchResults decides later whether to show
        // it again.
        searchNoResults.visibility = View.GONE

        // An empty term sends no request. It clears the results, and the recent strip reappears
        // only if the session's list exists and has entries.
        if (searchTerm.isEmpty()) {
            if (SessionHandler.getInstance().restaurantRecentSearches != null
                && SessionHandler.getInstance().restaurantRecentSearches!!.isNotEmpty()) {
                recentSearchLayout.visibility = View.VISIBLE
            }

            updateSearchResults(emptyList())
        } else {
            searchProgress.visibility = View.VISIBLE
            recentSearchLayout.visibility = View.GONE

            // The progress bar stays visible until updateSearchResults hides it.
            RestaurantClient.search(searchTerm, RestaurantSearchListener(this))
        }
    }
    // [END search restaurant]

    // [START update search results]
    /**
     * Update search results
     *
     * @param results   List<Restaurant>
     */
    fun updateSearchResults(results: List<Restaurant>) {
        searchProgress.visibility = View.GONE
        resultsAdapter.updateSearchResults(results)

        // Checks the current input rather than the results. For example, if the user types "a" and
        // then clears the field, results applied afterwards still reach the adapter, but both the
        // list and the empty view stay hidden.
        if (searchInput.text.isEmpty()) {
            searchNoResults.visibility = View.GONE
            searchResults.visibility = View.GONE
        } else if (results.isEmpty()) {
            searchNoResults.visibility = View.VISIBLE
            searchResults.visibility = View.GONE
        } else {
            searchNoResults.visibility = View.GONE
            searchResults.visibility = View.VISIBLE
        }
    }
    // [END update search results]

    // [START on search click]
    override fun onSearchClick(restaurant: Restaurant) {
        // Saves the pick first, so the refresh below reads the updated session list.
        SessionHandler.getInstance().saveRestaurantRecentSearch(restaurant)

        updateRecentSearches()
    }
    // [END on search click]

    // [START update recent searches]
    fun updateRecentSearches() {
        val restaurantRecentSearches = SessionHandler.getInstance().restaurantRecentSearches
        // A non-null but empty list still counts as having recent searches, so the strip can show
        // with no items while the input is empty.
        if (restaurantRecentSearches != null) {
            hasRecentSearch = true
            recentResultsAdapter.updateRecentSearchResults(restaurantRecentSearches)
        } else {
            hasRecentSearch = false
            recentResultsAdapter.updateRecentSearchResults(ArrayList())
        }

        if (hasRecentSearch && searchInput.text.isEmpty()) {
            recentSearchLayout.visibility = View.VISIBLE
        } else {
            recentSearchLayout.visibility = View.GONE
        }
    }
    // [END update recent searches]

    // [START update user location]
    /**
     * Update user location
     *
     * @param updatedUserLocation
     */
    fun updateUserLocation(updatedUserLocation: LatLng) {
        userLocation = updatedUserLocation

        // This can be called before onViewCreated has created the adapters. In that case only the
        // field changes, and the adapters pick up the value when they are built.
        if (::resultsAdapter.isInitialized) {
            resultsAdapter.updateUserLocation(updatedUserLocation)
        }
        if (::recentResultsAdapter.isInitialized) {
            recentResultsAdapter.updateUserLocation(updatedUserLocation)
        }
    }
    // [END update user location]
}
