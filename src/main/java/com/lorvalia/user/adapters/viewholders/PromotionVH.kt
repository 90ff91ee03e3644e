/*
 * Binds one promoted dish into a card in a horizontal promotions list and reports taps through the
 * supplied DishSelectionCallback. setupPromotion fills in the image, name, description and prices,
 * then picks a full or dimmed look from canOrder and stock. setViewSize is a separate call that
 * sets the card width from the screen width. Each optional view is shown or hidden explicitly on
 * every bind, because holders are reused for other dishes.
 */
package com.lorvalia.user.adapters.viewholders

import android.graphics.Paint
import android.view.View
import android.widget.FrameLayout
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
import com.lorvalia.user.helpers.utils.LayoutUtil
import com.lorvalia.user.listeners.others.ImageLoadingListener

class PromotionVH(
    itemView: View,
    private val callback: DishSelectionCallback
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Views are looked up once, when the holder is built, and reused on every bind.
     */
    private val item: RelativeLayout = itemView.findViewById(R.id.dish_item)
    private val imageLayout: CardView = itemView.findViewById(R.id.dish_image_layout)
    private val imageView: ImageView = itemView.findViewById(R.id.dish_image)
    private val imageLoading: ProgressBar = itemView.findViewById(R.id.dish_image_loading)
    private val nameView: TextView = itemView.findViewById(R.id.dish_name)
    private val descriptionView: TextView = itemView.findViewById(R.id.dish_description)
    private val priceDiscountView: TextView = itemView.findViewById(R.id.dish_price_discount)
    private val priceView: TextView = itemView.findViewById(R.id.dish_price)
    private val soldOutView: TextView = itemView.findViewById(R.id.dish_sold_out)

    fun setupPromotion(dish: Dish, canOrder: Boolean) {
        // Image
        val imagePath = dish.image?.small
        if (imagePath != null) {
            imageLayout.visibility = View.VISIBLE
            // The listener is given the progress bar, so the outcome of the load can update the
            // spinner.
            Glide.with(item)
                .load(imagePath)
                .listener(ImageLoadingListener(imageLoading))
                .into(imageView)
        }
        else {
            imageLayout.visibility = View.GONE
        }

        nameView.text = dish.name

        priceView.text = GeneralUtil.formatPrice(dish.price)

        // Callback
        item.setOnClickListener {
            // The listener is replaced on each bind, so a recycled card always passes the dish it
            // currently shows.
            callback.onDishSelectionCallback(dish)
        }

        // Details
        if (dish.description != null) {
            descriptionView.visibility = View.VISIBLE
            descriptionView.text = dish.description
        }
        else {
            descriptionView.visibility = View.GONE
        }

        // A discount shows the discounted price next to the original price, which is struck
        // through and greyed.
        if (dish.priceDiscount != null) {
            priceDiscountView.visibility = View.VISIBLE
            priceDiscountView.text = GeneralUtil.formatPrice(dish.priceDiscount)

            priceView.paintFlags = priceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            priceView.setTextColor(ContextCompat.getColor(this.itemView.context, R.color.grey_blue))
        }
        else {
            priceDiscountView.visibility = View.GONE
            // Clears any strike-through a recycled holder kept from a discounted dish, and any
            // other paint flags with it.
            priceView.paintFlags = 0x00000000

            priceView.setTextColor(ContextCompat.getColor(this.itemView.context, R.color.oopsieBlackDark))
        }

        // The card is dimmed and unclickable when ordering is off or stock is null or false. This
        // runs after setOnClickListener, which turns clickability on by itself, so the state
        // chosen here is the one that stays.
        if (!canOrder || dish.stock == null || !dish.stock) {
            disableDish()
        }
        else {
            enableDish()
        }

        // Sold out
        if (dish.stock != null && dish.stock) {
            soldOutView.visibility = View.GONE
        }
        else {
            soldOutView.visibility = View.VISIBLE
        }
    }

    fun setViewSize(isLastItem: Boolean, isOnlyItem: Boolean) {
        val width = this.itemView.context.resources.displayMetrics.widthPixels
        // A single card gives up 16dp on each side. Otherwise it gives up 15 percent of the
        // screen, and integer division truncates first: a width of 1080 gives 1080 / 100 = 10,
        // times 15 = 150, so the card is 930 px wide.
        val lowerWidth = if (isOnlyItem) {
            LayoutUtil.convertDpToPixel(2*16f, this.itemView.context)
        }
        else {
            width / 100 * 15
        }

        val itemFinalWidth = width - lowerWidth

        // Set size
        val itemLayoutParams = item.layoutParams as FrameLayout.LayoutParams
        itemLayoutParams.width = itemFinalWidth
        item.layoutParams = itemLayoutParams

        // Horizontal padding for last item
        if (isLastItem) {
            // Only the last card gets padding of 16 on its left and right sides.
            LayoutUtil.setPadding(itemView, 16, 0, 16, 0)
        }
    }

    private fun enableDish() {
        imageLayout.alpha = 1f
        nameView.alpha = 1f
        descriptionView.alpha = 1f
        priceDiscountView.alpha = 1f
        priceView.alpha = 1f
        soldOutView.alpha = 1f

        item.isClickable = true
    }

    /**
     * Fades every child, the sold-out label included, to 15% opacity and stops the card taking
     * clicks. enableDish undoes both.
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
