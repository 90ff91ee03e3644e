/*
 * Validates and redeems promotion codes and fetches coupons, form-encoding the code for both
 * redeem calls.
 */
package com.lorvalia.network.services

import com.lorvalia.network.model.coupons.Coupon
import com.lorvalia.network.model.coupons.CouponCampaign
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface CouponService {
    @POST("coupon/redeem/check")
    @FormUrlEncoded
    fun validate(@Field("promotion_code") promotionCode: String): Call<CouponCampaign>

    @POST("coupon/redeem")
    @FormUrlEncoded
    fun redeem(@Field("promotion_code") promotionCode: String): Call<Coupon>

    /**
     * The available=true filter is fixed in the path string, so get always requests it and callers
     * cannot change it.
     */
    @GET("coupon/?available=true")
    fun get(): Call<List<Coupon>>

    @GET("coupon/{couponId}")
    fun getById(@Path("couponId") couponId: Int): Call<Coupon>
}
