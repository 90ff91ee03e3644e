/*
 * Lists the app screens used in analytics events. Each identifier is the prefix of both view
 * events and interaction events.
 */
package com.lorvalia.user.helpers.analytics.actions

/**
 * With SHARE, HOME logs "home_action_share". On its own as a View, it logs "home_screen_view".
 */
enum class Screen(val identifier: String) {
    ONBOARDING("onboarding"),
    WELCOME("welcome"),
    WELCOME_INFO("welcome_info"),
    WELCOME_PASSWORD("welcome_password"),
    WELCOME_CONFIRM_INFO("welcome_confirm_info"),
    WELCOME_PHONE_VERIFY("welcome_phone_verify"),
    WELCOME_SOCIAL("welcome_social"),
    WELCOME_TERMS("welcome_terms"),
    WELCOME_COUPON("welcome_coupon"),

    HOME("home"),
    SEARCH("search"),
    ORDERS("orders"),
    ORDER_DETAIL("order_detail"),
    ORDER_REVIEW("order_review"),
    ORDER_PIN("order_pin"),

    RESTAURANT("restaurant"),
    RESTAURANT_DETAIL("restaurant_detail"),
    RESTAURANT_EXIT_MODAL("restaurant_exit_modal"),
    DISH("dish"),
    CART("cart"),
    CHECKOUT("checkout"),
    CHECKOUT_TIME_PICKER("checkout_time_picker"),

    SETTINGS_COUPON("settings_coupon"),
    /**
     * This identifier is shorter than the constant name. SETTINGS_PAYMENT_METHODS_ADD_CARD
     * likewise logs as "settings_add_card".
     */
    SETTINGS_PAYMENT_METHODS("settings_pay_methods"),
    SETTINGS_PAYMENT_METHODS_ADD_CARD("settings_add_card"),
    SETTINGS_FREE_MEALS("settings_free_meals"),
}
