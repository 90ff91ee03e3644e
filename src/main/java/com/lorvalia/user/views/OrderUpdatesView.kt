/*
 * Renders an order's progress as a vertical timeline of up to six status rows, rebuilt by each
 * call to setup with an order and an optional cancellation callback. setup first wires the buttons
 * and picks a colour scheme, hides every row, then fills the rows from the placement time and the
 * status updates replayed oldest first, so a later update overwrites what an earlier one wrote
 * into the same row. A row's wording depends both on the update being replayed and on the order's
 * current status, which decides between a spinner with present-tense text and a finished icon with
 * a timestamp. Apart from click listeners the view keeps no order data between calls, so setup can
 * be called again to refresh it.
 */
package com.lorvalia.user.views

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lorvalia.network.model.order.Order
import com.lorvalia.network.model.order.OrderStatusUpdate
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.OrderPickupPinActivity
import com.lorvalia.user.R
import com.lorvalia.user.callbacks.OrderCancellationCallback
import com.lorvalia.user.helpers.utils.GeneralUtil

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Every findViewById lookup below relies on R.layout.view_order_updates providing each referenced
 * id with the matching view type.
 */
class OrderUpdatesView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Labels are read once at construction, so they keep the language active when the view was
     * created.
     */
    private val placedString: String = context.getString(R.string.order_update_placed)
    private val awaitingString: String = context.getString(R.string.order_update_awaiting)
    private val acceptedString: String = context.getString(R.string.order_update_accepted)
    private val cookingString: String = context.getString(R.string.order_update_cooking)
    private val cookedString: String = context.getString(R.string.order_update_cooked)
    private val readyString: String = context.getString(R.string.order_update_ready)
    private val completeString: String = context.getString(R.string.order_update_complete)
    private val canceledString: String = context.getString(R.string.order_update_canceled)
    private val rejectedString: String = context.getString(R.string.order_update_rejected)
    private val refundedString: String = context.getString(R.string.order_update_refunded)

    /**
     * Drawable ids placed at the left of a row once its step has finished, been cancelled or been
     * rejected; the state methods pass 0 instead to remove the icon while a step is still in
     * progress.
     */
    private val completedIcon: Int = R.drawable.ic_previous_state
    private val canceledIcon: Int = R.drawable.ic_previous_state_canceled
    private val rejectedIcon: Int = R.drawable.ic_previous_state_rejected

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating into this frame makes the layout's views children of this view, which is what
        // lets the methods below reach them through findViewById.
        inflater.inflate(R.layout.view_order_updates, this)
    }

    /**
     * order.insertedAt must be set, or setupState1 throws. Passing a callback both allows the
     * cancel button, while the order is waiting, and selects the dark-text-on-white scheme;
     * passing null gives the white-text scheme and keeps the cancel button hidden.
     */
    fun setup(order: Order, cancellationCallback: OrderCancellationCallback?) {
        // Set Listeners
        setListeners(order, cancellationCallback)

        // Set theme
        if (cancellationCallback != null) {
            setBlackTheme()
        }
        else {
            setLightTheme()
        }

        // Clear View
        clear()

        // Setup State 1 (Order Placed)
        setupState1(order, cancellationCallback != null)

        // Setup State 2 (Awaiting)
        setupState2(order)

        // Setup Order Updates States
        val sortedStatusUpdates = order.orderStatusUpdates?.sortedBy { it.updatedTime }
        // Sorted ascending by updatedTime, so the newest update is applied last and wins. A null
        // list skips the replay, and statuses not listed below are ignored.
        sortedStatusUpdates?.forEach { statusUpdate ->
            when (statusUpdate.status) {
                // Row 2 gets stamped as accepted with the time of this cooking update.
                Order.STATUS_COOKING -> {
                    // Setup State 2 (Accepted) and State 3 (Cooking)
                    setupState2(order, statusUpdate)
                    setupState3(order, statusUpdate)
                }
                // With the order currently ready, row 3 shows cooked at this update's time,
                // because the status is no longer cooking, and row 4 shows ready with the PIN
                // button.
                Order.STATUS_READY -> {
                    // Setup State 3 (Cooked) and State 4 (Ready) - if order went from in kitchen => ready
                    setupState3(order, statusUpdate)
                    setupState4(order, statusUpdate)
                }
                // Row 4 shows the complete text stamped with this update's time, since the current
                // status is no longer ready.
                Order.STATUS_COMPLETED, Order.STATUS_ABANDONED -> {
                    // Setup State 3 (Cooked) and State 4 (Complete) - if order went from ready => complete
                    setupState3(order, statusUpdate)
                    setupState4(order, statusUpdate)
                }
                // The whole sorted list is passed so setupState5 can tell whether cooking had
                // started before the cancellation.
                Order.STATUS_CANCELED -> {
                    // Setup State 5 (Canceled/Rejected)
                    setupState5(statusUpdate, sortedStatusUpdates, order)
                }
                Order.STATUS_REFUNDED -> {
                    // Setup State 6 (Refunded)
                    setupState6(statusUpdate)
                }
            }
        }
    }

    private fun setupState1(order: Order, canCancel: Boolean) {
        // insertedAt!! throws if the order has no placement time.
        findViewById<TextView>(R.id.order_state1).text = getStateText(placedString, order.insertedAt!!)
        findViewById<TextView>(R.id.order_state1).visibility = View.VISIBLE

        // Setup cancellation button
        if (order.status == Order.STATUS_WAITING && canCancel) {
            // Shown only while the order is waiting and a callback was given; setListeners
            // attaches the click handler under the same callback condition.
            findViewById<TextView>(R.id.btn_cancel).visibility = View.VISIBLE
        }
        else {
            findViewById<TextView>(R.id.btn_cancel).visibility = View.GONE
        }
    }

    private fun setupState2(order: Order, statusUpdate: OrderStatusUpdate? = null) {
        // The awaiting branch runs while the order is still waiting, even if an update was passed,
        // or when no update was passed at all.
        if (order.status == Order.STATUS_WAITING || statusUpdate == null) {
            // Show waiting text
            findViewById<ProgressBar>(R.id.loading_order_state_2).visibility = View.VISIBLE

            findViewById<TextView>(R.id.order_state2).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            findViewById<TextView>(R.id.order_state2).text = awaitingString

            // Awaiting extra message depends on how long the order has been waiting
            val timeConstraintsMessage = if (TimeUnit.MILLISECONDS.toMinutes(Calendar.getInstance().time.time - order.insertedAt!!.time) > 2)
                context.getString(R.string.order_update_awaiting_longer_message)
            else
                context.getString(R.string.order_update_awaiting_message)

            findViewById<TextView>(R.id.order_state2_message).text = timeConstraintsMessage
        }
        else {
            // Show accepted text
            findViewById<ProgressBar>(R.id.loading_order_state_2).visibility = View.GONE

            findViewById<TextView>(R.id.order_state2).setCompoundDrawablesWithIntrinsicBounds(completedIcon, 0, 0, 0)
            findViewById<TextView>(R.id.order_state2).text = getStateText(acceptedString, statusUpdate.updatedTime)
        }

        // Hide extra awaiting text unless the order is waiting and the restaurant is open
        val isClosed = order.restaurant?.isClosed ?: true
        if (order.status != Order.STATUS_WAITING || isClosed) {
            findViewById<TextView>(R.id.order_state2_message).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.order_state2_message).visibility = View.VISIBLE
        }

        // Show state 2
        findViewById<TextView>(R.id.order_state2).visibility = View.VISIBLE
        // The container is shown again here because clear hid it; setupState5 may later hide the
        // text inside it.
        findViewById<LinearLayout>(R.id.layout_order_state2).visibility = View.VISIBLE
    }

    private fun setupState3(order: Order, statusUpdate: OrderStatusUpdate) {
        // Worked in minutes, with a null kitchenDelay counted as 0: a delay of 5 plus a
        // preparation time of 10 gives 15, so at 12:00 preparationTimeAhead becomes 12:15.
        val totalPreparationTime = (order.kitchenDelay ?: 0) + Restaurant.getPreparationTime()
        val preparationTimeAhead = Calendar.getInstance()
        preparationTimeAhead.add(Calendar.MINUTE, totalPreparationTime)
        // Null when there is no delivery date; the == true check below treats that as not early.
        val orderIsReadyEarlier = order.deliveryDate?.after(preparationTimeAhead.time)

        if (order.status == Order.STATUS_COOKING) {
            // Show cooking text
            findViewById<ProgressBar>(R.id.loading_order_state_3).visibility = View.VISIBLE
            findViewById<TextView>(R.id.order_state3).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

            // Verify order ready earlier
            val cookingText = if (orderIsReadyEarlier == true) {
                // The same calendar is reused to work back from the delivery date: a 13:00
                // delivery minus 15 minutes gives a 12:45 start, which the ahead text shows. This
                // branch runs only when delivery is later than now plus the preparation time.
                preparationTimeAhead.time = order.deliveryDate!!
                preparationTimeAhead.add(Calendar.MINUTE, -totalPreparationTime)
                getStateText(context.getString(R.string.order_update_ahead), preparationTimeAhead.time)
            }
            else {
                cookingString
            }

            findViewById<TextView>(R.id.order_state3).text = cookingText
        }
        else {
            // Show cooked text
            findViewById<ProgressBar>(R.id.loading_order_state_3).visibility = View.GONE

            findViewById<TextView>(R.id.order_state3).setCompoundDrawablesWithIntrinsicBounds(completedIcon, 0, 0, 0)
            // The time shown is that of the update passed in, which for ready or completed updates
            // is when that later status arrived.
            findViewById<TextView>(R.id.order_state3).text = getStateText(cookedString, statusUpdate.updatedTime)
        }

        findViewById<TextView>(R.id.order_state3).visibility = View.VISIBLE
    }

    private fun setupState4(order: Order, statusUpdate: OrderStatusUpdate) {
        // The ready text carries no time, and only this branch makes the PIN button visible.
        if (order.status == Order.STATUS_READY) {
            // Show ready text
            findViewById<ProgressBar>(R.id.loading_order_state_4).visibility = View.VISIBLE

            findViewById<TextView>(R.id.order_state4).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            findViewById<TextView>(R.id.order_state4).text = readyString

            // Show pick up PIN button
            val pinTitle = context.getString(R.string.pin_screen_pin_title)
            // The two spaces after the colon are part of the button label.
            val orderPin = "$pinTitle:  ${order.formattedPin}"
            findViewById<TextView>(R.id.btn_pin).text = orderPin
            findViewById<TextView>(R.id.btn_pin).visibility = View.VISIBLE
        }
        else {
            // Show complete text
            findViewById<ProgressBar>(R.id.loading_order_state_4).visibility = View.GONE

            findViewById<TextView>(R.id.order_state4).setCompoundDrawablesWithIntrinsicBounds(completedIcon, 0, 0, 0)
            // Every status other than ready ends here, including completed and abandoned orders
            // and a ready update replayed after the order has moved on.
            findViewById<TextView>(R.id.order_state4).text = getStateText(completeString, statusUpdate.updatedTime)

            // Hide pick up PIN button
            findViewById<TextView>(R.id.btn_pin).visibility = View.GONE
        }

        // Show state 4
        findViewById<LinearLayout>(R.id.layout_order_state4).visibility = View.VISIBLE
    }

    private fun setupState5(statusUpdate: OrderStatusUpdate, allStatusUpdates: List<OrderStatusUpdate>, order: Order) {
        // Hide Loading icon for States 2 - or - 3
        if (allStatusUpdates.firstOrNull { it.status == Order.STATUS_COOKING } != null) {
            findViewById<ProgressBar>(R.id.loading_order_state_3).visibility = View.GONE
            findViewById<TextView>(R.id.order_state3).visibility = View.GONE
        }
        else {
            findViewById<ProgressBar>(R.id.loading_order_state_2).visibility = View.GONE
            findViewById<TextView>(R.id.order_state2).visibility = View.GONE
        }

        // Check if order got rejected (cancel reason 1 or 2) or canceled
        val rejected = order.cancelReason?.id == 1 ||
                order.cancelReason?.id == 2

        // Reason ids 1 and 2 count as a rejection; any other id, or no cancel reason, shows the
        // canceled wording and icon.
        if (rejected) {
            // Show rejected text
            findViewById<TextView>(R.id.order_state5).setCompoundDrawablesWithIntrinsicBounds(rejectedIcon, 0, 0, 0)
            findViewById<TextView>(R.id.order_state5).text = getStateText(rejectedString, statusUpdate.updatedTime)
        }
        else {
            // Show canceled text
            findViewById<TextView>(R.id.order_state5).setCompoundDrawablesWithIntrinsicBounds(canceledIcon, 0, 0, 0)
            findViewById<TextView>(R.id.order_state5).text = getStateText(canceledString, statusUpdate.updatedTime)
        }

        // Show state 5
        findViewById<TextView>(R.id.order_state5).visibility = View.VISIBLE
    }

    /**
     * Only the refund row is added here; earlier rows stay as the replay left them.
     */
    private fun setupState6(statusUpdate: OrderStatusUpdate) {
        // Show refunded text
        findViewById<TextView>(R.id.order_state6).text = getStateText(refundedString, statusUpdate.updatedTime)

        // Show state 6
        findViewById<TextView>(R.id.order_state6).visibility = View.VISIBLE
    }

    /**
     * With the label "Placed" and a date formatted as "12:30", the text is "Placed 12:30" (length
     * 12), and the bold span covers 7 to 12, the date alone. The exclusive flags keep text
     * inserted at either edge from turning bold.
     */
    private fun getStateText(stateString: String, stateDate: Date) : SpannableString {
        val formattedDate = GeneralUtil.formatDate(context, stateDate)
        return SpannableString("$stateString $formattedDate").apply {
            setSpan(StyleSpan(Typeface.BOLD), this.length - formattedDate.length, this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Only rows and containers are hidden here; spinners, the buttons, icons and texts keep their
     * previous values until the state methods overwrite them.
     */
    private fun clear() {
        findViewById<TextView>(R.id.order_state1).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_order_state2).visibility = View.GONE
        findViewById<TextView>(R.id.order_state3).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_order_state4).visibility = View.GONE
        findViewById<TextView>(R.id.order_state5).visibility = View.GONE
        findViewById<TextView>(R.id.order_state6).visibility = View.GONE
    }

    /**
     * Used when no cancellation callback is given; it colours the same views as setBlackTheme, so
     * switching schemes between calls fully replaces the earlier colours.
     */
    private fun setLightTheme() {
        findViewById<LinearLayout>(R.id.order_state_divider).setBackgroundColor(ContextCompat.getColor(context, R.color.white_opacity5))
        findViewById<LinearLayout>(R.id.layout_order_state2).setBackgroundColor(ContextCompat.getColor(context, R.color.black_blue))
        findViewById<LinearLayout>(R.id.layout_order_state4).setBackgroundColor(ContextCompat.getColor(context, R.color.black_blue))

        findViewById<TextView>(R.id.order_state1).setTextColor(ContextCompat.getColor(context, R.color.white))
        findViewById<TextView>(R.id.order_state2).setTextColor(ContextCompat.getColor(context, R.color.white))
        findViewById<TextView>(R.id.order_state3).setTextColor(ContextCompat.getColor(context, R.color.white))
        findViewById<TextView>(R.id.order_state4).setTextColor(ContextCompat.getColor(context, R.color.white))
        findViewById<TextView>(R.id.order_state5).setTextColor(ContextCompat.getColor(context, R.color.white))
        findViewById<TextView>(R.id.order_state6).setTextColor(ContextCompat.getColor(context, R.color.white))
    }

    private fun setBlackTheme() {
        findViewById<LinearLayout>(R.id.order_state_divider).setBackgroundColor(ContextCompat.getColor(context, R.color.oopsieBlack_opacity5))
        findViewById<LinearLayout>(R.id.layout_order_state2).setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        findViewById<LinearLayout>(R.id.layout_order_state4).setBackgroundColor(ContextCompat.getColor(context, R.color.white))

        findViewById<TextView>(R.id.order_state1).setTextColor(ContextCompat.getColor(context, R.color.oopsieBlackDark))
        findViewById<TextView>(R.id.order_state2).setTextColor(ContextCompat.getColor(context, R.color.oopsieBlackDark))
        findViewById<TextView>(R.id.order_state3).setTextColor(ContextCompat.getColor(context, R.color.oopsieBlackDark))
        findViewById<TextView>(R.id.order_state4).setTextColor(ContextCompat.getColor(context, R.color.oopsieBlackDark))
        findViewById<TextView>(R.id.order_state5).setTextColor(ContextCompat.getColor(context, R.color.oopsieBlackDark))
        findViewById<TextView>(R.id.order_state6).setTextColor(ContextCompat.getColor(context, R.color.oopsieBlackDark))
    }

    private fun setListeners(order: Order, cancellationCallback: OrderCancellationCallback?) {
        // Set up cancellation button
        if (cancellationCallback != null) {
            findViewById<TextView>(R.id.btn_cancel).setOnClickListener { cancellationCallback.onOrderCancellation(order) }
        }

        // Set up pick up PIN button
        findViewById<TextView>(R.id.btn_pin).setOnClickListener {
            val pinIntent = Intent(context, OrderPickupPinActivity::class.java).apply {
                putExtra("Order", order)
            }
            context.startActivity(pinIntent)
        }
    }
}
