/*
 * Lets the signed-in user toggle their consent to data transfer, held in the session user's
 * allowContact flag. Each tap flips the flag on the local copy, sends the whole user to the server
 * and shows a blocking dialog. On success the server's user replaces the saved session user and
 * the checkbox icon is redrawn from it.
 */
package com.lorvalia.user

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvalia.network.callbacks.user.UserCallback
import com.lorvalia.network.clients.UserClient
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.session.User
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class PersonalDataSettingsActivity : BaseActivity() {

    private lateinit var loadingDialog: ProgressDialog

    /**
     * Read when the activity is constructed; throws if no user has been saved in the session.
     */
    private var user = sessionHandler.getSavedUser()!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.activity_personal_data_settings)

        // A null flag is treated as false, so the !! reads in updateUI and the click listener
        // cannot throw.
        if (user.allowContact == null) user.allowContact = false

        loadingDialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.loading_dialog))
            // Back presses cannot dismiss the dialog, so it stays up until the request returns.
            setCancelable(false)
        }

        setListeners()

        updateUI()
    }

    private fun updateUI() {
        findViewById<TextView>(R.id.checkbox_data_transfer).setCompoundDrawablesRelativeWithIntrinsicBounds(if (user.allowContact!!) {
            R.drawable.ic_checkbox_selected
        } else {
            R.drawable.ic_checkbox_unselected
        }, 0, 0, 0)
    }

    private fun updateUser() {
        loadingDialog.show()

        UserClient.edit(user, object : UserCallback {
            override fun onSuccess(response: Response<User>?) {
                loadingDialog.dismiss()

                // With a null body, the locally toggled user stays in place and the checkbox is
                // still redrawn from it.
                response?.body()?.also {
                    sessionHandler.updateSavedUser(it)
                    this@PersonalDataSettingsActivity.user = sessionHandler.getSavedUser()!!
                }

                updateUI()
            }

            override fun onError(error: Error?, call: Call<User>?, t: Throwable?) {
                loadingDialog.dismiss()
                ErrorUtil.handleError(this@PersonalDataSettingsActivity, error, t)
            }
        })
    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.btn_data_transfer).setOnClickListener {
            // The flag is flipped before the request, so the server receives the new value.
            user.allowContact = !user.allowContact!!

            updateUser()
        }
    }
}
