/*
 * Finishes checkout once an order request returns. On success it logs the end of payment, stores
 * or clears the preferred card in SessionHandler, and opens HomeActivity as a fresh task carrying
 * the OrderPlaced extra. On failure, error ids 50 and 51 that carry an orderId are shown inline on
 * CheckoutActivity with the order number. Every other failure clears that inline message and goes
 * to ErrorUtil.
 */
package com.lorvalia.user.listeners.order

import android.content.Intent
import com.lorvalia.network.SessionHandler
import com.lorvalia.network.callbacks.order.OrderCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.order.CreditCard
import com.lorvalia.network.model.order.Order
import com.lorvalia.user.CheckoutActivity
import com.lorvalia.user.HomeActivity
import com.lorvalia.user.R
import com.lorvalia.user.helpers.analytics.Analytics
import com.lorvalia.user.helpers.analytics.Event
import com.lorvalia.user.helpers.analytics.actions.Action
import com.lorvalia.user.helpers.analytics.actions.Screen
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class CreateOrderListener(
    private val activity: CheckoutActivity,
    private val selectedCard: CreditCard? = null
) :
    OrderCallback {
    override fun onSuccess(response: Response<Order>?) {
        Analytics.logEvent(
            activity,
            Event.Interaction(Screen.CHECKOUT, Action.PAYMENT_ENDED)
        )

        val intent = Intent(activity, HomeActivity::class.java)
        intent.putExtra("OrderPlaced", "OrderPlaced")
        // NEW_TASK combined with CLEAR_TASK drops the whole back stack, checkout included, so Back
        // from HomeActivity cannot lead to the finished checkout.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // Save the new preferred payment method if not null, or delete it if null
        if (selectedCard != null) {
            // The selected card must carry an id here. A null id makes the !! throw before
            // navigation happens.
            SessionHandler.getInstance(activity).savePreferredPaymentMethod(selectedCard.id!!)
        } else {
            // No card selected means the stored preference is removed, not left from an earlier
            // order.
            SessionHandler.getInstance(activity).deletePreferredPaymentMethod()
        }

        activity.startActivity(intent)
        activity.finish()
    }

    override fun onError(error: Error?, call: Call<Order>?, t: Throwable?) {
        val orderId: Int? = error?.parameters?.orderId
        // All three checks are needed: orderId comes only from the error's parameters, and only
        // ids 50 and 51 get a custom message. For example, id 50 with orderId 12 shows the
        // order-title string, then " #12 - ", then error_50.
        if (orderId != null && error != null && (error.id == 50 || error.id == 51)) {
            Analytics.logEvent(
                activity,
                Event.Interaction(Screen.CHECKOUT, Action.PAYMENT_FAILED)
            )
            val errorMessage = StringBuilder()
            errorMessage.append(activity.getString(R.string.current_orders_order_title))
            errorMessage.append(" #")
            errorMessage.append(orderId.toString())
            errorMessage.append(" - ")
            when (error.id) {
                50 -> errorMessage.append(activity.getString(R.string.error_50))
                51 -> errorMessage.append(activity.getString(R.string.error_51))
            }
            activity.displayError(errorMessage.toString())
        } else {
            // The inline message is cleared first, so an earlier payment error does not stay on
            // screen while ErrorUtil handles this one.
            activity.dismissError()
            ErrorUtil.handleError(activity, error, t)
        }
    }
}
