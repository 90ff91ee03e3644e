/*
 * Handles the reply to deleting an address on MyAddressesActivity. Success removes the address
 * from the shown list, and a null response or body is treated as a failure, so the loading dialog
 * is closed on every path.
 */
package com.lorvalia.user.listeners.address

import com.lorvalia.network.callbacks.address.AddressCallback
import com.lorvalia.network.model.addresses.Address
import com.lorvalia.network.model.error.Error
import com.lorvalia.user.MyAddressesActivity
import com.lorvalia.user.helpers.utils.ErrorUtil

import retrofit2.Call
import retrofit2.Response

class DeleteAddressListener(private val activity: MyAddressesActivity) : AddressCallback {

    override fun onSuccess(response: Response<Address>?) {
        if (response == null || response.body() == null) {
            onError(null, null, null)
            return
        }

        // The returned body's id selects the entry to remove.
        activity.updateAddressList(response.body()!!.id!!)
        activity.loadingDialog.dismiss()
    }

    override fun onError(error: Error?, call: Call<Address>?, t: Throwable?) {
        activity.loadingDialog.dismiss()
        ErrorUtil.handleError(activity, error, t)
    }
}
