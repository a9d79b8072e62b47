/*
 * Sets up ads and the stored app language when the process starts, and reapplies the locale
 * through LocaleManager whenever the configuration changes. setLocale runs after
 * MobileAds.initialize in onCreate and writes a preference only when none is stored yet.
 */
package com.cydavo.qr.code.creator

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration

import com.google.android.gms.ads.MobileAds

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this)
        setLocale()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleManager.setLocale(this)
    }

    // On first launch, store the device language (or the default one) as the app language.
    private fun setLocale() {
        val sp = getSharedPreferences(Common.PREFS_NAME, MODE_PRIVATE)
        var languageId = sp.getInt(Common.KEY_LANGUAGE, -1)
        if (languageId < 0) {
            val config = resources.configuration
            val locale = config.locale
            var language = locale.language

            // The stored value is the language's position in LocaleManager.locales; a language
            // missing from that list gives -1, which is replaced by index 1.
            languageId = LocaleManager.locales.indexOf(language)
            if (languageId == -1) languageId = 1

            val editor = sp.edit()
            editor.putInt(Common.KEY_LANGUAGE, languageId)
            editor.commit()
        }
    }
}
