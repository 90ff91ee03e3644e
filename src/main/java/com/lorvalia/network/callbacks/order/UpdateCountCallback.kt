/*
 * Fixes GenericCallback's type parameter to a single OrderStatusUpdateCount result, the count.
 */
package com.lorvalia.network.callbacks.order

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.order.OrderStatusUpdateCount

interface UpdateCountCallback: GenericCallback<OrderStatusUpdateCount>
