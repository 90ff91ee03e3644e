/*
 * Shows the user's referral code and lets them share it as a link. setup starts an asynchronous
 * Firebase short Dynamic Link build for the code and attaches the share button's click handler.
 * When the build completes, the listener stores the link in referralUrl and swaps the progress bar
 * for the code and the share button. shareLink reads referralUrl, so the text it sends depends on
 * that completion having already run.
 */
package com.lorvalia.user.adapters.viewholders

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.lorvalia.user.R

class CouponCrossSellingVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Written only by the Dynamic Link completion listener: either the short link or the
     * referral_url string resource formatted with the code.
     */
    private var referralUrl: String? = null

    fun setup(referralCode: String) {
        createReferralUrl(referralCode)

        itemView.findViewById<ImageView>(R.id.btn_share_referral_code).setOnClickListener {
            shareLink()
        }
    }

    private fun createReferralUrl(code: String) {

        // Deep link the Dynamic Link resolves to, with the code appended as the code query
        // parameter.
        val uriString = "https://www.app.example/referral/?code=$code"
        val context = itemView.context

        // The domain prefix, Android package, iOS bundle and App Store ids all come from string
        // resources, and the SHORT suffix requests a short path rather than an unguessable one.
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(uriString))
                .setDomainUriPrefix(context.getString(R.string.firebase_dynamic_link_domain))
                .setAndroidParameters(
                        DynamicLink.AndroidParameters.Builder(context.getString(R.string.app_android_apn))
                                .build())
                .setIosParameters(
                        DynamicLink.IosParameters.Builder(context.getString(R.string.app_ios_ibi))
                                .setAppStoreId(context.getString(R.string.app_ios_isi))
                                .build())
                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                .addOnCompleteListener {
                    // Fall back to the plain referral URL when no short link could be built
                    referralUrl = if (!it.isSuccessful || it.result == null) {
                        context.getString(R.string.referral_url, code)
                    } else {
                        // A successful result can still carry a null shortLink, so the same
                        // plain-URL fallback applies here.
                        it.result!!.shortLink?.toString()
                                ?: context.getString(R.string.referral_url, code)
                    }
                    // This runs in both the success and failure branches, so the loading state
                    // ends whenever the build completes.
                    showReferralCode(code)
                }
    }

    /**
     * Moves from the loading state to the loaded one: the code text and share button are shown and
     * the progress bar is removed.
     */
    private fun showReferralCode(code: String) {
        itemView.findViewById<TextView>(R.id.referral_code).apply {
            visibility = View.VISIBLE
        }

        itemView.findViewById<ImageView>(R.id.btn_share_referral_code).apply {
            visibility = View.VISIBLE
        }

        itemView.findViewById<ProgressBar>(R.id.referral_code_progress).apply {
            visibility = View.GONE
        }

        itemView.findViewById<TextView>(R.id.referral_code).apply {
            text = code
        }
    }

    private fun shareLink() {

        val context = itemView.context
        val msg = context.getString(R.string.referral_share_message) + "\n" + referralUrl
        val subject = context.getString(R.string.referral_share_subject)

        // ACTION_SEND with type text/plain lets any app that accepts plain text handle the share,
        // and createChooser shows the app picker on every share.
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, msg)
            putExtra(Intent.EXTRA_SUBJECT, subject)
            type = "text/plain"
        }

        context.startActivity(Intent.createChooser(
                sendIntent, context.getString(R.string.referral_share_chooser_title)))
    }
}
