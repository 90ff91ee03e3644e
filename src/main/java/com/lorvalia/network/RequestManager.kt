/*
 * Builds and holds a Retrofit instance for a given context, base URL and user agent; instances are
 * created through the companion's SingletonHolder. Every request passes through an interceptor
 * that adds language and user-agent headers and, when a session token exists, a bearer
 * Authorization header, before responses are converted with Gson.
 */
package com.lorvalia.network

import android.content.Context
import com.lorvalia.network.helpers.SingletonHolder
import com.lorvalia.network.util.GeneralUtil
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class RequestManager private constructor(config: Triple<Context, String, String>) {

    /**
     * Computed once at construction, so a later change of the device locale does not reach
     * requests sent by this instance.
     */
    private val deviceLanguage: String = getDeviceLanguage()
    private val context: Context = config.first
    private val baseUrl: String = config.second
    private val userAgent: String = config.third

    lateinit var retrofit: Retrofit

    /**
     * Runs after the property initializers above, so baseUrl, context and userAgent are already
     * set when Retrofit is built.
     */
    init {
        initializeRetrofit()
    }

    private fun defaultClient(): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response {


                    val original = chain.request()
                    val builder = original.newBuilder()
                        .addHeader("Accept-Language", deviceLanguage)
                        .addHeader("user-agent", userAgent)
                        .method(original.method(), original.body())

                    // The token is read again on every request, so a login or logout changes later
                    // requests without rebuilding the client; with no token, no Authorization
                    // header is sent.
                    SessionHandler.getInstance(context).authToken?.accessToken?.let {
                        builder.addHeader("Authorization", "Bearer $it")
                    }

                    return chain.proceed(builder.build())
                }
            })
            .build()


    private fun initializeRetrofit() {

        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(GeneralUtil.createGson()))
            .client(defaultClient())
            .build()
    }

    private fun getDeviceLanguage(): String {
        // For example, a default locale language of "zh" yields "zh-Hant", while "fr" or "ja"
        // yields "en".
        return if (Locale.getDefault().language == "zh")
            "zh-Hant"
        else
            "en"
    }

    companion object : SingletonHolder<RequestManager, Triple<Context, String, String>>(
        ::RequestManager
    )

}
