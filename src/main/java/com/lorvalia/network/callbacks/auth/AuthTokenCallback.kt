/*
 * Fixes GenericCallback to AuthToken, so the listener receives the issued token.
 */
package com.lorvalia.network.callbacks.auth

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.session.AuthToken

interface AuthTokenCallback: GenericCallback<AuthToken> {
}
