/*
 * Builds the settings screen and wires each row to its action, from password change and cache
 * clearing to feedback and a confirmed logout. The version check compares the server's version
 * code with the installed one and, when it is newer, opens the update dialog, whose button
 * downloads a channel-specific APK to external storage. The single update dialog shows download
 * progress, and the finished file is installed only if its package and signatures match the
 * running app.
 */
package com.jallevo.app.qqk.app

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.DialogHelper.showConfirm
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.crypto.CheckVersionUpdateResponse
import com.jallevo.app.qqk.user.ModifyPasswordActivity
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.view.NewVersionDialog
import com.jallevo.app.qqk.widget.ProfileItemView

class SettingActivity : BaseActivity() {

    /**
     * Assigned in onCreate before the version row gets its listener; the check callback and the
     * download listener both drive this one dialog.
     */
    private lateinit var updateDialog: NewVersionDialog

    companion object {
        const val TAG = "SettingActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        // Initialize views
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_setting)

        val settingModifyPassword = findViewById<ProfileItemView>(R.id.setting_modify_password)
        val settingClearCache = findViewById<ProfileItemView>(R.id.setting_clear_cache)
        val settingCheckVersion = findViewById<ProfileItemView>(R.id.setting_check_version)
        val settingCommentStore = findViewById<ProfileItemView>(R.id.setting_comment_store)
        val settingCommentApp = findViewById<ProfileItemView>(R.id.setting_comment_app)
        val settingAbout = findViewById<ProfileItemView>(R.id.setting_about)
        val settingLogout = findViewById<Button>(R.id.setting_logout)

        // Modify password
        settingModifyPassword.setTitle(R.string.label_modify_password)
        settingModifyPassword.setItemValue(UserManager.userName())
        settingModifyPassword.setOnClickListener {
            startActivity(Intent(this, ModifyPasswordActivity::class.java))
        }

        // Clear cache
        settingClearCache.setTitle(R.string.label_clear_cache)
        // The size is measured once, when the screen is created, and is not measured again after
        // the cache is cleared.
        settingClearCache.setItemValue(ImageLoader.getCacheSize(this))
        settingClearCache.setOnClickListener {
            ImageLoader.clearCache(this)
            settingClearCache.setItemValue("0MB")
            AppUtils.showToast("已清除缓存", this)
        }

        // Check version
        updateDialog = NewVersionDialog(this, R.style.CustomDialog)
        settingCheckVersion.setTitle(R.string.label_check_version)
        settingCheckVersion.setItemValue("当前版本V${AppUtils.getVersionName(this)}")
        settingCheckVersion.setOnClickListener {
            val versionCode = AppUtils.getVersionCode(this)
            val payAppType = UserManager.getPayAppType()
            // Sends the installed version code and pay app type. In the callback, a server code of
            // 12 against an installed 11 shows the dialog, while 11 or less shows the up-to-date
            // toast.
            ApiClient.AppApi.checkVersionUpdate(versionCode.toString(), payAppType) { versionInfo ->
                if (versionInfo.versionCode.toInt() > AppUtils.getVersionCode(this)) {
                    updateDialog.setUpdateInfo(versionInfo.updateInfo)
                    // Any forceUpdate value other than "0", such as "1", makes the update
                    // mandatory.
                    updateDialog.setMustUpdate(versionInfo.forceUpdate != "0")
                    updateDialog.setUpdateClick {
                        downloadApk(versionInfo)
                    }
                    updateDialog.show()
                } else {
                    AppUtils.showToast("当前已是最新版本", this)
                }
            }
        }

        // Comment store
        settingCommentStore.setTitle(R.string.label_comment_store)
        settingCommentStore.setOnClickListener {
            AppUtils.openAppStore(this)
        }

        // Comment app
        settingCommentApp.setTitle(R.string.label_comment_app)
        settingCommentApp.setOnClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }

        // About
        settingAbout.setTitle(R.string.label_about)
        settingAbout.setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }

        // Logout
        settingLogout.setOnClickListener {
            showConfirm(this@SettingActivity, "确定要退出") { exitApp() }
        }
    }

    private fun downloadApk(versionInfo: CheckVersionUpdateResponse) {
        val sdcardPath = Environment.getExternalStorageDirectory().absolutePath
        // For example, versionName 2.1 gives <external storage>/download/QQK_2.1.apk, and the
        // success handler checks and installs that same path.
        val savePath = "$sdcardPath/download/QQK_${versionInfo.versionName}.apk"
        
        // Choose URL based on channel
        val channel = AppUtils.getChannel()
        // Stripping .apk first lets the channel suffix sit before the extension, so .../app.apk
        // with channel "1" becomes .../app-huawei.apk. A URL without .apk keeps its whole text and
        // still gets the suffix. Other channels use the server URL unchanged.
        val baseUrl = versionInfo.downloadUrl.removeSuffix(".apk")
        val downloadUrl = when (channel) {
            "1" -> "$baseUrl-huawei.apk"  // 华为
            "3" -> "$baseUrl-vivo.apk"     // vivo
            "5" -> "$baseUrl-xiaomi.apk"   // 小米
            else -> versionInfo.downloadUrl
        }

        DownloadUtils.download(downloadUrl, savePath, object : OnDownloadListener {
            override fun onDownloadSuccess() {
                // Installs only after the file passes hasOwnSignature; otherwise the failure toast
                // is shown and the downloaded file stays where it is.
                if (hasOwnSignature(savePath)) {
                    AppUtils.installApk(this@SettingActivity, savePath)
                } else {
                    AppUtils.showToast("更新失败，请重试", this@SettingActivity)
                }
            }

            override fun onDownloading(completed: Boolean, progress: Int) {
                Log.e(TAG, "---------------->$progress-------------------->$completed")
                // The completed flag closes the dialog; otherwise the progress value goes to the
                // dialog's progress display.
                if (completed) {
                    updateDialog.dismiss()
                } else {
                    updateDialog.setUpdateProgress(progress)
                }
            }

            override fun onDownloadFailed() {
                AppUtils.showToast("更新失败，请重试", this@SettingActivity)
            }
        })
    }

    /**
     * Returns true only when the APK parses, declares this app's package name, and has a non-empty
     * signature set equal to the installed app's. The comparison ignores order. Null signatures or
     * any exception give false, so a same-package APK signed with another key fails.
     */
    @Suppress("DEPRECATION")
    private fun hasOwnSignature(apkPath: String): Boolean {
        return try {
            val archive = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES)
                ?: return false
            if (archive.packageName != packageName) return false
            val installed = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val archiveSigs = archive.signatures?.toSet() ?: return false
            val installedSigs = installed.signatures?.toSet() ?: return false
            // Requiring a non-empty set stops two empty sets from counting as a match.
            archiveSigs.isNotEmpty() && archiveSigs == installedSigs
        } catch (e: Exception) {
            Log.e(TAG, "apk signature check failed", e)
            false
        }
    }
}
