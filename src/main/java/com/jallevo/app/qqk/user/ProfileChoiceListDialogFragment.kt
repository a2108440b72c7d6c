/*
 * Shows one of three choice lists (gender, job or school, education) from UserManager in a bottom
 * sheet and passes the tapped item to a listener set by the caller. A factory method stores the
 * list type in the fragment arguments. onViewCreated reads that type back, fills dataList through
 * getList and attaches an adapter whose rows read from that same list. Taps do nothing until
 * setListener has been called.
 */
package com.jallevo.app.qqk.user

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.crypto.ChoiceItem
import kotlinx.android.synthetic.main.fragment_profilechoice_list_dialog.*

class ProfileChoiceListDialogFragment : BottomSheetDialogFragment() {

    // Stays 0 until onViewCreated reads the argument; 0 matches no branch in getList, so it yields
    // an empty list.
    private var listType = 0

    // Shared by the adapter for binding and counting and by each row's click handler, so both see
    // the same items.
    private val dataList = mutableListOf<ChoiceItem>()

    companion object {
        const val TAG_GENDER = "TAG_GENDER"
        const val TAG_JOB_OR_SCHOOL = "TAG_JOB_OR_SCHOOL"
        const val TAG_EDUCATION = "TAG_EDUCATION"

        // Bundle key whose int value (1 to 3) selects the branch taken in getList.
        private const val ARG_LIST_TYPE = "ARG_LIST_TYPE"
        private const val LIST_TYPE_GENDER = 1
        private const val LIST_TYPE_JOB_OR_SCHOOL = 2
        private const val LIST_TYPE_EDUCATION = 3

        // Putting the type in arguments rather than a field lets it be read back if the system
        // recreates the fragment.
        fun newGenderInstance(): ProfileChoiceListDialogFragment = ProfileChoiceListDialogFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_LIST_TYPE, LIST_TYPE_GENDER)
            }
        }

        fun newJobOrSchoolInstance(): ProfileChoiceListDialogFragment = ProfileChoiceListDialogFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_LIST_TYPE, LIST_TYPE_JOB_OR_SCHOOL)
            }
        }

        fun newEducationInstance(): ProfileChoiceListDialogFragment = ProfileChoiceListDialogFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_LIST_TYPE, LIST_TYPE_EDUCATION)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_profilechoice_list_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = ProfileChoiceAdapter()
        // Missing arguments fall back to 0, giving an empty list rather than a crash.
        listType = arguments?.getInt(ARG_LIST_TYPE) ?: 0
        // Clearing first keeps a recreated view from appending a second copy of the items.
        dataList.clear()
        dataList.addAll(getList())
        cancel_action.setOnClickListener {
            dismiss()
        }
    }

    // Kept only in memory, so a recreated fragment starts with no listener and the caller must set
    // it again.
    private var mListener: ((ChoiceItem) -> Unit)? = null

    fun setListener(listener: (ChoiceItem) -> Unit) {
        mListener = listener
    }

    private fun getList(): List<ChoiceItem> = when (listType) {
        LIST_TYPE_GENDER -> UserManager.genderWordbook()
        LIST_TYPE_JOB_OR_SCHOOL -> UserManager.jobOrSchoolWordbook()
        LIST_TYPE_EDUCATION -> UserManager.educationWordbook()
        else -> emptyList()
    }

    private inner class ProfileChoiceAdapter : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.text.text = dataList[position].name
        }

        override fun getItemCount(): Int = dataList.size
    }

    private inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_profilechoice_list_dialog_item, parent, false)) {

        val text: TextView = itemView.findViewById(R.id.text)

        init {
            // The dialog only closes on a pick when a listener is set
            text.setOnClickListener {
                mListener?.let {
                    // layoutPosition indexes dataList, which is not changed after onViewCreated
                    // fills it.
                    it(dataList[layoutPosition])
                    dismiss()
                }
            }
        }
    }

}
