/*
 * Inflates the chat layout through BaseFragmentDialog and wires the send button to the single
 * listener set by addOnTextListener. That method returns the dialog, so it can be chained after
 * newInstance.
 */
package com.jallevo.app.qqk.live

import android.view.View
import android.widget.EditText
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.view.BaseFragmentDialog

/** 直播间底部的输入框：发送一行聊天，空的不发 */
class BottomChatDialog : BaseFragmentDialog() {
    /**
     * Defaults to a no-op, so a send before any listener is set only closes the dialog. A second
     * addOnTextListener call replaces the first listener.
     */
    private var onText: (String) -> Unit = {}

    companion object {
        fun newInstance() = BottomChatDialog()
    }

    fun addOnTextListener(listener: (String) -> Unit): BottomChatDialog {
        onText = listener
        return this
    }

    override fun getDialogLayoutID() = R.layout.dialog_bottom_chat

    override fun initView(layout: View) {
        val input = layout.findViewById<EditText>(R.id.et_chat)
        layout.findViewById<View>(R.id.tv_send).setOnClickListener {
            // The text is trimmed, so input of only spaces counts as empty and leaves the dialog
            // open.
            val text = input.text.toString().trim()
            if (text.isNotEmpty()) {
                onText(text)
                dismiss()
            }
        }
    }
}
