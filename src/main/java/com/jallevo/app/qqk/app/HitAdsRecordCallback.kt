/*
 * Singleton (HitAdsRecordResponse) -> Unit callback; each invocation forwards the response
 * unchanged to a private handler.
 */
package com.jallevo.app.qqk.app

import com.jallevo.app.qqk.crypto.HitAdsRecordResponse

object HitAdsRecordCallback : (HitAdsRecordResponse) -> Unit {
    override fun invoke(response: HitAdsRecordResponse) {
        handleHitAdsRecord(response)
    }
    
    private fun handleHitAdsRecord(response: HitAdsRecordResponse) {
    }
}
