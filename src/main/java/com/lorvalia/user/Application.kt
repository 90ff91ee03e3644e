/*
 * Starts Koin dependency injection with the view model module when the application object is
 * created.
 */
package com.lorvalia.user

import com.lorvalia.user.di.ui.viewModelModule

import org.koin.core.context.startKoin

class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        startKoin { modules(viewModelModule) }
    }
}
