package com.cydavo.qr.code.creator

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class MainPagerAdapter(fm: FragmentManager, var isScanMode: Boolean) :
        FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return when (position) {
            1 -> ScannedFavoritesFragment.newInstance()
            2 -> ScannedHistoryFragment.newInstance()
            3 -> SettingsFragment.newInstance()
            else -> scanFragment
        }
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
        val scanFragment: ScanFragment = ScanFragment.newInstance()
    }
}
