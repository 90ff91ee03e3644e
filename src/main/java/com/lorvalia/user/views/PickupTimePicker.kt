/*
 * Builds a dialog of day, hour and minute number pickers whose choices come from the restaurant's
 * order-ahead date ranges, and reports the chosen moment through a callback. The constructor
 * inflates the layout and wires the listeners once, and each show() rebuilds all three value
 * arrays from the current clock before restoring the indices kept from the last confirmed
 * selection. Changing the day rebuilds the hours and minutes, and changing the hour rebuilds the
 * minutes. The confirm button turns picker indices back into hour and minute numbers by
 * recomputing the same arrays. The shared forToday flag tells every list builder and the confirm
 * step whether the date meant is today or the next day.
 */
package com.lorvalia.user.views

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.NumberPicker
import android.widget.TextView
import androidx.annotation.StringRes
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.R
import com.lorvalia.user.callbacks.PickupTimeSelectionCallback
import java.util.Calendar
import java.util.Date

/**
 * Holds the picker views and the last confirmed indices, and reuses one dialog however many times
 * it is shown.
 */
class PickupTimePicker(private val context: Context,
                       private val selectionCallback: PickupTimeSelectionCallback,
                       private val restaurant: Restaurant) {

    private val dayPicker: NumberPicker
    private val hourPicker: NumberPicker
    private val minutePicker: NumberPicker
    private val btnSetPickupTime: TextView
    private val alert: AlertDialog


    /**
     * Read once at construction and treated as minutes; only getHourPickerValues adds it to the
     * clock before choosing the day to list hours for.
     */
    private val prepTime = Restaurant.getPreparationTime()
    /**
     * These are indices into the picker arrays, not hour or minute values, so show() only lands on
     * the same time while the rebuilt arrays keep the same order.
     */
    private var selectedDay = 0
    private var selectedHour = 0
    private var selectedMinute = 0
    /**
     * Flipped by the day listener and recomputed on every show().
     */
    private var forToday = true

    init {
        val inflater = LayoutInflater.from(context)
        val alertView = inflater.inflate(R.layout.alert_number_picker, null)
        dayPicker = alertView.findViewById(R.id.day_picker)
        hourPicker = alertView.findViewById(R.id.hours_picker)
        minutePicker = alertView.findViewById(R.id.minutes_picker)
        btnSetPickupTime = alertView.findViewById(R.id.btn_set_pickup_time)
        // With state saving off, no saved instance state is restored over the values that show()
        // sets in code.
        dayPicker.isSaveFromParentEnabled = false
        dayPicker.isSaveEnabled = false
        hourPicker.isSaveFromParentEnabled = false
        hourPicker.isSaveEnabled = false
        minutePicker.isSaveFromParentEnabled = false
        minutePicker.isSaveEnabled = false

        setListeners()

        //Create alert
        val alertBuilder = AlertDialog.Builder(context).apply {
            setView(alertView)
            setCancelable(true)
        }
        alert = alertBuilder.create()
    }

    //region Public Methods
    fun show() {
        // 0. Prep own vars and picker arrays
        val today = Calendar.getInstance().get(Calendar.DATE)
        val firstDay = getInitialDateDay()
        // forToday holds only when the last confirmed day index is 0 and the first range starts on
        // today's day of month; if ordering opens on the 15th and today is the 14th, it is false
        // and the lists are built for the next day.
        forToday = selectedDay == 0 && today == firstDay
        val dayPickerValues = getDayPickerValues(firstDay)
        val hourPickerValues = getHourPickerValues(forToday)
        // selectedHour is an index, so the actual hour is read from the displayed string, and the
        // minute list is built for that hour.
        val hourPickedValue = hourPickerValues[selectedHour].toInt()
        val minutePickerValues = getMinutePickerValues(forToday, hourPickedValue)

        // 1. Set dayPicker values
        dayPicker.minValue = 0
        dayPicker.maxValue = dayPickerValues.size - 1
        dayPicker.displayedValues = dayPickerValues
        dayPicker.value = selectedDay

        // 2. Set hourPicker values
        hourPicker.minValue = 0
        hourPicker.maxValue = hourPickerValues.size - 1
        hourPicker.displayedValues = hourPickerValues
        hourPicker.value = selectedHour

        // 3. Set minutePicker values
        minutePicker.minValue = 0
        minutePicker.maxValue = minutePickerValues.size - 1
        minutePicker.displayedValues = minutePickerValues
        minutePicker.value = selectedMinute

        // 4. Show Alert
        alert.show()
    }

    /**
     * Start of the first order-ahead range; first() throws if the restaurant returns no ranges.
     */
    val initialDate: Date get() {
        return getOrderAheadDates().first().first
    }

    fun getOrderAheadDates(): List<Pair<Date, Date>> {
        return restaurant.getOrderAheadDateRanges()
    }

    //endregion

    //region Helper Methods
    // Day of month of the first order-ahead date
    private fun getInitialDateDay(): Int {
        val cal = Calendar.getInstance()
        cal.time = initialDate
        return cal.get(Calendar.DATE)
    }

    /**
     * Only days of month are compared. When pickedDay is today, both labels are offered if the
     * first range start and the last range end fall on different days, and only Today if they fall
     * on the same day. Any other pickedDay gives only Tomorrow.
     */
    private fun getDayPickerValues(pickedDay: Int): Array<String> {
        val cal = Calendar.getInstance()
        val today = cal.get(Calendar.DATE)
        cal.time = getOrderAheadDates().first().first
        val firstDate = cal.get(Calendar.DATE)
        cal.time = getOrderAheadDates().last().second
        val lastDate = cal.get(Calendar.DATE)

        if (pickedDay == today && firstDate != lastDate) {
            return arrayOf(getString(R.string.today), getString(R.string.tomorrow))
        }
        else if (pickedDay == today && firstDate == lastDate) {
            return arrayOf(getString(R.string.today))
        }
        return arrayOf(getString(R.string.tomorrow))
    }

    /**
     * Collects every hour that any range covers on the chosen day, returned as strings in
     * ascending order without duplicates.
     */
    private fun getHourPickerValues(forToday: Boolean): Array<String> {
        // This is the current date in integer
        val cal = Calendar.getInstance()
        val today = cal.get(Calendar.DATE)

        // Calculate date to be used for picker values
        cal.add(Calendar.MINUTE, prepTime)
        // The preparation time alone can carry the clock past midnight, and a day is added only
        // when it has not and the next day is wanted; at 23:30 with 45 minutes of preparation the
        // date has already moved on.
        if (cal.get(Calendar.DATE) == today && !forToday) {
            cal.add(Calendar.DATE, 1)
        }
        val dateToUse = cal.get(Calendar.DATE)

        // get all valid ints
        val hoursArray = mutableListOf<Int>()
        for (range in getOrderAheadDates()) {
            cal.time = range.first
            val startDate = cal.get(Calendar.DATE)
            cal.time = range.second
            val endDate = cal.get(Calendar.DATE)
            // Ranges that do not touch the chosen day add nothing.
            if (startDate > dateToUse || endDate < dateToUse) {
                continue
            }
            cal.time = range.first
            // A range that starts on an earlier day starts at 0 here, and one that closes on a
            // later day (after midnight) runs to 23.
            val startHour = if (startDate < dateToUse) 0 else cal.get(Calendar.HOUR_OF_DAY)
            cal.time = range.second
            val endHour = if (endDate > dateToUse) 23 else cal.get(Calendar.HOUR_OF_DAY)
            // Both ends are inclusive, so a range from 18:40 to 21:10 on the chosen day adds 18,
            // 19, 20 and 21.
            hoursArray.addAll(startHour..endHour)
        }

        return hoursArray.distinct().sorted().map { it.toString() }.toTypedArray()
    }

    /**
     * Merges the minutes open within pickedHour on the chosen day across all ranges; here the day
     * comes from the plain clock, with no preparation time added.
     */
    private fun getMinutePickerValues(forToday: Boolean, pickedHour: Int): Array<String> {
        // Calculate relative current date according to forToday
        val cal = Calendar.getInstance()
        if (!forToday) {
            cal.add(Calendar.DATE, 1)
        }
        val dateToUse = cal.get(Calendar.DATE)

        // get all valid ints
        val minutesArray = mutableListOf<Int>()
        for (range in getOrderAheadDates()) {
            cal.time = range.first
            val startDate = cal.get(Calendar.DATE)
            // As for the hours, a range is cut to the day picked: 0:00 to 23:59 at most.
            val startHour = if (startDate < dateToUse) 0 else cal.get(Calendar.HOUR_OF_DAY)
            val startMinute = if (startDate < dateToUse) 0 else cal.get(Calendar.MINUTE)
            cal.time = range.second
            val endDate = cal.get(Calendar.DATE)
            val endHour = if (endDate > dateToUse) 23 else cal.get(Calendar.HOUR_OF_DAY)
            val endMinute = if (endDate > dateToUse) 59 else cal.get(Calendar.MINUTE)
            // Ranges off the chosen day, or not reaching pickedHour, are skipped.
            if (startDate > dateToUse || endDate < dateToUse || startHour > pickedHour || endHour < pickedHour) {
                continue
            }
            // The case depends on where pickedHour sits in the range. For 18:40 to 21:10, hour 18
            // gives 40..59, 21 gives 0..10, and 19 or 20 give 0..59. A range from 18:40 to 18:50
            // gives 40..50.
            if (pickedHour == startHour && startHour == endHour) {
                minutesArray.addAll(startMinute..endMinute)
                continue
            }
            if (pickedHour == startHour && startHour != endHour) {
                minutesArray.addAll(startMinute..59)
                continue
            }
            if (pickedHour == endHour && startHour != endHour) {
                minutesArray.addAll(0..endMinute)
                continue
            }
            minutesArray.addAll(0..59)
        }

        return minutesArray.distinct().sorted().map { it.toString() }.toTypedArray()
    }

    //endregion

    //region Other
    private fun getString(@StringRes resId: Int): String {
        return context.getString(resId)
    }

    private fun setListeners() {

        // Each change of day flips forToday, so with the two-entry Today/Tomorrow list every move
        // switches between the two.
        dayPicker.setOnValueChangedListener { _, oldValue, newValue ->
            if (oldValue != newValue) {
                forToday = !forToday

                // Update hourPicker
                val hourPickerValues = getHourPickerValues(forToday)
                // Displayed values are cleared before the range changes, so the old array is never
                // paired with a range longer than itself.
                hourPicker.displayedValues = null
                hourPicker.minValue = 0
                hourPicker.maxValue = hourPickerValues.size - 1
                hourPicker.displayedValues = hourPickerValues

                // The hour picker goes back to the earliest available hour, and minutes are built
                // for it.
                hourPicker.value = 0
                val pickedHour = hourPickerValues.first().toInt()
                val minutePickerValues = getMinutePickerValues(forToday, pickedHour)

                // Update minutePicker
                minutePicker.displayedValues = null
                minutePicker.minValue = 0
                minutePicker.maxValue = minutePickerValues.size - 1
                minutePicker.displayedValues = minutePickerValues
            }
        }

        // The hour list is rebuilt to map the new index to its hour, and the minute picker keeps
        // its index, which NumberPicker clamps to the new maximum.
        hourPicker.setOnValueChangedListener { _, _, newValue ->
            val hourPickerValues = getHourPickerValues(forToday)
            val pickedHour = hourPickerValues[newValue].toInt()
            val minutePickerValues = getMinutePickerValues(forToday, pickedHour)

            // Update minutePicker
            minutePicker.displayedValues = null
            minutePicker.minValue = 0
            minutePicker.maxValue = minutePickerValues.size - 1
            minutePicker.displayedValues = minutePickerValues
        }

        // Stores the indices for the next show(), then rebuilds the same lists to turn the indices
        // into real hour and minute numbers.
        btnSetPickupTime.setOnClickListener {
            val calendar = Calendar.getInstance()
            selectedDay = dayPicker.value
            selectedHour = hourPicker.value
            selectedMinute = minutePicker.value
            // Resolve picked hour and minute from the displayed values
            val hourPickerValues = getHourPickerValues(forToday)
            val pickedHour = hourPickerValues[hourPicker.value].toInt()
            val minutePickerValues = getMinutePickerValues(forToday, pickedHour)
            val minute = minutePickerValues[minutePicker.value].toInt()
            // The date is today or the next day according to forToday; seconds and milliseconds
            // stay those of the current clock.
            if (!forToday) {
                calendar.add(Calendar.DATE, 1)
            }
            calendar.set(Calendar.HOUR_OF_DAY, pickedHour)
            calendar.set(Calendar.MINUTE, minute)
            selectionCallback.onPickupTimeSelection(calendar.time)

            alert.dismiss()
        }
    }

    //endregion
}
