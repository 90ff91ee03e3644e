/*
 * Checks and redeems referral codes, form-encoding the code, and returns the same CouponCampaign
 * and Coupon types that CouponService uses.
 */
package com.lorvalia.network.services

import com.lorvalia.network.model.coupons.Coupon
import com.lorvalia.network.model.coupons.CouponCampaign
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ReferralService {
    @POST("referral/redeem/check")
    @FormUrlEncoded
    fun validate(@Field("referral_code") referralCode: String): Call<CouponCampaign>

    @POST("referral/redeem")
    @FormUrlEncoded
    fun redeem(@Field("referral_code") referralCode: String): Call<Coupon>
}
