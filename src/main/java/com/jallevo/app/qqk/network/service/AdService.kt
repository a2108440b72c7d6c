/*
 * Both calls forward to ApiClient.AdsApi, which delivers the list to the callback.
 */
package com.jallevo.app.qqk.network.service

import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.welfare.AdsActivityResponse

/** 启动页的广告：启动图（位置 1，不分备考目标），与备考目标下开屏时可点开的广告（位置 2） */
object AdService {

    fun fetchAds(position: String, page: String, pageSize: String, examGoalId: String,
                 onList: (ArrayList<AdsActivityResponse>) -> Unit) =
        ApiClient.AdsApi.getAdsActivities(position, page, pageSize, examGoalId, onList)

    /**
     * Asks for position 2, page 1 and one item per page, for the current user's exam goal.
     */
    fun fetchAdsList(onList: (ArrayList<AdsActivityResponse>) -> Unit) =
        fetchAds("2", "1", "1", UserManager.getExamGoalId(), onList)
}
