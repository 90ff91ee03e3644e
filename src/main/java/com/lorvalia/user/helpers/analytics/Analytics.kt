package com.lorvalia.user.helpers.analytics

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.lorvalia.user.helpers.analytics.actions.Action

@Suppress("unused")
object Analytics {

    @JvmStatic
    fun logEvent(context: Context, event: Event, bundle: Bundle? = null) {
        // log generic event
        FirebaseAnalytics.getInstance(context).logEvent(event.identifier, bundle)
        // log a single event, for all social interactions too to get a funnel overview.
        if (event is Event.Interaction && (event.action == Action.SOCIAL_GOOGLE || event.action == Action.SOCIAL_FACEBOOK)) {
            val socialInteraction = Event.Interaction(event.screen, Action.SOCIAL)
            FirebaseAnalytics.getInstance(context).logEvent(socialInteraction.identifier, bundle)
        }
    }

}
