package com.lorvalia.network.model.restaurant.schedule

import java.io.Serializable
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * weekDay counts from zero at Sunday, because Calendar.SUNDAY is 1 and one is added.
 */
data class ScheduleInterval(
        val weekDay: Int,
        val openingHour: Int,
        val openingMinutes: Int,
        val closingHour: Int,
        val closingMinutes: Int) : Serializable {

    /**
     * Pads single digits to two places, so 5 gives "05"; negatives stay unpadded.
     */
    private fun getStringFromValue(value: Int): String {
        return when (value) {
            0 -> "00"
            in 1..9 -> String.format(Locale.US, "%02d", value)
            else -> value.toString()
        }
    }

    private fun getStringFromTime(hours: Int, minutes: Int): String {
        return getStringFromValue(hours) + ":" + getStringFromValue(minutes)
    }

    fun getOpeningTime() : String = getStringFromTime(openingHour, openingMinutes)

    fun getClosingTime() : String = getStringFromTime(closingHour, closingMinutes)

    val openingDate: Date get() {
        val cal = Calendar.getInstance() // creates calendar
        // The weekday's date from yesterday to five days ahead, whatever day the week starts on, so
        // yesterday's interval that runs past midnight is still the current one.
        cal.add(Calendar.DATE, (weekDay + 9 - cal.get(Calendar.DAY_OF_WEEK)) % 7 - 1) // sets calendar time/date
        cal.set(Calendar.HOUR_OF_DAY, openingHour)
        cal.set(Calendar.MINUTE, openingMinutes)
        cal.set(Calendar.SECOND, 0)
        return cal.time
    }

    val closingDate: Date get() {
        val cal = Calendar.getInstance() // creates calendar
        cal.time = openingDate

        // A close at or before the open time runs past midnight, so it moves to the next day;
        // equal times give a 24-hour span.
        if (closingHour < openingHour || (closingHour == openingHour && closingMinutes <= openingMinutes)) {
            // Set to close on the day after the opening
            cal.add(Calendar.DATE, 1) // sets calendar time/date
        } else {
            cal.set(Calendar.DAY_OF_WEEK, weekDay + 1) // sets calendar time/date
        }

        cal.set(Calendar.HOUR_OF_DAY, closingHour)
        cal.set(Calendar.MINUTE, closingMinutes)
        cal.set(Calendar.SECOND, 0)
        return cal.time
    }

    fun isInInterval(date: Date): Boolean {
        // Both bounds are strict, so the exact opening and closing instants count as closed.
        return (date.after(openingDate) && date.before(closingDate))
    }

    fun isOpen(): Boolean {
        val cal = Calendar.getInstance()
        return isInInterval(cal.time)
    }

    val isOpen24Hours get() = openingHour == 0 && openingMinutes == 0 && closingHour == 23 && closingMinutes == 59
}
