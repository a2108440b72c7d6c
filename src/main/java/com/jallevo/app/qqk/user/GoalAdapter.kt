/*
 * Shows exam categories as rows of TextViews, each holding a category name and styled as either
 * filled white or green-bordered. The adapter keeps its own copy of the categories. A tap reaches
 * the listener through GoalViewHolder as a row position, which callers can resolve with getGoal
 * and mark with setSelectedPosition.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.network.ExamCategoryResponse as ExamCategory
import com.jallevo.app.qqk.listener.OnRecyclerViewItemClickListener

class GoalAdapter(val activity: Activity, private val listener: OnRecyclerViewItemClickListener) : RecyclerView.Adapter<GoalViewHolder>() {
    private val goalList = ArrayList<ExamCategory>()
    /**
     * -1 matches no row because positions start at 0, so no row is marked until
     * setSelectedPosition is called.
     */
    private var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoalViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_learning_goal, parent, false)
        return GoalViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: GoalViewHolder, position: Int) {
        // A row whose inflated view is not a TextView is left unbound.
        if (holder.itemView is TextView) {
            val textView = holder.itemView as TextView
            textView.text = goalList[position].name
            if (selectedPosition == position) {
                textView.setTextColor(activity.resources.getColor(R.color.color_white))
                textView.setBackgroundResource(R.drawable.bg_button_enable)
            } else {
                textView.setTextColor(activity.resources.getColor(R.color.color_FF00B956))
                textView.setBackgroundResource(R.drawable.bg_button_border)
            }

            // The user's current exam goal decides the final highlight
            if (UserManager.getExamGoalName() == goalList[position].name) {
                textView.setTextColor(activity.resources.getColor(R.color.color_white))
                textView.setBackgroundResource(R.drawable.bg_button_enable)
            } else {
                textView.setTextColor(activity.resources.getColor(R.color.color_FF00B956))
                textView.setBackgroundResource(R.drawable.bg_button_border)
            }
        }
    }

    fun setGoalList(list: ArrayList<ExamCategory>) {
        // Clearing first makes this a full replacement; the entries are copied, so later changes
        // to the passed list do not show here.
        goalList.clear()
        goalList.addAll(list)
        notifyDataSetChanged()
    }

    fun setExamGoal(item: ExamCategory) {
        // Appends without checking for an equal entry, so two calls with the same goal show it
        // twice.
        goalList.add(item)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = goalList.size

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until getItemCount.
     */
    fun getGoal(position: Int): ExamCategory = goalList[position]

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }
}
