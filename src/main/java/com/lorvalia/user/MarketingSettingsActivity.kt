/*
 * Shows two marketing consent toggles for the saved user and sends each change to the server. A
 * tap flips the flag on the in-memory user. updateUser then sends the whole user while a blocking
 * dialog stays up until the reply arrives. On success or error the field is reloaded from the
 * session store, and each outcome redraws both checkboxes from the field.
 */
package com.lorvalia.user

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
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

class MarketingSettingsActivity : BaseActivity() {
    private lateinit var loadingDialog: ProgressDialog
    /**
     * Read at construction through the inherited sessionHandler; !! throws if no user is saved, so
     * this screen needs a saved user.
     */
    private var user: User = sessionHandler.getSavedUser()!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_marketing_settings)

        loadingDialog = ProgressDialog(this)
        loadingDialog.setMessage(getString(R.string.loading_dialog))
        // Not cancelable, so Back cannot dismiss it while a request is pending.
        loadingDialog.setCancelable(false)

        setListeners()
        updateUI()
    }

    private fun updateUI() {
        val pushNotificationsCheckbox: TextView = findViewById(R.id.checkbox_push_notifications)
        // The push notifications row shows sendSms, and its only visible state is the start-side
        // checkbox icon.
        val pushNotificationsIcon: Int = if (user.sendSms) R.drawable.ic_checkbox_selected else R.drawable.ic_checkbox_unselected
        pushNotificationsCheckbox.setCompoundDrawablesRelativeWithIntrinsicBounds(pushNotificationsIcon, 0, 0, 0)

        val newsletterCheckbox: TextView = findViewById(R.id.checkbox_newsletter)
        val newsletterIcon: Int = if (!user.sendNewsletter) R.drawable.ic_checkbox_unselected else R.drawable.ic_checkbox_selected
        newsletterCheckbox.setCompoundDrawablesRelativeWithIntrinsicBounds(newsletterIcon, 0, 0, 0)
    }

    private fun updateUser() {
        loadingDialog.show()
        UserClient.edit(user, object : UserCallback {
            override fun onSuccess(response: Response<User>?) {
                loadingDialog.dismiss()

                val updatedUser = response?.body()
                if (updatedUser != null) {
                    sessionHandler.updateSavedUser(updatedUser)
                    // The field is reloaded from the store, not taken from updatedUser directly.
                    // If the body is empty, the field keeps the flipped value.
                    user = sessionHandler.getSavedUser()!!
                }
                updateUI()
            }

            override fun onError(error: Error?, call: Call<User>?, t: Throwable?) {
                loadingDialog.dismiss()
                // The flipped flag is put back to the stored user.
                user = sessionHandler.getSavedUser()!!
                updateUI()
                ErrorUtil.handleError(this@MarketingSettingsActivity, error, t)
            }
        })
    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        findViewById<LinearLayout>(R.id.btn_push_notifications).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // The flag is flipped locally before the request is sent. An error puts the
                // stored value back.
                user.sendSms = !user.sendSms
                updateUser()
            }
        })
        findViewById<LinearLayout>(R.id.btn_newsletter).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // This uses the same local flip as the push row. updateUser sends the full user,
                // so both flags go in every request.
                user.sendNewsletter = !user.sendNewsletter
                updateUser()
            }
        })
    }
}
