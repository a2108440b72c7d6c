package com.jallevo.app.qqk.app

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.view.BaseFragmentDialog
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.io.File

/**
 * The share sheet: WeChat, WeChat Moments, QQ or Weibo, through Umeng share. It shares an image file
 * (type 7, the exam report), a web page (type 6: a course, a question), or else the app's name (type 5:
 * a course on offer, a live room, a diamond task). After a share it posts the event that the screen
 * waiting for it reads: type 5 codes 13 (CourseDetailActivity) and 35 (GetDiamondActivity), type 7 code 9
 * (ExamReportActivity).
 */
class ShareListDialogFragment : BaseFragmentDialog(), UMShareListener {

    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_URL = "url"
        private const val KEY_TITLE = "title"
        private const val KEY_TEXT = "text"
        private const val KEY_FILE = "file"

        fun newInstance(activity: Activity, type: Int, url: String = "",
                        title: String = activity.getString(R.string.app_name), text: String? = ""): ShareListDialogFragment {
            val fragment = ShareListDialogFragment()
            val args = Bundle()
            args.putInt(KEY_TYPE, type)
            args.putString(KEY_URL, url)
            args.putString(KEY_TITLE, title)
            args.putString(KEY_TEXT, text)
            fragment.arguments = args
            return fragment
        }

        fun newInstance(activity: Activity, type: Int, file: File): ShareListDialogFragment {
            val fragment = newInstance(activity, type)
            fragment.arguments!!.putString(KEY_FILE, file.path)
            return fragment
        }
    }

    override fun getDialogLayoutID() = R.layout.dialog_share_list

    override fun initView(layout: View) {
        layout.findViewById<View>(R.id.share_wechat).setOnClickListener { share(SHARE_MEDIA.WEIXIN) }
        layout.findViewById<View>(R.id.share_circle).setOnClickListener { share(SHARE_MEDIA.WEIXIN_CIRCLE) }
        layout.findViewById<View>(R.id.share_qq).setOnClickListener { share(SHARE_MEDIA.QQ) }
        layout.findViewById<View>(R.id.share_weibo).setOnClickListener { share(SHARE_MEDIA.SINA) }
    }

    private fun share(platform: SHARE_MEDIA) {
        val args = arguments!!
        val action = ShareAction(activity).setPlatform(platform).setCallback(this)
        val file = args.getString(KEY_FILE)
        val url = args.getString(KEY_URL)
        if (file != null) {
            action.withMedia(UMImage(activity, File(file)))
        } else if (!url.isNullOrEmpty()) {
            val web = UMWeb(url)
            web.setTitle(args.getString(KEY_TITLE))
            web.setDescription(args.getString(KEY_TEXT))
            action.withMedia(web)
        } else {
            action.withText(args.getString(KEY_TITLE))
        }
        action.share()
    }

    override fun onResult(platform: SHARE_MEDIA) {
        AppUtils.showToast("分享成功", activity)
        when (arguments!!.getInt(KEY_TYPE)) {
            5 -> {
                EventBusUtil.sendEvent(MessageEvent(13))
                EventBusUtil.sendEvent(MessageEvent(35))
            }
            7 -> EventBusUtil.sendEvent(MessageEvent(9))
        }
        dismissAllowingStateLoss()
    }

    override fun onError(platform: SHARE_MEDIA, t: Throwable) {
        AppUtils.showToast(t.message ?: "分享失败", activity)
    }
}
