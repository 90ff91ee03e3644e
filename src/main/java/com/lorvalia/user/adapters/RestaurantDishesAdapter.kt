/*
 * Shows a restaurant menu in a RecyclerView over a flat list in which String entries are category
 * headers and Dish entries are dishes. When there are promotions, one extra row at position 0
 * holds them all. Every other position is then shifted down by one to index the grouped list. Item
 * count, view type and binding each apply that same offset.
 */
package com.lorvalia.user.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvalia.network.model.dish.Dish
import com.lorvalia.user.R
import com.lorvalia.user.adapters.viewholders.DishCategoryVH
import com.lorvalia.user.adapters.viewholders.DishVH
import com.lorvalia.user.adapters.viewholders.PromotionsVH
import com.lorvalia.user.callbacks.DishSelectionCallback

class RestaurantDishesAdapter(private val callback: DishSelectionCallback,
                              private val groupedDishes: List<Any>,
                              private val promotions: MutableList<Dish>,
                              private val canOrder: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var CATEGORY_TYPE = 0
    private val DISH_TYPE = 1
    private val PROMOTION_TYPE = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder

        if (viewType == PROMOTION_TYPE) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_promotions, null)
            viewHolder = PromotionsVH(v, callback)
        } else if (viewType == CATEGORY_TYPE) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_dish_category, null)
            viewHolder = DishCategoryVH(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_dish, null)
            viewHolder = DishVH(v, callback)
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With promotions and the grouped list ["Pizza", dishA, dishB] there are four rows:
        // position 0 is promotions, 1 is the Pizza header, 2 is dishA and 3 is dishB.
        var dishPosition = position
        if (promotions.isNotEmpty()) {
            dishPosition = position-1
        }

        val viewType = getItemViewType(position)
        when (viewType) {
            PROMOTION_TYPE -> {
                val vh = holder as PromotionsVH
                vh.setupPromotions(promotions, canOrder)
            }
            CATEGORY_TYPE -> {
                val vh = holder as DishCategoryVH
                vh.showCategoryName(groupedDishes[dishPosition] as String)
            }
            else -> {
                val vh = holder as DishVH
                // shouldSlice is true only when the next row is also a dish, so in that example
                // dishA gets it and dishB does not.
                var shouldSlice = false
                // On the last row the next position is past the list, so the lookup throws; the
                // exception is swallowed and shouldSlice stays false.
                try {
                    shouldSlice = getItemViewType(position+1) == DISH_TYPE
                } catch (e: Exception) { }
                vh.setupDish(groupedDishes[dishPosition] as Dish, canOrder, shouldSlice)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        var dishPosition = position
        if (promotions.isNotEmpty()) {
            dishPosition = position-1
        }
        // The promotions check comes first, so position 0 never indexes the grouped list at -1.
        return when {
            promotions.isNotEmpty() && position == 0 -> {
                PROMOTION_TYPE
            }
            groupedDishes[dishPosition] is String -> {
                CATEGORY_TYPE
            }
            else -> {
                DISH_TYPE
            }
        }
    }

    override fun getItemCount(): Int {
        return if (promotions.isNotEmpty()) {
            groupedDishes.size+1
        } else {
            groupedDishes.size
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
