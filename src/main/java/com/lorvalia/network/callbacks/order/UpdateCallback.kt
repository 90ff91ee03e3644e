/*
 * Fixes GenericCallback's type parameter to a single OrderStatusUpdate result.
 */
package com.lorvalia.network.callbacks.order

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.order.OrderStatusUpdate

interface UpdateCallback: GenericCallback<OrderStatusUpdate>
