/*
 * Holds one tab's title and its two icon resource IDs for the FlycoTabLayout tab interface.
 */
package com.jallevo.app.qqk.course

import com.flyco.tablayout.listener.CustomTabEntity

/** 首页底部的一个标签：标题与选中、未选中的图标 */
class CourseTabEntity(private val title: String, private val selectedIcon: Int, private val unselectedIcon: Int) : CustomTabEntity {

    override fun getTabTitle() = title

    override fun getTabSelectedIcon() = selectedIcon

    override fun getTabUnselectedIcon() = unselectedIcon
}
