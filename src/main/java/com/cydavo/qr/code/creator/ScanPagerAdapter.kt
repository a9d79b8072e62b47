/*
 * Supplies the two pages, creating a new scanner fragment for position 0 and a new creator
 * fragment for position 1. The companion fields are shared by every adapter instance.
 * instantiateItem points them at the fragments the pager really shows, so startQRCamera and
 * stopQRCamera reach the live scanner.
 */
package com.cydavo.qr.code.creator

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ScanPagerAdapter(fm: FragmentManager, isScanMode: Boolean) : FragmentStatePagerAdapter(fm) {

    companion object {
        /**
         * These first instances exist from class load. Until instantiateItem replaces them, camera
         * calls go to a fragment that no pager has shown.
         */
        var scannerFragment = QRScannerFragment.newInstance()
        var creatorFragment = QRCreatorFragment.newInstance()
    }

    var isScanMode = false

    init {
        this.isScanMode = isScanMode
    }

    override fun getCount(): Int {
        return 2
    }

    /**
     * Any position other than 0 or 1 falls back to a scanner. getCount returns 2, so the pager
     * only asks for 0 and 1.
     */
    override fun getItem(position: Int): Fragment {
        val fragment: Fragment
        when (position) {
            0 -> {
                fragment = QRScannerFragment.newInstance()
            }
            1 -> {
                fragment = QRCreatorFragment.newInstance()
            }
            else -> {
                fragment = QRScannerFragment.newInstance()
            }
        }

        return fragment
    }

    // The fragment shown may be one the fragment manager restored rather than one getItem made
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position).also {
            if (it is QRScannerFragment) scannerFragment = it
            if (it is QRCreatorFragment) creatorFragment = it
        }
    }

    fun startQRCamera() {
        // This acts on whichever scanner instance the companion holds at the moment, even one from
        // an earlier adapter.
        scannerFragment.startQRCamera()
    }

    fun stopQRCamera() {
        scannerFragment.stopQRCamera()
    }
}
