/*
 * Gson maps each course node from JSON, with nested nodes of the same type under "childs_tree",
 * null when absent.
 */
package com.jallevo.app.qqk.course

import com.google.gson.annotations.SerializedName

data class CourseInfoResult(
    @SerializedName("id") val id: String,
    @SerializedName("parent_id") val parentId: String,
    @SerializedName("title") val title: String,
    @SerializedName("level") val level: String,
    @SerializedName("childs_tree") val children: ArrayList<CourseInfoResult>?
)
