package com.jallevo.app.qqk.payment

import com.jallevo.app.qqk.crypto.DiamondTask

/** 任务列表的一行：组标题或一个任务 */
data class DiamondTaskWrapper(val type: Int, val title: String? = null, val item: DiamondTask? = null)
