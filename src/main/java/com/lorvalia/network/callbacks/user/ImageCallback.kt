/*
 * Fixes GenericCallback's type parameter to a single Image result.
 */
package com.lorvalia.network.callbacks.user

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.image.Image

interface ImageCallback : GenericCallback<Image>
