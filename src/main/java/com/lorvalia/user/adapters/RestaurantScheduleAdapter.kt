/*
 * Builds one row per weekday for a restaurant's opening hours, and each row holds a nested
 * ListView of that day's intervals. The weekday label comes from the weekdays string array by
 * position, and the row for today is colored. The row position therefore stands for the day, and
 * the nested interval adapter receives it too.
 */
package com.lorvalia.user.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorvalia.network.model.restaurant.schedule.ScheduleInterval
import com.lorvalia.network.model.restaurant.schedule.ScheduleWeekDay
import com.lorvalia.user.R
import com.lorvalia.user.helpers.utils.LayoutUtil
import java.util.Arrays
import java.util.Calendar

class RestaurantScheduleAdapter(context: Context?, objects: List<ScheduleWeekDay?>?) : ArrayAdapter<ScheduleWeekDay?>(context, 0, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var newView = convertView

        if (newView == null) {
            newView = LayoutInflater.from(parent.context).inflate(R.layout.restaurant_schedule_item, parent, false)
        }

        val weekday = newView!!.findViewById<TextView>(R.id.weekday)
        val intervalsList = newView.findViewById<ListView>(R.id.schedule_interval_list)
        // Days without a schedule get a single empty interval.
        val intervals = getItem(position)?.scheduleIntervalList ?: Arrays.asList(*arrayOfNulls<ScheduleInterval>(1))

        // A new interval adapter is built on each call, so a reused row never keeps the previous
        // day's intervals.
        val intervalsAdapter = RestaurantScheduleIntervalAdapter(context, intervals, position)
        intervalsList.adapter = intervalsAdapter
        LayoutUtil.justifyListViewHeightBasedOnChildren(intervalsList)

        val weekdayNames = context.resources.getStringArray(R.array.weekdays)
        weekday.text = weekdayNames[position]

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so position 0 is colored on
        // Sundays and position 6 on Saturdays.
        val currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        if (currentDay == position+1) {
            weekday.setTextColor(ContextCompat.getColor(context, R.color.oopsieOrange))
        }

        return newView
    }
}
