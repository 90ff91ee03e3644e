/*
 * One-method listener interface that delivers a chosen pickup time as a java.util.Date.
 */
package com.lorvalia.user.callbacks

import java.util.Date

interface PickupTimeSelectionCallback {

    fun onPickupTimeSelection(pickupTime: Date)
}
