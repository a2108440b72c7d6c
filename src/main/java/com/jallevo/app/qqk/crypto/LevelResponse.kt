/*
 * Holds one level's values, fixed at construction and read back through the accessor methods.
 * Stars is kept as a string that defaults to "0". Only current can change after creation, and
 * nothing inside the class sets it.
 */
package com.jallevo.app.qqk.crypto

/** 关卡组中的一关：阳光数（0～3）、是否已解锁、是否已通关、是否可用钻石跳到此关 */
class LevelResponse(
    private val id: String = "", private val title: String = "", private val description: String = "",
    private val stars: String = "0", private val unlocked: Boolean = false, private val finished: Boolean = false,
    private val showImage: Boolean = false
) {
    /** 当前的一关：第一个未解锁的关卡之前的那一关 */
    var current = false

    fun id() = id

    fun title() = title

    fun description() = description

    fun stars() = stars

    fun isUnlocked() = unlocked

    fun isFinished() = finished

    fun isShowImage() = showImage
}
