/*
 * Builds the home list of current orders. A prompt to enable push notifications may come first,
 * and a referral cross-selling row may follow the first order. getItemCount and getItemViewType
 * work out these extra rows from session and notification checks on each call, and
 * onBindViewHolder subtracts them again to find the order for a position. updateUser and
 * removePushNotificationAlert send single-row notifications, so the rows these methods compute
 * must already match what is notified.
 */
package com.lorvalia.user.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvalia.network.SessionHandler
import com.lorvalia.network.model.order.Order
import com.lorvalia.user.R
import com.lorvalia.user.adapters.viewholders.CouponCrossSellingVH
import com.lorvalia.user.adapters.viewholders.CurrentOrderItemVH
import com.lorvalia.user.adapters.viewholders.EnablePushAlertVH
import com.lorvalia.user.callbacks.OrderCancellationCallback
import com.lorvalia.user.helpers.utils.GeneralUtil

class HomeCurrentOrdersAdapter(private val context: Context,
                               private val cancellationCallback: OrderCancellationCallback,
                               private val currentOrders: List<Order>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * ENABLE_PUSH appears only at position 0. COUPON_CROSS_SELLING appears at position 1 without
     * the prompt or at 2 with it. Every other position is ORDER.
     */
    private val ENABLE_PUSH = 1
    private val COUPON_CROSS_SELLING = 2
    private val ORDER = 3

    /**
     * When non-null and there are orders, the cross-selling row is counted, and binding that row
     * dereferences this with !!.
     */
    private var userReferralCode: String? = null

    init{
        // The saved user is read once at construction; later changes reach the adapter only
        // through updateUser.
        SessionHandler.getInstance(context).getSavedUser()?.let { user ->
            userReferralCode = user.referralCode
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ENABLE_PUSH) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_enable_push_notifications, parent, false)
            // The holder receives removePushNotificationAlert as a function reference.
            EnablePushAlertVH(view, ::removePushNotificationAlert)
        } else if (viewType == COUPON_CROSS_SELLING) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_coupon_cross_selling, parent, false)
            CouponCrossSellingVH(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_current_order, parent, false)
            CurrentOrderItemVH(view, cancellationCallback)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        if (type == ENABLE_PUSH) {
            (holder as EnablePushAlertVH).setup()
        } else if (type == COUPON_CROSS_SELLING) {
            (holder as CouponCrossSellingVH).setup(userReferralCode!!)
        } else {
            // Skip the push alert and cross-selling rows shown before this order
            var itemPosition = position
            // Example with the prompt and the cross-selling row: position 1 maps to order 0, and
            // position 3 subtracts one here and one for row 2, giving order 1.
            if (position > 0 && getItemViewType(0) == ENABLE_PUSH) {
                itemPosition--
            }
            // Row 1 is cross-selling only when there is no prompt, and row 2 only when there is
            // one, so at most one of this check and the next applies.
            if (position > 1 && getItemViewType(1) == COUPON_CROSS_SELLING) {
                itemPosition--
            }
            if (position > 2 && getItemViewType(2) == COUPON_CROSS_SELLING) {
                itemPosition--
            }
            (holder as CurrentOrderItemVH).setupCurrentOrder(currentOrders[itemPosition])
        }
    }

    override fun getItemCount(): Int {
        var count = currentOrders.size
        // The cross-selling row is counted only when at least one order exists, since it sits
        // after the first order.
        if (userReferralCode != null && currentOrders.isNotEmpty()) {
            count += 1
        }
        // This is the same condition getItemViewType checks for position 0, so the count and the
        // prompt row agree.
        if (SessionHandler.getInstance(context).canAskNotificationsChange() && !GeneralUtil.canShowNotifications(context)) {
            count += 1
        }
        return count
    }

    fun updateUser() {
        // Re-reads the saved user and notifies the cross-selling row (position 1, or 2 below the
        // prompt) on insertion, removal or change. Nothing is notified when the code is unchanged,
        // or when there are no orders and so no such row.
        val newUserReferralCode = SessionHandler.getInstance(context).getSavedUser()?.referralCode
        // The slot is computed before the state changes, using the current prompt check.
        val position = if (getItemViewType(0) == ENABLE_PUSH) 2 else 1
        when {
            currentOrders.isEmpty() -> userReferralCode = newUserReferralCode
            userReferralCode != null && newUserReferralCode == null -> {
                userReferralCode = null
                notifyItemRemoved(position)
            }
            userReferralCode == null && newUserReferralCode != null -> {
                userReferralCode = newUserReferralCode
                notifyItemInserted(position)
            }
            userReferralCode != newUserReferralCode -> {
                userReferralCode = newUserReferralCode
                notifyItemChanged(position)
            }
        }
    }

    private fun removePushNotificationAlert() {
        // This only sends the removal; getItemCount and getItemViewType drop the row only once the
        // session and notification checks they read stop allowing it.
        notifyItemRemoved(0)
    }

    override fun getItemViewType(position: Int): Int{
        // The getItemViewType(0) call in the second branch recurses one level and decides whether
        // the cross-selling slot is position 1 or 2.
        return if(position == 0 && !GeneralUtil.canShowNotifications(context) && SessionHandler.getInstance(context).canAskNotificationsChange()) ENABLE_PUSH
        else if((position == 1 && getItemViewType(0) == ORDER) || (position == 2 && getItemViewType(0) == ENABLE_PUSH)){
            if(userReferralCode != null) COUPON_CROSS_SELLING else ORDER
        } else ORDER
    }

    override fun getItemId(position: Int): Long {
        // Ids equal positions, so an item's id changes whenever rows are inserted or removed
        // before it.
        return position.toLong()
    }
}
