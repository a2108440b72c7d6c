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

/** 课程详情页的“授课老师”标签：老师由 CourseDetailActivity 以粘性事件（code 2）交来 */
class CourseTeacherFragment : Fragment() {

    private lateinit var content: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        content = TextView(context)
        content.setPadding(32, 32, 32, 32)
        EventBusUtil.register(this)
        return content
    }

    /**
     * Sticky, so teachers posted before this tab's view exists still arrive once it registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun getEvent(event: MessageEvent<List<TeacherInfo>>) {
        // Each teacher shows as name, then intro, with a blank line between teachers; null data
        // shows an empty text.
        if (event.code == 2) content.text = event.data.orEmpty().joinToString("\n\n") { "${it.name}\n${it.intro}" }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusUtil.unregister(this)
    }
}
