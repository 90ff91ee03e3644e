/*
 * Displays a generic error screen with the error code passed in the intent and the app's system
 * details, and lets the user close it or write to support. The support button opens an email app
 * with a body prefilled from the same error code and the name of the screen that failed.
 */
package com.lorvalia.user

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorvalia.user.helpers.utils.GeneralUtil

class GenericErrorActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generic_error)

        // Either extra may be absent and is then null; only the origin falls back to Unknown in
        // the email body.
        val errorCode = intent.getStringExtra("ErrorCode")
        val callingActivity = intent.getStringExtra("CallingActivity")

        val genericErr = this.getString(R.string.generic_error)
        findViewById<TextView>(R.id.error_code).text = "$genericErr $errorCode"
        findViewById<TextView>(R.id.app_details).text = GeneralUtil.getAppSystemDetails(this)

        findViewById<ImageView>(R.id.close_btn).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<TextView>(R.id.email_support_btn).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(getEmailIntent(errorCode, callingActivity))
            }
        })
    }

    private fun getEmailIntent(errorCode: String?, callingActivity: String?): Intent {
        // Only the staging flavor is labelled dev; every other flavor is reported as prod.
        val buildFlavour = if (BuildConfig.FLAVOR == "staging") {
            "dev"
        } else {
            "prod"
        }
        val appVersion = packageManager.getPackageInfo(packageName, 0).versionName
        val versionCode = packageManager.getPackageInfo(packageName, 0).versionCode.toString()
        val androidVersion = Build.VERSION.SDK_INT.toString()

        // Blank lines follow the prompt so the user has room to type above the system details.
        val msg = "Describe your problem:" + "\n\n\n\n\n" +
                "System Information:" + "\n" +
                "Error Code: $errorCode" + "\n" +
                "Mealbox Version: $appVersion ($buildFlavour-$versionCode)" + "\n" +
                "Android Version: $androidVersion" + "\n" +
                "Origin: ${callingActivity ?: "Unknown"}"

        // ACTION_SENDTO with a mailto URI limits the choice to email apps and sets the recipient.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:${getString(R.string.support_email)}")
        intent.putExtra(Intent.EXTRA_SUBJECT, "Hey Mealbox, I've got feedback for you!")
        intent.putExtra(Intent.EXTRA_TEXT, msg)

        return intent
    }
}
