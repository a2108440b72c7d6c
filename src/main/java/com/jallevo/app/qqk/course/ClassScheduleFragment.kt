package com.jallevo.app.qqk.course

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.jallevo.app.qqk.app.EventBusUtil
import com.jallevo.app.qqk.app.MessageEvent
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.view.NodeViewFactory
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.TreeView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** 课程详情页的“课程表”标签：事件 1 交来“课程id,是否已购买”，按其取课程表并显示为章、节、课时树 */
class ClassScheduleFragment : Fragment() {

    private lateinit var container: FrameLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.container = FrameLayout(context!!)
        // Registered with the view and unregistered in onDestroyView, so events arrive only while
        // the tree container exists.
        EventBusUtil.register(this)
        return this.container
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: MessageEvent<String>) {
        // EventBus matches on MessageEvent whatever its type argument, so every MessageEvent
        // arrives here and only code 1 is handled. CourseDetailActivity posts it as
        // liveId,discountFlag.
        if (event.code != 1) return
        // data must be non-null and contain a comma, otherwise this throws; parts after the second
        // are ignored.
        val (courseId, isBuy) = event.data!!.split(",")
        ApiClient.CourseApi.getClassSchedule(courseId) { list ->
            if (!isAdded) return@getClassSchedule
            // The response can arrive after the fragment is detached, which is why isAdded is
            // checked before context!! and activity!! are used.
            val root = TreeNode.root()
            addNodes(root, list, 0)
            // Clearing first lets a repeated event replace the tree instead of stacking a second
            // one.
            container.removeAllViews()
            container.addView(TreeView(root, context!!, NodeViewFactory(activity!!, 1, courseId, isBuy)).view)
        }
    }

    /**
     * Depth-first: top-level items get level 0, their children 1, and so on; a null list adds
     * nothing.
     */
    private fun addNodes(parent: TreeNode, items: List<CourseInfoResult>?, level: Int) {
        items?.forEach {
            val node = TreeNode(it)
            node.level = level
            addNodes(node, it.children, level + 1)
            parent.addChild(node)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusUtil.unregister(this)
    }
}
