/*
 * Shows the logged-in user's incomplete orders in a pull-to-refresh list, and swaps in an
 * empty-state panel with a button back to home when there are none. Each resume or swipe calls
 * refreshPage. refreshPage starts the spinner, asks the adapter to update its user data, and
 * requests incomplete orders through OrderClient with a CurrentOrdersListener built on this
 * fragment. updateCurrentOrders takes a fresh list, stops the spinner and refills the orders list
 * the adapter was built with. Cancel requests from the adapter arrive at onOrderCancellation,
 * which forwards the order to the host HomeActivity's cancel modal.
 */
package com.lorvalia.user.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorvalia.network.SessionHandler
import com.lorvalia.network.clients.OrderClient
import com.lorvalia.network.model.order.Order
import com.lorvalia.user.HomeActivity
import com.lorvalia.user.R
import com.lorvalia.user.adapters.HomeCurrentOrdersAdapter
import com.lorvalia.user.callbacks.OrderCancellationCallback
import com.lorvalia.user.listeners.order.CurrentOrdersListener

class CurrentOrdersFragment : Fragment(), OrderCancellationCallback {
    /**
     * Changed only by updateCurrentOrders, which clears and refills this same instance, and
     * checkEmptyState decides visibility from its size.
     */
    private val orders = ArrayList<Order>()
    private lateinit var fragmentActivity: HomeActivity

    private lateinit var loading: SwipeRefreshLayout
    private lateinit var ordersRecycler: RecyclerView
    private lateinit var emptyState: LinearLayout
    private lateinit var btnExploreRestaurants: TextView
    private lateinit var ordersAdapter: HomeCurrentOrdersAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the fragment is attached to any activity other than HomeActivity.
        fragmentActivity = requireActivity() as HomeActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.page_current_orders, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loading = view.findViewById(R.id.refresh_current_orders)
        ordersRecycler = view.findViewById(R.id.list_current_orders)
        emptyState = view.findViewById(R.id.current_orders_empty_state)
        btnExploreRestaurants = view.findViewById(R.id.btn_explore_restaurants)

        loading.setOnRefreshListener {
            refreshPage()
        }

        ordersRecycler.setHasFixedSize(true)
        // The fragment is passed as the adapter's OrderCancellationCallback, so cancel actions in
        // a row reach onOrderCancellation.
        ordersAdapter = HomeCurrentOrdersAdapter(view.context, this, orders)
        ordersRecycler.adapter = ordersAdapter
        ordersRecycler.layoutManager = LinearLayoutManager(view.context)

        btnExploreRestaurants.setOnClickListener {
            (requireActivity() as HomeActivity).redirectToHome()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshPage()
    }

    fun refreshPage() {
        // Show the refresh indicator once the view exists
        if (::loading.isInitialized)
            loading.isRefreshing = true

        // Refresh the user data used by the adapter
        updateCouponCrossSelling()

        // Update orders
        if (SessionHandler.getInstance().isUserLoggedIn)
            // Only logged-in sessions send a request, and the spinner set above is turned off in
            // updateCurrentOrders.
            OrderClient.getIncomplete(CurrentOrdersListener(this))
    }

    override fun onOrderCancellation(order: Order) {
        fragmentActivity.showCancelModal(order)
    }

    private fun showEmptyState() {
        // refreshPage runs from onResume and results may arrive at any time, so the isInitialized
        // checks avoid touching views before onViewCreated has bound them.
        if (::ordersRecycler.isInitialized && ::emptyState.isInitialized) {
            ordersRecycler.visibility = View.GONE
            emptyState.visibility = View.VISIBLE
        }
    }

    private fun hideEmptyState() {
        if (::ordersRecycler.isInitialized && ::emptyState.isInitialized) {
            ordersRecycler.visibility = View.VISIBLE
            emptyState.visibility = View.GONE
        }
    }

    private fun checkEmptyState() {
        if (orders.isEmpty()) showEmptyState() else hideEmptyState()
    }

    fun updateCouponCrossSelling() {
        if (::ordersAdapter.isInitialized)
            ordersAdapter.updateUser()
    }

    /**
     * For example, an empty list clears orders, so checkEmptyState hides the recycler and shows
     * the empty panel, while a list of two orders shows the recycler instead.
     */
    fun updateCurrentOrders(updatedOrders: List<Order>) {
        if (::loading.isInitialized)
            loading.isRefreshing = false
        this.orders.clear()
        this.orders.addAll(updatedOrders)
        if (::ordersAdapter.isInitialized)
            // Skipped before onViewCreated, and the orders list is still updated for when the
            // adapter is created.
            ordersAdapter.notifyDataSetChanged()
        checkEmptyState()
    }
}
