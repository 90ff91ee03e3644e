/*
 * Listener receiving a tag id; TagGroupLayout implements it to toggle selections.
 */
package com.lorvalia.user.callbacks;

public interface TagSelectionCallback {
   void onTagSelection(int tagId);
}
