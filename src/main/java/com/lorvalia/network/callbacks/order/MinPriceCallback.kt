/*
 * Fixes GenericCallback's type parameter to a single MinimumOrderPrice result.
 */
package com.lorvalia.network.callbacks.order

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.order.MinimumOrderPrice

interface MinPriceCallback: GenericCallback<MinimumOrderPrice>
