/*
 * Keeps the signed-in user's profile, exam-goal choice, lesson progress, practice answers and
 * assorted flags in MMKV storage. Single values go in the "USER" instance through kv(). JSON lists
 * (profile choice wordbooks, exam goals, lessons, answers) go in the "LIST" instance through
 * listKv(): Gson writes them and jsonToList reads them back. Gender, education and job/school are
 * stored only as ids, and their getters look each id up in the wordbook saved by
 * setUserInfo(UserInfoResponse), so they stay empty until that call has run. clearUserInfo wipes
 * "USER" only.
 */
package com.jallevo.app.qqk.user

import com.google.gson.Gson
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.crypto.ChoiceItem
import com.jallevo.app.qqk.network.ExamCategoryResponse
import com.jallevo.app.qqk.crypto.ExamLessonResponse
import com.jallevo.app.qqk.network.ExerciseAnswerModel
import com.jallevo.app.qqk.crypto.RegisterResponse
import com.jallevo.app.qqk.crypto.UserInfoResponse
import com.tencent.mmkv.MMKV
import java.text.DateFormat

/**
 * 用户信息管理
 */
object UserManager {

    /**
     * Each constant's text is the actual stored key, so changing a value makes data already saved
     * under the old key unreachable.
     */
    private const val KEY_USER_ALIAS_ID = "KEY_USER_ALIAS_ID"
    private const val KEY_EXAM_ANSWER = "KEY_EXAM_ANSWER"
    private const val KEY_PAPER_ID = "KEY_PAPER_ID"
    private const val KEY_USER_TIME = "KEY_USER_TIME"
    private const val KEY_USER_TIME_STAMP = "KEY_USER_TIME_STAMP"

    private const val KEY_HW_OPEN_ID = "KEY_HW_OPEN_ID"
    private const val KEY_PAY_FINISH = "KEY_PAY_FINISH"
    private const val KEY_PAY_APP_TYPE = "KEY_PAY_APP_TYPE"

    private const val KEY_PUSH_TOKEN_REGID = "KEY_PUSH_TOKEN_REGID"
    private const val KEY_IS_SHOW_UPDATE = "KEY_IS_SHOW_UPDATE"
    private const val KEY_MI_LOGIN = "KEY_MI_LOGIN"

    private const val KEY_USER_ID = "KEY_USER_ID"
    private const val KEY_USER_NAME = "KEY_USER_NAME"
    private const val KEY_NICK_NAME = "KEY_NICK_NAME"
    private const val KEY_EXAM_GOAL_ID = "KEY_EXAM_GOAL_ID"
    private const val KEY_EXAM_GOAL_NAME = "KEY_EXAM_GOAL_NAME"
    private const val KEY_EXAM_GOAL_QUESTION_BANK = "KEY_EXAM_GOAL_QUESTION_BANK"
    private const val KEY_USER_TOKEN = "KEY_USER_TOKEN"
    private const val KEY_AVATAR = "KEY_AVATAR"
    private const val KEY_BIRTHDAY = "KEY_BIRTHDAY"
    private const val KEY_DIAMONDS_AMOUNT = "KEY_DIAMONDS_AMOUNT"
    private const val KEY_EDUCATION = "KEY_EDUCATION"
    private const val KEY_GENDER = "KEY_GENDER"
    private const val KEY_GRADUATION_YEAR = "KEY_GRADUATION_YEAR"
    private const val KEY_JOB_OR_SCHOOL = "KEY_JOB_OR_SCHOOL"
    private const val KEY_MAJOR = "KEY_MAJOR"
    private const val KEY_PROFILE_GET_DIAMOND_COUNT = "KEY_PROFILE_GET_DIAMOND_COUNT"

    private const val KEY_EXAM_GOAL_LIST = "KEY_EXAM_GOAL_LIST"
    private const val KEY_EXAM_LESSON_LIST = "KEY_EXAM_LESSON_LIST"
    private const val KEY_EXAM_LESSON_ID = "KEY_EXAM_LESSON_ID"
    private const val KEY_DIALOG_CODE = "KEY_DIALOG_CODE"
    private const val KEY_QUESTION_TOTAL_INFO = "KEY_QUESTION_TOTAL_INFO"

    private const val KEY_ONE_LESSON_INDEX = "KEY_ONE_LESSON_INDEX"
    private const val KEY_TWO_LESSON_INDEX = "KEY_TWO_LESSON_INDEX"
    private const val KEY_THREE_LESSON_INDEX = "KEY_THREE_LESSON_INDEX"
    private const val KEY_FOUR_LESSON_INDEX = "KEY_FOUR_LESSON_INDEX"

    /**
     * The login state is derived only from a stored user id, so clearUserInfo logs the user out by
     * removing it.
     */
    fun isLogin() = !kv().decodeString(KEY_USER_ID, "").isNullOrEmpty()

    fun isShowProfileAdditional(): Boolean {
        // True when any of the seven fields is blank. For gender, job/school and education,
        // "blank" also covers an id that has no match in its wordbook. For birthday, it covers a
        // stored value that does not parse as a number.
        return userNickName().isBlank() || userGenderId().isBlank() || userBirthday().isBlank() ||
                userJobOrSchoolId().isBlank() || userEducationId().isBlank() || userMajor().isBlank()
                || userGraduationYear().isBlank()
    }

    /**
     * A stored "0" counts as no goal, the same as a missing or blank id.
     */
    fun hasExamGoal() = kv().decodeString(KEY_EXAM_GOAL_ID, "").let { s ->
        !s.isBlank() && s != "0"
    }

    fun setUserInfo(
        info: RegisterResponse
    ) {
        // Writes only identity, token and exam-goal fields. Avatar, birthday, other profile fields
        // and the wordbooks keep whatever was stored before.
        kv().encode(KEY_USER_ID, info.userId)
        kv().encode(KEY_USER_NAME, info.userName)
        kv().encode(KEY_NICK_NAME, info.nickName)
        kv().encode(KEY_EXAM_GOAL_ID, info.examGoalId)
        kv().encode(KEY_EXAM_GOAL_NAME, info.examGoalName)
        kv().encode(KEY_USER_TOKEN, info.userToken)
        kv().encode(KEY_EXAM_GOAL_QUESTION_BANK, info.questionBank)
    }

    fun setUserInfo(
        info: UserInfoResponse
    ) {
        // Leaves the token and exam goal untouched but replaces all three wordbooks in the LIST
        // instance. The id-based getters below depend on those wordbooks.
        kv().encode(KEY_USER_ID, info.userId)
        kv().encode(KEY_USER_NAME, info.userName)
        kv().encode(KEY_NICK_NAME, info.nickName)

        kv().encode(KEY_AVATAR, info.avatar)
        kv().encode(KEY_BIRTHDAY, info.birthday)
        kv().encode(KEY_DIAMONDS_AMOUNT, info.diamondsAmount)
        kv().encode(KEY_EDUCATION, info.education)
        kv().encode(KEY_GENDER, info.gender)
        kv().encode(KEY_GRADUATION_YEAR, info.graduationYear)
        kv().encode(KEY_JOB_OR_SCHOOL, info.jobOrSchool)
        kv().encode(KEY_MAJOR, info.major)
        kv().encode(KEY_PROFILE_GET_DIAMOND_COUNT, info.profileGetDiamondCount)

        setGenderWordbook(info.genderList)
        setEducationWordbook(info.educationList)
        setJobOrSchoolWordbook(info.jobOrSchoolList)
    }

    fun setUserGender(genderId: String) {
        kv().encode(KEY_GENDER, genderId)
    }

    fun setUserJobOrSchool(jobOrSchoolId: String) {
        kv().encode(KEY_JOB_OR_SCHOOL, jobOrSchoolId)
    }

    fun setUserEducation(educationId: String) {
        kv().encode(KEY_EDUCATION, educationId)
    }

    fun setUserNickName(nickName: String) {
        kv().encode(KEY_NICK_NAME, nickName)
    }

    fun setUserAvatar(avatarUrl: String) {
        kv().encode(KEY_AVATAR, avatarUrl)
    }

    fun setUserMajor(major: String) {
        kv().encode(KEY_MAJOR, major)
    }

    /** 生日以秒为单位保存 */
    fun setUserBirthday(birthday: Long) {
        // Milliseconds are divided down to whole seconds and stored as text. For example,
        // 946684800999 becomes "946684800", so the sub-second part is lost.
        kv().encode(KEY_BIRTHDAY, (birthday / 1000).toString())
    }

    fun setUserGraduateYear(year: String) {
        kv().encode(KEY_GRADUATION_YEAR, year)
    }

    fun userId(): String = kv().decodeString(KEY_USER_ID, "")

    fun userAvatar(): String = kv().decodeString(KEY_AVATAR, "")

    fun userNickName(): String = kv().decodeString(KEY_NICK_NAME, "")

    fun userName(): String = kv().decodeString(KEY_USER_NAME, "")

    fun userGenderId() = userGender()?.id ?: ""

    fun userGenderName() = userGender()?.name ?: ""

    /**
     * Returns null when no id is stored, when the wordbook was never saved, or when the id is
     * missing from it. userGenderId and userGenderName then fall back to "".
     */
    private fun userGender(): ChoiceItem? {
        val genderId = kv().decodeString(KEY_GENDER, "")
        return genderWordbook().find { it.id == genderId }
    }

    fun userBirthday(): String {
        val birthdayString = kv().decodeString(KEY_BIRTHDAY, "")
        // A missing or non-numeric value returns "" at once. Otherwise the seconds are scaled back
        // to milliseconds, so "946684800" becomes 946684800000, which DateFormat formats as a date
        // in the default locale's style.
        val milliseconds = (birthdayString.toLongOrNull() ?: return "") * 1000
        return DateFormat.getDateInstance().format(milliseconds)
    }

    fun userJobOrSchoolId() = userJobOrSchool()?.id ?: ""

    fun userJobOrSchoolName() = userJobOrSchool()?.name ?: ""

    /**
     * Same lookup as userGender, against the job/school wordbook.
     */
    private fun userJobOrSchool(): ChoiceItem? {
        val jobOrSchoolId = kv().decodeString(KEY_JOB_OR_SCHOOL, "")
        return jobOrSchoolWordbook().find { it.id == jobOrSchoolId }
    }

    fun userEducationId() = userEducation()?.id ?: ""

    fun userEducationName() = userEducation()?.name ?: ""

    /**
     * Same lookup as userGender, against the education wordbook.
     */
    private fun userEducation(): ChoiceItem? {
        val educationId = kv().decodeString(KEY_EDUCATION, "")
        return educationWordbook().find { it.id == educationId }
    }

    fun userMajor(): String = kv().decodeString(KEY_MAJOR, "")

    fun userGraduationYear(): String = kv().decodeString(KEY_GRADUATION_YEAR, "")

    fun userDiamondCount(): String = kv().decodeString(KEY_DIAMONDS_AMOUNT, "")

    fun profileGetDiamondCount(): String = kv().decodeString(KEY_PROFILE_GET_DIAMOND_COUNT, "")

    /**
     * The wordbook uses the key KEY_GENDER in the LIST instance, the same key the selected gender
     * id uses in USER. The two instances keep them apart, and a never-saved wordbook reads as an
     * empty list.
     */
    fun genderWordbook() = listKv().decodeString(KEY_GENDER, "").let { jsonToList(ChoiceItem::class.java, it) }

    private fun setGenderWordbook(list: List<ChoiceItem>) = listKv().encode(KEY_GENDER, Gson().toJson(list))

    fun educationWordbook() = listKv().decodeString(KEY_EDUCATION, "").let { jsonToList(ChoiceItem::class.java, it) }

    private fun setEducationWordbook(list: List<ChoiceItem>) = listKv().encode(KEY_EDUCATION, Gson().toJson(list))

    fun jobOrSchoolWordbook() = listKv().decodeString(KEY_JOB_OR_SCHOOL, "").let { jsonToList(ChoiceItem::class.java, it) }

    private fun setJobOrSchoolWordbook(list: List<ChoiceItem>) =
        listKv().encode(KEY_JOB_OR_SCHOOL, Gson().toJson(list))

    /**
     * A blank string returns an empty list without calling the parser, so a list that was never
     * saved reads back as empty rather than failing.
     */
    private fun <T> jsonToList(clazz: Class<T>, jsonString: String): List<T> {
        return if (jsonString.isBlank()) emptyList() else AppUtils.Json.parseList(jsonString, clazz)
    }

    fun saveDialogCode(code: String) {
        kv().encode(KEY_DIALOG_CODE, code)
    }

    fun getDialogCode() = kv().decodeString(KEY_DIALOG_CODE, "")

    /**
     * Id, name and question bank are replaced together so they stay consistent. hasExamGoal looks
     * only at the id written here.
     */
    fun updateExamGoal(examCategory: ExamCategoryResponse) {
        kv().encode(KEY_EXAM_GOAL_ID, examCategory.id)
        kv().encode(KEY_EXAM_GOAL_NAME, examCategory.name)
        kv().encode(KEY_EXAM_GOAL_QUESTION_BANK, examCategory.questionBank)
    }

    /**
     * When no bank has been stored, the result is "1" rather than empty.
     */
    fun getExamGoalQuestionBank() = kv().decodeString(KEY_EXAM_GOAL_QUESTION_BANK, "1") ?: "1"

    fun getExamGoalId() = kv().decodeString(KEY_EXAM_GOAL_ID, "") ?: ""

    fun setExamGoalId(goalId: String) = kv().encode(KEY_EXAM_GOAL_ID, goalId)

    fun getExamGoalName() = kv().decodeString(KEY_EXAM_GOAL_NAME, "") ?: ""

    fun setExamGoalName(goalName: String) = kv().encode(KEY_EXAM_GOAL_NAME, goalName)

    fun setExamGoalList(list: List<ExamCategoryResponse>) =
        listKv().encode(KEY_EXAM_GOAL_LIST, Gson().toJson(list))

    fun getExamLessonId() = kv().decodeString(KEY_EXAM_LESSON_ID, "") ?: ""

    /**
     * The full lesson list lives in LIST, while the selected lesson is kept separately in USER as
     * just the id written by setExamLessonId.
     */
    fun getExamLessonList() =
        jsonToList(ExamLessonResponse::class.java, listKv().decodeString(KEY_EXAM_LESSON_LIST, "") ?: "")

    fun setExamLessonList(list: List<ExamLessonResponse>) =
        listKv().encode(KEY_EXAM_LESSON_LIST, Gson().toJson(list))

    fun setExamLessonId(response: ExamLessonResponse) {
        kv().encode(KEY_EXAM_LESSON_ID, response.id)
    }

    fun setTotalInfoVisible(visible: Boolean) {
        kv().encode(KEY_QUESTION_TOTAL_INFO, visible)
    }

    /**
     * Defaults to true, so the total info stays visible until it is turned off explicitly.
     */
    fun getTotalInfoVisible() = kv().decodeBool(KEY_QUESTION_TOTAL_INFO, true)

    /**
     * Each of the four lesson slots has its own key, and an unset slot reads as 0.
     */
    fun setExamOneLessonIndex(index: Int) {
        kv().encode(KEY_ONE_LESSON_INDEX, index)
    }

    fun getExamOneLessonIndex() = kv().decodeInt(KEY_ONE_LESSON_INDEX, 0)

    fun setExamTwoLessonIndex(index: Int) {
        kv().encode(KEY_TWO_LESSON_INDEX, index)
    }

    fun getExamTwoLessonIndex() = kv().decodeInt(KEY_TWO_LESSON_INDEX, 0)

    fun setExamThreeLessonIndex(index: Int) {
        kv().encode(KEY_THREE_LESSON_INDEX, index)
    }

    fun getExamThreeLessonIndex() = kv().decodeInt(KEY_THREE_LESSON_INDEX, 0)

    fun setExamFourLessonIndex(index: Int) {
        kv().encode(KEY_FOUR_LESSON_INDEX, index)
    }

    fun getExamFourLessonIndex() = kv().decodeInt(KEY_FOUR_LESSON_INDEX, 0)

    /** 设置极光推送别名 */
    fun resetJPushAlias() {
        // getJPushAlias builds this same form from the current user id only while nothing is
        // stored. Once this runs, the stored alias is returned even after the user id changes,
        // until this is called again.
        kv().encode(KEY_USER_ALIAS_ID, "qqk_${userId()}")
    }

    /** 获取极光推送别名 */
    fun getJPushAlias() = kv().decodeString(KEY_USER_ALIAS_ID, "qqk_${userId()}")

    /**
     * The caller's remindID is used directly as the key in USER. It therefore shares that space
     * with the constants above and is erased by clearUserInfo; an unset reminder reads as false.
     */
    fun setJPushRemind(remindID: String, remind: Boolean) = kv().encode(remindID, remind)

    fun getJPushRemind(remindID: String) = kv().decodeBool(remindID, false)

    fun setExamAnswerList(list: ArrayList<ExerciseAnswerModel>): Boolean {
        // Returns MMKV's success flag for the write, letting the caller tell whether the answers
        // were persisted.
        return listKv().encode(KEY_EXAM_ANSWER, Gson().toJson(list))
    }

    fun getExamAnswerList(): List<ExerciseAnswerModel> {
        // Reads back the list saved by setExamAnswerList, or an empty list if none was saved.
        return jsonToList(ExerciseAnswerModel::class.java, listKv().decodeString(KEY_EXAM_ANSWER, "") ?: "")
    }

    fun setPaperID(id: String) = kv().encode(KEY_PAPER_ID, id)

    fun getPaperID() = kv().decodeString(KEY_PAPER_ID, "")

    /**
     * Answer time is an Int with default 0. Its timestamp companion below is a Long, also
     * defaulting to 0.
     */
    fun setUserAnswerTime(time: Int) = kv().encode(KEY_USER_TIME, time)

    fun getUserAnswerTime() = kv().decodeInt(KEY_USER_TIME, 0)

    fun setUserAnswerTimeStamp(time: Long) = kv().encode(KEY_USER_TIME_STAMP, time)

    fun getUserAnswerTimeStamp() = kv().decodeLong(KEY_USER_TIME_STAMP, 0)

    fun setHwOpenId(openID: String) = kv().encode(KEY_HW_OPEN_ID, openID)

    fun getHwOpenId() = kv().decodeString(KEY_HW_OPEN_ID, "")

    /**
     * Stored as an Int with default 0 when unset.
     */
    fun setPayFinish(pay: Int) = kv().encode(KEY_PAY_FINISH, pay)

    fun getPayFinish() = kv().decodeInt(KEY_PAY_FINISH, 0)

    fun setPayAppType(payAppType: String) = kv().encode(KEY_PAY_APP_TYPE, payAppType)

    fun getPayAppType() = kv().decodeString(KEY_PAY_APP_TYPE, "")

    fun setPushTokenRegID(tokenRegID: String) = kv().encode(KEY_PUSH_TOKEN_REGID, tokenRegID)

    /**
     * The default is "0" rather than "", so callers testing for emptiness will not see an unset id
     * as empty.
     */
    fun getPushTokenRegID() = kv().decodeString(KEY_PUSH_TOKEN_REGID, "0")

    fun setCheckUpdate(isUpdate: Boolean) = kv().encode(KEY_IS_SHOW_UPDATE, isUpdate)

    fun getCheckUpdate() = kv().decodeBool(KEY_IS_SHOW_UPDATE, false)

    /**
     * Written only by setUserInfo(RegisterResponse); an unset token reads as "".
     */
    fun userToken() = kv().decodeString(KEY_USER_TOKEN, "")

    fun setMiLogin(islogin: Boolean) = kv().encode(KEY_MI_LOGIN, islogin)

    fun getMiLogin() = kv().decodeBool(KEY_MI_LOGIN, false)

    fun clearUserInfo() {
        // Only the USER instance is cleared. Everything in LIST (wordbooks, exam goal and lesson
        // lists, saved answers) survives, so getExamAnswerList can still return earlier data after
        // logout.
        kv().clearAll()
    }

    /** 用户信息 */
    private fun kv() = MMKV.mmkvWithID("USER")

    /** 存放列表等结构化的数据 */
    private fun listKv() = MMKV.mmkvWithID("LIST")
}
