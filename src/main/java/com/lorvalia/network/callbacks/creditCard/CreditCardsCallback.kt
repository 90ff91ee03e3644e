/*
 * Fixes GenericCallback's type parameter to a list of CreditCard results.
 */
package com.lorvalia.network.callbacks.creditCard

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.order.CreditCard

interface CreditCardsCallback: GenericCallback<List<CreditCard>>
