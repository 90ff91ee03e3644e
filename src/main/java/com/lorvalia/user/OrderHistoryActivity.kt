/*
 * Shows the user's past orders, fetched through OrderClient and stored in orderList sorted by
 * date, and keeps the list adapter in step with every change to it. Tapping a row opens
 * OrderDetailsActivity for a result, and a review that comes back is copied onto the matching
 * order. Archiving and pull-to-refresh both turn the refresh spinner on before calling OrderClient
 * with a listener that holds this activity. The toolbar action button switches the adapter between
 * normal and edit mode.
 */
package com.lorvalia.user

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lorvalia.network.clients.OrderClient
import com.lorvalia.network.model.order.Order
import com.lorvalia.network.util.OrderUtil
import com.lorvalia.user.adapters.OrderHistoryAdapter
import com.lorvalia.user.callbacks.OrderArchiveCallback
import com.lorvalia.user.callbacks.OrderHistorySelectionCallback
import com.lorvalia.user.listeners.order.ArchiveOrderListener
import com.lorvalia.user.listeners.order.OrdersListener

import kotlinx.android.synthetic.main.activity_order_history.*

class OrderHistoryActivity : BaseActivity(), OrderHistorySelectionCallback, OrderArchiveCallback {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_order_history)

		setupCustomViews()
		setListeners()

		list_order_history.setHasFixedSize(true)

		// The adapter is given orderList, and each method below that changes that list then calls
		// a notify method on the adapter.
		orderHistoryAdapter = OrderHistoryAdapter(this, this, orderList)

		list_order_history.layoutManager = LinearLayoutManager(this)
		list_order_history.adapter = orderHistoryAdapter

		getOrderHistory()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if (resultCode == RESULT_OK && requestCode == REVIEW_RC) {
			// Reads the Order back under the same "Order" key used to open OrderDetailsActivity.
			// If the extra is missing or the order has no review, nothing changes.
			val order = (data?.getSerializableExtra("Order") as Order?) ?: return
			val review = order.review ?: return

			// Only the review is copied onto the held order, which is matched by id; the rest of
			// the entry stays as it was loaded.
			for (tmpOrder in orderList) {
				if (tmpOrder.id == order.id) {
					tmpOrder.review = review
					orderHistoryAdapter.notifyDataSetChanged()
					break
				}
			}
		}
	}

	// Request code that marks results coming back from OrderDetailsActivity.
	private val REVIEW_RC = 76

	private var isEditMode = false
	private lateinit var orderHistoryAdapter: OrderHistoryAdapter
	private val orderList: MutableList<Order> = mutableListOf()

	override fun onOrderHistorySelectionCallback(orderId: Int) {
		// If the id is no longer in the list, no screen opens.
		val order = orderList.firstOrNull { it.id == orderId } ?: return

		val intent = Intent(this, OrderDetailsActivity::class.java)
		intent.putExtra("Order", order)

		startActivityForResult(intent, REVIEW_RC)
	}

	// orderId, not the position, is passed through: rows removed or reloaded before the reply
	// move the positions, and updateOrderHistory looks the order up again.
	override fun onOrderArchiveCallback(orderId: Int, position: Int) {
		updateLoadingState(true)
		OrderClient.archive(orderId, ArchiveOrderListener(this, orderId))
	}

	private fun changeMode() {
		isEditMode = !isEditMode

		// The adapter gets the new mode, and the toolbar label switches between the two edit-mode
		// strings.
		orderHistoryAdapter.changeMode(isEditMode)

		if (isEditMode) {
			toolbar.setActionButtonText(getString(R.string.profile_edit_mode_2))
		} else {
			toolbar.setActionButtonText(getString(R.string.profile_edit_mode_1))
		}
	}

	private fun getOrderHistory() {
		updateLoadingState(true)
		OrderClient.get(OrdersListener(this))
	}

	fun updateLoadingState(isLoading: Boolean) {
		refresh_list_order_history.isRefreshing = isLoading
	}

	fun showOrderHistory(updatedOrderList: List<Order>) {
		orderList.clear()

		// The action button that toggles edit mode is shown only when there are orders; an empty
		// result shows the empty-state view instead.
		if (updatedOrderList.isNotEmpty()) {
			toolbar.showActionButton()
			// Sorting happens before the orders are stored, so positions in orderList are the row
			// positions the adapter shows.
			orderList.addAll(OrderUtil.sortOrdersByDate(updatedOrderList, true))
			no_order_history_state.visibility = View.GONE
		} else {
			toolbar.hideActionButton()
			no_order_history_state.visibility = View.VISIBLE
		}

		orderHistoryAdapter.notifyDataSetChanged()
	}

	// The order's row, if the list still holds it, is removed without reloading the list, and the
	// spinner is cleared here.
	fun updateOrderHistory(orderId: Int) {
		val position = orderList.indexOfFirst { it.id == orderId }
		if (position != -1) {
			orderList.removeAt(position)
			// The position is taken before removal and reported through notifyItemRemoved, so only
			// that row changes and the other rows are not rebound.
			orderHistoryAdapter.notifyItemRemoved(position)
		}
		updateLoadingState(false)
	}

	private fun setupCustomViews() {
		toolbar.hideActionButton()

		no_order_history_state.setupOnBlackBackground(R.string.order_history_empty_state, R.string.faqs_screen_placeholder_description)
	}

	private fun setListeners() {
		toolbar.setBtnExitClickListener(object: View.OnClickListener {
			override fun onClick(v: View?) {
				finish()
			}
		})

		toolbar.setBtnActionClickListener(object: View.OnClickListener {
			override fun onClick(v: View?) {
				changeMode()
			}
		})

		refresh_list_order_history.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
			override fun onRefresh() {
				// Pull-to-refresh reloads the whole list the same way onCreate does.
				getOrderHistory()
			}
		})
	}
}
