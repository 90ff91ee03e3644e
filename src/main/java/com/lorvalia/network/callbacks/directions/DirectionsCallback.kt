/*
 * Fixes GenericCallback's type parameter to a single Directions result.
 */
package com.lorvalia.network.callbacks.directions

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.directions.Directions

interface DirectionsCallback: GenericCallback<Directions>
