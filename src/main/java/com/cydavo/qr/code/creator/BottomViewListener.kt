/*
 * Handles bottom navigation taps by setting the activity's title text and moving the home screen's
 * ViewPager to the matching page: scan 0, favorites 1, history 2, settings 3. When the nav host's
 * first child fragment is not a HomeFragment, it first brings navigation back to nav_scan. It then
 * posts a page-selecting runnable one second later, which repeats the lookup once that screen may
 * be attached. The posted runnables read the nav host again through this listener's
 * navHostFragment field and write the found fragment into the same AtomicReference the branch
 * created.
 */
package com.cydavo.qr.code.creator

import android.os.Handler
import android.view.MenuItem
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.concurrent.atomic.AtomicReference

class BottomViewListener(
    val activity: MainActivity,
    val navHostFragment: AtomicReference<NavHostFragment?>,
    val navController: AtomicReference<NavController?>,
) : BottomNavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Each branch replaces this holder, and the same holder object is handed to the delayed
        // runnable, which fills it in later.
        var homeFragment: AtomicReference<HomeFragment?> = AtomicReference<HomeFragment?>()
        var currentDestination: NavDestination?

        when (item.itemId) {
            R.id.qrScanMenuId -> {
                val titleTextView = activity.findViewById<TextView>(R.id.titleTextView)
                titleTextView.text = activity.getString(R.string.app_name)

                // Requires the nav host to be set and to have at least one child fragment; the as?
                // cast yields null when that child is some other screen.
                homeFragment =
                    AtomicReference(navHostFragment.get()!!.childFragmentManager.fragments[0] as? HomeFragment)

                // Only when the home screen is not showing is navigation done and a delayed retry
                // scheduled.
                if (homeFragment.get() == null) {
                    val currentDestination = navController.get()!!.currentDestination
                    // Navigation is skipped when nav_scan is already current.
                    // popBackStack(nav_scan, false) keeps nav_scan itself and returns false when
                    // it is not on the back stack, and then nav_scan is pushed with navigate.
                    if (currentDestination == null || currentDestination.id != R.id.nav_scan) {
                        if (!navController.get()!!.popBackStack(R.id.nav_scan, false)) {
                            navController.get()!!.navigate(R.id.nav_scan)
                        }
                    }

                    // The 1000 ms delay lets the runnable's fresh lookup run after the navigation
                    // above, and the runnable selects page 0 there.
                    Handler().postDelayed(
                        SelectQrScanPageRunnable(this, homeFragment),
                        1000
                    )
                }

                // Runs only if the HomeFragment was found right away; otherwise the posted
                // runnable picks the page. view!! requires the fragment's view to exist.
                homeFragment.get()?.let {
                    val viewPager = it.view!!.findViewById<ViewPager>(R.id.viewPager)
                    viewPager?.currentItem = 0
                }
                return true
            }

            // Same flow as the scan branch, with the favorites title and page 1.
            R.id.favouriteScannedMenuId -> {
                val titleTextView = activity.findViewById<TextView>(R.id.titleTextView)
                titleTextView.text = activity.getString(R.string.favorites)

                homeFragment =
                    AtomicReference(navHostFragment.get()!!.childFragmentManager.fragments[0] as? HomeFragment)

                if (homeFragment.get() == null) {
                    currentDestination = navController.get()!!.currentDestination

                    if (currentDestination == null || currentDestination.id != R.id.nav_scan) {
                        if (!navController.get()!!.popBackStack(R.id.nav_scan, false)) {
                            navController.get()!!.navigate(R.id.nav_scan)
                        }
                    }

                    Handler().postDelayed(
                        SelectFavoritesPageRunnable(this, homeFragment),
                        1000
                    )
                }

                homeFragment.get()?.let {
                    val viewPager = it.view!!.findViewById<ViewPager>(R.id.viewPager)
                    viewPager?.currentItem = 1
                }
                return true
            }

            // Same flow, with the history title and page 2.
            R.id.historyScannedMenuId -> {
                val titleTextView = activity.findViewById<TextView>(R.id.titleTextView)
                titleTextView.text = activity.getString(R.string.history)

                homeFragment =
                    AtomicReference(navHostFragment.get()!!.childFragmentManager.fragments[0] as? HomeFragment)

                if (homeFragment.get() == null) {
                    currentDestination = navController.get()!!.currentDestination
                    if (currentDestination == null || currentDestination.id != R.id.nav_scan) {
                        if (!navController.get()!!.popBackStack(R.id.nav_scan, false)) {
                            navController.get()!!.navigate(R.id.nav_scan)
                        }
                    }

                    Handler().postDelayed(
                        SelectHistoryPageRunnable(this, homeFragment),
                        1000
                    )
                }

                homeFragment.get()?.let {
                    val viewPager = it.view!!.findViewById<ViewPager>(R.id.viewPager)
                    viewPager?.currentItem = 2
                }
                return true
            }

            // Same flow, with the settings title and page 3.
            R.id.settingsMenuId -> {
                val titleTextView = activity.findViewById<TextView>(R.id.titleTextView)
                titleTextView.text = activity.getString(R.string.settings)

                homeFragment =
                    AtomicReference(navHostFragment.get()!!.childFragmentManager.fragments[0] as? HomeFragment)

                if (homeFragment.get() == null) {
                    currentDestination = navController.get()!!.currentDestination

                    if (currentDestination == null || currentDestination.id != R.id.nav_scan) {
                        if (!navController.get()!!.popBackStack(R.id.nav_scan, false)) {
                            navController.get()!!.navigate(R.id.nav_scan)
                        }
                    }

                    Handler().postDelayed(
                        SelectSettingsPageRunnable(this, homeFragment),
                        1000
                    )
                }

                homeFragment.get()?.let {
                    val viewPager = it.view!!.findViewById<ViewPager>(R.id.viewPager)
                    viewPager?.currentItem = 3
                }

                return true
            }
        }

        // Returning true for any other item id still marks that item as selected in the bottom
        // bar.
        return true
    }
}
