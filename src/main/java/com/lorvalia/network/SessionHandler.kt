/*
 * Keeps the signed-in user's session and various app flags in one private SharedPreferences file,
 * storing model objects as Gson JSON strings and primitives as typed values. Every write goes
 * through the private indexed-set extension, which picks the typed put from the value's runtime
 * type and applies it with its own editor. Object reads parse the stored JSON back, so an absent
 * key yields null. Login state is derived only from whether an auth token is stored. Instances
 * come from the companion, which hands the private constructor to SingletonHolder with a Context
 * argument.
 */
package com.lorvalia.network

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorvalia.network.helpers.SingletonHolder
import com.lorvalia.network.model.addresses.Address
import com.lorvalia.network.model.coupons.Coupon
import com.lorvalia.network.model.location.Location
import com.lorvalia.network.model.notification.NotificationDevice
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.network.model.session.AuthToken
import com.lorvalia.network.model.session.Login
import com.lorvalia.network.model.session.User
import com.lorvalia.network.util.GeneralUtil
import java.util.Collections
import java.util.Date

class SessionHandler private constructor(context: Context) {

  private val prefs: SharedPreferences = context.getSharedPreferences("oopsie-preferences", Context.MODE_PRIVATE)
  private val gson: Gson = GeneralUtil.createGson()

  /**
   * Extension method for [SharedPreferences]
   * Runs [operation] on a new editor and applies the changes.
   */
  private inline fun SharedPreferences.edit(operation: SharedPreferences.Editor.() -> Unit) {
    // apply updates the in-memory map at once and writes to disk in the background, so a getter
    // called right after a save already sees the new value.
    val editor = edit()
    editor.operation()
    editor.apply()
  }

  /**
   * Generics utility.
   * Put @param [value] in preferences with key @param [key]
   * Does not support arrays.
   */
  private operator fun SharedPreferences.set(key: String, value: Any?) {
    // The nullable String branch also matches a null value, which SharedPreferences treats as
    // removing the key; any other type, such as Double or a list, throws.
    when (value) {
      is String? -> edit { putString(key, value) }
      is Int -> edit { putInt(key, value) }
      is Boolean -> edit { putBoolean(key, value) }
      is Float -> edit { putFloat(key, value) }
      is Long -> edit { putLong(key, value) }
      else -> throw UnsupportedOperationException("Not yet implemented")
    }
  }

  fun saveSession(login: Login) {
    prefs["userJson"] = gson.toJson(login.user)
    saveAuthToken(login.authToken)
  }

  fun deleteSession() {
    // Clears every key in the file, not just the user and token, so flags, the referral code,
    // recent searches and stored coupons are reset too.
    prefs.edit { clear() }
  }

  fun saveAuthToken(authToken: AuthToken) {
    prefs["authenticationToken"] = gson.toJson(authToken)
  }

  val authToken: AuthToken? get() {
    // Gson returns null for a null string, so a missing key gives a null token rather than an
    // exception.
    return gson.fromJson(prefs.getString("authenticationToken", null), AuthToken::class.java)
  }

  fun getSavedUser(): User? {
    return gson.fromJson(prefs.getString("userJson", null), User::class.java)
  }

  fun updateSavedUser(user: User) {
    prefs["userJson"] = gson.toJson(user)
  }

  fun saveReferralCode(referralCode: String) {
    prefs["referralCode"] = referralCode
  }

  fun getReferralCode(): String? {
    return prefs.getString("referralCode", null)
  }

  fun deleteReferralCode() {
    prefs.edit { remove("referralCode") }
  }

  fun savePreferredPaymentMethod(selectedCardId: Int) {
    prefs["preferredPayment"] = selectedCardId
  }

  /**
   * A non-existent value will result in -1
   */
  fun getPreferredPaymentMethod(): Int? {
    return prefs.getInt("preferredPayment", -1)
  }

  fun deletePreferredPaymentMethod() {
    prefs.edit { remove("preferredPayment") }
  }

  fun saveUpdateRequiredVersion(version: String) {
    val versions = mutableListOf<String>()
    versions.addAll(getUpdateRequiredLatestVersions())
    versions.add(version)
    // distinct keeps first occurrences in order, so re-adding a version does not move it: ["1.2",
    // "1.3"] plus "1.2" stays ["1.2", "1.3"].
    prefs["updateRequiredLatestVersions"] = gson.toJson(versions.distinct())
  }

  fun getUpdateRequiredLatestVersions(): List<String> {
    val json = prefs.getString("updateRequiredLatestVersions", null)
    return if (json == null)
      listOf()
    else {
      val type = object : TypeToken<List<String>>() {}.type
      gson.fromJson(json, type)
    }
  }

  fun shownNewUserCoupon(): Boolean {
    return prefs.getBoolean("shownNewUserCoupon", false)
  }

  fun setShownNewUserCoupon(wasShown: Boolean) {
    prefs["shownNewUserCoupon"] = wasShown
  }

  fun getNewUserCoupon(): Coupon? {
    return gson.fromJson(prefs.getString("newUserCoupon", null), Coupon::class.java)
  }

  fun saveNewUserCoupon(coupon: Coupon) {
    prefs["newUserCoupon"] = gson.toJson(coupon)
  }

  fun deleteNewUserCoupon() {
    prefs.edit { remove("newUserCoupon") }
  }

  /**
   * Checks only the token; getSavedUser may still return null if the user JSON was never written.
   */
  val isUserLoggedIn: Boolean get() = authToken != null

  fun saveNotificationDevice(notificationDevice: NotificationDevice) {
    prefs["notificationJson"] = gson.toJson(notificationDevice)
  }

  val notificationDevice: NotificationDevice? get() {
    return gson.fromJson(prefs.getString("notificationJson", null), NotificationDevice::class.java)
  }

  /**
   * True only when a token and a saved notification device are both present.
   */
  fun needsToAddDevice(): Boolean = isUserLoggedIn && notificationDevice != null

  fun neverAskLocationPerm(flag: Boolean) {
    prefs["locationBlock"] = flag
  }

  fun canAskLocationPerm(): Boolean = !prefs.getBoolean("locationBlock", false)

  fun neverAskProfilePicPerm(flag: Boolean) {
    prefs["profilePicBlock"] = flag
  }

  fun canAskProfilePicPerm(): Boolean = !prefs.getBoolean("profilePicBlock", false)

  fun updateDateShownLocationPermAlert(lastShownDate: Date) {
    prefs["lastShownDate"] = lastShownDate.time
  }

  fun canAskNotificationsChange(): Boolean = prefs.getBoolean("notificationChange", true)

  fun dontAskNotificationChange() {
    prefs["notificationChange"] = false
  }

  fun canShowPaymentWarning(): Boolean = prefs.getBoolean("paymentWarning", true)

  fun dontShowPaymentWarning() {
    prefs["paymentWarning"] = false
  }

  /**
   * With no stored value this returns Date(0), the epoch, so the first check always sees an old
   * date.
   */
  fun getDateShownLocationPermAlert(): Date = Date(prefs.getLong("lastShownDate", 0))

  fun saveRecentSearch(lat: Double, lng: Double, address: String) {
    // Coordinates are stored longitude first, then latitude.
    val location = Location(floatArrayOf(lng.toFloat(), lat.toFloat()))
    val newAddress = Address(location, address)
    val recentSearches = mutableListOf<Address>()
    getRecentSearches()?.let { recentSearches.addAll(it) }
    // Keeps at most five entries, newest first. With five or more, the fifth is overwritten before
    // rotating; rotate by 1 moves the last element to the front, so [A,B,C,D,E] plus F becomes
    // [A,B,C,D,F] and then [F,A,B,C,D]. With fewer, [A,B] plus F becomes [F,A,B].
    if (recentSearches.size >= 5) {
      recentSearches[4] = newAddress
    } else {
      recentSearches.add(newAddress)
    }
    Collections.rotate(recentSearches, 1)
    prefs["recentSearches"] = gson.toJson(recentSearches)
  }

  fun getRecentSearches(): List<Address>? {
    val type = object : TypeToken<List<Address>>() {}.type
    return gson.fromJson(prefs.getString("recentSearches", null), type)
  }

  fun saveRestaurantRecentSearch(restaurant: Restaurant) {
    val recentSearches = mutableListOf<Restaurant>()
    restaurantRecentSearches?.let { recentSearches.addAll(it) }

    // Drops the fifth entry and then inserts at the front, so [A,B,C,D,E] plus F becomes
    // [F,A,B,C,D].
    if (recentSearches.size >= 5) {
      recentSearches.removeAt(4)
    }

    recentSearches.add(0, restaurant)
    prefs["restaurantRecentSearches"] = gson.toJson(recentSearches)
  }

  val restaurantRecentSearches: List<Restaurant>? get() {
    val type = object : TypeToken<List<Restaurant>>() {}.type
    return gson.fromJson(prefs.getString("restaurantRecentSearches", null), type)
  }

  companion object : SingletonHolder<SessionHandler, Context>(::SessionHandler)

}
