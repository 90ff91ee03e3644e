/*
 * Fixes GenericCallback to Login, so the listener receives the login result.
 */
package com.lorvalia.network.callbacks.auth

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.session.Login

interface LoginCallback: GenericCallback<Login> {
}
