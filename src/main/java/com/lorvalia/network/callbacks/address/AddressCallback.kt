/*
 * Fixes GenericCallback to a single Address, so the listener receives one address.
 */
package com.lorvalia.network.callbacks.address

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.addresses.Address

interface AddressCallback: GenericCallback<Address> {
}
