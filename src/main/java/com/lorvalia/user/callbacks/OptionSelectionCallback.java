/*
 * Listener receiving an Extra option and whether it is now checked.
 */
package com.lorvalia.user.callbacks;

import com.lorvalia.network.model.dish.Extra;

public interface OptionSelectionCallback {
    void onOptionSelectionCallback(Extra option, boolean isChecked);
}
