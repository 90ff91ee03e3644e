/*
 * Shows the user's referral code and a shareable link for it. On creation the code is read from
 * the saved user; if it is missing, it is fetched from the server and saved. The code is then
 * turned into a short Firebase Dynamic Link. Only when that request completes is the URL stored in
 * referralUrl and the code view revealed. The click listeners are attached right away, and the
 * copy and share actions both read referralUrl. Screen views, exits and share interactions are
 * sent to Analytics.
 */
package com.lorvalia.user

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.lorvalia.network.callbacks.user.UserCallback
import com.lorvalia.network.clients.UserClient
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.session.User
import com.lorvalia.user.helpers.analytics.Analytics
import com.lorvalia.user.helpers.analytics.Event
import com.lorvalia.user.helpers.analytics.actions.Action
import com.lorvalia.user.helpers.analytics.actions.Screen
import com.lorvalia.user.helpers.utils.ErrorUtil
import com.lorvalia.user.views.ToolbarView
import retrofit2.Call
import retrofit2.Response

class FreeMealsActivity : BaseActivity() {
    /**
     * Holds the short link or the fallback URL built from the code, and is set when the dynamic
     * link request completes.
     */
    private var referralUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_meals)
        getReferralCode()
        setListeners()
        Analytics.logEvent(this, Event.View(Screen.SETTINGS_FREE_MEALS))
    }

    override fun onPause() {
        super.onPause()
        // onPause also runs when the screen only goes to the background, so the exit event is
        // logged only when the activity is actually closing, such as after the toolbar exit button
        // calls finish.
        if (isFinishing) {
            Analytics.logEvent(this, Event.Interaction(Screen.SETTINGS_FREE_MEALS, Action.EXIT))
        }
    }

    private fun getReferralCode() {
        // The saved user's code is used when present, so the network request happens only for a
        // user saved without one.
        val referralCode = sessionHandler.getSavedUser()?.referralCode
        if (referralCode == null) {
            updateSavedUser()
        } else {
            createReferralUrl(referralCode)
        }
    }

    private fun updateSavedUser() {
        // A saved user with an id is required here; with none, this throws before any request is
        // made.
        val userId = sessionHandler.getSavedUser()?.id ?: throw NullPointerException()
        UserClient.get(userId, object : UserCallback {
            override fun onSuccess(response: Response<User>?) {
                val body = response?.body()
                if (body != null) {
                    // The fresh user is saved before its code is read, so the next visit takes the
                    // cached branch in getReferralCode.
                    sessionHandler.updateSavedUser(body)
                    // A user without a code gets the same error handling as a failed request.
                    val refCode = body.referralCode ?: return onError(null, null, null)
                    createReferralUrl(refCode)
                } else {
                    onError(null, null, null)
                }
            }

            override fun onError(error: Error?, call: Call<User>?, t: Throwable?) {
                ErrorUtil.handleError(this@FreeMealsActivity, error, t)
            }
        })
    }

    private fun createReferralUrl(refCode: String) {
        val deepLink = "https://www.mealbox.example/referral/?code=$refCode"
        // The deep link carries the code as a query parameter, while the link domain and the
        // Android and iOS app identifiers come from string resources.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse(deepLink))
            .setDynamicLinkDomain(getString(R.string.firebase_dynamic_link_domain))
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder(getString(R.string.app_android_apn)).build()
            )
            .setIosParameters(
                DynamicLink.IosParameters.Builder(getString(R.string.app_ios_ibi))
                    .setAppStoreId(getString(R.string.app_ios_isi))
                    .build()
            )
            .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
            .addOnCompleteListener(object: OnCompleteListener<ShortDynamicLink> {
                override fun onComplete(task: Task<ShortDynamicLink>) {
                    // Both outcomes produce a URL: a failed request, or a successful one with no
                    // short link, falls back to the referral_url string formatted with the code,
                    // so the code is shown either way.
                    referralUrl = if (task.isSuccessful) {
                        task.result?.shortLink?.toString() ?: getString(R.string.referral_url, refCode)
                    } else {
                        getString(R.string.referral_url, refCode)
                    }

                    showReferralCode(refCode)
                }
            })
    }

    private fun showReferralCode(refCode: String) {
        val progress = findViewById<ProgressBar>(R.id.free_meals_progress)
        // Swaps the loading spinner for the code block, which stays hidden until this runs.
        progress.visibility = View.GONE
        val code = findViewById<LinearLayout>(R.id.free_meals_code)
        code.visibility = View.VISIBLE
        val codeText = findViewById<TextView>(R.id.btn_free_meals_code)
        codeText.text = refCode
    }

    private fun copyLinkToClipboard() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copies the link, not the bare code shown on screen.
        val clip = ClipData.newPlainText(getString(R.string.referral_url_label), referralUrl)
        clipboard.setPrimaryClip(clip)
        showCopyAlert()
    }

    private fun showCopyAlert() {
        // The Snackbar is made with empty text, its own text view hidden and its padding removed,
        // so the inflated layout added below fills it instead.
        val snackbar = Snackbar.make(findViewById<LinearLayout>(R.id.free_meals), "", Snackbar.LENGTH_LONG)
        val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
        snackbarLayout.findViewById<TextView>(R.id.snackbar_text).visibility = View.INVISIBLE
        snackbarLayout.setPadding(0, 0, 0, 0)

        val snackView = LayoutInflater.from(this).inflate(R.layout.snackbar_free_meals_code_copied, null)
        snackbarLayout.addView(snackView)
        snackbar.show()
        // Copying is logged with the same SHARE action as the share button.
        Analytics.logEvent(this, Event.Interaction(Screen.SETTINGS_FREE_MEALS, Action.SHARE))
    }

    private fun shareLink() {
        val referralMessage = getString(R.string.referral_share_message)
        // The message and the link go on separate lines of one text extra.
        val shareMsg = "$referralMessage\n$referralUrl"
        val shareSubject = getString(R.string.referral_share_subject)

        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.putExtra(Intent.EXTRA_TEXT, shareMsg)
        share.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
        share.type = "text/plain"

        // Wrapping the intent in a chooser makes the user pick the target app each time.
        startActivity(
            Intent.createChooser(share, getString(R.string.referral_share_chooser_title))
        )
        Analytics.logEvent(this, Event.Interaction(Screen.SETTINGS_FREE_MEALS, Action.SHARE))
    }

    private fun setListeners() {
        val toolbar = findViewById<ToolbarView>(R.id.toolbar)
        toolbar.setBtnExitClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        val howItWorks = findViewById<TextView>(R.id.btn_how_it_works)
        howItWorks.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@FreeMealsActivity, CouponHowItWorks::class.java))
            }
        })

        val code = findViewById<TextView>(R.id.btn_free_meals_code)
        // Returning true marks the long press as handled, so no click is delivered after it.
        code.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                copyLinkToClipboard()
                return true
            }
        })

        val share = findViewById<ImageView>(R.id.btn_free_meals_share)
        share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                shareLink()
            }
        })
    }
}
