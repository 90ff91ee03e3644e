/*
 * Renders one row per schedule interval in a list. A non-null interval shows "opening - closing"
 * across two text views, while a null interval shows the closed label and hides the closing-time
 * view. Rows are drawn in orange when the adapter's parentPosition matches today's day of the
 * week.
 */
package com.lorvalia.user.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorvalia.network.model.restaurant.schedule.ScheduleInterval
import com.lorvalia.user.R
import java.util.Calendar

class RestaurantScheduleIntervalAdapter(
        context: Context?,
        objects: List<ScheduleInterval?>?,
        private val parentPosition: Int
) : ArrayAdapter<ScheduleInterval>(context, 0, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row when one is given. Inflating with attachToRoot false leaves it
        // to the list to attach the row.
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.restaurant_schedule_interval_item, parent, false)

        val openTime: TextView = view.findViewById(R.id.open_time)
        val closeTime: TextView = view.findViewById(R.id.close_time)

        when {
            getItem(position) != null -> {
                openTime.text = "${getItem(position)?.getOpeningTime()} - "
                closeTime.text = getItem(position)?.getClosingTime()
            }
            else -> {
                openTime.text = context.getString(R.string.schedule_closed)
                closeTime.visibility = View.GONE
            }
        }

        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so parentPosition is
        // zero-based with 0 as Sunday. For example, parentPosition 2 matches Tuesday (3).
        if (parentPosition + 1 == Calendar.getInstance()[Calendar.DAY_OF_WEEK]) {
            openTime.setTextColor(ContextCompat.getColor(context, R.color.oopsieOrange))
            closeTime.setTextColor(ContextCompat.getColor(context, R.color.oopsieOrange))
        }

        return view
    }
}
