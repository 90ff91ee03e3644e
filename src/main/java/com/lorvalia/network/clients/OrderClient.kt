/*
 * Sends order requests for listing, lookup, creation, cancellation, archiving and minimum price
 * through one OrderService, made from the RequestManager instance's Retrofit on first use.
 * Creation wraps the order in OrderCreate. Cancellation instead edits the order itself and sends
 * it as an update, so the caller's Order object carries the new state afterwards.
 */
package com.lorvalia.network.clients

import com.lorvalia.network.RequestManager
import com.lorvalia.network.ResponseHandler
import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.callbacks.order.MinPriceCallback
import com.lorvalia.network.callbacks.order.OrderCallback
import com.lorvalia.network.callbacks.order.OrdersCallback
import com.lorvalia.network.model.order.CancelReason
import com.lorvalia.network.model.order.Order
import com.lorvalia.network.model.order.OrderCreate
import com.lorvalia.network.services.OrderService
import com.lorvalia.network.util.GeneralUtil

import kotlin.jvm.JvmStatic

object OrderClient {

    private val orderService: OrderService = RequestManager.getInstance()
            .retrofit.create(OrderService::class.java)

    @JvmStatic
    fun get(callback: OrdersCallback) {
        orderService.get().enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun getIncomplete(callback: OrdersCallback) {
        orderService.getIncomplete().enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun getById(orderId: Int, callback: OrderCallback) {
        orderService.getById(orderId).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun create(order: Order, callback: OrderCallback) {
        orderService.create(OrderCreate(order)).enqueue(ResponseHandler(callback))
    }

    /**
     * Same as the other create, except the coupon id is also handed to OrderCreate.
     */
    @JvmStatic
    fun create(order: Order, couponId: Int, callback: OrderCallback) {
        orderService.create(OrderCreate(order, couponId)).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun cancel(order: Order,
               cancelReasonId: Int,
               otherReason: String? = null,
               callback: OrderCallback
    ) {
        // Status and reason are set on the caller's object before the request, so they stay set
        // whether or not the update succeeds. order.id must be non-null, or the update call
        // throws.
        order.status = Order.STATUS_CANCELED
        order.cancelReason = CancelReason(cancelReasonId, otherReason)
        orderService.update(order.id!!,
                GeneralUtil.generateParams("order", order)).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun archive(orderId: Int, callback: GenericCallback<Void>) {
        orderService.archive(orderId).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun getMinPrice(callback: MinPriceCallback) {
        orderService.getMinPrice().enqueue(ResponseHandler(callback))
    }
}
