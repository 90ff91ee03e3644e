/*
 * Listener receiving an Extra option and whether its quantity change is positive.
 */
package com.lorvalia.user.callbacks;

import com.lorvalia.network.model.dish.Extra;

public interface OptionQuantityCallback {
    void onOptionQuantityCallback(Extra option, boolean isPositive);
}
