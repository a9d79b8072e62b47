/*
 * Looks up the first child fragment of the held nav host and, when it is a HomeFragment, calls its
 * backToHome; otherwise it does nothing.
 */
package com.cydavo.qr.code.creator

import androidx.navigation.fragment.NavHostFragment
import java.util.concurrent.atomic.AtomicReference

class BackToHomeRunnable(
    private val navHostFragment: AtomicReference<NavHostFragment?>,
) : Runnable {
    override fun run() {
        val homeFragment = navHostFragment.get()?.childFragmentManager?.fragments?.first() as? HomeFragment

        homeFragment?.backToHome()
    }


}
