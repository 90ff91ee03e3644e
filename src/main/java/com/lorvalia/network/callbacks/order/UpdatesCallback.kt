/*
 * Fixes GenericCallback's type parameter to a list of OrderStatusUpdate results.
 */
package com.lorvalia.network.callbacks.order

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.order.OrderStatusUpdate

interface UpdatesCallback: GenericCallback<List<OrderStatusUpdate>>
