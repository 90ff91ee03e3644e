/*
 * Fixes GenericCallback's type parameter to a list of Schedule results.
 */
package com.lorvalia.network.callbacks.restaurant

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.restaurant.schedule.Schedule

interface ScheduleCallback: GenericCallback<List<Schedule>>
