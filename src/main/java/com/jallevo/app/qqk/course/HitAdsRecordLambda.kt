package com.jallevo.app.qqk.course

import com.jallevo.app.qqk.crypto.HitAdsRecordResponse

// Ignores the response of the ad hit record request
internal object HitAdsRecordLambda : (HitAdsRecordResponse) -> Unit {
    override fun invoke(it: HitAdsRecordResponse) {
    }
}
