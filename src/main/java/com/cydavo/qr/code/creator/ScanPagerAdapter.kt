package com.cydavo.qr.code.creator

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ScanPagerAdapter(fm: FragmentManager, isScanMode: Boolean) : FragmentStatePagerAdapter(fm) {

    companion object {
        val scannerFragment = QRScannerFragment.newInstance()
        val creatorFragment = QRCreatorFragment.newInstance()
    }

    var isScanMode = false

    init {
        this.isScanMode = isScanMode
    }

    override fun getCount(): Int {
        return 2
    }

    override fun getItem(position: Int): Fragment {
        val fragment: Fragment
        when (position) {
            0 -> {
                fragment = scannerFragment
            }
            1 -> {
                fragment = creatorFragment
            }
            else -> {
                fragment = scannerFragment
            }
        }

        return fragment
    }

    fun startQRCamera() {
        scannerFragment.startQRCamera()
    }

    fun stopQRCamera() {
        scannerFragment.stopQRCamera()
    }
}
