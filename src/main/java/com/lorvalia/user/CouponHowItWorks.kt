/*
 * Shows a fixed explanation screen. The toolbar's exit button closes it. The toolbar hides its
 * title while the in-page screen_title text is still visible in the scroll view, and shows it once
 * that text has scrolled away. The terms button sends the URL from string resources to whatever
 * app handles ACTION_VIEW.
 */
package com.lorvalia.user

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorvalia.user.views.ToolbarView

class CouponHowItWorks : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_how_it_works)

        findViewById<ToolbarView>(R.id.toolbar).setBtnExitClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@CouponHowItWorks.finish()
            }
        })

        val scrollBounds = Rect()
        findViewById<ScrollView>(R.id.scroll).getHitRect(scrollBounds)

        val couponHowWorks = findViewById<ScrollView>(R.id.scroll)
        couponHowWorks.viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                // getLocalVisibleRect returns true while any part of the heading is on screen, so
                // the toolbar title appears only after the in-page heading has scrolled fully out
                // of view, and the two titles are never shown together.
                if (this@CouponHowItWorks.findViewById<TextView>(R.id.screen_title).getLocalVisibleRect(scrollBounds)) {
                    this@CouponHowItWorks.findViewById<ToolbarView>(R.id.toolbar).hideTitle()
                } else {
                    this@CouponHowItWorks.findViewById<ToolbarView>(R.id.toolbar).showTitle()
                }
            }
        })

        findViewById<TextView>(R.id.btn_terms).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val url = this@CouponHowItWorks.getString(R.string.oopsie_terms_part_terms_url)
                this@CouponHowItWorks.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        })
    }
}
