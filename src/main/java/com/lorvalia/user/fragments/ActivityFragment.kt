/*
 * Shows the signed-in user's activity updates in a pull-to-refresh list and routes taps on them to
 * coupon, order, pickup-PIN and rating screens. The fragment owns the notifications list, and the
 * adapter reads that same instance, so every change is made in place and followed by an adapter
 * notify call. Loading starts in refreshPage, which runs on each resume and on pull-to-refresh,
 * and results come back through updateNotifications. After each change the unviewed count is
 * pushed to the host HomeActivity and the list or the empty placeholder is shown. Deletes and
 * views are sent through ActivityClient with listeners that receive this fragment.
 */
package com.lorvalia.user.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorvalia.network.SessionHandler
import com.lorvalia.network.clients.ActivityClient
import com.lorvalia.network.model.activity.ActivityUpdate
import com.lorvalia.user.HomeActivity
import com.lorvalia.user.MyCouponsActivity
import com.lorvalia.user.OrderDetailsActivity
import com.lorvalia.user.OrderPickupPinActivity
import com.lorvalia.user.OrderRatingActivity
import com.lorvalia.user.R
import com.lorvalia.user.adapters.ActivityAdapter
import com.lorvalia.user.callbacks.NotificationClickCallback
import com.lorvalia.user.callbacks.NotificationDeleteCallback
import com.lorvalia.user.callbacks.NotificationPinCallback
import com.lorvalia.user.callbacks.NotificationReviewCallback
import com.lorvalia.user.listeners.activity.NotificationDeleteListener
import com.lorvalia.user.listeners.activity.NotificationListener
import com.lorvalia.user.listeners.activity.NotificationsListener
import com.lorvalia.user.views.ListEmptyStateView
import com.lorvalia.user.views.ToolbarView

class ActivityFragment : Fragment(), NotificationClickCallback, NotificationPinCallback,
    NotificationReviewCallback, NotificationDeleteCallback {

    /**
     * Kept from onAttach and used as the Context for every Intent this fragment starts.
     */
    private lateinit var fragmentContext: Context
    private lateinit var toolbar: ToolbarView
    private lateinit var activityLoading: SwipeRefreshLayout
    private lateinit var activityRecycler: RecyclerView
    private lateinit var activityAdapter: ActivityAdapter
    private lateinit var emptyState: ListEmptyStateView
    /**
     * This same instance is given to ActivityAdapter, so it is cleared and refilled but never
     * replaced.
     */
    private val notifications: MutableList<ActivityUpdate> = ArrayList()
    /**
     * Starts false, and each toolbar action tap flips it.
     */
    private var isEditing: Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        fragmentContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.page_activity, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activityLoading = view.findViewById(R.id.refresh_activity)
        activityRecycler = view.findViewById(R.id.list_activity)
        toolbar = view.findViewById(R.id.toolbar_activity)
        emptyState = view.findViewById(R.id.empty_recycler_activity)

        activityLoading.setOnRefreshListener {
            refreshPage()
        }

        toolbar.setBtnActionClickListener {
            changeMode()
        }

        // The adapter gets this fragment four times: once for each of the click, pin, review and
        // delete callback interfaces it implements.
        activityRecycler.setHasFixedSize(true)
        activityAdapter = ActivityAdapter(
            notifications,
            this,
            this,
            this,
            this
        )
        activityRecycler.adapter = activityAdapter

        activityRecycler.layoutManager = LinearLayoutManager(view.context)

        emptyState.setupOnWhiteBackground(
            R.string.notifications_screen_placeholder_title,
            R.string.notifications_screen_placeholder_description
        )
    }

    override fun onResume() {
        super.onResume()
        refreshPage()
    }

    /**
     * Public and reachable before onViewCreated, so the spinner is only touched once it has been
     * bound. When no user is logged in, no request is sent and the spinner keeps running.
     */
    fun refreshPage() {

        if (this::activityLoading.isInitialized) {
            activityLoading.isRefreshing = true
        }

        if (SessionHandler.getInstance().isUserLoggedIn) {
            ActivityClient.getUpdates(NotificationsListener(this))
        }

    }

    private fun showEmptyState() {
        if (!this::activityRecycler.isInitialized || !this::emptyState.isInitialized) {
            return
        }
        activityRecycler.visibility = View.GONE
        emptyState.visibility = View.VISIBLE
    }

    private fun hideEmptyState() {
        if (!this::activityRecycler.isInitialized || !this::emptyState.isInitialized) {
            return
        }
        activityRecycler.visibility = View.VISIBLE
        emptyState.visibility = View.GONE
    }

    /**
     * Uses toolbar without an initialization check, so it expects onViewCreated to have run. With
     * an empty list the edit action is hidden, because there is nothing to edit.
     */
    private fun checkEmptyState() {
        if (notifications.isEmpty()) {
            showEmptyState()
            toolbar.hideActionButton()
        } else {
            hideEmptyState()
            toolbar.showActionButton()
        }
    }

    /**
     * The count is recomputed right away from the local list as it stands, without waiting for the
     * request to finish.
     */
    private fun markNotificationAsViewed(notification: ActivityUpdate) {
        ActivityClient.markUpdateViewed(notification.id, NotificationListener(this))
        refreshNotificationCount()
    }

    /**
     * Counts only entries whose viewed flag is false. For example, three updates with one viewed
     * give a badge count of 2. Nothing is sent while the fragment is detached.
     */
    private fun refreshNotificationCount() {
        if (activity != null) {
            val homeActivity = activity as HomeActivity
            homeActivity.updateNotificationCount(notifications.filter { !it.viewed }.size)
        }
    }

    /**
     * Replaces the whole list, clears the refresh spinner, and then recomputes the badge and the
     * empty state from the new contents.
     */
    fun updateNotifications(updatedNotifications: List<ActivityUpdate>) {
        if (this::activityLoading.isInitialized) {
            activityLoading.isRefreshing = false
        }

        notifications.clear()
        notifications.addAll(updatedNotifications)

        if (this::activityAdapter.isInitialized) {
            activityAdapter.notifyDataSetChanged()
        }

        refreshNotificationCount()
        checkEmptyState()

    }

    /**
     * itemPosition must be a valid index in the current list, or removeAt throws.
     * notifyItemRemoved keeps the adapter in step with that single removal.
     */
    fun deleteNotification(itemPosition: Int) {
        if (this::activityLoading.isInitialized) {
            activityLoading.isRefreshing = false
        }

        notifications.removeAt(itemPosition)
        activityAdapter.notifyItemRemoved(itemPosition)

        refreshNotificationCount()
        checkEmptyState()

    }

    /**
     * Each call flips the mode and passes it to the adapter. The button then shows edit_mode_2
     * text while editing and edit_mode_1 text otherwise.
     */
    private fun changeMode() {
        isEditing = !isEditing
        activityAdapter.changeMode(isEditing)
        if (isEditing) {
            toolbar.setActionButtonText(getString(R.string.notifications_screen_edit_mode_2))
        } else {
            toolbar.setActionButtonText(getString(R.string.notifications_screen_edit_mode_1))
        }
    }

    override fun onNotificationClick(notification: ActivityUpdate) {

        markNotificationAsViewed(notification)

        // Coupon updates open the coupons screen. Every other type needs a non-null order, or the
        // !! throws.
        when (notification.updateType) {
            ActivityUpdate.UpdateType.COUPON -> {
                startActivity(Intent(fragmentContext, MyCouponsActivity::class.java))
            }
            else -> {
                val order = notification.order!!
                // A final-status order opens its details by id. Otherwise the host is asked to
                // switch to orders, which happens only when the host is a HomeActivity.
                if (order.isFinalStatus) {
                    val intent = Intent(fragmentContext, OrderDetailsActivity::class.java)
                    intent.putExtra("IdOrderSelected", order.id)
                    startActivity(intent)
                } else {
                    val activity = this.activity
                    if (activity is HomeActivity) {
                        activity.redirectToOrders()
                    }
                }
            }
        }
    }

    override fun onNotificationPinClick(notification: ActivityUpdate) {
        markNotificationAsViewed(notification)
        val order = notification.order!!
        val intent = Intent(fragmentContext, OrderPickupPinActivity::class.java)
        intent.putExtra("Order", order)
        startActivity(intent)
    }

    override fun onNotificationReviewClick(notification: ActivityUpdate) {
        markNotificationAsViewed(notification)
        val order = notification.order!!
        val intent = Intent(fragmentContext, OrderRatingActivity::class.java)
        intent.putExtra("Order", order)
        startActivity(intent)
    }

    /**
     * Turns the spinner on while the delete is in flight. The adapter position goes along with the
     * listener so the matching row can be identified later.
     */
    override fun onNotificationDeleteClick(notification: ActivityUpdate, position: Int) {
        if (this::activityLoading.isInitialized) {
            activityLoading.isRefreshing = true
        }
        ActivityClient.deleteUpdate(notification.id, NotificationDeleteListener(this, position))
    }

}
