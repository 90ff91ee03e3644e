package com.lorvalia.user

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.crashlytics.android.Crashlytics
import com.lorvalia.network.SessionHandler
import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.clients.AuthClient
import com.lorvalia.network.model.error.Error
import com.lorvalia.user.helpers.utils.ErrorUtil
import com.lorvalia.user.helpers.utils.GeneralUtil

import retrofit2.Call
import retrofit2.Response

/*
* This activity will be displayed when the user opens the account activation link.
* The activity will request for the account activation, and navigate the user to their home screen.
*/
class AccountActivationActivity : AppCompatActivity() {

    private lateinit var activationDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_activation)

        // Initialize the request manager for all API requests
        GeneralUtil.initRequestManager(this)
        // Get the session handler singleton instance.
        SessionHandler.getInstance(this)
        // Account activation dialog
        activationDialog = ProgressDialog(this)
        activationDialog.setMessage(getString(R.string.activation_dialog))
        // The dialog can't be dismissed by the user while the activation request is in flight.
        activationDialog.setCancelable(false)

        // Get the account id and the verification code from the url
        if (intent != null) {
            // The link URI arrives as intent data. Null data also closes the screen.
            handleAccountActivation(intent.data)
        } else finish()
    }

    private fun handleAccountActivation(data: Uri?){
        if (data != null) {
            activationDialog.show()
            try {
                // A missing id or code throws NullPointerException, and a non-numeric id throws
                // NumberFormatException. Both land in the catch below, which logs and closes the
                // activity.
                val accountId = data.getQueryParameter("id")!!.toInt()
                val code = data.getQueryParameter("code")!!
                AuthClient.activate(accountId, code, object : GenericCallback<Void> {
                    override fun onSuccess(response: Response<Void>?) {
                        activationDialog.dismiss()
                        goToHome()
                    }

                    override fun onError(error: Error?, call: Call<Void>?, t: Throwable?) {
                        activationDialog.dismiss()
                        // The screen stays under the error, which needs it to show and be dismissed.
                        ErrorUtil.handleError(this@AccountActivationActivity, error, t)
                    }
                })
            } catch (e: Exception) {
                Crashlytics.logException(e)
                finish()
            }
        } else finish()
    }

    private fun goToHome(){
        val homeIntent = Intent(this, HomeActivity::class.java)
        // This extra key must match the one HomeActivity reads.
        homeIntent.putExtra("AccountVerified", true)
        startActivity(homeIntent)
        finish()
    }
}
