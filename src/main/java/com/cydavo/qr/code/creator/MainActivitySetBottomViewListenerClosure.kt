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

class MainActivitySetBottomViewListenerClosure(
    val activity: MainActivity,
    val navHostFragment: AtomicReference<NavHostFragment?>,
    val navController: AtomicReference<NavController?>,
) : BottomNavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        var homeFragment: AtomicReference<HomeFragment?> = AtomicReference<HomeFragment?>()
        var navControllerCurrentDestId: NavDestination?

        when (item.itemId) {
            R.id.qrScanMenuId -> {
                val titleTextuView = activity.findViewById<TextView>(R.id.titleTextView)
                titleTextuView.text = activity.getString(R.string.app_name)

                homeFragment =
                    AtomicReference(navHostFragment.get()!!.childFragmentManager.fragments[0] as? HomeFragment)

                if (homeFragment.get() == null) {
                    val navControllerCurrentDestId = navController.get()!!.currentDestination
                    if (navControllerCurrentDestId == null || navControllerCurrentDestId!!.id != R.id.nav_scan) {
                        if (!navController.get()!!.popBackStack(R.id.nav_scan, false)) {
                            navController.get()!!.navigate(R.id.nav_scan)
                        }
                    }

                    Handler().postDelayed(
                        SelectQrScanPageRunnable(this, homeFragment),
                        1000
                    )
                }

                homeFragment.get()?.let {
                    val viewPager = it.view!!.findViewById<ViewPager>(R.id.viewPager)
                    viewPager?.currentItem = 0
                }
                return true
            }

            R.id.favouriteScannedMenuId -> {
                val titleTextuView = activity.findViewById<TextView>(R.id.titleTextView)
                titleTextuView.text = activity.getString(R.string.favorites)

                homeFragment =
                    AtomicReference(navHostFragment.get()!!.childFragmentManager.fragments[0] as? HomeFragment)

                if (homeFragment.get() == null) {
                    navControllerCurrentDestId = navController.get()!!.currentDestination

                    if (navControllerCurrentDestId == null || navControllerCurrentDestId!!.id != R.id.nav_scan) {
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

            R.id.historyScannedMenuId -> {
                val titleTextuView = activity.findViewById<TextView>(R.id.titleTextView)
                titleTextuView.text = activity.getString(R.string.history)

                homeFragment =
                    AtomicReference(navHostFragment.get()!!.childFragmentManager.fragments[0] as? HomeFragment)

                if (homeFragment.get() == null) {
                    navControllerCurrentDestId = navController.get()!!.currentDestination
                    if (navControllerCurrentDestId == null || navControllerCurrentDestId!!.id != R.id.nav_scan) {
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

            R.id.settingsMenuId -> {
                val titleTextuView = activity.findViewById<TextView>(R.id.titleTextView)
                titleTextuView.text = activity.getString(R.string.settings)

                homeFragment =
                    AtomicReference(navHostFragment.get()!!.childFragmentManager.fragments[0] as? HomeFragment)

                if (homeFragment.get() == null) {
                    navControllerCurrentDestId = navController.get()!!.currentDestination

                    if (navControllerCurrentDestId == null || navControllerCurrentDestId!!.id != R.id.nav_scan) {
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

        return true
    }
}
