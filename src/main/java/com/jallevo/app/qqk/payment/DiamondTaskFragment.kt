/*
 * Shows the diamond tasks in a RecyclerView built in code. The adapter is filled once the task
 * list request answers, and the adapter's callback sends MessageEvent 35 on the event bus so
 * listeners elsewhere can refresh.
 */
package com.jallevo.app.qqk.payment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jallevo.app.qqk.app.EventBusUtil
import com.jallevo.app.qqk.app.MessageEvent
import com.jallevo.app.qqk.crypto.ApiClient

/** 赚钻石页的任务标签：任务列表，领取后刷新 */
class DiamondTaskFragment : Fragment() {

    companion object {
        fun newInstance(index: Int): Fragment = DiamondTaskFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(context!!)
        // The lambda passed to the adapter is its only link back to the rest of the app.
        val adapter = DiamondTaskAdapter(activity!!) { EventBusUtil.sendEvent(MessageEvent(35)) }
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // The list stays empty until this request answers, and the fetch repeats every time the
        // view is created.
        ApiClient.AppApi.getDiamondTaskList { adapter.setDataList(it) }
        return list
    }
}
