package com.telvavik.deliveryguru.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.DisplayMetrics
import androidx.annotation.StringRes
import java.util.Locale

class LocaleResources(private val context: Context) {

    fun getString(@StringRes resId: Int): String {
        return context.getString(resId)
    }

    /**
     * This function is used to change your application locale
     */
    fun setLocale(locale: Locale) {
        // Changes the configuration of the context's shared Resources, so later getString calls
        // use the new locale.
        val res: Resources = context.resources
        // Change locale settings in the app.
        val dm: DisplayMetrics = res.displayMetrics
        val conf: Configuration = res.configuration
        conf.setLocale(locale)
        // Views already inflated keep their old text.
        res.updateConfiguration(conf, dm)
    }

}
