/*
 * Lists single coupons in a RecyclerView with one CouponVH per row. Every holder gets the same
 * dismiss and selection callbacks, restaurant id and order total.
 */
package com.lorvalia.user.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvalia.network.model.coupons.Coupon
import com.lorvalia.user.R
import com.lorvalia.user.adapters.viewholders.CouponVH
import com.lorvalia.user.callbacks.CouponDismissCallback
import com.lorvalia.user.callbacks.CouponSelectionCallback

class CouponsAdapter(private val coupons: List<Coupon>,
                     private val couponDismissCallback: CouponDismissCallback,
                     private val couponSelectionCallback: CouponSelectionCallback?,
                     private val selectedRestaurantId: Int,
                     private val orderTotal: Float) : RecyclerView.Adapter<CouponVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_coupon, parent, false)
        return CouponVH(view, couponDismissCallback, couponSelectionCallback, selectedRestaurantId, orderTotal)
    }

    override fun onBindViewHolder(holder: CouponVH, position: Int) {
        val coupon = coupons[position]
        // The first flag marks the last row and the second marks a list of one. With three
        // coupons, position 2 gets (true, false); with one coupon, position 0 gets (true, true).
        // It is set on every bind because holders are reused across positions.
        holder.setViewSize(position == coupons.size - 1, coupons.size == 1)
        holder.setup(coupon)
    }

    override fun getItemCount(): Int {
        return coupons.size
    }
}
