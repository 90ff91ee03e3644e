/*
 * Fixes GenericCallback's type parameter to a single User result.
 */
package com.lorvalia.network.callbacks.user

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.session.User

interface UserCallback: GenericCallback<User>
