/*
 * Fixes GenericCallback's type parameter to a single Order result.
 */
package com.lorvalia.network.callbacks.order

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.order.Order

interface OrderCallback: GenericCallback<Order>
