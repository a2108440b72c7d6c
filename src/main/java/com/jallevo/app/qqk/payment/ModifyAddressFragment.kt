/*
 * Attaches a watcher to each of three text fields. After every edit, the trimmed text goes to the
 * matching method of the hosting activity, which must implement OnAddressChangeListener. The
 * fragment stores nothing itself, so the activity is where the latest receiver, phone and detail
 * values live.
 */
package com.jallevo.app.qqk.payment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.jallevo.app.qqk.R

/** 填写收货信息，每次修改都交给所在的页面 */
class ModifyAddressFragment : Fragment() {

    interface OnAddressChangeListener {
        fun onAddressReceiverChanged(content: String)
        fun onAddressPhoneChanged(content: String)
        fun onAddressDetailChanged(content: String)
    }

    companion object {
        fun newInstance(): Fragment = ModifyAddressFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_modify_address, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast throws ClassCastException when the host activity does not implement the
        // listener. This fragment can therefore only be placed in such an activity.
        val listener = activity as OnAddressChangeListener
        watch(view, R.id.address_receiver) { listener.onAddressReceiverChanged(it) }
        watch(view, R.id.address_phone) { listener.onAddressPhoneChanged(it) }
        watch(view, R.id.address_detail) { listener.onAddressDetailChanged(it) }
    }

    private fun watch(view: View, id: Int, onChanged: (String) -> Unit) {
        view.findViewById<EditText>(id).addTextChangedListener(object : TextWatcher {
            // Fires after each change, including every typed character. Because the text is
            // trimmed, a field holding only spaces reports an empty string.
            override fun afterTextChanged(s: Editable) = onChanged(s.toString().trim())

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }
}
