// Stand-in for Google Mobile Ads' rewarded ads: with no ad server, every load reports that it failed.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.NO_FILL
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardedAd private constructor() {
    fun show(activity: Activity?, listener: OnUserEarnedRewardListener) {
        listener.onUserEarnedReward()
    }

    companion object {
        fun load(context: Context?, adUnitId: String, adRequest: AdRequest, callback: RewardedAdLoadCallback) {
            callback.onAdFailedToLoad(NO_FILL)
        }
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()
