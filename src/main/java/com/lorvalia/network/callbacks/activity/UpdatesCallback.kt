/*
 * Fixes GenericCallback to a list of ActivityUpdate, for results holding several updates.
 */
package com.lorvalia.network.callbacks.activity

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.activity.ActivityUpdate

interface UpdatesCallback: GenericCallback<List<ActivityUpdate>> {
}
