package com.jallevo.app.qqk.crypto

/** 知识点树的一级节点 */
data class KnowledgeNode(val name: String = "", val count: String = "")
