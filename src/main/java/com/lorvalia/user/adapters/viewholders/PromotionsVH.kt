/*
 * Hosts a horizontal, snapping list of promoted dishes inside an outer list. Each call to
 * setupPromotions builds a new RestaurantPromotionsAdapter and a new horizontal
 * LinearLayoutManager, passes the callback and canOrder through to the adapter, and then attaches
 * a LinearSnapHelper.
 */
package com.lorvalia.user.adapters.viewholders

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.lorvalia.network.model.dish.Dish
import com.lorvalia.user.R
import com.lorvalia.user.adapters.RestaurantPromotionsAdapter
import com.lorvalia.user.callbacks.DishSelectionCallback

class PromotionsVH(
    itemView: View,
    private val callback: DishSelectionCallback
) : RecyclerView.ViewHolder(itemView) {

    private val promotionsView: RecyclerView = itemView.findViewById(R.id.list_promotions)

    fun setupPromotions(promotions: List<Dish>, canOrder: Boolean) {
        // Setup adapter
        val promotionsAdapter = RestaurantPromotionsAdapter(
            callback,
            promotions,
            canOrder
        )

        // Tells the RecyclerView that its own size does not change with the adapter's content.
        promotionsView.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(
            this.itemView.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )

        // Setup layout manager
        promotionsView.adapter = promotionsAdapter
        promotionsView.layoutManager = layoutManager

        // Setup snap helper
        promotionsView.onFlingListener = null
        // attachToRecyclerView throws IllegalStateException if a fling listener is already set.
        // Clearing the listener first lets a recycled holder be set up again with a new snap
        // helper.
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(promotionsView)
    }
}
