/*
 * Supplies the four home pages to a ViewPager: scan at 0, favorites 1, history 2, settings 3.
 * Whenever the pager instantiates the scan page, that page is stored in a companion field.
 * startQRCamera, stopQRCamera and backToHome all forward to that stored page.
 */
package com.cydavo.qr.code.creator

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class MainPagerAdapter(fm: FragmentManager, var isScanMode: Boolean) :
        FragmentStatePagerAdapter(fm) {
    /**
     * Any position other than 1, 2 or 3 falls back to the scan page; with getCount at 4, that is
     * only position 0.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            1 -> ScannedFavoritesFragment.newInstance()
            2 -> ScannedHistoryFragment.newInstance()
            3 -> SettingsFragment.newInstance()
            else -> ScanFragment.newInstance()
        }
    }

    // The fragment shown may be one the fragment manager restored rather than one getItem made
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position).also { if (it is ScanFragment) scanFragment = it }
    }

    override fun getCount(): Int {
        return 4
    }

    fun startQRCamera() {
        scanFragment.startQRCamera()
    }

    fun stopQRCamera() {
        scanFragment.stopQRCamera()
    }

    fun backToHome() {
        scanFragment.backToHome()
    }

    companion object {
        /**
         * Shared by every adapter instance; it starts as a new ScanFragment and is replaced in
         * instantiateItem.
         */
        var scanFragment: ScanFragment = ScanFragment.newInstance()
    }
}
