/*
 * Shows a screen that lists thirteen other apps, each as a product name and image, and opens the
 * matching store page when one is tapped. onCreate inflates the layout, then puts a custom title
 * in the action bar, underlines the name labels and attaches one shared click listener to all of
 * them. Every tap goes through onClickProduct to openStore. openStore maps the tapped view's id to
 * a string resource that holds a package name. That name is passed to the openInPlayStore helper
 * together with this activity.
 */
package com.cydavo.qr.code.creator

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import android.widget.TextView
import com.cydavo.qr.code.creator.helpers.openInPlayStore

class OtherProductsActivity : AppCompatActivity()
{

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the three helpers below, because each of them looks up views from this
        // layout, and findViewById returns null until it is inflated.
        setContentView(R.layout.activity_products)

        customizeActionbar()
        underLineText()
        setOnClickListener()

    }
    override fun attachBaseContext(base: Context?) {
        // base!! throws if the system passes null. The superclass gets whatever
        // LocaleManager.setLocale returns, so the getString calls in this activity read from that
        // context's resources.
        super.attachBaseContext(LocaleManager.setLocale(base!!))
    }

    private fun customizeActionbar()
    {
        // setDisplayOptions replaces every display flag with DISPLAY_SHOW_CUSTOM alone. The bar
        // then shows only the custom view, without the default title. Each supportActionBar!!
        // throws if the theme gives this activity no action bar.
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.setCustomView(R.layout.custom_actionbar)
        supportActionBar!!.elevation = 0f
        // titleTextView is part of custom_actionbar, so this lookup only succeeds after
        // setCustomView above has attached that view.
        findViewById<TextView>(R.id.titleTextView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.titleTextView).text = getString(R.string.other_products)
    }

    private fun setOnClickListener()
    {
        // All thirteen labels share the single onClickProduct instance. It is already set by the
        // time this runs, because property initializers run when the activity is constructed,
        // before onCreate.
        findViewById<TextView>(R.id.txt1ProductName).setOnClickListener(onClickProduct)
        findViewById<TextView>(R.id.txt2ProductName).setOnClickListener(onClickProduct)
        findViewById<TextView>(R.id.txt3ProductName).setOnClickListener(onClickProduct)
        findViewById<TextView>(R.id.txt4ProductName).setOnClickListener(onClickProduct)
        findViewById<TextView>(R.id.txt5ProductName).setOnClickListener(onClickProduct)
        findViewById<TextView>(R.id.txt6ProductName).setOnClickListener(onClickProduct)
        findViewById<TextView>(R.id.txt7ProductName).setOnClickListener(onClickProduct)
        findViewById<TextView>(R.id.txt8ProductName).setOnClickListener(onClickProduct)
        findViewById<TextView>(R.id.txt9ProductName).setOnClickListener(onClickProduct)
        findViewById<TextView>(R.id.txt10ProductName).setOnClickListener(onClickProduct)
        findViewById<TextView>(R.id.txt11ProductName).setOnClickListener(onClickProduct)
        findViewById<TextView>(R.id.txt12ProductName).setOnClickListener(onClickProduct)
        findViewById<TextView>(R.id.txt13ProductName).setOnClickListener(onClickProduct)

    }

    private fun underLineText()
    {
        // OR-ing keeps the flags already set and adds underline. For example, flags 1 (anti-alias)
        // become 1 or 8 = 9. Assigning the constant alone would drop the existing flags.
        findViewById<TextView>(R.id.txt1ProductName).paintFlags = (findViewById<TextView>(R.id.txt1ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        findViewById<TextView>(R.id.txt2ProductName).paintFlags = (findViewById<TextView>(R.id.txt2ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        findViewById<TextView>(R.id.txt3ProductName).paintFlags = (findViewById<TextView>(R.id.txt3ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        findViewById<TextView>(R.id.txt4ProductName).paintFlags = (findViewById<TextView>(R.id.txt4ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        findViewById<TextView>(R.id.txt5ProductName).paintFlags = (findViewById<TextView>(R.id.txt5ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        findViewById<TextView>(R.id.txt6ProductName).paintFlags = (findViewById<TextView>(R.id.txt6ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        findViewById<TextView>(R.id.txt7ProductName).paintFlags = (findViewById<TextView>(R.id.txt7ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        findViewById<TextView>(R.id.txt8ProductName).paintFlags = (findViewById<TextView>(R.id.txt8ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        findViewById<TextView>(R.id.txt9ProductName).paintFlags = (findViewById<TextView>(R.id.txt9ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        findViewById<TextView>(R.id.txt10ProductName).paintFlags = (findViewById<TextView>(R.id.txt10ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        findViewById<TextView>(R.id.txt11ProductName).paintFlags = (findViewById<TextView>(R.id.txt11ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        findViewById<TextView>(R.id.txt12ProductName).paintFlags = (findViewById<TextView>(R.id.txt12ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        findViewById<TextView>(R.id.txt13ProductName).paintFlags = (findViewById<TextView>(R.id.txt13ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG)

    }

    /**
     * Each branch accepts either the image id or the text id of a product, so both views open the
     * same package. If view is null, view?.id is null and no branch matches. Any id that is not
     * listed also matches nothing, and the method then does nothing.
     */
    fun openStore(view: View?) {
        if (view?.id == R.id.img1Product||
            view?.id == R.id.txt1ProductName) {
            openInPlayStore(getString(R.string.playstore_1_app_id))
        } else if (view?.id == R.id.img2Product||
            view?.id == R.id.txt2ProductName) {
            openInPlayStore(getString(R.string.playstore_2_app_id))
        } else if (view?.id == R.id.img3Product||
            view?.id == R.id.txt3ProductName) {
            openInPlayStore(getString(R.string.playstore_3_app_id))
        } else if (view?.id == R.id.img4Product||
            view?.id == R.id.txt4ProductName) {
            openInPlayStore(getString(R.string.playstore_4_app_id))
        } else if (view?.id == R.id.img5Product||
            view?.id == R.id.txt5ProductName) {
            openInPlayStore(getString(R.string.playstore_5_app_id))
        } else if (view?.id == R.id.img6Product||
            view?.id == R.id.txt6ProductName) {
            openInPlayStore(getString(R.string.playstore_6_app_id))
        } else if (view?.id == R.id.img7Product||
            view?.id == R.id.txt7ProductName) {
            openInPlayStore(getString(R.string.playstore_7_app_id))
        } else if (view?.id == R.id.img8Product||
            view?.id == R.id.txt8ProductName) {
            openInPlayStore(getString(R.string.playstore_8_app_id))
        } else if (view?.id == R.id.img9Product||
            view?.id == R.id.txt9ProductName) {
            openInPlayStore(getString(R.string.playstore_9_app_id))
        } else if (view?.id == R.id.img10Product||
            view?.id == R.id.txt10ProductName) {
            // From the tenth product on, the else sits on its own line, but the chain behaves the
            // same: only the first matching branch runs.
            openInPlayStore(getString(R.string.playstore_10_app_id))
        }
        else if (view?.id == R.id.img11Product||
            view?.id == R.id.txt11ProductName) {
            openInPlayStore(getString(R.string.playstore_11_app_id))
        }
        else if (view?.id == R.id.img12Product||
            view?.id == R.id.txt12ProductName) {
            openInPlayStore(getString(R.string.playstore_12_app_id))
        }
        else if (view?.id == R.id.img13Product||
            view?.id == R.id.txt13ProductName) {
            openInPlayStore(getString(R.string.playstore_13_app_id))
        }
    }

    /**
     * Adapts the View.OnClickListener interface to openStore, so the listeners registered in
     * setOnClickListener all share one dispatch path.
     */
    val onClickProduct = View.OnClickListener {view->
        openStore(view)
    }

    /**
     * Kotlin resolves this call to the imported two-argument openInPlayStore by its parameter
     * count, not to this member, so the call does not recurse. It passes this activity as the
     * context.
     */
    fun openInPlayStore(appPackageName: String) = openInPlayStore(this, appPackageName)
}
