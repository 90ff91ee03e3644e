/*
 * Fixes GenericCallback's type parameter to a single Api result.
 */
package com.lorvalia.network.callbacks.prismic

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.prismic.Api

interface ApiCallback: GenericCallback<Api>
