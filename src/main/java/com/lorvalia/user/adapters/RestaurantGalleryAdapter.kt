/*
 * Shows restaurant gallery images in a RecyclerView, one row per image.
 */
package com.lorvalia.user.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvalia.network.model.image.Image
import com.lorvalia.user.R
import com.lorvalia.user.adapters.viewholders.GalleryVH

class RestaurantGalleryAdapter(private val gallery: List<Image>) : RecyclerView.Adapter<GalleryVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryVH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_restaurant_gallery, parent, false)
        return GalleryVH(v)
    }

    override fun onBindViewHolder(holder: GalleryVH, position: Int) {
        // Tells the holder whether the row is the first and whether it is the last, so a gallery
        // with one image passes true for both.
        holder.setViewSize(position == 0, position == gallery.size-1)
        holder.loadImage(gallery[position])
    }

    /**
     * Each position gets its own view type, so holders are reused only at the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return gallery.size
    }
}
