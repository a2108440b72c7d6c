/*
 * Shows the signed-in user's profile fields as read from UserManager and lets each one be edited.
 * Nickname and major open UserProfileEditActivity for a result, and the row is refreshed from
 * UserManager when that screen reports success. Gender, job or school, and education use a choice
 * dialog, while birthday and graduation year use a date picker. Each of these in-place edits calls
 * an ApiClient.LoginApi update, and its callback writes the new value into UserManager, refreshes
 * the row and sets RESULT_OK so the screen that launched this one can tell something changed.
 */
package com.jallevo.app.qqk.user

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.widget.ProfileItemView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 个人资料页
 */
class UserProfileActivity : BaseActivity() {

    /**
     * The request codes tell onActivityResult which editor returned, so each one must be distinct.
     */
    companion object {
        /**
         * 请求昵称修改页面
         */
        private const val REQUEST_MODIFY_NICK_NAME = 0x0001

        /**
         * 请求专业修改页面
         */
        private const val REQUEST_MODIFY_MAJOR = 0x0002
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_user_profile)

        // 标题栏
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_my_document)

        // 加载数据到视图
        // 昵称
        findViewById<ProfileItemView>(R.id.profile_nick_name).setTitle(R.string.label_nick_name)
        // Each row's value is read once when the screen is created. Later changes are pushed into
        // the row by the edit callbacks, not re-read on resume.
        findViewById<ProfileItemView>(R.id.profile_nick_name).setItemValue(UserManager.userNickName())
        findViewById<ProfileItemView>(R.id.profile_nick_name).setOnClickListener {
            val intent = Intent(this, UserProfileEditActivity::class.java)
            intent.putExtra(UserProfileEditActivity.KEY_TYPE, UserProfileEditActivity.TYPE_NICK_NAME)
            // The current nickname is passed so the editor can show it. The new value is not taken
            // from the result Intent; onActivityResult reads it back from UserManager.
            intent.putExtra(UserProfileEditActivity.KEY_OLD_CONTENT, UserManager.userNickName())
            startActivityForResult(intent, REQUEST_MODIFY_NICK_NAME)
        }

        // 性别
        findViewById<ProfileItemView>(R.id.profile_gender).setTitle(R.string.label_gender)
        findViewById<ProfileItemView>(R.id.profile_gender).setItemValue(UserManager.userGenderName())
        findViewById<ProfileItemView>(R.id.profile_gender).setOnClickListener {
            val dlg = ProfileChoiceListDialogFragment.newGenderInstance()
            dlg.setListener {
                // The selected item's id is what goes to the server. UserManager and the row
                // change only inside the callback passed to updateGender, and the row shows the
                // item's name rather than the id.
                ApiClient.LoginApi.updateGender(it.id) {
                    UserManager.setUserGender(it.id)
                    findViewById<ProfileItemView>(R.id.profile_gender).setItemValue(it.name)
                    // RESULT_OK tells the launching screen that the profile changed. Once any edit
                    // sets it, nothing here sets it back.
                    setResult(RESULT_OK)
                }
            }
            // The gender dialog is shown under its own tag.
            dlg.show(supportFragmentManager, ProfileChoiceListDialogFragment.TAG_GENDER)
        }

        // 生日
        findViewById<ProfileItemView>(R.id.profile_birthday).setTitle(R.string.label_birthday)
        findViewById<ProfileItemView>(R.id.profile_birthday).setItemValue(UserManager.userBirthday())
        findViewById<ProfileItemView>(R.id.profile_birthday).setOnClickListener {
            openBirthdayPicker()
        }

        // 职位
        findViewById<ProfileItemView>(R.id.profile_job).setTitle(R.string.label_job)
        findViewById<ProfileItemView>(R.id.profile_job).setItemValue(UserManager.userJobOrSchoolName())
        findViewById<ProfileItemView>(R.id.profile_job).setOnClickListener {
            val dlg = ProfileChoiceListDialogFragment.newJobOrSchoolInstance()
            dlg.setListener {
                // This follows the same pattern as gender, for the job or school choice.
                ApiClient.LoginApi.updateJobOrSchool(it.id) {
                    UserManager.setUserJobOrSchool(it.id)
                    findViewById<ProfileItemView>(R.id.profile_job).setItemValue(it.name)
                    setResult(RESULT_OK)
                }
            }
            dlg.show(supportFragmentManager, ProfileChoiceListDialogFragment.TAG_JOB_OR_SCHOOL)
        }

        // 学历
        findViewById<ProfileItemView>(R.id.profile_education).setTitle(R.string.label_education)
        findViewById<ProfileItemView>(R.id.profile_education).setItemValue(UserManager.userEducationName())
        findViewById<ProfileItemView>(R.id.profile_education).setOnClickListener {
            val dlg = ProfileChoiceListDialogFragment.newEducationInstance()
            dlg.setListener {
                // This follows the same pattern as gender, for the education choice.
                ApiClient.LoginApi.updateEducation(it.id) {
                    UserManager.setUserEducation(it.id)
                    findViewById<ProfileItemView>(R.id.profile_education).setItemValue(it.name)
                    setResult(RESULT_OK)
                }
            }
            dlg.show(supportFragmentManager, ProfileChoiceListDialogFragment.TAG_EDUCATION)
        }

        // 专业
        findViewById<ProfileItemView>(R.id.profile_major).setTitle(R.string.label_major)
        findViewById<ProfileItemView>(R.id.profile_major).setItemValue(UserManager.userMajor())
        findViewById<ProfileItemView>(R.id.profile_major).setOnClickListener {
            val intent = Intent(this, UserProfileEditActivity::class.java)
            intent.putExtra(UserProfileEditActivity.KEY_TYPE, UserProfileEditActivity.TYPE_MAJOR)
            intent.putExtra(UserProfileEditActivity.KEY_OLD_CONTENT, UserManager.userMajor())
            // This mirrors the nickname row, with TYPE_MAJOR selecting which field the editor
            // changes.
            startActivityForResult(intent, REQUEST_MODIFY_MAJOR)
        }

        // 毕业年份
        findViewById<ProfileItemView>(R.id.profile_graduate_year).setTitle(R.string.label_graduate_year)
        findViewById<ProfileItemView>(R.id.profile_graduate_year).setItemValue(UserManager.userGraduationYear())
        findViewById<ProfileItemView>(R.id.profile_graduate_year).setOnClickListener {
            openGraduateYearPicker()
        }

        // 显示附加资料栏目
        if (UserManager.isShowProfileAdditional()) {
            val layoutAdditional = View.inflate(this, R.layout.include_additional_profile, null)
            findViewById<FrameLayout>(R.id.profile_additional_layout).removeAllViews()
            findViewById<FrameLayout>(R.id.profile_additional_layout).addView(layoutAdditional)

            // additional_count belongs to the inflated layout. The activity's findViewById can
            // reach it only because the layout was added to the view hierarchy just above.
            val diamondCount = findViewById<TextView>(R.id.additional_count)
            diamondCount.text = UserManager.profileGetDiamondCount()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the two request codes sent from this screen are handled, and any other code is
        // ignored.
        when (requestCode) {
            REQUEST_MODIFY_NICK_NAME -> {
                // A result other than RESULT_OK, such as a cancel, leaves both the row and this
                // screen's result unchanged.
                if (resultCode == RESULT_OK) {
                    findViewById<ProfileItemView>(R.id.profile_nick_name).setItemValue(UserManager.userNickName())
                    setResult(RESULT_OK)
                }
            }
            REQUEST_MODIFY_MAJOR -> {
                if (resultCode == RESULT_OK) {
                    findViewById<ProfileItemView>(R.id.profile_major).setItemValue(UserManager.userMajor())
                    setResult(RESULT_OK)
                }
            }
            else -> {
            }
        }
    }

    /**
     * 打开生日选择器
     */
    private fun openBirthdayPicker() {
        // 创建时间选择器
        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
                // 与系统时间比较，无误后进行操作
                val birthdayTime = date.time
                // The chosen date is compared with the current time in milliseconds. A date later
                // than now only shows a toast, and nothing is sent or stored.
                if (System.currentTimeMillis() < birthdayTime) {
                    AppUtils.showToast("出生日期不得超过当前时间", this)
                }
                else {
                    // 调接口，更新生日信息
                    ApiClient.LoginApi.updateBirthday((birthdayTime / 1000).toString()) {
                        UserManager.setUserBirthday(birthdayTime)
                        findViewById<ProfileItemView>(R.id.profile_birthday).setItemValue(UserManager.userBirthday())
                        setResult(RESULT_OK)
                    }
                }
            })
            .setType(booleanArrayOf(true, true, true, false, false, false))// 只显示年月日
            .setSubmitColor(ContextCompat.getColor(this, R.color.colorPrimaryGreen))
            .setCancelColor(ContextCompat.getColor(this, R.color.colorPrimaryGreen))
            .build()// 创建时间选择器
        // The picker opens on today's date, not on the stored birthday.
        pvTime.setDate(Calendar.getInstance())
        pvTime.show()
    }

    /**
     * 打开毕业年份选择器
     */
    private fun openGraduateYearPicker() {
        // 创建时间选择器
        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
                val yearStr = SimpleDateFormat("yyyy", Locale.PRC).format(date)
                // 调接口，更新毕业年份信息
                ApiClient.LoginApi.updateGraduateYear(yearStr) {
                    // yearStr is the chosen date formatted as a four-digit year, for example a
                    // date in 2020 gives "2020". That same string is sent to the server and stored
                    // in UserManager.
                    UserManager.setUserGraduateYear(yearStr)
                    findViewById<ProfileItemView>(R.id.profile_graduate_year).setItemValue(UserManager.userGraduationYear())
                    setResult(RESULT_OK)
                }
            })
            .setType(booleanArrayOf(true, false, false, false, false, false))// 只显示年
            .setSubmitColor(ContextCompat.getColor(this, R.color.colorPrimaryGreen))
            .setCancelColor(ContextCompat.getColor(this, R.color.colorPrimaryGreen))
            .build()// 创建时间选择器
        // Like the birthday picker, this one opens on the current year, not on the stored
        // graduation year.
        pvTime.setDate(Calendar.getInstance())
        pvTime.show()
    }
}
