/*
 * Registers as a destination-change listener, but its callback body is empty, so it reacts to no
 * navigation change.
 */
package com.cydavo.qr.code.creator

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination

object DestinationChangedListener: NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?,
    ) {
    }
}
