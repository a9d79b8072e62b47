/*
 * Wraps a Play Billing client for one-time in-app products. Construction connects at once, and a
 * successful connection fetches prices for PricesUpdateListener and restores owned purchases. Both
 * purchase results and restored purchases go through handlePurchases, which filters them by
 * productsList and reports BillingItem results to the purchaseStatusUpdate callback. A new
 * purchase starts with requsetPaymment, which reconnects when needed, fetches the product details
 * and launches the billing flow, whose result comes back in onPurchasesUpdated.
 */
package com.cydavo.qr.code.creator.helpers

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import java.io.IOException

/**
 * The callback's Boolean is true for restored purchases and false for new ones; a null list with
 * false means nothing is owned or billing is unavailable.
 */
class BillingProvider(val context: Context, val license: String, val productsList: List<String>, val priceUpdateListener: PricesUpdateListener?,  var purchaseStatusUpdate: (List<BillingItem>?,Boolean) -> Unit): PurchasesUpdatedListener {
    /**
     * requsetPaymment replaces this client when it is not ready, so each later call uses the
     * newest one.
     */
    private var billingClient: BillingClient? = null

    interface PricesUpdateListener {
        fun onPricesUpdated(iapKeyPrices: Map<String, String>)
    }

    init {
        // The connection starts during construction, so the callbacks can fire soon after the
        // object is built.
        initBillingClient()
    }

    /**
     * Runs asynchronously and maps each returned SKU to its formatted price, for example one
     * product gives a one-entry map. A non-OK response never calls the listener.
     */
    fun updatePrices() {
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(productsList).setType(BillingClient.SkuType.INAPP)
        var skusDetail: MutableMap<String, SkuDetails> = mutableMapOf()
        billingClient?.querySkuDetailsAsync(params.build(), object :
            SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    skuDetailsList?.forEach {
                        skusDetail[it.sku] = it
                    }
                    var priceMap: MutableMap<String, String> = mutableMapOf<String, String>()
                    for((key, value) in skusDetail) {
                        value?.price?.let { priceMap[key] = it }
                    }
                    priceUpdateListener?.onPricesUpdated(priceMap)
                }
            }
        })
    }

    private fun initBillingClient() {
        // enablePendingPurchases lets pending purchases be reported, and setListener(this) routes
        // flow results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Prices and owned purchases are fetched only after setup succeeds, because
                    // the client cannot serve queries before that.
                    updatePrices()
                    val queryPurchases = billingClient?.queryPurchases(BillingClient.SkuType.INAPP)
                    val purchaseList = queryPurchases?.purchasesList
                    if (purchaseList != null && purchaseList.size > 0) {
                        handlePurchases(purchaseList, true)
                    } else {
                        // An empty or null owned list is reported as null with false, the same as
                        // a failed setup.
                        purchaseStatusUpdate.invoke(null, false)
                    }
                } else {
                    purchaseStatusUpdate.invoke(null, false)
                }
            }
            // A dropped connection is reported as not owned, and no reconnect happens here.
            override fun onBillingServiceDisconnected() {
                purchaseStatusUpdate.invoke(null, false)
            }
        })
    }
    /**
     * Only the first SKU of each purchase is checked against productsList, and purchases of other
     * products are skipped. PURCHASED items are verified, acknowledged when needed and recorded as
     * true, while PENDING items show a message and are recorded as false.
     */
    fun handlePurchases(purchases: List<Purchase>, isRestore: Boolean = false) {
        var item = mutableListOf<BillingItem>()
        for (purchase in purchases) {
            if (productsList.contains(purchase.skus[0]) && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (!verifyValidSignature(purchase.originalJson, purchase.signature)) {
                    item.add(BillingItem(purchase.skus[0], false))
                    return
                }
                if (!purchase.isAcknowledged) {
                    item.add(BillingItem(purchase.skus[0], true))
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                    // Play Billing refunds purchases that stay unacknowledged for three days. The
                    // empty listener ignores the result of the acknowledgement.
                    billingClient?.acknowledgePurchase(acknowledgePurchaseParams, AcknowledgePurchaseResponseListener {
                    })

                }
                item.add(BillingItem(purchase.skus[0], true))
            }
            else if (productsList.contains(purchase.skus[0]) && purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                showMessege(context,"Purchase is Pending. Please complete Transaction")
                item.add(BillingItem(purchase.skus[0], false))
            } else if (productsList.contains(purchase.skus[0]) && purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                item.add(BillingItem(purchase.skus[0], false))
            }
        }
        purchaseStatusUpdate.invoke(item,isRestore)
    }

    /**
     * Delegates to Security.verifyPurchase with the license key; an IOException counts as an
     * invalid signature.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return try {
            Security.verifyPurchase(license, signedData, signature)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * The client calls this after a billing flow. A response of OK with a null list matches no
     * earlier branch, so it reaches the last one and shows an error message.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode  == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases)

        }
        else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            // The item is already owned, so the owned list is queried again and handled as a
            // restore.
            val purchase = billingClient?.queryPurchases(BillingClient.SkuType.INAPP)?.purchasesList

            if (purchase != null) {
                handlePurchases(purchase, true)
            }

        } else if (billingResult.responseCode ==  BillingClient.BillingResponseCode.USER_CANCELED) {
            showMessege(context,"Purchase Canceled")
        } else {
            showMessege(context,"Error ${billingResult.debugMessage}")
        }
    }

    /**
     * Queries details for the single id and launches the flow with the first entry; an empty
     * result only shows a message.
     */
    private fun initiatePurchase(activity: Activity, itemId:String) {
        var itemList = arrayListOf<String>()
        itemList.add(itemId)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(itemList).setType(BillingClient.SkuType.INAPP)
        billingClient?.querySkuDetailsAsync(params.build(), object :
            SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList != null && skuDetailsList.size > 0) {
                        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList[0]).build()
                        billingClient?.launchBillingFlow(activity, flowParams)
                    }

                    else
                        showMessege(context,"Purchase Item not Found")
                } else {
                    showMessege(context," Error ${billingResult.debugMessage}")
                }
            }
        })

    }
    /**
     * Public entry for buying. A ready client goes straight to the purchase, and otherwise a fresh
     * connection must finish before the purchase starts.
     */
    fun requsetPaymment(activity: Activity, itemId: String) {
        if (billingClient?.isReady == true)
            initiatePurchase(activity, itemId)
        else {
            // The new client keeps this object as its listener, so flow results still reach
            // onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()
            billingClient?.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase(activity, itemId)
                    } else {
                        showMessege(context,"Error ${billingResult.debugMessage}")
                    }
                }
                // A disconnect during this connection is ignored, so no purchase starts and no
                // message is shown.
                override fun onBillingServiceDisconnected() {}
            })
        }
    }
}
