/*
 * Hosts a ViewPager, fed by MainPagerAdapter, and keeps it in step with MainActivity's bottom
 * navigation. Selecting a page selects the matching bottom tab. Only page 0 starts the QR camera,
 * and every other page stops it. backToHome, startQRCamera and stopQRCamera reach the adapter
 * through the pager. restoreBottomItems shows the bottom bar and ad area again after they were
 * hidden; it runs on resume and whenever this fragment's menu becomes visible.
 */
package com.cydavo.qr.code.creator

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView

class HomeFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Common.varIsScanMode is read once here; a later change does not rebuild the adapter
        // until the view is created again.
        setViewPager(isScanMode = Common.varIsScanMode)
        setViewPagerListener()

    }

    private fun setViewPager(isScanMode: Boolean) {

        requireView().findViewById<ViewPager>(R.id.viewPager).apply {
            // Keeps up to four pages on each side of the current one alive, so swiping between
            // positions 0 to 3 does not destroy and recreate them.
            offscreenPageLimit = 4
            // childFragmentManager is used because the pages are fragments nested inside this one.
            adapter = MainPagerAdapter(childFragmentManager, isScanMode)
        }
    }

    fun backToHome() {
        try {

            // Moving to page 0 only when elsewhere fires onPageSelected(0), which selects the scan
            // tab and starts the camera.
            requireView().findViewById<ViewPager>(R.id.viewPager)?.takeIf {
                it.currentItem != 0
            }?.also {
                it.currentItem = 0
            }

            // The 700 ms delay lets the page change settle first; view? is used because the
            // fragment may have lost its view by then, and the call is then skipped.
            Handler().postDelayed({
                (view?.findViewById<ViewPager>(R.id.viewPager)?.adapter as? MainPagerAdapter)?.also {
                    it.backToHome()
                }
            }, 700)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The safe cast makes this a no-op if the adapter is not a MainPagerAdapter, but requireView()
     * still throws without a view.
     */
    fun startQRCamera() {
        (requireView().findViewById<ViewPager>(R.id.viewPager)?.adapter as? MainPagerAdapter)?.also {
            it.startQRCamera()
        }
    }

    fun stopQRCamera() {
        (requireView().findViewById<ViewPager>(R.id.viewPager)?.adapter as? MainPagerAdapter)?.also {
            it.stopQRCamera()
        }
    }

    override fun onResume() {
        super.onResume()
        restoreBottomItems()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Covers becoming the visible fragment without onResume running again.
        if (menuVisible) {
            restoreBottomItems()
        }
    }

    /**
     * Acts only when the bottom bar is GONE. It shows the bar and the ad layout, and resets the
     * title to the app name only if the scan tab is selected. A host that is not MainActivity is
     * ignored.
     */
    fun restoreBottomItems() {
        (activity as? MainActivity)?.apply {
            findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.also {
                it.takeIf {
                    it.visibility == View.GONE
                }?.also {
                    findViewById<BottomNavigationView>(R.id.bottomNavigationView).visibility =
                        View.VISIBLE

                    findViewById<LinearLayout>(R.id.layoutAdView).visibility =
                        View.VISIBLE
                    if (findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId == R.id.qrScanMenuId) {
                        findViewById<TextView>(R.id.titleTextView).setText(R.string.app_name)
                    }
                }
            }
        }
    }

    private fun setViewPagerListener() {
        requireView().findViewById<ViewPager>(R.id.viewPager).apply {

            setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // Positions above 3 match no branch and change nothing.
                    when (position) {
                        0 -> {
                            (requireActivity() as MainActivity).selectBottomTabItem(R.id.qrScanMenuId)
                            startQRCamera()
                        }
                        1 -> {
                            (requireActivity() as MainActivity).selectBottomTabItem(R.id.favouriteScannedMenuId)
                            stopQRCamera()
                        }
                        2 -> {
                            (requireActivity() as MainActivity).selectBottomTabItem(R.id.historyScannedMenuId)
                            stopQRCamera()
                        }
                        3 -> {
                            (requireActivity() as MainActivity).selectBottomTabItem(R.id.settingsMenuId)
                            stopQRCamera()
                        }
                    }
                }
            })
        }
    }

    companion object {
        fun newInstance() = HomeFragment()
    }

}
