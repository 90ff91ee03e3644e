package com.lorvalia.network.clients

import com.lorvalia.network.RequestManager
import com.lorvalia.network.ResponseHandler
import com.lorvalia.network.callbacks.restaurant.RestaurantCallback
import com.lorvalia.network.callbacks.restaurant.RestaurantRecommendationCallback
import com.lorvalia.network.callbacks.restaurant.RestaurantsCallback
import com.lorvalia.network.callbacks.restaurant.ScheduleCallback
import com.lorvalia.network.model.location.LocationSearch
import com.lorvalia.network.model.restaurant.RestaurantRecommendation
import com.lorvalia.network.services.RestaurantService
import com.lorvalia.network.util.GeneralUtil

/**
 * Each client is a Kotlin object, so the service below is built once, when the object is first
 * accessed, and then shared by every call.
 */
object RestaurantClient {

    /**
     * Retrofit generates the service from the RestaurantService interface; every method below
     * reuses this single instance.
     */
    private val restaurantService = RequestManager.getInstance().retrofit.create(RestaurantService::class.java)

    /**
     * Gets all the restaurants
     *
     * @param callback an instance of [RestaurantsCallback]
     */
    @JvmStatic
    fun get(callback: RestaurantsCallback) {
        // enqueue sends the call asynchronously, so this returns at once and the result reaches
        // the callback later through ResponseHandler.
        restaurantService.get().enqueue(
                ResponseHandler(callback))
    }

    /**
     * Gets a restaurant by ID
     *
     * @param restaurantId the ID to search for
     * @param callback an instance of [RestaurantCallback]
     */
    @JvmStatic
    fun getById(restaurantId: Int, callback: RestaurantCallback) {
        restaurantService.getById(restaurantId).enqueue(
                ResponseHandler(callback))
    }

    /**
     * Gets all restaurants near a location
     *
     * @param locationSearch the LocationSearch object to search from
     * @param callback an instance of [RestaurantsCallback]
     */
    @JvmStatic
    fun getNearby(locationSearch: LocationSearch, callback: RestaurantsCallback) {
        restaurantService.getNearby(locationSearch).enqueue(
                ResponseHandler(callback))
    }

    /**
     * Gets all the newly registered restaurants near a location
     *
     * @param locationSearch the LocationSearch object to search from
     * @param callback an instance of [RestaurantsCallback]
     */
    @JvmStatic
    fun getNearbyNewcomers(locationSearch: LocationSearch, callback: RestaurantsCallback) {
        restaurantService.getNearbyNewcomers(locationSearch).enqueue(
                ResponseHandler(callback))
    }

    /**
     * Gets all the most recently added restaurants
     *
     * @param callback an instance of [RestaurantsCallback]
     */
    @JvmStatic
    fun getRecent(callback: RestaurantsCallback) {
        restaurantService.getRecent().enqueue(
                ResponseHandler(callback))
    }

    /**
     * Gets all the restaurants around a specific location
     *
     * @param latitude the latitude of the location
     * @param longitude the longitude of the location
     * @param callback an instance of [RestaurantsCallback]
     */
    @JvmStatic
    fun getAround(latitude: Double, longitude: Double, callback: RestaurantsCallback) {
        // Always asks for page 1 with 20 results and a radius of 2000. Callers needing another
        // page or size must use the longer overloads.
        restaurantService.getAround(1, 20, LocationSearch(latitude, longitude, 2000)).enqueue(
                ResponseHandler(callback))
    }

    /**
     * Gets all the restaurants around a specific location within a specific radius
     *
     * @param latitude the latitude of the location
     * @param longitude the longitude of the location
     * @param radius the perimeter to search
     * @param callback an instance of [RestaurantsCallback]
     */
    @JvmStatic
    fun getAround(latitude: Double, longitude: Double, radius: Int, callback: RestaurantsCallback) {
        // Page and size are fixed at 1 and 20 as in the overload above. Only the radius comes from
        // the caller.
        restaurantService.getAround(1, 20, LocationSearch(latitude, longitude, radius)).enqueue(
                ResponseHandler(callback))
    }

    /**
     * Gets all the restaurants around a specific location
     *
     * @param latitude the latitude of the location
     * @param longitude the longitude of the location
     * @param page the number of the page from the result that should be returned
     * @param size the size of the page
     * @param callback an instance of [RestaurantsCallback]
     */
    @JvmStatic
    fun getAround(latitude: Double, longitude: Double, page: Int, size: Int, callback: RestaurantsCallback) {
        // The two-argument LocationSearch leaves the radius to that class's own default. It is not
        // set to the 2000 used above.
        restaurantService.getAround(page, size, LocationSearch(latitude, longitude)).enqueue(
                ResponseHandler(callback))
    }

    /**
     * Gets all the restaurants around a specific location within a specific radius
     *
     * @param latitude the latitude of the location
     * @param longitude the longitude of the location
     * @param radius the perimeter to search
     * @param page the number of the page from the result that should be returned
     * @param size the size of the page
     * @param callback an instance of [RestaurantsCallback]
     */
    @JvmStatic
    fun getAround(latitude: Double, longitude: Double, radius: Int, page: Int, size: Int, callback: RestaurantsCallback) {
        // Page, size and radius are passed through unchecked, so zero or negative values reach the
        // server as given.
        restaurantService.getAround(page, size, LocationSearch(latitude, longitude, radius)).enqueue(
                ResponseHandler(callback))
    }

    /**
     * Gets the schedule of a restaurant
     *
     * @param restaurantId the restaurantId to search for
     * @param callback an instance of [ScheduleCallback]
     */
    @JvmStatic
    fun getSchedule(restaurantId: Int, callback: ScheduleCallback) {
        restaurantService.getSchedule(restaurantId).enqueue(
                ResponseHandler(callback))
    }

    /**
     * Searches restaurants
     *
     * @param searchTerm the term to search for
     * @param callback an instance of [RestaurantsCallback]
     */
    @JvmStatic
    fun search(searchTerm: String, callback: RestaurantsCallback) {
        // The term is sent as given, with no trimming or empty check here.
        restaurantService.search(searchTerm).enqueue(
                ResponseHandler(callback))
    }

    /**
     * Sends a recommendation for a restaurant to be added
     *
     * @param recommendation the restaurant recommendation to send
     * @param callback an instance of [RestaurantRecommendationCallback]
     */
    @JvmStatic
    fun recommend(recommendation: RestaurantRecommendation, callback: RestaurantRecommendationCallback) {
        // The recommendation is wrapped by generateParams under the "restaurant_recommendation"
        // key before being sent.
        restaurantService.recommend(GeneralUtil.generateParams("restaurant_recommendation",
                recommendation)).enqueue(
                ResponseHandler(callback))
    }
}
