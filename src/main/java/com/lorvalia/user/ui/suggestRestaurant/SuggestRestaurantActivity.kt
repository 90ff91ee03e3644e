/*
 * Collects a restaurant suggestion from the form, gives its address a position through the
 * platform Geocoder and passes it to the injected view model. The view model's recommendation
 * LiveData then drives the progress bar, the send button and one message line. Clicking send runs
 * sendSuggestion, which checks the name and address, looks up the address and calls recommend.
 * Each status the LiveData emits goes through showState, so the screen always shows the last
 * Resource received. Validation errors and server results share the same message view.
 */
package com.lorvalia.user.ui.suggestRestaurant

import android.location.Geocoder
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.lorvalia.network.helpers.Resource
import com.lorvalia.network.helpers.Status
import com.lorvalia.network.model.restaurant.RestaurantRecommendation
import com.lorvalia.user.BaseActivity
import com.lorvalia.user.R
import com.lorvalia.user.helpers.utils.GeneralUtil
import com.lorvalia.user.views.ToolbarView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.IOException

/**
 * The screen for [SuggestRestaurantViewModel], which Koin's viewModelModule provides. The typed
 * address is placed with the Geocoder, or at the default location when it can't be found.
 */
class SuggestRestaurantActivity : BaseActivity(), KoinComponent {

    /**
     * Lazy: Koin resolves it on first use, which is the observe call in onCreate.
     */
    private val viewModel: SuggestRestaurantViewModel by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggest_restaurant)

        findViewById<ToolbarView>(R.id.toolbar).setBtnExitClickListener { finish() }
        findViewById<View>(R.id.btn_send_suggestion).setOnClickListener { sendSuggestion() }
        // Observing with the activity as lifecycle owner ties delivery to its lifecycle; every
        // status change is handled by showState.
        viewModel.recommendation.observe(this) { showState(it) }
    }

    /**
     * Trimmed, so a field holding only spaces counts as empty. For example, "  " becomes "" and
     * either fails the check below or becomes null through ifEmpty.
     */
    private fun input(id: Int): String = findViewById<EditText>(id).text.toString().trim()

    private fun sendSuggestion() {
        val name = input(R.id.input_restaurant_name)
        val address = input(R.id.input_restaurant_address)
        if (name.isEmpty() || address.isEmpty()) {
            showMessage(getString(R.string.error_validation_empty))
            return
        }

        // Asks for at most one match. An empty list, a null result or an IOException from the
        // lookup all leave place null.
        val place = try {
            Geocoder(this).getFromLocationName(address, 1)?.firstOrNull()
        } catch (e: IOException) {
            null
        }
        // When no place was found, both latitude and longitude come from the default. The
        // suggestion is then still sent with a position rather than refused.
        val defaultLocation = GeneralUtil.getDefaultLocation()
        // Coordinates are narrowed from Double to Float, which keeps about seven significant
        // digits. Blank optional fields reach the model as null rather than as "".
        viewModel.recommend(
            RestaurantRecommendation(
                restaurantName = name,
                restaurantAddress = address,
                latitude = (place?.latitude ?: defaultLocation.latitude).toFloat(),
                longitude = (place?.longitude ?: defaultLocation.longitude).toFloat(),
                restaurantPhoneNumber = input(R.id.input_restaurant_phone).ifEmpty { null },
                isRestaurantOwner = findViewById<CheckBox>(R.id.check_restaurant_owner).isChecked,
                contactPersonName = input(R.id.input_contact_name).ifEmpty { null },
                contactPersonNumber = input(R.id.input_contact_number).ifEmpty { null },
                contactPersonEmail = input(R.id.input_contact_email).ifEmpty { null }
            )
        )
    }

    private fun showState(resource: Resource<RestaurantRecommendation>) {
        // Only LOADING shows the spinner and disables send. SUCCESS and ERROR both enable it
        // again, so the user can send again after either.
        val loading = resource.status == Status.LOADING
        findViewById<ProgressBar>(R.id.progress_suggestion).visibility = if (loading) View.VISIBLE else View.GONE
        findViewById<View>(R.id.btn_send_suggestion).isEnabled = !loading
        when (resource.status) {
            Status.SUCCESS -> showMessage(getString(R.string.suggest_restaurant_sent))
            // With no apiError the message is null and the line is hidden, so an error can end
            // with no text shown.
            Status.ERROR -> showMessage(resource.apiError?.message)
            // Clears any earlier validation error or result, so it does not stay on screen while a
            // new send runs.
            Status.LOADING -> showMessage(null)
        }
    }

    private fun showMessage(message: String?) {
        val messageView = findViewById<TextView>(R.id.suggestion_message)
        messageView.text = message
        // A null message hides the line completely; any non-null text, even an empty one, keeps it
        // visible.
        messageView.visibility = if (message == null) View.GONE else View.VISIBLE
    }
}
