/*
 * Listener receiving a rating; RatingItemLayout sends 1-based star values from its clicks.
 */
package com.lorvalia.user.callbacks;

public interface RatingSelectionCallback {
   void onRatingSelection(int rating);
}
