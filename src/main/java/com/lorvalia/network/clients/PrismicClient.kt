/*
 * Fetches FAQ content through PrismicService: getApi calls the service's API endpoint, and the
 * three FAQ calls differ only in the language string they send with the caller's ref. The
 * service's base is resolved relative to the app's base URL, which Retrofit requires to end in
 * "/". For example, a base path of /api/ becomes /api/faq/api/. If resolve returns null, the !!
 * makes the object's initialization throw.
 */
package com.lorvalia.network.clients

import com.lorvalia.network.RequestManager
import com.lorvalia.network.ResponseHandler
import com.lorvalia.network.callbacks.prismic.ApiCallback
import com.lorvalia.network.callbacks.prismic.faq.FaqCallback
import com.lorvalia.network.services.PrismicService
import com.lorvalia.network.util.GeneralUtil

import kotlin.jvm.JvmStatic

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object PrismicClient {
    /**
     * This client has its own Retrofit, whose base URL is the FAQ path under the app's base URL
     * (read from the RequestManager instance, which must exist first).
     */
    private val service: PrismicService = Retrofit.Builder()
            .baseUrl(RequestManager.getInstance().retrofit.baseUrl().resolve("faq/api/")!!)
            .addConverterFactory(GsonConverterFactory.create(GeneralUtil.createGson()))
            .build().create(PrismicService::class.java)

    @JvmStatic
    fun getApi(callback: ApiCallback) {
        service.getApi().enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun getAllFaqs(ref: String, callback: FaqCallback) {
        // The ref is passed through unchanged. This method passes "*" where the two methods below
        // each pass a single locale code.
        service.getFaqs(ref, "*").enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun getChineseFaqs(ref: String, callback: FaqCallback) {
        service.getFaqs(ref, "zh-cn").enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun getEnglishFaqs(ref: String, callback: FaqCallback) {
        service.getFaqs(ref, "en-gb").enqueue(ResponseHandler(callback))
    }
}
