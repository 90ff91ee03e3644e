/*
 * Fixes GenericCallback's type parameter to a single CreditCard result.
 */
package com.lorvalia.network.callbacks.creditCard

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.order.CreditCard

interface CreditCardCallback: GenericCallback<CreditCard>
