/*
 * Runs a two-page pager, with the QR scanner at page 0 and the QR creator at page 1, and two tab
 * layouts that switch between the pages. Each tab recolors the icons and labels, giving the active
 * one the accent color and the other one dark gray. The shared flag Common.varIsScanMode chooses
 * the starting page, and setMenuVisibility reapplies it whenever it is re-read. The page-change
 * listener is the only code here that writes the flag, updates MainActivity's bottom bar, and
 * starts or stops the camera through ScanPagerAdapter. Tab clicks and backToHome only move the
 * pager and leave those side effects to the listener.
 */
package com.cydavo.qr.code.creator

import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

class ScanFragment : Fragment() {

    companion object {
        fun newInstance(): ScanFragment {
            return ScanFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The flag is read once here, so a later change to it does not affect this setup.
        val isScanMode = Common.varIsScanMode
        setViewPager(isScanMode)
        setViewPagerListener()

        // These colors are captured by both click listeners below rather than looked up on each
        // click.
        val accentColor = resources.getColor(R.color.colorAccent)
        val lightGrayColor = resources.getColor(R.color.darkGray)

        // This colors the tabs from the flag right away, because the page is only selected after
        // the delay in setViewPager.
        updateScanModeButtons()

        // The animated page change fires onPageSelected, which also handles the camera, the bottom
        // bar and the flag; this handler only recolors the tabs.
        requireView().findViewById<LinearLayout>(R.id.layoutScanQRCode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(0, true)
                requireView().findViewById<ImageButton>(R.id.btnScanQRCode).drawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
                requireView().findViewById<ImageButton>(R.id.btnGenerateQRCode).drawable.setColorFilter(lightGrayColor, PorterDuff.Mode.SRC_ATOP)
                requireView().findViewById<TextView>(R.id.textViewScanQRCode).setTextColor(accentColor)
                requireView().findViewById<TextView>(R.id.textViewGenerateQRCode).setTextColor(lightGrayColor)
            }
        })

        // This mirrors the scan tab for page 1, and onPageSelected(1) stops the camera and sets
        // the flag to false.
        requireView().findViewById<LinearLayout>(R.id.layoutGenerateQRCode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(1, true)
                requireView().findViewById<ImageButton>(R.id.btnScanQRCode).drawable.setColorFilter(lightGrayColor, PorterDuff.Mode.SRC_ATOP)
                requireView().findViewById<ImageButton>(R.id.btnGenerateQRCode).drawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
                requireView().findViewById<TextView>(R.id.textViewGenerateQRCode).setTextColor(accentColor)
                requireView().findViewById<TextView>(R.id.textViewScanQRCode).setTextColor(lightGrayColor)
            }
        })

    }

    /**
     * When the fragment becomes visible, it re-syncs the colors and the page from the flag. If the
     * view does not exist, only the null-guarded color update runs, and it does nothing.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            updateScanModeButtons()
            // The view is null before onCreateView and after the view is destroyed.
            if (view?.findViewById<CustomViewPager>(R.id.viewPager) != null) {
                val isScanMode = Common.varIsScanMode
                if (isScanMode) {
                    // There is no animation here, unlike the tab clicks.
                    requireView().findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(0)
                } else {
                    requireView().findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(1)
                }
            }
        }
    }

    /**
     * The null check on the scan button also covers the case where there is no view yet, so
     * calling this early does nothing. Both branches set the same four widgets, only with the
     * colors swapped.
     */
    fun updateScanModeButtons() {
        if (view?.findViewById<ImageButton>(R.id.btnScanQRCode) != null) {
            val accentColor = resources.getColor(R.color.colorAccent)
            val lightGrayColor = resources.getColor(R.color.darkGray)

            val isScanMode = Common.varIsScanMode
            if (isScanMode) {
                requireView().findViewById<ImageButton>(R.id.btnScanQRCode).drawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
                requireView().findViewById<ImageButton>(R.id.btnGenerateQRCode).drawable.setColorFilter(lightGrayColor, PorterDuff.Mode.SRC_ATOP)
                requireView().findViewById<TextView>(R.id.textViewScanQRCode).setTextColor(accentColor)
                requireView().findViewById<TextView>(R.id.textViewGenerateQRCode).setTextColor(lightGrayColor)
            } else {
                requireView().findViewById<ImageButton>(R.id.btnScanQRCode).drawable.setColorFilter(lightGrayColor, PorterDuff.Mode.SRC_ATOP)
                requireView().findViewById<ImageButton>(R.id.btnGenerateQRCode).drawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
                requireView().findViewById<TextView>(R.id.textViewGenerateQRCode).setTextColor(accentColor)
                requireView().findViewById<TextView>(R.id.textViewScanQRCode).setTextColor(lightGrayColor)
            }
        }
    }

    /**
     * Any failure while setting up the pager is printed and ignored, and the fragment stays on
     * whatever page the pager shows by default.
     */
    private fun setViewPager(isScanMode: Boolean){
        try{
            // With only two pages, this keeps both fragments alive when the other page is showing.
            requireView().findViewById<CustomViewPager>(R.id.viewPager).offscreenPageLimit = 2

            // Swiping is turned off, so the page changes only through code or the tab layouts.
            requireView().findViewById<CustomViewPager>(R.id.viewPager).setPagingEnabled(false)

            requireView().findViewById<CustomViewPager>(R.id.viewPager).adapter = ScanPagerAdapter(childFragmentManager, isScanMode)
            // The page is selected 100 ms after the adapter is set. If the view is gone by then,
            // requireView throws, and the inner catch prints the error.
            Handler().postDelayed({
                try {
                    if (isScanMode) {
                        requireView().findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(0)
                    } else {
                        requireView().findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(1)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }, 100)
        }catch (ex: Exception){
            ex.printStackTrace()
        }
    }

    /**
     * This returns to the scanner page only when it is not already showing. The resulting
     * onPageSelected(0) restarts the camera and sets the flag to true. It throws if the fragment
     * has no view.
     */
    fun backToHome() {
        if (requireView().findViewById<CustomViewPager>(R.id.viewPager).currentItem != 0) {
            requireView().findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(0)
        }
    }
    /**
     * If there is no view, or the adapter is not a ScanPagerAdapter, the chain yields null and
     * nothing happens.
     */
    fun startQRCamera() {
        val viewPager = view?.findViewById<CustomViewPager>(R.id.viewPager)
        val scanPagerAdapter = viewPager?.adapter as? ScanPagerAdapter
        scanPagerAdapter?.startQRCamera()
    }

    fun stopQRCamera() {
        val viewPager = view?.findViewById<CustomViewPager>(R.id.viewPager)
        val scanPagerAdapter = viewPager?.adapter as? ScanPagerAdapter
        scanPagerAdapter?.stopQRCamera()
    }

    //Private Members
    private fun setViewPagerListener(){
        // This is set after the adapter and before the delayed page selection.
        // setOnPageChangeListener replaces any earlier listener, so this stays the only one.
        requireView().findViewById<CustomViewPager>(R.id.viewPager).setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val accentColor = resources.getColor(R.color.colorAccent)
                val lightGrayColor = resources.getColor(R.color.darkGray)

                when(position) {
                    0 -> {
                        requireView().findViewById<ImageButton>(R.id.btnScanQRCode).drawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
                        requireView().findViewById<ImageButton>(R.id.btnGenerateQRCode).drawable.setColorFilter(lightGrayColor, PorterDuff.Mode.SRC_ATOP)
                        requireView().findViewById<TextView>(R.id.textViewScanQRCode).setTextColor(accentColor)
                        requireView().findViewById<TextView>(R.id.textViewGenerateQRCode).setTextColor(lightGrayColor)
                        // The cast requires the host activity to be MainActivity. Any other host,
                        // or no host, throws.
                        val mainActivity = activity as MainActivity
                        mainActivity.setupBottomBarButtons(true)
                        // The camera is started before the flag is set to true, so the flag still
                        // holds the old mode during this call.
                        startQRCamera()
                        Common.varIsScanMode = true
                    }
                    1 -> {
                        requireView().findViewById<ImageButton>(R.id.btnScanQRCode).drawable.setColorFilter(lightGrayColor, PorterDuff.Mode.SRC_ATOP)
                        requireView().findViewById<ImageButton>(R.id.btnGenerateQRCode).drawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
                        requireView().findViewById<TextView>(R.id.textViewGenerateQRCode).setTextColor(accentColor)
                        requireView().findViewById<TextView>(R.id.textViewScanQRCode).setTextColor(lightGrayColor)
                        val mainActivity = activity as MainActivity
                        mainActivity.setupBottomBarButtons(false)
                        stopQRCamera()
                        Common.varIsScanMode = false
                    }
                }
            }
        })
    }
}
