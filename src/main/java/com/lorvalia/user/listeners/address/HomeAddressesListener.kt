/*
 * Delivers the user's saved addresses to HomeFragment through updateSavedAddresses. A null
 * response or body is routed to onError, which reports through ErrorUtil on the fragment's
 * activity, cast to BaseActivity.
 */
package com.lorvalia.user.listeners.address

import com.lorvalia.network.callbacks.address.AddressesCallback
import com.lorvalia.network.model.addresses.Address
import com.lorvalia.network.model.error.Error
import com.lorvalia.user.BaseActivity
import com.lorvalia.user.fragments.HomeFragment
import com.lorvalia.user.helpers.utils.ErrorUtil

import retrofit2.Call
import retrofit2.Response

class HomeAddressesListener(private val fragment: HomeFragment) : AddressesCallback {

    override fun onSuccess(response: Response<List<Address>>?) {
        if (response == null || response.body() == null) {
            onError(null, null, null)
            return
        }

        val addresses = response.body()!!
        // An empty list is passed on as it is; only a null body counts as a failure.
        fragment.updateSavedAddresses(addresses)
    }

    override fun onError(error: Error?, call: Call<List<Address>>?, t: Throwable?) {
        // Without an attached activity the error can only be logged
        fragment.activity?.let { activity -> ErrorUtil.handleError(activity as BaseActivity, error, t) } ?: ErrorUtil.logErrors(error, t)
    }
}
