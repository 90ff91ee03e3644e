/*
 * Fixes GenericCallback's type parameter to a list of Order results.
 */
package com.lorvalia.network.callbacks.order

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.order.Order

interface OrdersCallback: GenericCallback<List<Order>>
