/*
 * Shows an update-required page loaded from a fixed address in a WebView. onCreate inflates the
 * layout and calls loadUpdateUrl, which clears the WebView cache, turns on JavaScript, starts the
 * load and attaches a client. The client hides the progress bar once that page has finished
 * loading. It also sends the Play Store link to an outside app through ACTION_VIEW instead of
 * loading it inside the WebView.
 */
package com.lorvalia.user

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity

class UpdateRequiredActivity : AppCompatActivity() {

    /**
     * Links are compared to this by exact string, so a link with any extra query parameter fails
     * the match and loads inside the WebView.
     */
    private val playStoreUrl: String = "https://play.google.com/store/apps/details?id=com.lorvalia.user.app"
    private val updateRequiredUrl: String = "https://app-vendor.example/update-required/"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_required)

        loadUpdateUrl()
    }

    private fun loadUpdateUrl() {
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())

        // Passing true also clears the disk cache, so the page is fetched again from the network.
        findViewById<WebView>(R.id.alert_update_required).clearCache(true)

        findViewById<WebView>(R.id.alert_update_required).settings.javaScriptEnabled = true

        findViewById<WebView>(R.id.alert_update_required).loadUrl(updateRequiredUrl)

        findViewById<WebView>(R.id.alert_update_required).webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The progress bar is hidden only when the finished URL equals updateRequiredUrl
                // exactly.
                if(url == updateRequiredUrl) findViewById<ProgressBar>(R.id.loading_alert_update_required).visibility = View.GONE
            }

            // Play Store links are opened outside the WebView
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if(request?.url.toString() == playStoreUrl) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)))
                    return true
                }
                // Returning false lets the WebView load every other URL itself.
                return false
            }

            // Older overload, which the WebView calls on API levels before 24; it runs the same
            // check as the request-based version.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if(url.toString() == playStoreUrl) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)))
                    return true
                }
                return false
            }
        }
    }
}
