/*
 * Lists coupon groups with one row per inner list. Each row is bound by a CouponGroupVH, which
 * receives the whole group and the campaign type of the group's first coupon.
 */
package com.lorvalia.user.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvalia.network.model.coupons.Coupon
import com.lorvalia.user.R
import com.lorvalia.user.adapters.viewholders.CouponGroupVH
import com.lorvalia.user.callbacks.CouponDismissCallback
import com.lorvalia.user.callbacks.CouponSelectionCallback

class CouponGroupAdapter(private val couponGroups: List<List<Coupon>>,
                         private val couponDismissCallback: CouponDismissCallback,
                         private val couponSelectionCallback: CouponSelectionCallback? = null,
                         private val selectedRestaurantId: Int = -1,
                         private val orderTotal: Float = -1f) : RecyclerView.Adapter<CouponGroupVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponGroupVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_coupon_group, parent, false)
        return CouponGroupVH(view, couponDismissCallback, couponSelectionCallback, selectedRestaurantId, orderTotal)
    }

    override fun onBindViewHolder(holder: CouponGroupVH, position: Int) {
        val group = couponGroups[position]
        // Each group needs at least one coupon, because the row's type is read from its first
        // element; an empty group throws IndexOutOfBoundsException here.
        holder.setup(group[0].couponCampaign.type, group)
    }

    override fun getItemCount(): Int {
        return couponGroups.size
    }
}
