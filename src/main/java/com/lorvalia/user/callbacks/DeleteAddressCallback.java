/*
 * Single-method listener that receives the integer position of the address to delete.
 */
package com.lorvalia.user.callbacks;

public interface DeleteAddressCallback {
    void onDeleteAddressCallback(int position);
}
