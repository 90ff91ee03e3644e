/*
 * Shows the welcome terms screen, where a signed-in user sets consent flags before moving on.
 * onCreate loads the saved user from SessionHandler, sets newsletter, SMS and contact consent to
 * true, and wires the click handlers. Each checkbox toggle flips a local boolean and copies it
 * into that same user object. Tapping agree sends the edited user through UserClient.edit, saves
 * the server's copy (or the local one if the body is empty), then redirects. On error the agree
 * button comes back and ErrorUtil reports the failure.
 */
package com.lorvalia.user

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorvalia.network.SessionHandler
import com.lorvalia.network.callbacks.user.UserCallback
import com.lorvalia.network.clients.UserClient
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.session.User
import com.lorvalia.user.helpers.analytics.Analytics
import com.lorvalia.user.helpers.analytics.Event
import com.lorvalia.user.helpers.analytics.actions.Screen
import com.lorvalia.user.helpers.utils.ErrorUtil
import com.lorvalia.user.helpers.utils.GeneralUtil
import retrofit2.Call
import retrofit2.Response

class TermsActivity : AppCompatActivity() {

    /**
     * Set in onCreate; the !! makes this screen throw at once if no user is saved in the session.
     */
    private lateinit var user: User

    /**
     * Both start true to match the consent values set on the user in onCreate, so the first tap on
     * a checkbox turns that consent off.
     */
    private var isMarketingSelected = true
    private var isPersonalSelected = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)

        user = SessionHandler.getInstance(this).getSavedUser()!!

        // Keeps the user object in line with the two true flags above, so agreeing without
        // touching a checkbox sends full consent.
        user.sendNewsletter = true
        user.sendSms = true

        user.allowContact = true

        setListeners()

        Analytics.logEvent(this, Event.View(Screen.WELCOME_TERMS))
    }

    private fun updateUserSettings() {
        // The agree button goes INVISIBLE here; invisible views take no clicks, so a second submit
        // can't start while this request runs.
        updateLoadingState(true)
        UserClient.edit(user, object : UserCallback {
            override fun onSuccess(response: Response<User>?) {
                val userRes = response?.body()
                if (userRes != null) {
                    SessionHandler.getInstance().updateSavedUser(userRes)
                } else {
                    SessionHandler.getInstance().updateSavedUser(user)
                }

                // Only the error path restores the button; on success the loading state is left
                // on.
                redirectUser()
            }

            override fun onError(error: Error?, call: Call<User>?, t: Throwable?) {
                updateLoadingState(false)

                ErrorUtil.handleError(this@TermsActivity, error, t)
            }

        })
    }

    private fun redirectUser() {
        // Reads the user just saved; if there is no saved user or the flag is null, the default of
        // true sends the user to ReferralRedeemActivity.
        val canRedeem = SessionHandler.getInstance(this)
            .getSavedUser()
            ?.canNewUserRedeem ?: true
        if (canRedeem) {
            val intent = Intent(this@TermsActivity, ReferralRedeemActivity::class.java)
            // CLEAR_TASK together with NEW_TASK leaves the new activity alone in its task, so Back
            // cannot return to this screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        } else {
            GeneralUtil.redirectUserNoLocationPerm(this@TermsActivity, Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    private fun updateLoadingState(isLoading: Boolean) {
        if (isLoading) {
            // INVISIBLE keeps the button's space in the layout, while the progress bar uses GONE
            // when idle and takes no space.
            findViewById<TextView>(R.id.btn_agree).visibility = View.INVISIBLE
            findViewById<ProgressBar>(R.id.loading_terms).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.btn_agree).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.loading_terms).visibility = View.GONE
        }
    }

    private fun updateMarketingSelection() {
        isMarketingSelected = !isMarketingSelected

        // One checkbox controls both the newsletter and SMS flags.
        user.sendNewsletter = isMarketingSelected
        user.sendSms = isMarketingSelected

        val marketingBtnBg = if (isMarketingSelected) R.drawable.ic_checkbox_selected else R.drawable.ic_checkbox_unselected
        findViewById<ImageView>(R.id.btn_marketing).setBackgroundResource(marketingBtnBg)
    }

    private fun updatePersonalSelection() {
        isPersonalSelected = !isPersonalSelected
        user.allowContact = isPersonalSelected

        val personalBtnBg = if (isPersonalSelected) R.drawable.ic_checkbox_selected else R.drawable.ic_checkbox_unselected
        findViewById<ImageView>(R.id.btn_personal).setBackgroundResource(personalBtnBg)
    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.btn_marketing).setOnClickListener {
            updateMarketingSelection()
        }

        findViewById<TextView>(R.id.btn_marketing_url).setOnClickListener {
            val uri: Uri = Uri.parse(getString(R.string.oopsie_terms_part_mkt_policy_url))
            // ACTION_VIEW hands the link to whatever app handles it, such as a browser.
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }

        findViewById<ImageView>(R.id.btn_personal).setOnClickListener {
            updatePersonalSelection()
        }

        findViewById<TextView>(R.id.btn_personal_url).setOnClickListener {
            val uri: Uri = Uri.parse(getString(R.string.oopsie_terms_part_mkt_policy_url))
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }

        findViewById<TextView>(R.id.btn_agree).setOnClickListener {
            updateUserSettings()
        }
    }
}
