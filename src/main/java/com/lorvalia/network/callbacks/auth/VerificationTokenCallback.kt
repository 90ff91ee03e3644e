/*
 * Fixes GenericCallback to VerificationToken, so the listener receives the verification token.
 */
package com.lorvalia.network.callbacks.auth

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.session.VerificationToken

interface VerificationTokenCallback: GenericCallback<VerificationToken> {

}
