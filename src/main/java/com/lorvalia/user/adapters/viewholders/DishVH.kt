/*
 * Binds one dish row of a RecyclerView. Child views are looked up once in the constructor and
 * reused. setupDish fills in the image, name, price, description and discount, then dims the row
 * and blocks taps when the dish cannot be ordered. A recycled holder keeps whatever the previous
 * dish left behind, so every branch sets both the shown and the hidden state. Taps go to the
 * DishSelectionCallback given at construction.
 */
package com.lorvalia.user.adapters.viewholders

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lorvalia.network.model.dish.Dish
import com.lorvalia.network.util.GeneralUtil
import com.lorvalia.user.R
import com.lorvalia.user.callbacks.DishSelectionCallback
import com.lorvalia.user.listeners.others.ImageLoadingListener

class DishVH(itemView: View, private val callback: DishSelectionCallback) : RecyclerView.ViewHolder(itemView) {

    private val item: RelativeLayout = itemView.findViewById(R.id.dish_item)
    private val imageLayout: CardView = itemView.findViewById(R.id.dish_image_layout)
    private val imageView: ImageView = itemView.findViewById(R.id.dish_image)
    private val imageLoading: ProgressBar = itemView.findViewById(R.id.dish_image_loading)
    private val nameView: TextView = itemView.findViewById(R.id.dish_name)
    private val descriptionView: TextView = itemView.findViewById(R.id.dish_description)
    private val priceDiscountView: TextView = itemView.findViewById(R.id.dish_price_discount)
    private val priceView: TextView = itemView.findViewById(R.id.dish_price)
    private val soldOutView: TextView = itemView.findViewById(R.id.dish_sold_out)
    private val divider: View = itemView.findViewById(R.id.dish_divider)

    fun setupDish(dish: Dish, canOrder: Boolean, hasNext: Boolean) {
        // With no small image URL, the whole image card is hidden. Otherwise Glide loads the image
        // and ImageLoadingListener drives the progress bar.
        val imageUrl: String? = dish.image?.small
        if (imageUrl != null) {
            imageLayout.visibility = View.VISIBLE
            Glide.with(item)
                    .load(imageUrl)
                    .listener(ImageLoadingListener(imageLoading))
                    .into(imageView)
        } else {
            imageLayout.visibility = View.GONE
        }
        nameView.text = dish.name
        priceView.text = GeneralUtil.formatPrice(dish.price)
        // The listener is re-attached on every bind so it captures the current dish.
        // setOnClickListener also makes the view clickable, so enableDish or disableDish must run
        // after this line to decide the final clickability.
        item.setOnClickListener { callback.onDishSelectionCallback(dish) }
        if (dish.description != null) {
            descriptionView.visibility = View.VISIBLE
            descriptionView.text = dish.description
        } else {
            descriptionView.visibility = View.GONE
        }
        if (dish.priceDiscount != null) {
            priceDiscountView.visibility = View.VISIBLE
            priceDiscountView.text = GeneralUtil.formatPrice(dish.priceDiscount)
            // When there is a discount, the discount text shows the current price and the regular
            // price is struck through and greyed.
            priceView.paintFlags = priceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            priceView.setTextColor(ContextCompat.getColor(itemView.context, R.color.grey_blue))
        } else {
            priceDiscountView.visibility = View.GONE
            // Resetting the flags to 0 removes any strike-through left on a recycled row by a
            // previously discounted dish.
            priceView.paintFlags = 0
            priceView.setTextColor(ContextCompat.getColor(itemView.context, R.color.oopsieBlackDark))
        }
        // canOrder false disables the row whatever the stock. Otherwise only stock exactly true
        // enables it, and null counts as unavailable. For example, canOrder true with stock null
        // gives a dimmed, unclickable row.
        if (!canOrder) {
            disableDish()
        } else if (dish.stock != null && dish.stock) {
            enableDish()
        } else {
            disableDish()
        }
        // The sold-out label depends only on stock, not on canOrder. A dish that is in stock but
        // cannot be ordered is dimmed without the label.
        if (dish.stock != null && dish.stock) {
            soldOutView.visibility = View.GONE
        } else {
            soldOutView.visibility = View.VISIBLE
        }
        // The last row passes hasNext false and so has no divider below it.
        if (hasNext) {
            divider.visibility = View.VISIBLE
        } else {
            divider.visibility = View.GONE
        }
    }

    private fun enableDish() {
        imageLayout.alpha = 1.0f
        nameView.alpha = 1.0f
        descriptionView.alpha = 1.0f
        priceDiscountView.alpha = 1.0f
        priceView.alpha = 1.0f
        soldOutView.alpha = 1.0f
        item.isClickable = true
    }

    /**
     * Every content view is faded to 15% opacity, and clicks are turned off so the selection
     * callback cannot fire.
     */
    private fun disableDish() {
        imageLayout.alpha = 0.15f
        nameView.alpha = 0.15f
        descriptionView.alpha = 0.15f
        priceDiscountView.alpha = 0.15f
        priceView.alpha = 0.15f
        soldOutView.alpha = 0.15f
        item.isClickable = false
    }

}
