/*
 * Models a restaurant record from the network and derives display, schedule, ordering and distance
 * data from it. getSchedule expands the raw weekday-range schedules into a seven-slot list indexed
 * from Sunday at 0. canOrderAhead, getOrderAheadDateRanges, isClosed and the opening and closing
 * lookups each rebuild that list on every call. Order-ahead windows run from now plus the
 * preparation time to the end of the next day. Distances come from Android's Location, reading the
 * stored coordinates longitude first.
 */
package com.lorvalia.network.model.restaurant

import com.lorvalia.network.model.image.Image
import com.lorvalia.network.model.location.Location
import com.lorvalia.network.model.restaurant.schedule.Schedule
import com.lorvalia.network.model.restaurant.schedule.ScheduleInterval
import com.lorvalia.network.model.restaurant.schedule.ScheduleWeekDay

import java.io.Serializable
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * favourite is the only mutable property. A false status makes the restaurant closed and unable to
 * order ahead, whatever its schedule says.
 */
data class Restaurant(
        val updatedAt: Date,
        val insertedAt: Date,
        val id: Int,
        val name: String,
        val address: String,
        val location: Location,
        val status: Boolean,
        private val image: Image? = null,
        private val gallery: List<Image>? = null,
        val restaurantSchedules: List<Schedule>,
        val phoneNumber: String? = null,
        val description: String? = null,
        val rating: Float? = null,
        val email: String? = null,
        var favourite: Boolean? = null
) : Serializable {

    /**
     * The preparation time of 15 minutes is added to the current time and to interval opening
     * times in the order-ahead calculations.
     */
    companion object {
        // Minutes
        @JvmStatic
        fun getPreparationTime(): Int = 15
    }

    /**
     * The main image goes first, then the gallery. An empty result becomes null, so the first()
     * calls in the image accessors below never meet an empty list.
     */
    fun getGallery(): List<Image>? {
        val imageList = mutableListOf<Image>()
        image?.let { imageList.add(it) }
        gallery?.let { imageList.addAll(it) }
        return if (imageList.isEmpty()) null else imageList.toList()
    }

    /**
     * All three image accessors read the first merged image, which is the main image whenever it
     * is set.
     */
    val imageSmall: String? get() = getGallery()?.first()?.small

    fun getImageMedium(): String? = getGallery()?.first()?.medium

    fun getImage(): String? = getGallery()?.first()?.original

    /**
     * This is the earliest order-ahead moment, for example 10:15 when it is now 10:00.
     */
    private fun getOrderAheadInitialDate(): Date {
        val cal = Calendar.getInstance()
        cal.add(Calendar.MINUTE, getPreparationTime())
        return cal.time
    }

    /**
     * Only the hour, minute and second are set, so this gives 23:59:59 of tomorrow with the
     * current milliseconds kept.
     */
    private fun getOrderAheadFinalDate(): Date {
        val cal = Calendar.getInstance()
        cal.add(Calendar.DATE, 1)
        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.set(Calendar.MINUTE, 59)
        cal.set(Calendar.SECOND, 59)
        return cal.time
    }

    /**
     * An interval qualifies when its opening plus preparation time lies strictly inside the window
     * and before its closing. With the window 10:15 today to 23:59:59 tomorrow, an interval
     * opening at 12:00 gives 12:15, which qualifies if closing is later.
     */
    fun canOrderAhead(): Boolean {
        if (!status) return false
        val cal = Calendar.getInstance()
        val orderAheadInitialDate = getOrderAheadInitialDate()
        val orderAheadFinalDate = getOrderAheadFinalDate()
        // forEach is inline, so the return inside exits canOrderAhead at the first qualifying
        // interval.
        getSchedule().forEach { scheduleWeekDay ->
            scheduleWeekDay?.scheduleIntervalList?.forEach { scheduleInterval ->
                val minutes = getPreparationTime()
                cal.time = scheduleInterval.openingDate
                cal.add(Calendar.MINUTE, minutes)
                val day = cal.time
                val closingDate = scheduleInterval.closingDate
                if (day.after(orderAheadInitialDate) && day.before(orderAheadFinalDate) && closingDate.after(day)) {
                    // Return true if schedule has atleast one interval that is allowed for orderAhead
                    return true
                }
            }
        }

        return false
    }

    fun getOrderAheadDateRanges(): List<Pair<Date, Date>> {
        val cal = Calendar.getInstance()
        // DAY_OF_WEEK counts Sunday as 1, so subtracting one matches getSchedule's indices, where
        // Sunday is 0.
        val todayWeekDayPosition = cal.get(Calendar.DAY_OF_WEEK) - 1
        val dateList = mutableListOf<Pair<Date, Date>>()
        val orderAheadInitialDate = getOrderAheadInitialDate()
        val orderAheadFinalDate = getOrderAheadFinalDate()

        getSchedule().forEach { scheduleWeekDay ->
            val weekDayPosition = getSchedule().indexOf(scheduleWeekDay)
            scheduleWeekDay?.scheduleIntervalList?.forEach { scheduleInterval ->
                val openingDate: Date
                // A 24-hour interval on a day other than today keeps its raw opening. Every other
                // interval is shifted by the preparation time.
                if (scheduleInterval.isOpen24Hours && todayWeekDayPosition != weekDayPosition) {
                    // Open 24 hours on another day than today: no preparation time is added
                    openingDate = scheduleInterval.openingDate
                } else {
                    cal.time = scheduleInterval.openingDate
                    cal.add(Calendar.MINUTE, getPreparationTime())
                    openingDate = cal.time
                }

                val closingDate = scheduleInterval.closingDate
                // An interval is dropped when the shift leaves its opening at or after its
                // closing. Otherwise it is kept whole or clipped to the window. Example: at 10:00,
                // an interval from 09:00 to 14:00 shifts to 09:15, only its closing lies inside,
                // and it yields (10:15, 14:00). An interval whose ends both fall outside the
                // window adds nothing.
                if (closingDate.after(openingDate)) {
                    // Work out if schedule should be fully added, partially or not added at all
                    if (openingDate.after(orderAheadInitialDate) && openingDate.before(orderAheadFinalDate)
                            && closingDate.after(orderAheadInitialDate) && closingDate.before(orderAheadFinalDate)) {
                        // Schedule in between both dates
                        dateList.add(Pair(openingDate, closingDate))
                    } else if (openingDate.after(orderAheadInitialDate) && openingDate.before(orderAheadFinalDate)) {
                        // Schedule opening time within dates but not closing
                        val finalDate = if (closingDate.after(orderAheadInitialDate) && closingDate.before(orderAheadFinalDate)) {
                            closingDate
                        } else {
                            orderAheadFinalDate
                        }
                        dateList.add(Pair(openingDate, finalDate))
                    } else if (closingDate.after(orderAheadInitialDate) && closingDate.before(orderAheadFinalDate)) {
                        // Schedule closing time within dates but not opening
                        val initialDate = if (openingDate.after(orderAheadInitialDate) && openingDate.before(orderAheadFinalDate)) {
                            openingDate
                        } else {
                            orderAheadInitialDate
                        }
                        dateList.add(Pair(initialDate, closingDate))
                    }
                }
            }
        }
        return dateList
    }

    /**
     * The restaurant is open only when today's slot has an interval for which isOpen() returns
     * true. An unscheduled day is null and counts as closed.
     */
    val isClosed: Boolean get() {
        if (!status) {
            return true
        } else {
            val cal = Calendar.getInstance()
            val todayWeekDayPosition = cal.get(Calendar.DAY_OF_WEEK) - 1
            val todaySchedule = getSchedule()[todayWeekDayPosition]
            val openInterval = todaySchedule?.scheduleIntervalList?.find { interval -> interval.isOpen() }
            return openInterval == null
        }
    }

    /**
     * This is looked up on the weekday of the given date. It returns null when no interval of that
     * day contains the date.
     */
    fun getOpeningDate(date: Date): Date? {
        val cal = Calendar.getInstance()
        cal.time = date
        val todayWeekDayPosition = cal.get(Calendar.DAY_OF_WEEK) - 1
        val todaySchedule = getSchedule()[todayWeekDayPosition]

        val scheduleInterval = todaySchedule?.scheduleIntervalList?.find { interval -> interval.isInInterval(date) }
        return scheduleInterval?.openingDate
    }

    fun getClosingDate(date: Date): Date? {
        date.let {
            val cal = Calendar.getInstance()
            cal.time = date
            val todayWeekDayPosition = cal.get(Calendar.DAY_OF_WEEK) - 1
            val todaySchedule = getSchedule()[todayWeekDayPosition]

            val scheduleInterval = todaySchedule?.scheduleIntervalList?.find { interval -> interval.isInInterval(date) }
            scheduleInterval?.let {
                // For a 24-hour interval, the date plus 15 minutes is returned in place of the
                // interval's closing.
                if (scheduleInterval.isOpen24Hours) {
                    cal.add(Calendar.MINUTE, 15)
                    return cal.time
                } else {
                    return scheduleInterval.closingDate
                }
            }
        }

        return null
    }

    /**
     * Each Schedule covers fromWeekday through toWeekday inclusive. When from is greater than to,
     * the range wraps past Saturday, so from 5 to 1 fills days 5, 6, 0 and 1. Weekdays outside 0
     * to 6 would index past the seven slots.
     */
    fun getSchedule(): List<ScheduleWeekDay?> {
        val restaurantSchedule = MutableList<ScheduleWeekDay?>(7, { null })

        restaurantSchedules.forEach { schedule: Schedule ->
            // From the schedule we create the ScheduleWeekDay, sunday is position 0 and so on.
            if (schedule.fromWeekday > schedule.toWeekday) {
                // Here we get all the days between fromWeekday and toWeekday
                for (i in schedule.fromWeekday..6) {
                    addSchedule(restaurantSchedule, i, schedule)
                }

                for (i in 0..schedule.toWeekday) {
                    addSchedule(restaurantSchedule, i, schedule)
                }
            } else {
                // Here we get all the days between fromWeekday and toWeekday
                for (i in schedule.fromWeekday..schedule.toWeekday) {
                    addSchedule(restaurantSchedule, i, schedule)
                }
            }
        }

        return restaurantSchedule.toList()
    }

    /**
     * Times are parsed as hour:minute. A closing of 00:00 becomes 23:59, so "18:00" to "00:00"
     * ends at the end of the day. A second schedule on the same day adds another interval to the
     * existing ScheduleWeekDay. Text without a colon or with non-numeric parts throws.
     */
    private fun addSchedule(restaurantSchedule: MutableList<ScheduleWeekDay?>, day: Int, schedule: Schedule) {
        val scheduleWeekDay = restaurantSchedule[day] ?: ScheduleWeekDay()
        val openTime = schedule.openTime.split(":")
        val closeTime = schedule.closeTime.split(":")
        val openTimeHour = openTime[0].toInt()
        val openTimeMinute = openTime[1].toInt()
        val closeTimeHour = if (closeTime[0].toInt() == 0 && closeTime[1].toInt() == 0) 23 else closeTime[0].toInt()
        val closeTimeMinute = if (closeTime[0].toInt() == 0 && closeTime[1].toInt() == 0) 59 else closeTime[1].toInt()
        scheduleWeekDay.addScheduleInterval(ScheduleInterval(day, openTimeHour, openTimeMinute, closeTimeHour, closeTimeMinute))
        restaurantSchedule[day] = scheduleWeekDay
    }

    fun getDistance(lat: Double, lng: Double): Float {
        val locationA = android.location.Location("gps")
        locationA.latitude = lat
        locationA.longitude = lng
        val locationB = android.location.Location("gps")
        // Index 1 is read as latitude and index 0 as longitude.
        locationB.latitude = location.coordinates[1].toDouble()
        locationB.longitude = location.coordinates[0].toDouble()
        // distanceTo returns metres, so dividing by 1000 gives kilometres.
        return locationA.distanceTo(locationB) / 1000
    }

    fun getDistanceString(lat: Double, lng: Double): String {
        val distance = getDistance(lat, lng)
        // The format always shows two decimals with the default locale's separator, so 1.5 becomes
        // "1.50 km".
        val distanceFormatter = NumberFormat.getInstance(Locale.getDefault()) as DecimalFormat
        distanceFormatter.maximumFractionDigits = 2
        distanceFormatter.minimumFractionDigits = 2
        return "${distanceFormatter.format(distance)} km"
    }
}
