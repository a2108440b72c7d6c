package com.jallevo.app.qqk.crypto

/** 赚钻石的任务：每日任务与新手任务两组 */
data class DiamondTaskResponse(val firstModel: DiamondTaskModel = DiamondTaskModel(), val secondModel: DiamondTaskModel = DiamondTaskModel())
