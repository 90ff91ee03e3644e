/*
 * Serializable opening hours for a weekday range, with times kept as strings.
 */
package com.lorvalia.network.model.restaurant.schedule

import java.io.Serializable

data class Schedule(
    val fromWeekday: Int,
    val toWeekday: Int,
    val openTime: String,
    val closeTime: String
) : Serializable
