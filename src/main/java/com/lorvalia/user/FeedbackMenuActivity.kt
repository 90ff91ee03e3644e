/*
 * Shows a menu with two labelled buttons that open the feedback screen and the
 * restaurant-suggestion screen, plus a back button that closes this screen. Each button is
 * labelled before its listener is set. A tap starts the new screen without finishing this one, so
 * going back returns here.
 */
package com.lorvalia.user

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorvalia.user.ui.suggestRestaurant.SuggestRestaurantActivity
import kotlinx.android.synthetic.main.activity_feedback_menu.*

class FeedbackMenuActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback_menu)

        setupViews()
        setListeners()
    }

    private fun setupViews() {
        btn_feedback.setup(R.string.settings_feedback_share)
        btn_suggest_restaurant.setup(R.string.settings_feedback_suggest_restaurant)
    }

    private fun setListeners() {
        btn_back.setOnClickListener { finish() }

        btn_feedback.setOnClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }

        btn_suggest_restaurant.setOnClickListener {
            startActivity(Intent(this, SuggestRestaurantActivity::class.java))
        }
    }
}
