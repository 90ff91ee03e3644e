/*
 * Wraps a cancellable AlertDialog whose body is a WebView showing a fixed update page, with a
 * progress bar over it. The page can call goToHome through the JavaScript bridge to run
 * dismissCallback and close the dialog, and cancelling runs the same callback. Links to the store
 * listing are handed to an external ACTION_VIEW activity, and other navigation stays in the
 * WebView.
 */
package com.lorvalia.user.views

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.lorvalia.user.R

class UpdateNotRequiredView(private val context: Context, private val dismissCallback: () -> Unit) {

    private val playStoreUrl = "https://play.google.com/store/apps/details?id=com.lorvalia.user.app"
    private val updateNotRequiredUrl = "https://app.example/update/"
    private val alert: AlertDialog
    private val alertWebView: WebView
    private val loadingView: ProgressBar

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.alert_update_not_required, null)
        alertWebView = view.findViewById(R.id.alert_update_not_required)
        loadingView = view.findViewById(R.id.loading_alert_update_not_required)
        loadUpdateUrl()

        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        builder.setCancelable(true)
        // A cancelled prompt goes on with the launch, as its page's goToHome does.
        builder.setOnCancelListener { dismissCallback() }

        alert = builder.create()
    }

    fun show() {
        alert.show()
    }

    fun dismiss() {
        alert.dismiss()
    }

    private fun loadUpdateUrl() {
        // A VmPolicy built with no detect calls turns on no checks, and setVmPolicy replaces the
        // policy for the whole process.
        val policy = StrictMode.VmPolicy.Builder().build()
        StrictMode.setVmPolicy(policy)

        alertWebView.clearCache(true)
        val webViewSetting = alertWebView.settings
        webViewSetting.javaScriptEnabled = true
        // Exposes this object's @JavascriptInterface methods to page scripts as
        // window.OopsieAppAndroid.
        alertWebView.addJavascriptInterface(this, "OopsieAppAndroid")

        alertWebView.loadUrl(updateNotRequiredUrl)

        alertWebView.webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // Exact string comparison, trailing slash included, so the spinner hides only when
                // the page finishes at that address rather than after a redirect.
                if (url == updateNotRequiredUrl) {
                    loadingView.visibility = View.GONE
                }
            }

            // Both overloads are kept because WebView calls the String one on older API levels and
            // the WebResourceRequest one from API 24; returning false lets the WebView load the
            // URL itself.
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return if (url.toString() == playStoreUrl) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)))
                    true
                } else false
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return if (request?.url.toString() == playStoreUrl) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)))
                    true
                } else false
            }
        }
    }

    /**
     * Called from page script on a WebView thread rather than the main thread; the callback runs
     * before the dialog closes.
     */
    @JavascriptInterface
    fun goToHome() {
        dismissCallback()
        dismiss()
    }
}
