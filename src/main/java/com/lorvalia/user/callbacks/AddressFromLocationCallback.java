/*
 * Single-method listener that hands one address string to its receiver.
 */
package com.lorvalia.user.callbacks;

public interface AddressFromLocationCallback {
   void onAddressFromLocationCallback(String address);
}
