/*
 * Fixes GenericCallback's type parameter to a single CheckNumber result.
 */
package com.lorvalia.network.callbacks.user

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.session.CheckNumber

interface CheckNumberCallback: GenericCallback<CheckNumber>
