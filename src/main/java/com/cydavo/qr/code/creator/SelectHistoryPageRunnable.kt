/*
 * Posted by BottomViewListener after it navigates to nav_scan. It looks up the nav host's first
 * child again, stores it in the shared holder and, if it is a HomeFragment, selects page 2.
 */
package com.cydavo.qr.code.creator

import androidx.viewpager.widget.ViewPager
import java.util.concurrent.atomic.AtomicReference

class SelectHistoryPageRunnable(
    private val listener: BottomViewListener,
    private val homeFragment: AtomicReference<HomeFragment?>,
) : Runnable {
    override fun run() {
        homeFragment.set(listener.navHostFragment.get()!!.childFragmentManager.fragments[0] as? HomeFragment)

        homeFragment.get()?.let {
            val viewPager = it.view!!.findViewById<ViewPager>(R.id.viewPager)
            viewPager?.currentItem = 2
        }
    }
}
