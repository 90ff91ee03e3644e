/*
 * Exposes coupon endpoints of CouponService as static calls: list coupons, fetch one by id, redeem
 * a promotion code and validate a code against its campaign. Each method enqueues its Retrofit
 * call asynchronously and delivers the result to the callback through a ResponseHandler. The
 * service proxy is created once from the shared RequestManager's Retrofit instance.
 */
package com.lorvalia.network.clients

import com.lorvalia.network.RequestManager
import com.lorvalia.network.ResponseHandler
import com.lorvalia.network.callbacks.coupons.CouponCallback
import com.lorvalia.network.callbacks.coupons.CouponCampaignCallback
import com.lorvalia.network.callbacks.coupons.CouponsCallback
import com.lorvalia.network.services.CouponService

object CouponClient {

    private val couponService = RequestManager.getInstance()
        .retrofit
        .create(CouponService::class.java)

    @JvmStatic
    operator fun get(callback: CouponsCallback) {
        couponService.get().enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun getById(couponId: Int, callback: CouponCallback) {
        couponService.getById(couponId).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun redeem(promotionCode: String, callback: CouponCallback) {
        couponService.redeem(promotionCode).enqueue(ResponseHandler(callback))
    }

    /**
     * Unlike redeem, which answers with a coupon, validate answers through CouponCampaignCallback
     * with a campaign.
     */
    @JvmStatic
    fun validate(promotionCode: String, callback: CouponCampaignCallback) {
        couponService.validate(promotionCode).enqueue(ResponseHandler(callback))
    }

}
