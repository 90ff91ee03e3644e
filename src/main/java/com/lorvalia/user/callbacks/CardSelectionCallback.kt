/*
 * One-method listener interface that reports a card selection by its Int position.
 */
package com.lorvalia.user.callbacks

interface CardSelectionCallback {

    fun onCardSelection(position: Int)
}
