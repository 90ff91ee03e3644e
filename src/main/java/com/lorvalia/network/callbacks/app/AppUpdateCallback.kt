/*
 * Fixes GenericCallback to AppUpdate, so the listener receives one app update.
 */
package com.lorvalia.network.callbacks.app

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.app.AppUpdate

interface AppUpdateCallback : GenericCallback<AppUpdate>
