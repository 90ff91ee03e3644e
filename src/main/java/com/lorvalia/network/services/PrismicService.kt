/*
 * Reads data from the Prismic API: getApi fetches the root v2 response, and getFaqs searches
 * documents for a given ref and language.
 */
package com.lorvalia.network.services

import com.lorvalia.network.model.prismic.Api
import com.lorvalia.network.model.prismic.SearchResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface PrismicService {
    @GET("v2/documents/search")
    fun getFaqs(@Query("ref") ref: String, @Query("lang") lang: String): Call<SearchResult>

    @GET("v2")
    fun getApi(): Call<Api>
}
