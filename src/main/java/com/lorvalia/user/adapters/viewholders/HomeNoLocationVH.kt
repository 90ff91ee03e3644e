/*
 * Holds the home-screen row shown when location is unavailable. Its single button opens
 * NoLocationAlertActivity.
 */
package com.lorvalia.user.adapters.viewholders

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvalia.user.NoLocationAlertActivity
import com.lorvalia.user.R

class HomeNoLocationVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val btnTurnLocationOn: TextView = itemView.findViewById(R.id.btn_turn_location_on)

    /**
     * The listener is set once, when the holder is created, because the row has no data to bind.
     */
    init {
        btnTurnLocationOn.setOnClickListener {
            itemView.context.startActivity(
                Intent(
                    itemView.context,
                    NoLocationAlertActivity::class.java
                )
            )
        }
    }
}
