/*
 * Shows the user's addresses on MyAddressesActivity once they load, then closes the loading
 * dialog. Failures also close the dialog and go to ErrorUtil.
 */
package com.lorvalia.user.listeners.address

import com.lorvalia.network.callbacks.address.AddressesCallback
import com.lorvalia.network.model.addresses.Address
import com.lorvalia.network.model.error.Error
import com.lorvalia.user.MyAddressesActivity
import com.lorvalia.user.helpers.utils.ErrorUtil

import retrofit2.Call
import retrofit2.Response

class MyAddressesListener(private val activity: MyAddressesActivity) : AddressesCallback {

    override fun onSuccess(response: Response<List<Address>>?) {
        // A null response or body returns without calling onError, so in that case neither method
        // touches the dialog.
        if (response == null || response.body() == null) return

        activity.showUserAddresses(response.body()!!)
        activity.loadingDialog.dismiss()
    }

    override fun onError(error: Error?, call: Call<List<Address>>?, t: Throwable?) {
        activity.loadingDialog.dismiss()
        ErrorUtil.handleError(activity, error, t)
    }
}
