/*
 * Builds the row for each saved credit card through an ArrayAdapter, in one of two modes. In
 * choosing mode rows cannot be swiped and only the card whose id matches selectedCard gets a
 * checkmark. Otherwise rows can be swiped to reveal delete and show an arrow. Taps on the row or
 * on its delete button go to the callbacks as a position, and the caller makes any change to the
 * list.
 */
package com.lorvalia.user.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.daimajia.swipe.SwipeLayout
import com.lorvalia.network.model.order.CreditCard
import com.lorvalia.user.R
import com.lorvalia.user.callbacks.CardDeletionCallback
import com.lorvalia.user.callbacks.CardSelectionCallback
import com.lorvalia.user.helpers.utils.GeneralUtil

/*
    This adapter creates a view for each credit card in the list and marks the selected one.
 */

class PaymentAdapter(context: Context, private val selectionCallback: CardSelectionCallback,
                     private val deletionCallback: CardDeletionCallback,
                     private val cards: MutableList<CreditCard>, private val isChoosing: Boolean = false,
                     private val selectedCard: CreditCard? = null) : ArrayAdapter<CreditCard>(context, R.layout.item_payment_method, cards) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var layout = convertView

        if (layout == null) {
            val layoutInflater = LayoutInflater.from(parent?.context ?: context)
            layout = layoutInflater.inflate(R.layout.item_payment_method, parent, false)
        }

        val item = layout!!.findViewById<SwipeLayout>(R.id.item_payment)
        val btn = layout.findViewById<LinearLayout>(R.id.item_payment_btn)
        val indicator = layout.findViewById<ImageView>(R.id.item_payment_indicator)
        val delete = layout.findViewById<TextView>(R.id.item_payment_delete_btn)
        val icon = layout.findViewById<ImageView>(R.id.item_payment_icon)
        val name = layout.findViewById<TextView>(R.id.item_payment_name)

        val currentCard = cards[position]

        // If the user is choosing between all the user payment methods, this adapter will display checkmarks instead of arrows and swipe is disabled.
        if (isChoosing) {
            item.isSwipeEnabled = false
            // The indicator is cleared first because a reused row may still show the checkmark
            // from another card; with no selectedCard, no row is marked.
            indicator.setImageDrawable(null)

            if (selectedCard != null) {
                if (selectedCard.id == currentCard.id) {
                    indicator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_valid))
                }
            }
        } else {
            item.isSwipeEnabled = true
            indicator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_right_light_grey))
        }

        icon.setImageDrawable(GeneralUtil.getCardIcon(context, currentCard))
        // getItem reads from the same cards list given to the ArrayAdapter, so it returns
        // currentCard here.
        name.text = getItem(position)!!.name

        // Listeners are set again on every call, so a reused row reports its current position and
        // not the one it was first built for.
        btn.setOnClickListener {
            selectionCallback.onCardSelection(position)
        }

        delete.setOnClickListener {
            deletionCallback.onCardDeletion(position)
        }

        return layout
    }
}
