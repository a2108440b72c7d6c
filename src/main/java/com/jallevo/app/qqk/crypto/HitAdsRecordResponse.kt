package com.jallevo.app.qqk.crypto

/** 记下一次广告点击的应答；调用方不读其内容 */
class HitAdsRecordResponse
