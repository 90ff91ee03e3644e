/*
 * Single-method listener that receives the chosen country code as a string.
 */
package com.lorvalia.user.callbacks;

public interface CountrySelectionCallback {
   void onCountrySelection(String countryCode);
}
