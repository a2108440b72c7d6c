package com.jallevo.app.qqk.course

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jallevo.app.qqk.app.EventBusUtil
import com.jallevo.app.qqk.app.MessageEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** 课程详情页的“课程详情”标签：课程介绍，由 CourseDetailActivity 以事件 0 交来 */
class CourseDetailFragment : Fragment() {

    private lateinit var content: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        content = TextView(context)
        content.setPadding(32, 32, 32, 32)
        EventBusUtil.register(this)
        return content
    }

    /**
     * Not sticky: a code 0 event posted before this view registers is never delivered here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: MessageEvent<String>) {
        // EventBus matches by class alone, so the teacher list (code 2) also arrives here; the
        // code check keeps it from being read as text.
        if (event.code == 0) content.text = event.data
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusUtil.unregister(this)
    }
}
