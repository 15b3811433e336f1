/*
 * The Application subclass stores itself in a static holder as soon as it is constructed and
 * builds the single AppComponent lazily on first use. In onCreate it installs a global Rx error
 * handler.
 */
package com.telvavik.deliveryguru

import android.app.Application
import dagger.hilt.internal.GeneratedComponentManager
import di.AppComponent
import editprofile.callbacks.ResponseHandler
import io.reactivex.rxjava3.plugins.RxJavaPlugins

/** The application; it owns the one [AppComponent], which Hilt's managers reach through [generatedComponent]. */
class App : Application(), GeneratedComponentManager<Any> {

    /**
     * Built once, on first access by Hilt's managers or by direct callers; lazy's default mode is
     * synchronized.
     */
    val appComponent: AppComponent by lazy { AppComponent(this) }

    init {
        // Set in init rather than in onCreate, so that instance is ready as early as possible;
        // reading it before construction throws UninitializedPropertyAccessException.
        instance = this
    }

    override fun generatedComponent(): Any = appComponent

    override fun onCreate() {
        super.onCreate()
        // Errors that reach no subscriber (e.g. after dispose) go through ResponseHandler kind 4.
        RxJavaPlugins.setErrorHandler { ResponseHandler(4)(it) }
    }

    companion object {
        lateinit var instance: App
            private set
    }
}
