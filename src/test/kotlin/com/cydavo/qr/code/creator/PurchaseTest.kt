/*
 * Robolectric tests of the legal documents, billing and about screens. Each test launches an
 * activity, mostly through Phone, presses views or menu items, and then checks the next started
 * intent, toasts and BillingData.access_Granted. opened and chosen each pop the next intent that
 * the shadow activity recorded, so every click must be followed by exactly one such read, in the
 * order of the clicks. assertLinks serves both the disclaimer and PrivacyPolicyActivity, which
 * differ only in their mail and website targets.
 */
package com.cydavo.qr.code.creator

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.Purchase
import com.cydavo.qr.code.creator.grdp.PDFManager
import com.cydavo.qr.code.creator.grdp.PdfViewer
import com.cydavo.qr.code.creator.helpers.BillingData
import com.cydavo.qr.code.creator.helpers.BillingItem
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Modifier

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {

    /**
     * Pops the next started intent, asserts that it targets PdfViewer and returns its
     * PdfViewer.PATH extra; the !! fails the test if nothing was started or the extra is missing.
     */
    private fun opened(activity: android.app.Activity): String {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PdfViewer::class.java.name, intent.component!!.className)
        return intent.getStringExtra(PdfViewer.PATH)!!
    }

    /**
     * Returns the intent wrapped in the EXTRA_INTENT extra of the next started activity, for
     * clicks that start a chooser rather than the target itself.
     */
    private fun chosen(activity: android.app.Activity): Intent =
        shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT)!!

    // The e-mail, website, terms and privacy items of the disclaimer and the privacy policy screen.
    private fun assertLinks(activity: android.app.Activity, mailto: String, website: String) {
        Phone.click(activity.findViewById<View>(R.id.tvEmail))
        // Comparing action and data as one pair makes a failure show both.
        assertEquals(Intent.ACTION_SENDTO to mailto, chosen(activity).let { it.action to it.dataString })
        Phone.click(activity.findViewById<View>(R.id.tvWebsite))
        // The website link is checked by its data string only, not by its action.
        assertEquals(website, shadowOf(activity).nextStartedActivity.dataString)
        Phone.click(activity.findViewById<View>(R.id.tvTermsOfUse))
        // The callers set no language, so the en folder is expected.
        assertEquals("Documents/GDPR/en/Terms and Conditions.pdf", opened(activity))
        Phone.click(activity.findViewById<View>(R.id.tvPrivacyPolicy))
        assertEquals("Documents/GDPR/en/GDPR.pdf", opened(activity))
    }

    @Test
    fun termsDialogLinksOpenTheDocumentsOfTheLanguageAndAcceptIsRemembered() {
        // Stores the index of "de" in LocaleManager.locales before launch; commit writes at once,
        // so the activity reads it on start.
        Phone.app.getSharedPreferences(Common.PREFS_NAME, 0).edit().putInt(Common.KEY_LANGUAGE, LocaleManager.locales.indexOf("de")).commit()
        val activity = Phone.launch().get()
        val terms = Phone.dialog()!!
        assertTrue(terms.isShowing)
        // Each document link must open the de copy, which ties the path to the stored language.
        Phone.click(terms, R.id.tvTerms)
        assertEquals("Documents/GDPR/de/Terms and Conditions.pdf", opened(activity))
        Phone.click(terms, R.id.tvPrivacy)
        assertEquals("Documents/GDPR/de/GDPR.pdf", opened(activity))
        Phone.acceptTerms()
        assertFalse(terms.isShowing)

        Phone.launch()
        // Passes only if the latest dialog is still the old, dismissed terms dialog, so the
        // relaunch after acceptance shows no new one.
        assertTrue(Phone.dialog() === terms)
    }

    @Test
    fun pdfViewerShowsTheDocumentNamedInItsTitle() {
        // The expected title is the file name without its folders or .pdf extension.
        val intent = Intent(Phone.app, PdfViewer::class.java).putExtra(PdfViewer.PATH, "Documents/GDPR/en/Terms and Conditions.pdf")
        val viewer = Robolectric.buildActivity(PdfViewer::class.java, intent).setup().get()
        // Half a second of idle time lets the document load before the title and view are checked.
        Phone.idle(500)
        assertEquals("Terms and Conditions", viewer.supportActionBar!!.title)
        assertNotNull(viewer.pdfView)
        // the documents' manager lives on after the viewer: it keeps no activity
        val kept = PDFManager::class.java.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
            .map { it.isAccessible = true; it.get(viewer.pdfManager) }
        // The reflection above reads every non-static field of the viewer's PDFManager, private
        // ones too through isAccessible; any Activity among them fails the test.
        assertFalse(kept.any { it is android.app.Activity })
    }

    @Test
    fun purchaseItemTellsBillingIsUnavailableAndTheAppStaysUnpaid() {
        val activity = Phone.launch().get() as MainActivity
        Phone.acceptTerms()
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // Fires the purchase item as if it were chosen from the drawer menu.
        menu.performIdentifierAction(R.id.nav_in_app_purchase, 0)
        Phone.idle(1000)
        // Billing must report a failure as a toast starting with Error, and the item stays so the
        // user can try again.
        assertTrue(Phone.toast()!!.startsWith("Error"))
        assertTrue(menu.findItem(R.id.nav_in_app_purchase).isVisible)
        assertFalse(BillingData.access_Granted)
    }

    @Test
    fun handedPurchasesGrantNothingWithoutAValidSignature() {
        val activity = Phone.launch().get() as MainActivity
        Phone.acceptTerms()
        val billing = activity.billingProvider!!
        val reported = mutableListOf<List<BillingItem>?>()
        val joined = billing.purchaseStatusUpdate
        // Records every reported list before the original callback runs, so the app's own handling
        // still happens.
        billing.purchaseStatusUpdate = { items, restore -> reported.add(items); joined(items, restore) }
        // Builds a purchase from raw JSON with a signature string that no key here signed.
        fun purchase(product: String, state: Int) = Purchase(
            """{"productId":"$product","purchaseState":$state,"purchaseToken":"token","acknowledged":false}""", "c2lnbmF0dXJl")

        billing.handlePurchases(listOf(purchase(BillingData.productId, 0)))
        // State 0 with that signature reports nothing at all.
        assertEquals(emptyList<List<BillingItem>?>(), reported)
        billing.handlePurchases(listOf(purchase(BillingData.productId, 4)))
        // State 4 reports the product as false and shows the pending toast.
        assertEquals(listOf(BillingItem(BillingData.productId, false)), reported.last())
        assertEquals("Purchase is Pending. Please complete Transaction", Phone.toast())
        billing.handlePurchases(listOf(purchase("another.product", 0)))
        // An unknown product reports, but only an empty list.
        assertEquals(emptyList<BillingItem>(), reported.last())
        assertFalse(BillingData.access_Granted)
        assertTrue(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_in_app_purchase).isVisible)
    }

    @Test
    fun disclaimerShowsTheVersionAndItsLinks() {
        val activity = Phone.launch().get() as MainActivity
        Phone.acceptTerms()
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_disclaimer, 0)
        Phone.idle(1000)
        // Only the end of the text is compared, so any prefix before the version passes.
        assertTrue(activity.findViewById<TextView>(R.id.tvAppVersion).text.endsWith("3.0.0 b15 c17"))
        assertLinks(activity, "mailto:contact@studio.example", "http://apps.studio.example/")
    }

    @Test
    fun privacyPolicyScreenShowsTheVersionAndItsLinks() {
        val activity = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        // Here the whole text must match, including the leading 17.
        assertEquals("17 3.0.0 b15 c17", activity.findViewById<TextView>(R.id.tvAppVersion).text)
        assertLinks(activity, "mailto:info@example.com", "http://apps.example/")
    }
}
