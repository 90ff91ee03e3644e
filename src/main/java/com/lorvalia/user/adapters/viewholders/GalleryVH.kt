/*
 * Binds one image card in a horizontal gallery. loadImage fetches the original-size image with
 * Glide while a progress bar shows. setViewSize makes the card most of the screen width and sets
 * its edge margins by its position in the list.
 */
package com.lorvalia.user.adapters.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lorvalia.network.model.image.Image
import com.lorvalia.user.app.R
import com.lorvalia.user.helpers.utils.LayoutUtil
import com.lorvalia.user.listeners.others.ImageLoadingListener

class GalleryVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val restaurantImageLayout: CardView = itemView.findViewById(R.id.restaurant_image_layout)
    private val restaurantImage: ImageView = itemView.findViewById(R.id.restaurant_image)
    private val restaurantImageLoading: ProgressBar = itemView.findViewById(R.id.restaurant_image_loading)

    fun loadImage(image: Image) {
        Glide.with(itemView)
                .load(image.original)
                .listener(ImageLoadingListener(restaurantImageLoading))
                .into(restaurantImage)
    }

    fun setViewSize(isFirstItem: Boolean, isLastItem: Boolean) {
        val displayWidth = restaurantImageLayout.context.resources.displayMetrics.widthPixels
        // Division happens before multiplication in integers, so the cut is rounded down to whole
        // hundreds of pixels. For a 1080 px screen: 1080/100 = 10, times 15 = 150, giving a 930 px
        // card.
        val itemWidth = displayWidth - ((displayWidth / 100) * 15)
        // This cast needs the card to be the item's root view, laid out directly by the
        // RecyclerView. Otherwise it throws ClassCastException.
        val params = restaurantImageLayout.layoutParams as RecyclerView.LayoutParams
        params.width = itemWidth
        restaurantImageLayout.layoutParams = params
        // The first card gets a left margin of 24. Middle cards get 22 on the left. The last card
        // gets 22 on the left and 24 on the right. A single-item list takes the first branch, so
        // it gets no right margin.
        if (isFirstItem) {
            LayoutUtil.setMargins(restaurantImageLayout, 24, 0, 0, 0)
        } else if (isLastItem) {
            LayoutUtil.setMargins(restaurantImageLayout, 22, 0, 24, 0)
        } else {
            LayoutUtil.setMargins(restaurantImageLayout, 22, 0, 0, 0)
        }
    }

}
