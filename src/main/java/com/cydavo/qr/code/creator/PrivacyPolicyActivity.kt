/*
 * Shows the app's about and legal screen: a custom action bar title, the build's version and four
 * underlined labels that open mail, a website or a legal PDF. onCreate sets the content view
 * first, because every later step finds its views in it, and then gets the PDFManager instance
 * that the PDF handlers need. For the policy and the terms, showTPrivacy and showTerms first try a
 * PDF in the folder for the current locale's language. If PDFManager reports that file as not
 * available, they fall back to a fixed English file, and then they hand the path to PdfViewer.
 */
package com.cydavo.qr.code.creator

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.cydavo.qr.code.creator.grdp.PDFManager
import com.cydavo.qr.code.creator.grdp.PdfViewer
import java.util.Locale

class PrivacyPolicyActivity : AppCompatActivity() {
    var pdfManager: PDFManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        customizeActionbar()
        // Must be set before any click, because showTPrivacy and showTerms dereference it with !!.
        pdfManager = PDFManager.instance(this)
       underLineText()
        setUpData()
        setOnClickListeners()
    }

    override fun attachBaseContext(base: Context?) {
        // Wraps the base context with the one LocaleManager returns, before any resource is read,
        // so the strings and configuration.locale used below come from that context.
        super.attachBaseContext(LocaleManager.setLocale(base!!))
    }

    private fun customizeActionbar() {
        // With DISPLAY_SHOW_CUSTOM as the only option the default title is hidden, so the title
        // text is set on titleTextView inside the custom layout instead.
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.setCustomView(R.layout.custom_actionbar)
        supportActionBar!!.elevation = 0F
        findViewById<TextView>(R.id.titleTextView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.titleTextView).text = getString(R.string.privacy_policy)
    }

    private fun setOnClickListeners() {
        findViewById<TextView>(R.id.tvEmail).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                email()
            }
        })
        findViewById<TextView>(R.id.tvWebsite).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                openWebsite()
            }
        })
        findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showTPrivacy()
            }
        })
        findViewById<TextView>(R.id.tvTermsOfUse).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showTerms()
            }
        })
    }

    private fun setUpData() {
        // Shows the version code, then a space, then the version name, for example "12 1.4.0".
        findViewById<TextView>(R.id.tvAppVersion).text = "${BuildConfig.VERSION_CODE} ${BuildConfig.VERSION_NAME}"
    }

    private fun underLineText() {
        findViewById<TextView>(R.id.tvWebsite).paintFlags  = findViewById<TextView>(R.id.tvWebsite).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.tvEmail).paintFlags  = findViewById<TextView>(R.id.tvEmail).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.tvTermsOfUse).paintFlags  = findViewById<TextView>(R.id.tvTermsOfUse).paintFlags  or Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.tvPrivacyPolicy).paintFlags  = findViewById<TextView>(R.id.tvPrivacyPolicy).paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    fun email() {
        val recipients = arrayOf("info@example.com")
        val uriBuilder = Uri.parse("mailto:info@example.com").buildUpon().build()
        val intent = Intent(Intent.ACTION_SENDTO, uriBuilder)
        intent.putExtra(Intent.EXTRA_EMAIL, recipients)
        // ACTION_SENDTO with a mailto URI offers only apps that handle that scheme, and the
        // chooser asks the user to pick one each time.
        val mailer = Intent.createChooser(intent, "Send mail...")
        startActivity(mailer)
    }
    fun openWebsite() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/")))
    }

    fun showTPrivacy(){
        val aLocale: Locale? = resources.configuration.locale
        var pdfPath = "Documents/GDPR/${aLocale!!.language}/GDPR.pdf"
        // A null from checkIfDocumentAvailable is taken to mean the localized file is absent. For
        // example, with German the path is Documents/GDPR/de/GDPR.pdf, and if that file is absent
        // the English privacy policy opens instead.
        if (pdfManager!!.checkIfDocumentAvailable(pdfPath) == null) {
            pdfPath = "Documents/GDPR/en/Privacy Policy.pdf"
        }
        PdfViewer.start(this, pdfPath)
    }
    fun showTerms(){
        val aLocale: Locale? = resources.configuration.locale
        var pdfPath = "Documents/GDPR/${aLocale!!.language}/Terms and Conditions.pdf"
        // Same fallback as showTPrivacy: the localized terms file is kept only when PDFManager
        // finds it.
        if (pdfManager!!.checkIfDocumentAvailable(pdfPath) == null) {
            pdfPath = "Documents/GDPR/en/Terms of Use.pdf"
        }
        PdfViewer.start(this, pdfPath)
    }
}
