/*
 * Shows one row per promoted dish in a RecyclerView; each row is wired to the shared dish
 * selection callback and told whether ordering is allowed.
 */
package com.lorvalia.user.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvalia.network.model.dish.Dish
import com.lorvalia.user.R
import com.lorvalia.user.adapters.viewholders.PromotionVH
import com.lorvalia.user.callbacks.DishSelectionCallback

class RestaurantPromotionsAdapter(private val callback: DishSelectionCallback,
                                  private val promotions: List<Dish>,
                                  private val canOrder: Boolean) : RecyclerView.Adapter<PromotionVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromotionVH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_dish_promotion, parent, false)
        return PromotionVH(v, callback)
    }

    override fun onBindViewHolder(promotionVH: PromotionVH, position: Int) {
        val promotion = promotions[position]
        // Passes whether this row is the last and whether it is the only one; with one promotion
        // both are true, and with three only position 2 is last.
        promotionVH.setViewSize(position == promotions.size-1, promotions.size == 1)
        promotionVH.setupPromotion(promotion, canOrder)
    }

    /**
     * Returning the position gives each row its own view type.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return promotions.size
    }
}
