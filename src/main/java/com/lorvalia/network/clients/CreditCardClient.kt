/*
 * Exposes the credit-card endpoints as static calls. Each method builds a Retrofit call from one
 * shared CreditCardService, which is created from the RequestManager instance's Retrofit when the
 * object is first used. The call is then enqueued with the caller's callback wrapped in a
 * ResponseHandler.
 */
package com.lorvalia.network.clients

import com.lorvalia.network.RequestManager
import com.lorvalia.network.ResponseHandler
import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.callbacks.creditCard.CreditCardCallback
import com.lorvalia.network.callbacks.creditCard.CreditCardsCallback
import com.lorvalia.network.model.order.CreditCard
import com.lorvalia.network.services.CreditCardService
import com.lorvalia.network.util.GeneralUtil

import kotlin.jvm.JvmStatic

object CreditCardClient {

    private val creditCardService: CreditCardService = RequestManager.getInstance()
            .retrofit.create(CreditCardService::class.java)

    @JvmStatic
    fun get(callback: CreditCardsCallback) {
        creditCardService.get().enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun getById(creditCardId: Int, callback: CreditCardCallback) {
        creditCardService.getById(creditCardId).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun add(creditCard: CreditCard, callback: CreditCardCallback) {
        creditCardService.add(GeneralUtil.generateParams("payment", creditCard)).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun edit(creditCard: CreditCard, callback: CreditCardCallback) {
        // The card's id must be non-null; a null id throws here, before any request is built or
        // sent. The body is built with the same GeneralUtil.generateParams call as add, so the two
        // differ only in the id.
        creditCardService.edit(creditCard.id!!,
                GeneralUtil.generateParams("payment", creditCard)).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun delete(creditCardId: Int, callback: GenericCallback<Void>) {
        creditCardService.delete(creditCardId).enqueue(ResponseHandler(callback))
    }
}
