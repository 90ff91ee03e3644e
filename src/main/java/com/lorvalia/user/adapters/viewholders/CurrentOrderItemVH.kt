/*
 * Binds one current order to a recycled list row: the restaurant header, order number and item
 * count, pick-up time, a live countdown, and the directions, review and payment-warning controls.
 * setupCurrentOrder is the entry point. It cancels the row's previous countdown, sets each view
 * from the order's status and dates, then installs click listeners that capture this order.
 * setTimer and its countdown callbacks share the timer field and the directions button with
 * setupCurrentOrder, so a running countdown can later reveal directions that binding hid. Taps
 * open order details, the dialer, navigation or the rating screen, or record the payment-warning
 * dismissal through SessionHandler.
 */
package com.lorvalia.user.adapters.viewholders

import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lorvalia.network.SessionHandler
import com.lorvalia.network.model.order.Order
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.OrderDetailsActivity
import com.lorvalia.user.OrderRatingActivity
import com.lorvalia.user.app.R
import com.lorvalia.user.callbacks.OrderCancellationCallback
import com.lorvalia.user.helpers.analytics.Analytics
import com.lorvalia.user.helpers.analytics.Event
import com.lorvalia.user.helpers.analytics.actions.Action
import com.lorvalia.user.helpers.analytics.actions.Screen
import com.lorvalia.user.helpers.utils.GeneralUtil
import com.lorvalia.user.listeners.others.ImageLoadingListener
import com.lorvalia.user.views.OrderUpdatesView

import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Takes the cancellation callback once at construction, so every order bound to this row passes
 * the same callback to OrderUpdatesView.
 */
class CurrentOrderItemVH(itemView: View, private val cancellationCallback: OrderCancellationCallback) :
        RecyclerView.ViewHolder(itemView) {

    private val restaurantImageLoading: ProgressBar = itemView.findViewById(R.id.restaurant_image_loading)
    private val restaurantImage: ImageView = itemView.findViewById(R.id.restaurant_image)
    private val restaurantName: TextView = itemView.findViewById(R.id.restaurant_name)
    private val restaurantPhone: TextView = itemView.findViewById(com.lorvalia.user.R.id.restaurant_phone)
    private val restaurantPhoneBlur: ImageView = itemView.findViewById(com.lorvalia.user.R.id.restaurant_phone_blur)
    private val orderTitleLayout: LinearLayout = itemView.findViewById(com.lorvalia.user.R.id.order_title_layout)
    private val orderId: TextView = itemView.findViewById(com.lorvalia.user.R.id.order_id)
    private val orderDescription: TextView = itemView.findViewById(com.lorvalia.user.R.id.order_description)
    private val orderDeliveryTimeLayout: LinearLayout = itemView.findViewById(com.lorvalia.user.R.id.order_delivery_time_layout)
    private val orderDeliveryTime: TextView = itemView.findViewById(com.lorvalia.user.R.id.order_delivery_time)
    private val orderDeliveryTimeLabel: TextView = itemView.findViewById(com.lorvalia.user.R.id.order_delivery_time_label)
    private val orderTimer: TextView = itemView.findViewById(com.lorvalia.user.R.id.order_timer)
    private val btnDirections: TextView = itemView.findViewById(com.lorvalia.user.R.id.btn_directions)
    private val btnReview: TextView = itemView.findViewById(com.lorvalia.user.R.id.btn_review)
    private val orderUpdates: OrderUpdatesView = itemView.findViewById(com.lorvalia.user.R.id.order_updates)
    private val layoutPaymentWarning: LinearLayout = itemView.findViewById(com.lorvalia.user.R.id.layout_payment_warning)
    private val btnDismissPaymentWarning: TextView = itemView.findViewById(com.lorvalia.user.R.id.button_payment_warning_dismiss)
    /**
     * Holds the countdown started for the bound order; it stays null until a cooking order with a
     * future delivery date is bound, and it keeps the old reference after cancel, which a later
     * cancel call tolerates.
     */
    private var timer: CountDownTimer? = null

    /**
     * Recycled rows keep the text and visibility of the previous order, so visibility is set
     * explicitly in each branch below rather than relying on layout defaults.
     */
    fun setupCurrentOrder(order: Order) {
        // The countdown of the order this row showed before stops here.
        timer?.cancel()

        // Without a restaurant, the image, name and phone views keep whatever the previously bound
        // order left in them.
        order.restaurant?.let {
            val imageSmallUrl: String? = it.imageSmall
            val name: String? = it.name
            val phoneNumber: String? = it.phoneNumber

            if (imageSmallUrl != null) {
                Glide.with(itemView.context)
                        .load(imageSmallUrl)
                        .listener(ImageLoadingListener(restaurantImageLoading))
                        .into(restaurantImage)
            } else {
                // Clearing cancels any pending load from the previous binding and empties the
                // reused image view.
                Glide.with(itemView.context).clear(restaurantImage)
            }

            restaurantName.text = name
            // While waiting, the blurred placeholder hides the number whatever phoneNumber holds;
            // otherwise the placeholder is hidden and the number shows only when present.
            if (order.status == Order.STATUS_WAITING) {
                restaurantPhoneBlur.visibility = View.VISIBLE
                restaurantPhone.visibility = View.GONE
            } else {
                if (phoneNumber == null) {
                    restaurantPhone.visibility = View.GONE
                    restaurantPhoneBlur.visibility = View.GONE
                } else {
                    restaurantPhoneBlur.visibility = View.GONE
                    restaurantPhone.text = phoneNumber
                    restaurantPhone.visibility = View.VISIBLE
                }
            }
        }

        orderId.text = "#" + order.id
        // The count is passed as a string argument to the format resource, so an order with no
        // items shows "0".
        orderDescription.text = itemView.context.getString(com.lorvalia.user.R.string.current_orders_order_item_count, order.orderItems.size.toString())

        val now = Calendar.getInstance().time
        // insertedAt must be set; a null value throws here before the rest of the row is bound.
        val inserted = order.insertedAt!!
        val calendar = Calendar.getInstance()
        calendar.time = inserted
        // Fallback delivery time is fifteen minutes after insertion, e.g. inserted at 12:00 with
        // no deliveryDate gives 12:15.
        calendar.add(Calendar.MINUTE, 15)
        var deliveryDate: Date? = order.deliveryDate
        if (deliveryDate == null) {
            deliveryDate = calendar.time
        }

        if (order.isFinalStatus)
            btnDirections.visibility = View.GONE
        else if (TimeUnit.MILLISECONDS.toMinutes(deliveryDate!!.time - now.time) <= 15)
            btnDirections.visibility = View.VISIBLE
        else
            btnDirections.visibility = View.GONE

        if (deliveryDate != null && !order.isFinalStatus) {
            // Only cooking orders get a countdown; other active statuses hide the timer, and
            // directions keep what the fifteen-minute check set.
            if (order.status == Order.STATUS_COOKING)
                setTimer(deliveryDate)
            else
                orderTimer.visibility = View.GONE

            orderDeliveryTimeLayout.visibility = View.VISIBLE
            // The day is shown with the time or interval that follows the label.
            orderDeliveryTimeLabel.text = itemView.context.getString(com.lorvalia.user.R.string.checkout_pick_up_time)
            val deliveryTime: CharSequence
            if (order.status == Order.STATUS_WAITING) {
                val closingDate = if (order.restaurant != null)
                    order.restaurant.getClosingDate(deliveryDate)
                else
                    null
                // With a closing date, the pick-up window runs from the delivery time to closing;
                // otherwise the day and time are shown.
                deliveryTime = if (closingDate != null)
                    GeneralUtil.getDeliveryDateInterval(itemView.context, deliveryDate, closingDate)
                else
                    GeneralUtil.formatDate(itemView.context, deliveryDate)
            } else {
                if (order.status == Order.STATUS_READY)
                    // A ready order shows the "now" string instead of a formatted date.
                    deliveryTime = itemView.context.getString(com.lorvalia.user.R.string.now)
                else
                    deliveryTime = GeneralUtil.formatDate(itemView.context, deliveryDate)
            }
            orderDeliveryTime.text = deliveryTime
        } else {
            // INVISIBLE hides the delivery-time block but keeps its space in the layout, unlike
            // GONE.
            orderDeliveryTimeLayout.visibility = View.INVISIBLE
            orderTimer.visibility = View.GONE
        }

        // The warning is read from the session on each bind, so a dismissal on one row only
        // affects rows bound afterwards.
        if (SessionHandler.getInstance(itemView.context).canShowPaymentWarning()) {
            layoutPaymentWarning.visibility = View.VISIBLE
        } else {
            layoutPaymentWarning.visibility = View.GONE
        }

        // Only completed or abandoned orders without a review offer the review button;
        // OrderUpdatesView is set up with the same order and callback in both branches.
        if (order.status == Order.STATUS_COMPLETED || order.status == Order.STATUS_ABANDONED) {
            if (order.review == null)
                btnReview.visibility = View.VISIBLE
            else
                btnReview.visibility = View.GONE
            orderUpdates.setup(order, cancellationCallback)
        } else {
            btnReview.visibility = View.GONE
            orderUpdates.setup(order, cancellationCallback)
        }

        // Listeners are replaced on every bind so each tap acts on the order bound last, not on
        // one captured by an earlier binding of this row.
        setClickListeners(order)
    }

    /**
     * Starts a one-second countdown to deliveryDate and stores it in timer so the next bind can
     * cancel it; a date not after now shows directions at once.
     */
    private fun setTimer(deliveryDate: Date) {
        val now = Calendar.getInstance().time
        val timerLabel = itemView.context.getString(com.lorvalia.user.R.string.current_orders_order_timer)
        if (deliveryDate.after(now)) {
            val diff = deliveryDate.time - now.time
            // diff is the remaining time in milliseconds, e.g. 1 h 5 min 30 s to go gives
            // 3,930,000.
            timer = object : CountDownTimer(diff, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Each unit comes from integer division then modulo: 3,930,000 / 3,600,000 = 1
                    // hour; 3,930,000 / 60,000 = 65, and 65 % 60 = 5 minutes; 3,930 % 60 = 30
                    // seconds, shown as 01:05:30.
                    val hours = millisUntilFinished / (1000 * 60 * 60) % 24
                    val minutes = millisUntilFinished / (1000 * 60) % 60
                    val seconds = millisUntilFinished / 1000 % 60
                    val formatter = DecimalFormat("00")
                    val hoursString = formatter.format(hours)
                    val minutesString = formatter.format(minutes)
                    val secondsString = formatter.format(seconds)
                    orderTimer.text = "$timerLabel $hoursString:$minutesString:$secondsString"
                    // Stops early once under an hour and fewer than Restaurant.getPreparationTime()
                    // minutes remain, then swaps the timer for directions.
                    if(hours == 0L && minutes < Restaurant.getPreparationTime()) {
                        // Cancelling from inside onTick stops further ticks and onFinish, so the
                        // end state is set directly in the next two lines.
                        cancel()
                        orderTimer.visibility = View.GONE
                        btnDirections.visibility = View.VISIBLE
                    }
                }

                // Reached only when the countdown runs out without the early stop, leaving the
                // same end state.
                override fun onFinish() {
                    orderTimer.visibility = View.GONE
                    btnDirections.visibility = View.VISIBLE
                }
            }.start()
            // The timer is made visible after it starts, since a reused row may have it hidden
            // from a previous order.
            orderTimer.visibility = View.VISIBLE
        } else {
            orderTimer.visibility = View.GONE
            btnDirections.visibility = View.VISIBLE
        }
    }

    private fun setClickListeners(order: Order) {
        orderTitleLayout.setOnClickListener {
            val intent = Intent(itemView.context, OrderDetailsActivity::class.java)
            intent.putExtra("IdOrderSelected", order.id)
            itemView.context.startActivity(intent)
        }

        restaurantPhone.setOnClickListener {
            // Taps do nothing when the restaurant or its number is null; ACTION_DIAL only opens
            // the dialer with the number filled in and places no call.
            order.restaurant?.let { restaurant ->
                restaurant.phoneNumber?.let { phoneNumber ->
                    Analytics.logEvent(it.context, Event.Interaction(Screen.ORDERS, Action.ORDER_PHONE_NUMBER))
                    val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
                    itemView.context.startActivity(callIntent)
                }
            }
        }

        btnDirections.setOnClickListener {
            // Coordinates are read with longitude at index 0 and latitude at index 1; navigation
            // starts only when both are present.
            val restaurantLatitude = order.restaurant?.location?.coordinates?.get(1)?.toDouble()
            val restaurantLongitude = order.restaurant?.location?.coordinates?.get(0)?.toDouble()
            if (restaurantLatitude != null && restaurantLongitude != null) {
                Analytics.logEvent(it.context, Event.Interaction(Screen.ORDERS, Action.ORDER_GET_DIRECTIONS))
                GeneralUtil.startNavigation(itemView.context, restaurantLatitude, restaurantLongitude)
            }
        }

        btnReview.setOnClickListener {
            val intent = Intent(itemView.context, OrderRatingActivity::class.java)
            // The whole order goes into the intent, so Order must be a type putExtra accepts, such
            // as Parcelable or Serializable.
            intent.putExtra("Order", order)
            itemView.context.startActivity(intent)
        }

        btnDismissPaymentWarning.setOnClickListener {
            layoutPaymentWarning.visibility = View.GONE
            // The dismissal is recorded in the session after this row's warning is hidden; other
            // rows pick it up only when they are next bound.
            SessionHandler.getInstance(itemView.context).dontShowPaymentWarning()
        }
    }
}
