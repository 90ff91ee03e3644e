/*
 * One-method listener interface that reports a card deletion by its Int position.
 */
package com.lorvalia.user.callbacks

interface CardDeletionCallback {

    fun onCardDeletion(position: Int)
}
