/*
 * Shows diamond tasks in a RecyclerView as one flat list of title rows and task rows, built from
 * the two task groups of a server response. setDataList flattens the groups into diamondTaskList,
 * which getItemViewType, getItemCount and both holder methods index by adapter position. Tapping a
 * task row whose title matches a share keyword opens a share dialog. Tapping a task's reward label
 * claims the task, then reloads the list through setDataList and refreshes user info before
 * calling clickListener. The list starts empty, so no rows show until setDataList runs.
 */
package com.jallevo.app.qqk.payment

import android.graphics.Color
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.ShareListDialogFragment
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.crypto.DiamondTaskModel
import com.jallevo.app.qqk.crypto.DiamondTaskResponse
import com.jallevo.app.qqk.user.UserManager

/**
 * mContext must be a FragmentActivity because its supportFragmentManager hosts the share dialog;
 * clickListener runs once user info has been refreshed after a claim.
 */
class DiamondTaskAdapter(val mContext: FragmentActivity, private val clickListener: () -> Unit) : RecyclerView.Adapter<DiamondTaskViewHolder>() {

    companion object {
        private const val TYPE_TITLE = 1
        private const val TYPE_TASK = 2
    }

    /**
     * Each wrapper's type decides whether its title or its item is read; for example, groups with
     * 2 and 0 tasks give [title, task, task].
     */
    private val diamondTaskList = ArrayList<DiamondTaskWrapper>()

    fun setDataList(diamondTaskResponse: DiamondTaskResponse) {
        // Clearing first makes each call replace the whole list rather than append to it.
        diamondTaskList.clear()
        // Adds a title row followed by one row per task, skipping empty models
        fun setItem(model: DiamondTaskModel) {
            // A group with no tasks adds no title either, so a header never shows without rows
            // beneath it.
            if (model.items.isEmpty()) return
            diamondTaskList.add(DiamondTaskWrapper(TYPE_TITLE, title = model.title))
            model.items.forEach {
                diamondTaskList.add(DiamondTaskWrapper(TYPE_TASK, item = it))
            }
        }

        // The order is fixed: firstModel rows always come before secondModel rows.
        setItem(diamondTaskResponse.firstModel)
        setItem(diamondTaskResponse.secondModel)
        notifyDataSetChanged()
    }


    override fun getItemViewType(position: Int): Int {
        return diamondTaskList[position].type

    }

    override fun getItemCount(): Int {
        return diamondTaskList.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiamondTaskViewHolder {
        val layoutId: Int
        // Any type other than TYPE_TITLE gets the task layout, which matches the else branch in
        // onBindViewHolder.
        if (viewType == TYPE_TITLE) {
            // title
            layoutId = R.layout.item_diamond_task_title
        } else {
            layoutId = R.layout.item_diamond_task
        }
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        // The lambda looks up the row by the position the holder passes at click time, so it reads
        // the list as it is then, not as it was when the holder was created.
        return DiamondTaskViewHolder(view, { position ->
            val (type, _, item) = diamondTaskList[position]
            when (type) {
                TYPE_TASK -> {
                    // Only task rows whose title contains one of these four substrings open the
                    // share dialog; taps on other rows do nothing here.
                    if (item?.title?.contains("QQ") == true || item?.title?.contains("微博") == true || item?.title?.contains("微信") == true || item?.title?.contains("朋友圈") == true) {
                        val sfg = ShareListDialogFragment.newInstance(mContext, 5)
                        sfg.show(mContext.supportFragmentManager, "ShareListDialogFragment")
                    }
                }
            }
        })
    }

    override fun onBindViewHolder(holder: DiamondTaskViewHolder, position: Int) {
        val (type, title, item) = diamondTaskList[position]
        when (type) {
            TYPE_TITLE -> {
                // title
                val itemView = holder.itemView
                // The title text is set only when the inflated root is a RelativeLayout.
                if (itemView is RelativeLayout) {
                    itemView.findViewById<TextView>(R.id.tv_title).let {
                        it.text = title

                    }
                }
            }
            else -> {
                item?.let { task ->
                    val itemView = holder.itemView
                    val context = itemView.context
                    itemView.findViewById<TextView>(R.id.item_title).let {
                        it.text = "${task.title}(${task.count}/${task.total})"
                    }
                    // There are three states: completed and received shows a disabled grey label,
                    // completed but not received shows an enabled reward button, and not completed
                    // shows a disabled red plus-reward label.
                    if (task.isCompleted) {
                        // 奖励
                        if (task.isReceived) {
                            itemView.findViewById<TextView>(R.id.item_count).let {
                                it.text = context.getString(R.string.label_received)
                                it.setTextColor(Color.GRAY)
                                it.setBackgroundColor(Color.TRANSPARENT)
                                it.isEnabled = false
                            }

                        } else {
                            itemView.findViewById<TextView>(R.id.item_count).let {
                                it.text = context.getString(R.string.format_get_diamond, task.reward)
                                it.setTextColor(Color.WHITE)
                                it.setBackgroundResource(R.drawable.bg_button_diamond)
                                // These padding values are raw pixels, not dp.
                                it.setPadding(22, 8, 22, 8)
                                it.isEnabled = true
                            }
                        }
                    } else {
                        // 普通
                        itemView.findViewById<TextView>(R.id.item_count).let {
                            it.text = context.getString(R.string.format_plus, task.reward)
                            it.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryRed))
                            it.setBackgroundColor(Color.TRANSPARENT)
                            it.isEnabled = false
                        }
                    }

                    // The listener is attached in every state, and the isEnabled value set above
                    // decides whether a tap reaches it.
                    itemView.findViewById<View>(R.id.item_count).let {
                        it.setOnClickListener {
                            // Both follow-up requests are issued from the claim callback, and the
                            // claim response itself is not read.
                            ApiClient.AppApi.receiveDiamondTask(userId = UserManager.userId(), taskId = task.id) {
                                response ->
                                ApiClient.AppApi.getDiamondTaskList {
                                    response ->
                                    setDataList(response)
                                    notifyDataSetChanged()
                                }

                                ApiClient.LoginApi.fetchUserInfo {
                                    res ->
                                    UserManager.setUserInfo(res)
                                    // clickListener fires only after the fresh user info has been
                                    // stored, so the host sees the updated user data.
                                    clickListener()
                                }
                            }

                        }
                    }
                }

            }
        }

    }
}
