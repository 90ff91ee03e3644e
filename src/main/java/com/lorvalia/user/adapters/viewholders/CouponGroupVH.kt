/*
 * Renders one section of coupons that share a campaign type: a header with a title and count,
 * above a horizontal, snapping carousel of coupon cards. setup sorts the coupons by expiry and
 * fills the header. It then builds a CouponsAdapter, passing on the callbacks, restaurant id and
 * order total given to this holder, and attaches it with a horizontal LinearLayoutManager and a
 * LinearSnapHelper.
 */
package com.lorvalia.user.adapters.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.lorvalia.network.model.coupons.Coupon
import com.lorvalia.network.model.coupons.CouponCampaign
import com.lorvalia.user.R
import com.lorvalia.user.adapters.CouponsAdapter
import com.lorvalia.user.callbacks.CouponDismissCallback
import com.lorvalia.user.callbacks.CouponSelectionCallback

class CouponGroupVH(itemView: View,
                    private val couponDismissCallback: CouponDismissCallback,
                    private val couponSelectionCallback: CouponSelectionCallback?,
                    private val selectedRestaurantId: Int,
                    private val orderTotal: Float) : RecyclerView.ViewHolder(itemView) {

    private val groupTitle = itemView.findViewById<TextView>(R.id.coupon_group_title)
    private val groupSize = itemView.findViewById<TextView>(R.id.coupon_group_size)
    private val groupRecycler = itemView.findViewById<RecyclerView>(R.id.recycler_coupon_group)

    fun setup(type: CouponCampaign.CouponType, coupons: List<Coupon>) {

        // Orders the coupons with the soonest expiredAt first; no coupon is removed here, so every
        // coupon passed in is kept.
        val activeCoupons: List<Coupon> = coupons.sortedBy { it.expiredAt }

        // Setup header
        if(activeCoupons.size > 1) {
            // The count is set only for groups of two or more, so a single-coupon group leaves the
            // badge's visibility as it already was.
            groupSize.visibility = View.VISIBLE
            groupSize.text = activeCoupons.size.toString()
        }

        stringId(type).let {
            groupTitle.text = itemView.context.getString(it)
        }

        // Setup recyclerview

        val couponAdapter = CouponsAdapter(
                coupons = activeCoupons,
                couponDismissCallback = couponDismissCallback,
                couponSelectionCallback = couponSelectionCallback,
                selectedRestaurantId = selectedRestaurantId,
                orderTotal = orderTotal)

        val snapHelper = LinearSnapHelper()

        val context = itemView.context
        val llm = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Tells RecyclerView that adapter changes do not alter the carousel's own size, so it can
        // skip relayout of the parent.
        groupRecycler.setHasFixedSize(true)
        groupRecycler.adapter = couponAdapter
        groupRecycler.layoutManager = llm
        // Must come before attaching the snap helper: attachToRecyclerView throws
        // IllegalStateException if an OnFlingListener is already set, which is the case when this
        // holder is bound again with a new LinearSnapHelper.
        groupRecycler.onFlingListener = null

        snapHelper.attachToRecyclerView(groupRecycler)
    }

    /**
     * Used as an expression, the when must cover all four CouponType values, so adding a type
     * breaks compilation until it is given a title.
     */
    private fun stringId(type: CouponCampaign.CouponType): Int {
        return when (type) {
            CouponCampaign.CouponType.NewUser -> R.string.coupons_screen_section_title_welcome
            CouponCampaign.CouponType.Referral -> R.string.coupons_screen_section_title_referral
            CouponCampaign.CouponType.Restaurant -> R.string.coupons_screen_section_title_restaurants
            CouponCampaign.CouponType.Promotion -> R.string.coupons_screen_section_title_promotions
        }
    }
}
