/*
 * Shows an onboarding carousel of three titled images that advances itself and wraps around
 * without end, then opens WelcomeActivity when the start button is pressed. The adapter has five
 * pages: the three real ones, with a copy of the third placed before them and a copy of the first
 * placed after. The pager listener, the timer task and the adapter all share pagerCurrentPosition.
 * A Timer runs PageSwitcherTask on a background thread, and the task moves to the UI thread to
 * advance the pager. Dragging cancels that Timer, and once the drag settles a new one starts.
 */
package com.lorvalia.user

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.UiThread
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.lorvalia.user.helpers.analytics.Analytics
import com.lorvalia.user.helpers.analytics.Event
import com.lorvalia.user.helpers.analytics.actions.Screen

import kotlinx.android.synthetic.main.activity_onboarding.*

import java.util.Timer
import java.util.TimerTask

class OnboardingActivity : AppCompatActivity() {

    // Images will be switched in a 3-seconds interval (see timer below)
    private lateinit var onboardingPagerAdapter: OnboardingPagerAdapter

    private lateinit var zoomInAnimation: Animation
    private lateinit var timer: Timer
    /**
     * Starts at 1, the first real page, because 0 holds the copy of the third image. Only
     * onPageSelected and the timer task's runOnUiThread block change it, so it is only written on
     * the UI thread.
     */
    private var pagerCurrentPosition = 1
    /**
     * Only a drag sets this to false, and the idle branch starts a new Timer only while it is
     * false, so at most one Timer is live at a time.
     */
    private var isSwitcherRunning = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in)

        setupViewPager()
        setButtonListeners()
        Analytics.logEvent(this, Event.View(Screen.ONBOARDING))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the newest Timer can still be running, because every earlier one was cancelled on a
        // drag before it was replaced. Cancelling it here keeps queued tasks from touching the
        // pager after the activity is gone.
        timer.cancel()
    }

    private fun setupViewPager() {
        onboardingPagerAdapter = OnboardingPagerAdapter()
        onboarding_viewpager.adapter = onboardingPagerAdapter
        // This jump happens before the listener is attached, so onPageSelected never runs for page
        // 1; that first page gets its zoom from the check in instantiateItem.
        onboarding_viewpager.setCurrentItem(pagerCurrentPosition, false)

        startAutoPageSwitcher()

        onboarding_viewpager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                pagerCurrentPosition = position
                startPageAnimation(position)
                updatePageIndicator(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager.SCROLL_STATE_IDLE -> {
                        // Start auto scrolling
                        if (!isSwitcherRunning) {
                            isSwitcherRunning = true
                            startAutoPageSwitcher()
                        }

                        val count = onboardingPagerAdapter.count

                        // If currently in first page, jump to penultimate page
                        if (pagerCurrentPosition == 0) {
                            // With five pages, settling on 0 (the copy of the third image) jumps
                            // to 3, and settling on 4 (the copy of the first) jumps to 1. Even
                            // without animation, the jump fires onPageSelected, which moves the
                            // position, the zoom and the dot to the real page.
                            onboarding_viewpager.setCurrentItem(count - 2, false)
                        }
                        // If currently in last page, jump to second page
                        else if (pagerCurrentPosition == count - 1) {
                            onboarding_viewpager.setCurrentItem(1, false)
                        }
                    }

                    ViewPager.SCROLL_STATE_DRAGGING -> {
                        // User is dragging the pager -- stop auto scrolling, reset timer
                        isSwitcherRunning = false
                        // A cancelled Timer accepts no new tasks, which is why
                        // startAutoPageSwitcher builds a new one. purge drops the cancelled task
                        // from the queue.
                        timer.cancel()
                        timer.purge()
                    }
                }
            }
        })
    }

    private fun startAutoPageSwitcher() {
        timer = Timer()

        // Switch images every 3 seconds
        timer.scheduleAtFixedRate(PageSwitcherTask(), 3000, 3000)
    }

    private fun startPageAnimation(position: Int) {
        // Looks up the page image by the Int tag set in instantiateItem. A page the pager has not
        // created yet returns null and gets no animation.
        onboarding_viewpager.findViewWithTag<ImageView>(position)?.startAnimation(zoomInAnimation)
    }

    private fun updatePageIndicator(position: Int) {
        indicator1.setImageResource(R.color.indicator)
        indicator2.setImageResource(R.color.indicator)
        indicator3.setImageResource(R.color.indicator)

        // Position 0 repeats the third image and position 4 repeats the first, so they light the
        // same dots as positions 3 and 1.
        when (position) {
            0 -> indicator3.setImageResource(R.color.indicatorSelected)
            1 -> indicator1.setImageResource(R.color.indicatorSelected)
            2 -> indicator2.setImageResource(R.color.indicatorSelected)
            3 -> indicator3.setImageResource(R.color.indicatorSelected)
            else -> indicator1.setImageResource(R.color.indicatorSelected)
        }
    }

    private fun setButtonListeners() {
        button_start_oopsie.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@OnboardingActivity, WelcomeActivity::class.java))
                // Finishing removes onboarding from the back stack, so pressing back in
                // WelcomeActivity does not return here.
                finish()
            }
        })
    }


    inner class PageSwitcherTask(): TimerTask() {
        @UiThread
        override fun run() {
            runOnUiThread {
                // When count is 5, the task goes from the last real page, 3, back to 1 instead of
                // on to the copy at 4; from any other page it steps forward, e.g. 1 to 2. The
                // animated setCurrentItem then fires onPageSelected.
                if (pagerCurrentPosition == onboardingPagerAdapter.count - 2) {
                    pagerCurrentPosition = 1
                } else {
                    pagerCurrentPosition++
                }
                onboarding_viewpager.setCurrentItem(pagerCurrentPosition)
            }
        }
    }

    inner class OnboardingPagerAdapter: PagerAdapter() {

        private val inflater: LayoutInflater = LayoutInflater.from(this@OnboardingActivity)

        // Create list with 3 images + repeated first and last image, so we can implement infinite scrolling
        private val pagerImages = intArrayOf(
            R.drawable.onboarding_img3,
            R.drawable.onboarding_img1,
            R.drawable.onboarding_img2,
            R.drawable.onboarding_img3,
            R.drawable.onboarding_img1)

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // instantiateItem returns the inflated view itself as the page key, so a page matches
            // only its own view.
            return view == obj
        }

        override fun getCount(): Int {
            return pagerImages.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView = inflater.inflate(R.layout.onboarding_pager_item, container, false)
            val imageView = itemView.findViewById<ImageView>(R.id.pager_image)
            val pageTitle = itemView.findViewById<TextView>(R.id.pager_title)

            imageView.setImageResource(pagerImages[position])
            imageView.setTag(position)

            val title = when (position) {
                0 -> getString(R.string.onboarding_page_3)
                1 -> getString(R.string.onboarding_page_1)
                2 -> getString(R.string.onboarding_page_2)
                3 -> getString(R.string.onboarding_page_3)
                else -> getString(R.string.onboarding_page_1)
            }
            pageTitle.text = title

            // Starts the zoom on a page that is current when it is created. This is the only way
            // the first page animates, since no onPageSelected reaches the listener for it.
            if (pagerCurrentPosition == position) {
                imageView.startAnimation(zoomInAnimation)
            }

            container.addView(itemView)
            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // The cast expects the root of onboarding_pager_item to be a FrameLayout; any other
            // root type makes it throw.
            container.removeView(obj as FrameLayout)
        }
    }
}
