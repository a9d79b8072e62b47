/*
 * Checks navigation around the main activity: drawer destinations and their titles, drawer links
 * that start other apps, the bottom tabs and their pager pages, the scan and create switch, and
 * the settings page. The test keeps the activity controller rather than the activity, because
 * changing the language recreates the activity and the controller then returns the new one. Each
 * test starts in scan mode with the first dialog accepted.
 */
package com.cydavo.qr.code.creator

import android.content.Context
import android.content.Intent
import android.os.Vibrator
import android.view.View
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowVibrator

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    private lateinit var controller: ActivityController<out android.app.Activity>
    /**
     * Read through the controller each time, so it follows a recreated activity.
     */
    private val activity get() = controller.get() as MainActivity

    @Before
    fun start() {
        Common.varIsScanMode = true
        controller = Phone.launch()
        Phone.acceptTerms()
    }

    private fun drawer(itemId: Int) {
        // Runs the drawer item's action as a tap would, then idles a second so the navigation can
        // finish.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        Phone.idle(1000)
    }

    private fun destination() = activity.findNavController(R.id.nav_host_fragment).currentDestination!!.id
    private fun title() = activity.findViewById<TextView>(R.id.titleTextView).text.toString()
    private fun bottomBar() = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
    /**
     * Each call takes the next intent the activity started, in the order they were started.
     */
    private fun sent(): Intent = shadowOf(activity).nextStartedActivity
    private fun homePage() = activity.findViewById<ViewPager>(R.id.viewPager).currentItem

    @Test
    fun drawerScreensOpenAndHomeComesBack() {
        for ((item, title) in listOf(R.id.nav_disclaimer to R.string.disclaimer, R.id.nav_other_product to R.string.other_products,
                                     R.id.nav_settings to R.string.settings, R.id.nav_share to R.string.share_this_app)) {
            drawer(item)
            // Each drawer screen's destination id equals its menu item id, and the bottom bar is
            // hidden while that screen shows. Home returns to the scan destination and shows the
            // bar again.
            assertEquals(item, destination())
            assertEquals(activity.getString(title), title())
            assertEquals(View.GONE, bottomBar().visibility)
            drawer(R.id.nav_home)
            assertEquals(R.id.nav_scan, destination())
            assertEquals(View.VISIBLE, bottomBar().visibility)
        }
    }

    @Test
    fun drawerLinksSendTheirIntents() {
        drawer(R.id.nav_onweb)
        assertEquals("https://play.google.com/store/apps/details?id=com.cydavo.qr.code.creator", sent().dataString)
        drawer(R.id.nav_rate)
        assertEquals("market://details?id=com.cydavo.qr.code.creator", sent().dataString)
        drawer(R.id.nav_website)
        assertEquals("http://apps.studio.example/", sent().dataString)

        drawer(R.id.nav_other_product)
        Phone.click(activity.findViewById<TextView>(R.id.txt3ProductName))
        // The product name opens a market link built from the app id held in the
        // playstore_3_app_id string.
        assertEquals("market://details?id=" + activity.getString(R.string.playstore_3_app_id), sent().dataString)

        drawer(R.id.nav_share)
        Phone.click(activity.findViewById<View>(R.id.shareBtn))
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser intent does.
        val share = sent().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=com.cydavo.qr.code.creator"))
    }

    @Test
    fun bottomTabsShowTheirPages() {
        // The tabs map to pager pages 0 to 3. Ending on the scan tab also checks that the title is
        // back to the app name.
        for ((tab, page) in listOf(R.id.favouriteScannedMenuId to 1, R.id.historyScannedMenuId to 2, R.id.settingsMenuId to 3, R.id.qrScanMenuId to 0)) {
            bottomBar().selectedItemId = tab
            Phone.idle(1100)
            assertEquals(page, homePage())
        }
        assertEquals(activity.getString(R.string.app_name), title())
    }

    @Test
    fun scanCreateSwitchChangesModeAndCamera() {
        Phone.click(activity.findViewById<View>(R.id.layoutGenerateQRCode))
        assertFalse(Common.varIsScanMode)
        assertTrue(activity.findViewById<View>(R.id.generateBtn).isShown)
        // In create mode the camera preview is stopped and the scan tab is relabelled to create;
        // going back to scan starts the camera again.
        assertFalse(ScanPagerAdapter.scannerFragment.scannerView!!.isCameraStarted)
        assertEquals(activity.getString(R.string.create_qr_code), bottomBar().menu.findItem(R.id.qrScanMenuId).title)
        Phone.click(activity.findViewById<View>(R.id.layoutScanQRCode))
        assertTrue(Common.varIsScanMode)
        assertTrue(ScanPagerAdapter.scannerFragment.scannerView!!.isCameraStarted)
    }

    @Test
    fun settingsTurnOffVibrationAndChangeTheLanguage() {
        bottomBar().selectedItemId = R.id.settingsMenuId
        Phone.idle(1100)
        Phone.click(activity.findViewById<Switch>(R.id.switchVibrate))
        bottomBar().selectedItemId = R.id.qrScanMenuId
        Phone.idle(1100)
        // Clearing the vibrator shadow ensures that only the scan below can count as vibrating.
        ShadowVibrator.reset()
        Phone.showToCamera(activity, "quiet please")
        // With vibration turned off, the scan is still saved, and no vibration runs.
        assertEquals("quiet please", Phone.history()[0]!!.content)
        assertFalse(shadowOf(activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).isVibrating)
        Phone.dialog()!!.dismiss()

        bottomBar().selectedItemId = R.id.settingsMenuId
        Phone.idle(1100)
        // The spinner position is the index of the locale code in LocaleManager.locales. Idling
        // lets the selection callback store it and recreate the activity.
        activity.findViewById<Spinner>(R.id.spinnerLanguage).setSelection(LocaleManager.locales.indexOf("fr"))
        Phone.idle(1100)
        assertEquals(LocaleManager.locales.indexOf("fr"), Phone.app.getSharedPreferences(Common.PREFS_NAME, 0).getInt(Common.KEY_LANGUAGE, -1))
        // controller.get() now returns the recreated activity, whose configuration carries the
        // stored language.
        assertEquals("fr", controller.get().resources.configuration.locale.language)
    }
}
