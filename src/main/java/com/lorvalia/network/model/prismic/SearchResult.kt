package com.lorvalia.network.model.prismic

import java.io.Serializable

/**
 * One page of search results, with paging info and the matching results
 */
@Suppress("unused")
data class SearchResult(val page: Int,
                        val resultsPerPage: Int,
                        val resultsSize: Int,
                        val totalResultsSize: Int,
                        val totalPages: Int,
                        val nextPage: Int,
                        val prevPage: Int,
                        val results: List<Result>,
                        val version: String) : Serializable
