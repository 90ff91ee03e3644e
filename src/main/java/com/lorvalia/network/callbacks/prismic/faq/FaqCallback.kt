/*
 * Fixes GenericCallback's type parameter to a single SearchResult result.
 */
package com.lorvalia.network.callbacks.prismic.faq

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.prismic.SearchResult

interface FaqCallback: GenericCallback<SearchResult>
