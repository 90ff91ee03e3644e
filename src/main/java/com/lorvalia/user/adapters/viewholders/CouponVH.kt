/*
 * Binds a single coupon to a flippable card. The front is a CouponView and the back is a ticket
 * panel with a message, a help link and, for restaurant coupons, a button that opens that
 * restaurant. setup also decides what takes taps: the front, for selection, the whole FlipView, or
 * nothing. The two setViewSize overloads adjust the card's width and margins; the parameterless
 * one only adds a bottom margin.
 */
package com.lorvalia.user.adapters.viewholders

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvalia.network.model.coupons.Coupon
import com.lorvalia.network.model.coupons.CouponCampaign
import com.lorvalia.user.CouponHowItWorks
import com.lorvalia.user.R
import com.lorvalia.user.RestaurantActivity
import com.lorvalia.user.callbacks.CouponDismissCallback
import com.lorvalia.user.callbacks.CouponSelectionCallback
import com.lorvalia.user.helpers.utils.LayoutUtil
import com.lorvalia.user.views.CouponView
import com.vipulasri.ticketview.TicketView

import eu.davidea.flipview.FlipView

import java.io.Serializable

class CouponVH(itemView: View,
               private val couponDismissCallback: CouponDismissCallback,
               private val couponSelectionCallback: CouponSelectionCallback?,
               private val selectedRestaurantId: Int,
               private val orderTotal: Float) : RecyclerView.ViewHolder(itemView) {

    private val couponItem: FlipView = itemView.findViewById(R.id.coupon_item)
    private val couponView: CouponView = itemView.findViewById(R.id.coupon_item_front)
    private val backView: TicketView = itemView.findViewById(R.id.coupon_back_background)
    private val backMsg: TextView = itemView.findViewById(R.id.coupon_back_message)
    private val backHelp: TextView = itemView.findViewById(R.id.btn_back_help)
    private val backBtn: TextView = itemView.findViewById(R.id.btn_back_action)

    fun setup(coupon: Coupon) {

        val couponCampaign = coupon.couponCampaign

        // The front is drawn against the same restaurant id and order total used further down for
        // the validity check.
        couponView.showCoupon(coupon, selectedRestaurantId, orderTotal)
        couponView.setDismissBtnClickListener { _ ->
            couponDismissCallback.onCouponDismiss(coupon.id)
        }

        // Color.parseColor throws IllegalArgumentException if backgroundColor is not a color
        // string it can parse.
        backView.setBackgroundColor(Color.parseColor(couponCampaign.backgroundColor))

        // Every non-Restaurant type gets the referrer text; Restaurant coupons show their
        // restaurant's name and need restaurant to be non-null, or the !! throws.
        backMsg.text = if (couponCampaign.type != CouponCampaign.CouponType.Restaurant) {
            itemView.context.getString(R.string.coupons_screen_flip_text_referrer)
        } else {
            itemView.context.getString(R.string.coupons_screen_flip_text_restaurant, couponCampaign.restaurant!!.name)
        }

        backHelp.setOnClickListener {
            itemView.context.let {
                it.startActivity(Intent(it, CouponHowItWorks::class.java))
            }
        }

        // The button appears only for Restaurant coupons, the same case in which a restaurant is
        // placed in the intent below.
        backBtn.visibility = if (couponCampaign.type == CouponCampaign.CouponType.Restaurant) {
            View.VISIBLE
        } else {
            View.GONE
        }

        backBtn.setOnClickListener {
            itemView.context.let {
                it.startActivity(Intent(it, RestaurantActivity::class.java).apply {
                    // Sent under the key "Restaurant"; when the type is not Restaurant the button
                    // is GONE and receives no taps.
                    putExtra("Restaurant", couponCampaign.restaurant as Serializable?)
                })
            }
        }

        // There are three cases. With a callback and a valid coupon, only the front is clickable,
        // and it selects. When both the id and the total differ from -1 but no selection applies,
        // for example id 5 and total 20f with an invalid coupon, nothing is clickable. Otherwise,
        // when either value is -1, the FlipView takes taps.
        if (couponSelectionCallback != null && coupon.isValid(selectedRestaurantId, orderTotal)) {
            couponItem.isClickable = false
            couponView.isClickable = true
            couponView.setOnClickListener {
                couponSelectionCallback.onCouponSelection(coupon)
            }
        } else if (selectedRestaurantId != -1 && orderTotal != -1f) {
            couponItem.isClickable = false
            couponView.isClickable = false
        } else {
            couponItem.isClickable = true
            couponView.isClickable = false
        }
    }

    fun setViewSize(isLastItem: Boolean, isOnlyItem: Boolean) {

        if (!isOnlyItem) {
            val context = couponItem.context
            val displayMetrics = context.resources.displayMetrics
            val deviceWidth = displayMetrics.widthPixels
            // The division is integer division first: a width of 1080 gives 1080/100 = 10, times
            // 12 = 120, so the card is 960 px wide. A width of 1440 gives 168 rather than 172.8.
            val percentage = (deviceWidth / 100 * 12)
            val itemWidth = deviceWidth - percentage

            val lp = couponItem.layoutParams as RecyclerView.LayoutParams
            lp.width = itemWidth

            couponItem.layoutParams = lp

            // Every card in a multi-card row gets 16 on the left, and only the last adds 16 on the
            // right so the row ends with matching padding.
            if (!isLastItem) {
                LayoutUtil.setMargins(couponItem, 16, 0, 0, 0)
            } else {
                LayoutUtil.setMargins(couponItem, 16, 0, 16, 0)
            }

        } else {
            // A lone card keeps its layout width and gets 16 on both sides.
            LayoutUtil.setMargins(couponItem, 16, 0, 16, 0)
        }
    }

    fun setViewSize() {
        // Sets only a bottom margin of 16, leaving the width as it is.
        LayoutUtil.setMargins(couponItem, 0, 0, 0, 16)
    }
}
