/*
 * Runs the main screen: a navigation host with a bottom bar, a side drawer, a banner ad, a consent
 * dialog and in-app billing, and moves the user between their pages. onCreate sets up the action
 * bar, bottom-bar listener, drawer and destination listener, then gets the PDF manager and starts
 * billing; onResume then shows the consent dialog if it is still needed and reloads the banner.
 * Drawer pages hide the bottom bar and banner container and set the title, and backToHome restores
 * them. A reported purchase sets BillingData.access_Granted, which hides the drawer's purchase
 * item and stops switchToContent from showing fullscreen ads.
 */
package com.cydavo.qr.code.creator

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.cydavo.qr.code.creator.grdp.PDFManager
import com.cydavo.qr.code.creator.grdp.PdfViewer
import com.cydavo.qr.code.creator.helpers.BillingData
import com.cydavo.qr.code.creator.helpers.BillingItem
import com.cydavo.qr.code.creator.helpers.BillingProvider
import com.cydavo.qr.code.creator.helpers.openOnWeb
import com.cydavo.qr.code.creator.helpers.rateApp
import com.cydavo.qr.code.creator.helpers.openWebsite
import mehdi.sakout.fancybuttons.FancyButton
import java.util.concurrent.atomic.AtomicReference

class MainActivity : AppCompatActivity() {

    /**
     * Stops the consent dialog from being stacked: it is set just before the dialog shows and
     * cleared only in accept, so each onResume while the dialog is open returns early.
     */
    var isShowingGDPR = false
    /**
     * Null until setupBilling runs in onCreate, so purchaseFullAccess's safe call does nothing
     * before then.
     */
    var billingProvider: BillingProvider? = null
    /**
     * Set in onCreate; showTerms and showTPrivacy dereference it with !!, so they depend on
     * onCreate having run, which holds for links opened from the dialog shown in onResume.
     */
    var pdfManager: PDFManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        customizeActionbar()
        // Both this step and setUpNavigation look up the nav host fragment, so they need the
        // layout set just above.
        setBottomViewListener()
        setUpNavigation()
        pdfManager = PDFManager.instance(this)
        setupBilling()
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, so a user who leaves without accepting sees the dialog again on
        // return.
        acceptTerms()

        // Only the AdView is made visible here; the enclosing layoutAdView that drawer pages hide
        // stays hidden until backToHome shows it again.
        val mAdView = this.findViewById<AdView>(R.id.adView)
        mAdView.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder().build()
        this.findViewById<AdView>(R.id.adView).loadAd(adRequest)

    }

    override fun attachBaseContext(base: Context?) {
        // The context passed up is the one LocaleManager.setLocale returns, not base itself; base
        // is asserted non-null.
        val context = LocaleManager.setLocale(base!!)
        super.attachBaseContext(context)
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    fun displayCreatedQRCodeContent(qrCode: QRcode) {
        // Read before switchToHome changes the selection to qrScanMenuId, so the creator fragment
        // gets the tab the user came from.
        val sourceTab = findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId
        Common.varIsScanMode = false
        // Leaving scan mode swaps the bar to the creator icons before the home page is shown.
        setupBottomBarButtons(false)
        switchToHome()
        ScanPagerAdapter.creatorFragment.displayCreatedQRCodeContent(qrCode, sourceTab)
    }

    // Open a web address code: a scanned one in the browser, a created one in the creator.
    fun switchToContent(qrCode: QRcode, showAd: Boolean) {
        // The interstitial loads asynchronously, so the browser or creator view opens first and
        // the ad is shown on this activity only once loading ends.
        if (showAd && !BillingData.access_Granted) {
            showFullscreenAd()
        }
        if (qrCode.isScanned) {
            // The scanned text becomes the URI of an ACTION_VIEW intent, and the system chooses
            // the app that handles it.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(qrCode.content)))
        } else {
            displayCreatedQRCodeContent(qrCode)
        }
    }

    /**
     * Loads a new interstitial on every call and shows it as soon as it arrives; a failed load is
     * only logged, with no retry and no cached ad.
     */
    fun showFullscreenAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("TAG", adError.message)
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    interstitialAd.show(this@MainActivity)
                }
            })
    }

    private fun setBottomViewListener() {
        // The nav controller and host fragment go into AtomicReference holders that are handed to
        // BottomViewListener.
        val navController = AtomicReference<NavController?>(this.findNavController(R.id.nav_host_fragment))
        val navHostFragment = AtomicReference<NavHostFragment?>(
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        )
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).setOnNavigationItemSelectedListener(
            BottomViewListener(this, navHostFragment, navController)
        )

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    private fun removeRewardAds() {
    }

    /**
     * Restores the bottom bar, banner container and app-name title that drawer pages hide, returns
     * to nav_scan, then after 700 ms runs BackToHomeRunnable with the host fragment reference on a
     * Handler tied to the calling thread's looper.
     */
    fun backToHome() {
        this.findViewById<BottomNavigationView>(R.id.bottomNavigationView).visibility =
            View.VISIBLE
        this.findViewById<LinearLayout>(R.id.layoutAdView).visibility = View.VISIBLE
        this.findViewById<TextView>(R.id.titleTextView).setText(R.string.app_name)
        val navController = this.findNavController(R.id.nav_host_fragment)
        val host = AtomicReference<NavHostFragment?>(
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        )
        val navDestination = navController.currentDestination
        if (navDestination == null || navDestination.id != R.id.nav_scan) {
            // popBackStack with inclusive false keeps nav_scan and drops entries above it; it
            // returns false when nav_scan is not in the back stack, and only then is nav_scan
            // pushed. For example, from scan then settings, settings is popped; from settings
            // alone, scan is navigated to.
            val navigated = navController.popBackStack(R.id.nav_scan, false)
            if (!navigated) {
                navController.navigate(R.id.nav_scan)
            }
        }
        (Handler()).postDelayed(
            BackToHomeRunnable(host),
            700L
        )
    }

    /**
     * Wires the home and menu icons and the drawer items; each drawer item either opens an in-app
     * page, starts a purchase, or hands off to the helpers for web, rating and the website.
     */
    private fun setUpNavigation() {
        val navController = this.findNavController(R.id.nav_host_fragment)
        findViewById<AppCompatImageView>(R.id.drawer_home).setOnClickListener {
            this.backToHome()
        }
        findViewById<AppCompatImageView>(R.id.drawer_menu).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        }
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener { it ->
            when (it.itemId) {
                // Full-screen drawer pages (disclaimer, other products, settings, share) hide the
                // bottom bar and banner container, set the title, and reuse an existing back-stack
                // entry before navigating, so repeated taps do not stack copies of a page.
                R.id.nav_disclaimer -> {
                    this.findViewById<BottomNavigationView>(R.id.bottomNavigationView).visibility =
                        View.GONE
                    this.findViewById<LinearLayout>(R.id.layoutAdView).visibility = View.GONE
                    this.findViewById<TextView>(R.id.titleTextView).setText(R.string.disclaimer)
                    val isNavigated = navController.popBackStack(R.id.nav_disclaimer, false)
                    if (!isNavigated) {
                        navController.navigate(R.id.nav_disclaimer)
                    }
                }
                R.id.nav_home -> {
                    this.backToHome()
                }
                R.id.nav_in_app_purchase -> {
                    purchaseFullAccess()
                }
                R.id.nav_onweb -> {
                    openOnWeb(this)
                }
                R.id.nav_other_product -> {
                    this.findViewById<BottomNavigationView>(R.id.bottomNavigationView).visibility =
                        View.GONE
                    this.findViewById<LinearLayout>(R.id.layoutAdView).visibility = View.GONE
                    this.findViewById<TextView>(R.id.titleTextView).setText(R.string.other_products)
                    val isNavigated = navController.popBackStack(R.id.nav_other_product, false)
                    if (!isNavigated) {
                        navController.navigate(R.id.nav_other_product)
                    }
                }
                R.id.nav_rate -> {
                    rateApp(this)
                }
                R.id.nav_settings -> {
                    this.findViewById<BottomNavigationView>(R.id.bottomNavigationView).visibility =
                        View.GONE
                    this.findViewById<LinearLayout>(R.id.layoutAdView).visibility = View.GONE
                    this.findViewById<TextView>(R.id.titleTextView).setText(R.string.settings)
                    val isNavigated = navController.popBackStack(R.id.nav_settings, false)
                    if (!isNavigated) {
                        navController.navigate(R.id.nav_settings)
                    }
                }
                R.id.nav_share -> {
                    this.findViewById<BottomNavigationView>(R.id.bottomNavigationView).visibility =
                        View.GONE
                    this.findViewById<LinearLayout>(R.id.layoutAdView).visibility = View.GONE
                    this.findViewById<TextView>(R.id.titleTextView).setText(R.string.share_this_app)
                    val isNavigated = navController.popBackStack(R.id.nav_share, false)
                    if (!isNavigated) {
                        navController.navigate(R.id.nav_share)
                    }
                }
                R.id.nav_website -> {
                    openWebsite(this)
                }
            }
            // The drawer closes after any item; returning false leaves the tapped item not shown
            // as selected.
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
            false
        }
        // DestinationChangedListener is passed as an object, not built here.
        navController.addOnDestinationChangedListener(DestinationChangedListener)
    }

    /**
     * Setting selectedItemId goes through the same path as a tap, so the bottom-bar listener runs;
     * unlike backToHome this does not restore the bar or banner container and posts no delayed
     * runnable.
     */
    fun switchToHome() {
        this.findViewById<TextView>(R.id.titleTextView).setText(R.string.app_name)
        val bottomBar = this.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        bottomBar.selectedItemId = R.id.qrScanMenuId
        val navController = this.findNavController(R.id.nav_host_fragment)
        val navDestination = navController.currentDestination
        val navigated: Boolean
        if (navDestination == null || navDestination.id != R.id.nav_scan) {
            navigated = navController.popBackStack(R.id.nav_scan, false)
            if (!navigated) {
                navController.navigate(R.id.nav_scan)
            }
        }
    }

    private fun customizeActionbar() {
        // The action bar is asserted non-null, so the theme must supply one or onCreate fails;
        // showing only the custom view drops the default title and home display.
        supportActionBar!!.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.setCustomView(R.layout.custom_actionbar)
        supportActionBar!!.elevation = 0f
    }

    /**
     * Only the three items' icons and the first item's title change; the item ids stay the same,
     * so code keyed on ids acts the same in both modes.
     */
    fun setupBottomBarButtons(isScanMode: Boolean) {

        val bnv: BottomNavigationView =
            this.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        val menuItems: Menu = bnv.menu
        if (isScanMode) {
            menuItems.findItem(R.id.qrScanMenuId).setIcon(R.mipmap.scan)
            menuItems.findItem(R.id.qrScanMenuId).setTitle(R.string.scan_qr_code)
            menuItems.findItem(R.id.favouriteScannedMenuId).setIcon(R.mipmap.starscan)
            menuItems.findItem(R.id.historyScannedMenuId).setIcon(R.mipmap.historyscan)
        } else {
            menuItems.findItem(R.id.qrScanMenuId).setIcon(R.mipmap.create)
            menuItems.findItem(R.id.qrScanMenuId).setTitle(R.string.create_qr_code)
            menuItems.findItem(R.id.favouriteScannedMenuId).setIcon(R.mipmap.starscreate)
            menuItems.findItem(R.id.historyScannedMenuId).setIcon(R.mipmap.historycreate)

        }
    }

    private fun acceptTerms() {
        if (isShowingGDPR) {
            return
        }
        val settings: SharedPreferences = this.getSharedPreferences(Common.PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key reads as false, so on a first run the dialog is shown.
        val isAlreadyAccepted = settings.getBoolean(Common.ACCEPTED_GDPR, false)

        if (!isAlreadyAccepted) {
            val inflater: LayoutInflater = this.layoutInflater
            val dialogView: View = inflater.inflate(R.layout.activity_gdrp, null)
            val termsText = dialogView.findViewById<TextView>(R.id.tvTerms)
            val privacyText = dialogView.findViewById<TextView>(R.id.tvPrivacy)
            val acceptButton = dialogView.findViewById<FancyButton>(R.id.btnAccept)

            termsText.setOnClickListener { this.showTerms() }
            privacyText.setOnClickListener { this.showTPrivacy() }
            // The dialog is not cancelable, so back presses and outside taps leave it open; only
            // the accept button dismisses it, and it then records acceptance.
            val builder = AlertDialog.Builder(this).setView(dialogView)
            val dialog = builder.create()
            acceptButton.setOnClickListener {
                dialog.dismiss()
                this.accept()
            }
            this.isShowingGDPR = true;
            dialog.setCancelable(false)
            dialog.show();
        }
    }

    /**
     * commit writes synchronously, so a later onResume reads true and skips the dialog;
     * isShowingGDPR is then cleared.
     */
    fun accept() {
        val settings: SharedPreferences = this.getSharedPreferences(Common.PREFS_NAME, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putBoolean(Common.ACCEPTED_GDPR, true)
        editor.commit()
        this.isShowingGDPR = false;
    }

    fun showTPrivacy() {
        var resources = this.resources;
        val configuration = resources.configuration
        // The path uses the current language, e.g. "de" gives "Documents/GDPR/de/GDPR.pdf"; if
        // checkIfDocumentAvailable returns null for it, the English privacy file is opened
        // instead.
        var filePath =
            "Documents/GDPR/" + configuration.locale.language + "/" + "GDPR.pdf"
        if (pdfManager!!.checkIfDocumentAvailable(filePath) == null) {
            filePath = "Documents/GDPR/en/Privacy Policy.pdf"
        }
        PdfViewer.start(this, filePath)
    }

    fun showTerms() {
        var resources = this.resources;
        val configuration = resources.configuration
        // Same lookup as showTPrivacy, e.g. "fr" gives "Documents/GDPR/fr/Terms and
        // Conditions.pdf", falling back to the English terms file when that returns null.
        var filePath =
            "Documents/GDPR/" + configuration.locale.language + "/" + "Terms and Conditions.pdf"
        if (pdfManager!!.checkIfDocumentAvailable(filePath) == null) {
            filePath = "Documents/GDPR/en/Terms of Use.pdf"
        }
        PdfViewer.start(this, filePath)
    }

    private fun setupBilling() {
        billingProvider =
            BillingProvider(
                this,
                BillingData.appLicense,
                BillingData.listProducts,
                null
            ) { purchases: List<BillingItem>?, _: Boolean ->
                if (purchases != null) {
                    for (purchase in purchases) {
                        if (purchase.productId == BillingData.productId && purchase.status) {
                            BillingData.access_Granted = true
                            setPurchaseStatus()
                        }
                    }
                }
            }
    }

    fun setPurchaseStatus() {
        // Only hides the drawer purchase item once access is granted; any exception from the
        // lookup is caught and dropped, leaving the menu as it was.
        try {
            if (BillingData.access_Granted) {
                val nav_Menu: Menu = findViewById<NavigationView>(R.id.nav_view).menu
                nav_Menu.findItem(R.id.nav_in_app_purchase).isVisible = false
            }
        } catch (e: Exception) {
        }
    }

    fun purchaseFullAccess() {
        // Does nothing if billing has not been set up yet.
        billingProvider?.requsetPaymment(this, BillingData.productId)
    }

    fun showMsg(context: Context, msg: String?) {
        // A null message shows no toast.
        if (msg != null) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    fun selectBottomTabItem(tab: Int) {
        val bnv = this.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Setting the selection runs the bottom-bar listener just as a tap would.
        bnv.selectedItemId = tab
    }

    companion object {
        private const val REQUEST_EXTERNAL_STORAGE = 1
        private val PERMISSIONS_STORAGE = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }
}
