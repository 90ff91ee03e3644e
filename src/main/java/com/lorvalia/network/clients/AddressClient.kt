/*
 * Exposes a user's saved addresses (list, add, delete) as static calls on AddressService, each
 * keyed by the user's id. Every method enqueues its Retrofit call asynchronously and routes the
 * result to the given callback via a ResponseHandler. The service proxy is created once from the
 * shared RequestManager's Retrofit instance when the object is first accessed.
 */
package com.lorvalia.network.clients

import com.lorvalia.network.RequestManager
import com.lorvalia.network.ResponseHandler
import com.lorvalia.network.callbacks.address.AddressCallback
import com.lorvalia.network.callbacks.address.AddressesCallback
import com.lorvalia.network.model.addresses.Address
import com.lorvalia.network.services.AddressService
import com.lorvalia.network.util.GeneralUtil

object AddressClient {

    private val addressService = RequestManager.getInstance()
        .retrofit
        .create(AddressService::class.java)

    @JvmStatic
    operator fun get(userId: Int, callback: AddressesCallback) {
        addressService.get(userId).enqueue(ResponseHandler(callback))
    }

    /**
     * The Address is not sent as is: it goes through GeneralUtil.generateParams under the key
     * "address", and that result is what the service receives.
     */
    @JvmStatic
    fun add(userId: Int, address: Address, callback: AddressCallback) {
        addressService.add(userId, GeneralUtil.generateParams("address", address))
            .enqueue(ResponseHandler(callback))
    }

    /**
     * Delete answers through an AddressCallback, so the server's response is read as a single
     * Address.
     */
    @JvmStatic
    fun delete(userId: Int, addressId: Int, callback: AddressCallback) {
        addressService.delete(userId, addressId).enqueue(ResponseHandler(callback))
    }

}
