/*
 * Pairs a product id with whether its purchase is granted.
 */
package com.cydavo.qr.code.creator.helpers

data class BillingItem(val productId: String, val status: Boolean)
