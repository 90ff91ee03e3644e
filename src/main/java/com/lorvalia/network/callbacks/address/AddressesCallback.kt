/*
 * Fixes GenericCallback to a list of Address, for results holding several addresses.
 */
package com.lorvalia.network.callbacks.address

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.addresses.Address

interface AddressesCallback: GenericCallback<List<Address>> {
}
