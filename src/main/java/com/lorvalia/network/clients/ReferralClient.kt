/*
 * Redeems and validates referral codes through a ReferralService built from the RequestManager
 * instance's Retrofit. Each call is enqueued with a ResponseHandler around the caller's callback.
 */
package com.lorvalia.network.clients

import com.lorvalia.network.RequestManager
import com.lorvalia.network.ResponseHandler
import com.lorvalia.network.callbacks.coupons.CouponCallback
import com.lorvalia.network.callbacks.coupons.CouponCampaignCallback
import com.lorvalia.network.services.ReferralService

import kotlin.jvm.JvmStatic

object ReferralClient {

    private val referralService = RequestManager.getInstance()
            .retrofit.create(ReferralService::class.java)

    @JvmStatic
    fun redeem(referralCode: String, callback: CouponCallback) {
        referralService.redeem(referralCode).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun redeemNewUser(callback: CouponCallback) {
        // Uses the same service call as redeem, with an empty string in place of a caller-supplied
        // code.
        referralService.redeem("").enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun validate(referralCode: String, callback: CouponCampaignCallback) {
        referralService.validate(referralCode).enqueue(ResponseHandler(callback))
    }
}
