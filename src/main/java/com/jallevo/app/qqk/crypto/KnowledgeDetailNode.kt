package com.jallevo.app.qqk.crypto

/** 知识点树的末级节点：题数、做对数与正确率 */
data class KnowledgeDetailNode(val title: String = "", val totalCount: String = "", val correctCount: String = "", val percent: String = "")
