/*
 * Holds the in-app product id, the one-item product list passed to billing, the license key taken
 * from GlobalHelpers and a mutable access flag.
 */
package com.cydavo.qr.code.creator.helpers

object BillingData {

    var access_Granted = false

    const val  IN_APP_FULL_ACCESS ="com.cydavo.qr.code.creator.generateqr"

    val listProducts = arrayListOf<String>(
        productId)


    val productId:String
        get() = IN_APP_FULL_ACCESS



    val appLicense: String
        get() = GlobalHelpers.BASE_KEY


}
