/*
 * Shows the support menu with two rows, FAQ and feedback, each opening its own screen, plus a back
 * button that closes this one.
 */
package com.lorvalia.user

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.lorvalia.user.views.MenuItemView

class SupportActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)

        val faqOption = findViewById<MenuItemView>(R.id.btn_faq)
        val feedbackOption = findViewById<MenuItemView>(R.id.btn_feedback)

        faqOption.setup(R.string.settings_support_faq, R.drawable.ic_support_grey)
        feedbackOption.setup(R.string.settings_feedback, R.drawable.ic_oopsie_grey)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }

        // The screens opened here stack on top of this one, so returning from them comes back to
        // the support menu.
        faqOption.setOnClickListener {
            val intent = Intent(this, FaqActivity::class.java)
            startActivity(intent)
        }

        feedbackOption.setOnClickListener {
            val intent = Intent(this, FeedbackMenuActivity::class.java)
            startActivity(intent)
        }

    }


}
