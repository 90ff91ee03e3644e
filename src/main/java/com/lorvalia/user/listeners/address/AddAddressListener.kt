/*
 * Receives the server's reply to creating an address. A usable body is returned to the launching
 * screen. A missing body or a failure goes through onError, which closes the creation dialog and
 * passes the error to ErrorUtil.
 */
package com.lorvalia.user.listeners.address

import android.app.Activity
import android.content.Intent

import com.lorvalia.network.callbacks.address.AddressCallback
import com.lorvalia.network.model.addresses.Address
import com.lorvalia.network.model.error.Error
import com.lorvalia.user.AddAddressActivity
import com.lorvalia.user.helpers.utils.ErrorUtil

import retrofit2.Call
import retrofit2.Response

class AddAddressListener(private val activity: AddAddressActivity) : AddressCallback {

    override fun onSuccess(response: Response<Address>?) {
        if (response == null || response.body() == null) {
            onError(null, null, null)
            return
        }

        val address: Address = response.body()!!

        val intent = Intent()
        intent.putExtra("Address", address)
        // The result is set before finish so that the caller receives the address under the
        // "Address" key.
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    override fun onError(error: Error?, call: Call<Address>?, t: Throwable?) {
        activity.dialogCreateAddress.dismiss()
        ErrorUtil.handleError(activity, error, t)
    }
}
