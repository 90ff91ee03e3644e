/*
 * Drives the footer row of a restaurant list, which shows either an animated loading indicator or
 * an end-of-list message, chosen through updateLoading.
 */
package com.lorvalia.user.adapters.viewholders

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.lorvalia.user.R

class RestaurantsLoadingVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val loadingLayout: LinearLayout = itemView.findViewById(R.id.loading_restaurants_layout)
    private val loading: ImageView = itemView.findViewById(R.id.loading_restaurants)
    private val bottomMessage: FrameLayout = itemView.findViewById(R.id.bottom_message)

    /**
     * Each call sets the visibility of both views, so a reused holder ends up correct in either
     * state. The animation runs only while the loading layout is shown and stops when the bottom
     * message replaces it.
     */
    fun updateLoading(isBottomReached: Boolean) {
        if (isBottomReached)
            bottomReached()
        else
            showLoading()
    }

    private fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
        bottomMessage.visibility = View.GONE
        (loading.background as AnimationDrawable).start()
    }

    private fun bottomReached() {
        loadingLayout.visibility = View.GONE
        bottomMessage.visibility = View.VISIBLE
        (loading.background as AnimationDrawable).stop()
    }
}
