package com.jallevo.app.qqk.crypto

/**
 * 课时的播放地址：code 为 "1" 时可看，videoType "1"/"2" 录播、"3" CC 直播、"4" 百家云直播（roomId 与 roomSign 进房）、"10" 网页课；
 * studyTime 为上次看到的秒数，logId 为这次观看的记录号。
 */
data class LiveUrlResponse(
    val code: String = "",
    val message: String = "",
    val videoType: String = "",
    val videoUrl: String = "",
    val fallbackUrl: String = "",
    val logId: String = "",
    val studyTime: String = "",
    val roomId: String = "",
    val roomUserId: String = "",
    val roomType: String = "",
    val roomSign: String = ""
)
