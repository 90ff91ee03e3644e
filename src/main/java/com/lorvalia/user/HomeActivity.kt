/*
 * Hosts the signed-in user's home screen: a five-page view pager driven by a bottom navigation
 * bar, a sliding cancel-order panel, and one-off dialogs for account verification and a new-user
 * coupon. Each tab position is also the page index; the listener in setListeners keeps the pager,
 * the bar colours and the analytics events in step with the tab. A local broadcast with action
 * ORDER_UPDATE hides the cancel panel and refreshes every page. onCreate must run its setup steps
 * before onResume, because onResume changes the selected tab and the cancel panel depends on the
 * adapter built in setupCancelModal.
 */
package com.lorvalia.user

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.google.android.gms.maps.model.LatLng
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.lorvalia.network.clients.OrderClient
import com.lorvalia.network.model.coupons.Coupon
import com.lorvalia.network.model.order.Order
import com.lorvalia.user.adapters.HomeNavigationAdapter
import com.lorvalia.user.adapters.UserCancelReasonAdapter
import com.lorvalia.user.helpers.analytics.Analytics
import com.lorvalia.user.helpers.analytics.Event
import com.lorvalia.user.helpers.analytics.actions.Screen
import com.lorvalia.user.helpers.utils.OrderUtil
import com.lorvalia.user.listeners.order.CancelOrderListener
import com.lorvalia.user.views.CouponView
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.alert_new_user_coupon.view.*

class HomeActivity : BaseActivity() {

    private val homeNavigationAdapter = HomeNavigationAdapter(supportFragmentManager)
    private lateinit var userCancelReasonAdapter: UserCancelReasonAdapter
    private lateinit var accountVerifiedAlert: AlertDialog
    private lateinit var broadcastManager: LocalBroadcastManager

    // This is built while the activity object is being constructed, and setupBroadcastReceiver
    // also assigns broadcastManager as a side effect, so the lateinit is already set before
    // onCreate registers the receiver.
    private val orderUpdateReceiver = setupBroadcastReceiver()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go only to pages 0 and 4 of the adapter; the other pages never see them.
        homeNavigationAdapter.getItem(0).onActivityResult(requestCode, resultCode, data)
        homeNavigationAdapter.getItem(4).onActivityResult(requestCode, resultCode, data)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // Setup Alerts
        accountVerifiedAlert = buildAccountVerifiedAlert()

        // Setup Order Refresh Receiver
        setupBroadcastReceiver()
        // The filter action must match the string checked in onReceive, or refreshPages is never
        // called.
        broadcastManager.registerReceiver(orderUpdateReceiver, IntentFilter("ORDER_UPDATE"))

        // Setup Navigation & ViewPager
        setupHomeNavigationAdapter()
        setupBottomNavigation()
        setupCancelModal()
        setListeners()

        // Show account verification success alert
        if (intent.getBooleanExtra("AccountVerified", false)) {
            // Both the dialog and its dismiss button depend on accountVerifiedAlert, which is
            // assigned above.
            accountVerifiedAlert.show()
        }

        // View analytics event
        Analytics.logEvent(this, Event.View(Screen.HOME))
    }

    override fun onResume() {
        super.onResume()

        // Show New User Coupon Dialog
        val newUserCoupon = sessionHandler.getNewUserCoupon()
        // The coupon is deleted right after it is shown, so it appears on one resume only; it is
        // deleted even when showNewUserCoupon skips an expired coupon.
        if (newUserCoupon != null) {
            showNewUserCoupon(newUserCoupon, false)

            // Delete Coupon once we are done
            sessionHandler.deleteNewUserCoupon()
        }

        // If user is logged in we can redirect after order
        if (sessionHandler.isUserLoggedIn && intent.hasExtra("OrderPlaced")) {
            // Index 2 is the orders tab. The pager itself is moved by the tab-selected listener in
            // setListeners.
            home_navigation.currentItem = 2

            // Flag on what needs to happen
            intent.removeExtra("OrderPlaced")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        broadcastManager.unregisterReceiver(orderUpdateReceiver)
    }

    private fun setupHomeNavigationAdapter() {
        // With five pages, a limit of 4 keeps every page in memory whichever page is showing, so
        // the adapter can update all of them.
        home_view_pager.offscreenPageLimit = 4
        home_view_pager.adapter = homeNavigationAdapter
    }

    private fun setupBottomNavigation() {
        // The order of these five items fixes the indices used elsewhere: 0 home, 1 search, 2
        // orders, 3 notifications, 4 menu.
        home_navigation.addItem(AHBottomNavigationItem("", R.drawable.ic_home_black))
        home_navigation.addItem(AHBottomNavigationItem("", R.drawable.ic_search_black))
        home_navigation.addItem(AHBottomNavigationItem("", R.drawable.ic_order_black))
        home_navigation.addItem(AHBottomNavigationItem("", R.drawable.ic_notification_black))
        home_navigation.addItem(AHBottomNavigationItem("", R.drawable.ic_menu_black))
        home_navigation.setDefaultBackgroundResource(R.color.white)
        home_navigation.accentColor = ContextCompat.getColor(this, R.color.oopsieBlackDark)
        home_navigation.inactiveColor = ContextCompat.getColor(this, R.color.grey_blue)
        home_navigation.titleState = AHBottomNavigation.TitleState.ALWAYS_HIDE
        home_navigation.setNotificationBackgroundColorResource(R.color.red)
        home_navigation.setNotificationTextColorResource(R.color.white)
    }

    private fun changeBottomBarColor(settings: Boolean) {

        //Menu Black
        if (settings) {

            // Dark style for the last tab (menu): dark background with a white accent.
            home_navigation.setDefaultBackgroundResource(R.color.oopsieBlack2)
            home_navigation.accentColor = ContextCompat.getColor(this, R.color.white)
            home_navigation.inactiveColor = ContextCompat.getColor(this, R.color.grey_blue)
        } else {
            // Home Black
            home_navigation.setDefaultBackgroundResource(R.color.white)
            // Light style for every other tab, matching the defaults from setupBottomNavigation.
            home_navigation.accentColor = ContextCompat.getColor(this, R.color.oopsieBlackDark)
            home_navigation.inactiveColor = ContextCompat.getColor(this, R.color.grey_blue)

        }
    }

    fun redirectToHome() {
        home_navigation.currentItem = 0
    }

    fun redirectToOrders() {
        home_navigation.currentItem = 2
    }

    fun updateNotificationCount(count: Int) {
        // Index 3 is the notifications tab; the item-count check makes sure that index exists
        // before a badge is set on it.
        if (sessionHandler.isUserLoggedIn && home_navigation.getItemsCount() > 3) {
            if (count > 0) {
                // For example, a count of 5 puts the text "5" on the notifications tab.
                home_navigation.setNotification(count.toString(), 3);
            } else {
                // A count of zero or below passes an empty string instead of a number.
                home_navigation.setNotification("", 3)
            }
        }

    }

    fun updateUserLocation(updatedLocation: LatLng) {
        homeNavigationAdapter.updateUserLocation(updatedLocation)
    }

    fun refreshPages() {
        // The cancel panel is closed before the pages reload, so no stale order stays open after a
        // cancel or an update.
        modal_order_cancel.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
        homeNavigationAdapter.refreshFragments()
    }

    private fun setupCancelModal() {

        userCancelReasonAdapter = UserCancelReasonAdapter(
                this,
                OrderUtil.getCancelReasons(this),
                progress_cancel,
                btn_confirm_cancel
        )
        list_cancel_reason.adapter = userCancelReasonAdapter
        // With touch turned off, only code can open or close the panel: showCancelModal opens it,
        // and btn_go_back and refreshPages close it.
        modal_order_cancel.isTouchEnabled = false

    }

    fun showCancelModal(order: Order) {

        // Each call replaces the adapter's listener, so a confirm always cancels the order passed
        // in most recently; the reason text is mapped to its id before the call to OrderClient.
        userCancelReasonAdapter.setCancelListener { reason, details ->
            OrderClient.cancel(
                    order,
                    OrderUtil.getCancelReasonId(this@HomeActivity, reason),
                    details,
                    CancelOrderListener(this@HomeActivity)
            )
        }

        modal_order_cancel.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
    }

    private fun showNewUserCoupon(coupon: Coupon, oldUser: Boolean) {
        // Don't show this dialog if the coupon has already expired
        if (coupon.isExpired()) return

        // setup views
        val couponView = LayoutInflater.from(this).inflate(R.layout.alert_new_user_coupon, null)
        val okButton: TextView = couponView.btn_explore_restaurants
        val couponDrawable: CouponView = couponView.coupon_new_user
        val couponTitle: TextView = couponView.alert_new_user_title
        val couponMessage: TextView = couponView.alert_new_user_message

        // Every call from onResume passes false, so the new-user strings are the ones shown there.
        if (oldUser) {
            couponTitle.text = getString(R.string.coupons_modal_screen_old_users_title)
            couponMessage.text = getString(R.string.coupons_modal_screen_old_users_description)
        } else {
            couponTitle.text = getString(R.string.coupons_modal_screen_title)
            couponMessage.text = getString(R.string.coupons_modal_screen_description)
        }

        // show coupon
        couponDrawable.showCoupon(coupon, isWhite = true)

        // setup dialog
        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this).setView(couponView).setCancelable(true)
        val dialog: AlertDialog = dialogBuilder.create()
        // The OK button sends the user to the home tab and then closes the dialog; the dialog can
        // also be closed with back because it is cancelable.
        okButton.setOnClickListener {
            redirectToHome()
            dialog.dismiss()
        }

        // show modal
        dialog.show()
    }

    private fun setListeners() {
        home_navigation.setOnTabSelectedListener { position, wasSelected ->

            // Check view so we know which screen is seen
            if ( position == 1) {
                Analytics.logEvent(this, Event.View(Screen.SEARCH))
            }

            if ( position == 2) {
                Analytics.logEvent(this, Event.View(Screen.ORDERS))
            }

            // wasSelected is true when the current tab is tapped again, so colours and page stay
            // as they are.
            if (!wasSelected) {

                // Change AHBottomNavigation color
                if ( position == home_navigation.itemsCount -1) {
                    changeBottomBarColor(true)
                } else {
                    changeBottomBarColor(false)
                }

                // Change Pages
                home_view_pager.setCurrentItem(position, false)
            }
            // Returning true accepts the tab selection.
            true
        }

        modal_order_cancel.addPanelSlideListener(object: SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View?, slideOffset: Float) {
                // Slide offsets below 0.1 hide the overlay entirely; above that, its alpha follows
                // the offset, so an offset of 0.5 gives a half-opaque overlay.
                if (slideOffset < 0.1f) {
                    home_overlay.visibility = View.GONE
                } else {
                    home_overlay.visibility = View.VISIBLE
                    home_overlay.alpha = slideOffset
                }
            }

            override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState?) {

            }

        })

        btn_go_back.setOnClickListener {
            modal_order_cancel.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
        }
    }

    private fun buildAccountVerifiedAlert(): AlertDialog {

        val accountVerifiedView: View = LayoutInflater.from(this).inflate(R.layout.account_verified_alert, null)
        // The click handler reads the accountVerifiedAlert property rather than a local variable;
        // this works because onCreate assigns the property before any click can happen.
        accountVerifiedView.findViewById<TextView>(R.id.account_verified_dismiss_btn).setOnClickListener {
            accountVerifiedAlert.dismiss()
        }

        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setView(accountVerifiedView)
        return dialogBuilder.create()

    }

    private fun setupBroadcastReceiver(): BroadcastReceiver {
        broadcastManager = LocalBroadcastManager.getInstance(this)

        return object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Only the ORDER_UPDATE action causes a refresh; a null intent or any other action
                // is ignored.
                if (intent?.action == "ORDER_UPDATE") {
                    refreshPages()
                }
            }
        }
    }


}
