/*
 * Builds the app's AlertDialogs and one shared loading dialog. Every confirm helper routes through
 * showConfirmDialog, and withLoading wraps a block between two setLoading calls.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context

@Suppress("DEPRECATION")
object DialogHelper {

    /**
     * One loading dialog is shared by all screens, so there is at most one at a time.
     */
    private var loading: ProgressDialog? = null

    /** Shows the loading dialog with a message, or hides it. */
    fun setLoading(activity: Activity, visible: Boolean, message: String = "") {
        // Dismissing first keeps a new show from stacking over the old dialog, and lets a hide
        // call clear it.
        loading?.dismiss()
        loading = if (visible) ProgressDialog.show(activity, null, message) else null
    }

    /** A message with one button. */
    fun show(context: Context, message: String, button: String = "知道了") {
        AlertDialog.Builder(context).setMessage(message).setPositiveButton(button, null).show()
    }

    /** Loading failed: the button runs onConfirm (mostly: close the screen). */
    fun show(activity: Activity, onConfirm: () -> Unit) {
        // It is not cancelable, so it closes only through the button, and onConfirm runs then.
        AlertDialog.Builder(activity).setMessage("加载失败，请稍后重试").setCancelable(false)
                .setPositiveButton("确定") { _, _ -> onConfirm() }.show()
    }

    fun showConfirm(activity: Activity, message: String, onConfirm: () -> Unit) {
        // The title is empty, and the cancel button only closes the dialog.
        showConfirmDialog(activity, "", message, "确定", "取消", onConfirm, {})
    }

    fun showConfirmDialog(context: Context, title: String, message: String, positive: String, negative: String,
                          onPositive: () -> Unit, onNegative: () -> Unit) {
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positive) { _, _ -> onPositive() }
                .setNegativeButton(negative) { _, _ -> onNegative() }.show()
    }

    object LoadingDialogHelper {

        fun showSubmitDialog(activity: Activity, onSubmit: () -> Unit) {
            showConfirmDialog(activity, "", "确定要交卷吗？", "交卷", "取消", onSubmit, {})
        }

        fun showBuyDiamondDialog(activity: Activity, onBuy: () -> Unit) {
            showConfirmDialog(activity, "", "钻石余额不足", "去赚钻石", "取消", onBuy, {})
        }

        /** Shows the loading dialog while block runs. */
        fun withLoading(activity: Activity, block: () -> Unit) {
            setLoading(activity, true)
            // block runs on the calling thread, so the dialog hides as soon as block returns, not
            // when any work it starts finishes.
            block()
            setLoading(activity, false)
        }
    }
}
