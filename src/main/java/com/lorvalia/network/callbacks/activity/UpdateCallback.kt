/*
 * Fixes GenericCallback to a single ActivityUpdate, so the listener receives one update.
 */
package com.lorvalia.network.callbacks.activity

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.activity.ActivityUpdate

interface UpdateCallback: GenericCallback<ActivityUpdate> {
}
