/*
 * Builds analytics event names by joining a Screen identifier with a fixed infix. HOME as a View
 * gives "home_screen_view". CHECKOUT with SET_TIME gives "checkout_action_set_time".
 */
package com.lorvalia.user.helpers.analytics

import com.lorvalia.user.helpers.analytics.actions.Action
import com.lorvalia.user.helpers.analytics.actions.Screen

sealed class Event {
    abstract val identifier: String

    data class View(val screen: Screen) : Event() {
        override val identifier: String
            get() = screen.identifier + "_screen_view"
    }

    data class Interaction(val screen: Screen, val action: Action) : Event() {
        override val identifier: String
            get() = screen.identifier + "_action_" + action.identifier
    }
}
