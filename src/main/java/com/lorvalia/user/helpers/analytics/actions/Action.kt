/*
 * Lists the user actions that analytics tracks. Each action carries the identifier string that
 * Event.Interaction appends after "_action_".
 */
package com.lorvalia.user.helpers.analytics.actions

/**
 * Changing an identifier string renames the logged event, while renaming a constant does not.
 * SOCIAL is logged again by Analytics.logEvent next to SOCIAL_GOOGLE and SOCIAL_FACEBOOK.
 */
enum class Action(val identifier: String) {
    START_USING_OOPSIE("start_using_oopsie"),
    ADDED_CC("added_cc"),
    EXIT("exit"),
    SHARE("share"),
    REVIEW_SUBMITTED("review_submitted"),
    PROCEED_CHECKOUT("proceed_checkout"),
    SET_TIME("set_time"),
    CHANGED_TIME("changed_time"),
    SELECT_GOOGLE_PAY("sel_gpay"),
    SELECT_CREDIT_CARD("sel_cc"),
    SELECT_COUPON("sel_coupon"),
    FAVORITE_ADD("favorite_add"),
    FAVORITE_REMOVE("favorite_remove"),
    ADD_TO_CART("add_to_cart"),
    ORDER_GET_DIRECTIONS("order_get_directions"),
    ORDER_CANCEL("order_cancel"),
    ORDER_CANCEL_FAILED("order_cancel_failed"),
    ORDER_PHONE_NUMBER("order_phone_number"),
    SOCIAL("social"),
    SOCIAL_FACEBOOK("social_facebook"),
    SOCIAL_GOOGLE("social_google"),
    /**
     * These identifiers shorten "payment" to "pay". PAYMENT_FAILED on the checkout screen logs as
     * "checkout_action_pay_failed".
     */
    PAYMENT_FAILED("pay_failed"),
    PAYMENT_INITIATED("pay_initiated"),
    PAYMENT_CANCELED("pay_canceled"),
    PAYMENT_ENDED("pay_ended"),
    PAYMENT_CREDIT_CARD("pay_cc"),
    PAYMENT_GOOGLE_PAY("pay_gpay"),

}
