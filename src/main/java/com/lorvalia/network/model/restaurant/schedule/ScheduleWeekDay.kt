/*
 * Serializable wrapper around a mutable list of schedule intervals, filled by appending.
 */
package com.lorvalia.network.model.restaurant.schedule

import java.io.Serializable

data class ScheduleWeekDay(val scheduleIntervalList: MutableList<ScheduleInterval> = mutableListOf()) : Serializable {

    fun addScheduleInterval(interval: ScheduleInterval) {
        // Appends without checking for duplicates or overlaps.
        scheduleIntervalList.add(interval)
    }

}
