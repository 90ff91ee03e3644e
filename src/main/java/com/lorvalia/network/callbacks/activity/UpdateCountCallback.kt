/*
 * Fixes GenericCallback to ActivityUpdateCount, so the listener receives a count of updates.
 */
package com.lorvalia.network.callbacks.activity

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.activity.ActivityUpdateCount

interface UpdateCountCallback: GenericCallback<ActivityUpdateCount> {
}
