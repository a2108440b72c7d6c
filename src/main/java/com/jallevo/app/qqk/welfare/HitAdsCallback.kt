package com.jallevo.app.qqk.welfare

import com.jallevo.app.qqk.crypto.HitAdsRecordResponse

internal object HitAdsCallback : (HitAdsRecordResponse) -> Unit {
    override fun invoke(it: HitAdsRecordResponse) {
        // The response of recording the ad hit needs no handling.
    }
}
