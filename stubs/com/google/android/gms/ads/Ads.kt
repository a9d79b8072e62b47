// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves.
// There is no ad server on this host: every ad load reports that it failed, so the app's no-ad branches run.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

object MobileAds {
    fun initialize(context: Context) {
        Log.d("MobileAds", "ads stand-in: no ad server, ads will not load")
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val message: String)

internal val NO_FILL = LoadAdError("No ad server: the ad failed to load.")

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward()
}

// The banner stays empty: its load fails like every other.
class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * This stub only logs; the real AdView requests an ad.
     */
    fun loadAd(adRequest: AdRequest) {
        Log.d("AdView", NO_FILL.message)
    }
}
