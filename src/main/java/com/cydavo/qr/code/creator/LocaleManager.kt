/*
 * Applies the app's chosen language to a Context. The single-argument setLocale reads a language
 * index from shared preferences and maps it to a code in locales. It also sets the default Locale,
 * then returns a context built from the new configuration on API 17 and later, or updates the
 * resources in place on older APIs. Callers must use the returned context. The overload taking a
 * language string changes the given context's resources directly and returns nothing.
 */
package com.cydavo.qr.code.creator

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.util.DisplayMetrics
import java.util.Locale

object LocaleManager {
    // Language codes, selected by the index stored under Common.KEY_LANGUAGE
    var locales = object : ArrayList<String>() {
        init {
            add("da")
            add("en")
            add("fr")
            add("de")
            add("is")
            add("it")
            add("ms")
            add("no")
            add("pt")
            add("es")
            add("sw")
            add("tr")
        }
    }

    fun setLocale(context: Context): Context {
        val prefs = context.getSharedPreferences(Common.PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key gives index 1, which is "en"; -1 keeps the context unchanged, and any
        // other value must be in 0..11 to index locales.
        val index = prefs.getInt(Common.KEY_LANGUAGE, 1)
        if (index == -1) {
            return context
        }

        val language = locales[index]
        val locale = Locale(language)
        Locale.setDefault(locale)
        val res: Resources = context.resources
        val config = Configuration(res.configuration)
        var retContext = context

        // On N and later, the config also gets a one-item LocaleList, and the default LocaleList
        // is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale)
            val localeList = LocaleList(locale)
            LocaleList.setDefault(localeList)
            config.setLocales(localeList)
            retContext = context.createConfigurationContext(config)
        }

        // N devices also pass this check, so a second configuration context is built from
        // retContext with the same config. Below API 17, the resources are updated and the
        // original context is returned.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale)
            retContext = retContext.createConfigurationContext(config)
        } else {
            config.locale = locale
            res.updateConfiguration(config, res.displayMetrics)
        }

        return retContext
    }

    /**
     * Sets the locale on the Configuration from res.configuration and passes it to
     * updateConfiguration, so only this context's resources see the change.
     */
    fun setLocale(context: Context, lang: String): Unit {
        val myLocale = Locale(lang)
        val res: Resources = context.resources
        val dm: DisplayMetrics = res.displayMetrics
        val conf: Configuration = res.configuration
        conf.locale = myLocale
        res.updateConfiguration(conf, dm)
    }
}
