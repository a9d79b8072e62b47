/*
 * Provides billing constants plus top-level helpers for short messages, the terms and privacy
 * screens, and opening store or web pages.
 */
package com.cydavo.qr.code.creator.helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.cydavo.qr.code.creator.MainActivity

object GlobalHelpers {

        /**
         * BillingData.appLicense reads this key, and the private setter keeps writes inside this
         * object.
         */
        var BASE_KEY="YOUR_BASE64_ENCODED_PUBLIC_KEY"
            private set

        const val EXPANSION_VERSION =16

        // Placeholder salt
        val SALT= byteArrayOf(
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0
        )
}

/**
 * Shows a short toast, and the billing code uses it for every user-facing message.
 */
fun showMessege(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/**
 * The context must be a MainActivity; any other type makes the cast throw ClassCastException.
 */
fun showTerms(context: Context) {
    (context as MainActivity).showTerms()
}

/**
 * Has the same MainActivity requirement as showTerms.
 */
fun showPrivacy(context: Context) {
    (context as MainActivity).showTPrivacy()
}

fun openInPlayStore(activity: Activity, appPackageName: String) {
    try {
        // The market scheme targets an installed store app.
        activity.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$appPackageName")
            )
        )
    } catch (anfe: ActivityNotFoundException) {
        // No store app installed: fall back to the web page
        openOnWeb(activity, appPackageName)
    }
}

// The store's web page of an app, this one by default.
fun openOnWeb(activity: Activity, appPackageName: String = activity.packageName) {
    // No catch here, so a missing browser lets ActivityNotFoundException reach the caller.
    activity.startActivity(
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
        )
    )
}

/**
 * Opens this app's own store listing.
 */
fun rateApp(activity: Activity) {
    openInPlayStore(activity, activity.packageName)
}

/**
 * Opens the fixed site through ACTION_VIEW without catching a missing browser.
 */
fun openWebsite(activity: Activity) {
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.studio.example/")))
}
