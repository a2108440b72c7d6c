package com.jallevo.app.qqk.crypto

import com.google.gson.Gson
import com.jallevo.app.qqk.network.ExamCategoryResponse
import com.jallevo.app.qqk.network.ExerciseAnswerModel
import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.jallevo.app.qqk.course.CourseDetailResponse
import com.jallevo.app.qqk.course.CourseInfoResult
import com.jallevo.app.qqk.course.PackageListResponse
import com.jallevo.app.qqk.course.PackageTypeResponse
import com.jallevo.app.qqk.course.PackagesResponse
import com.jallevo.app.qqk.course.RecommendCoursesResponse
import com.jallevo.app.qqk.network.OrderListResponse
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import com.jallevo.app.qqk.welfare.ExamInfoDetailResponse
import com.jallevo.app.qqk.welfare.ExamReportResponse
import com.jallevo.app.qqk.welfare.ExamSiteResponse
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 接口客户端：按模块分组的调用，应答经 AppCallback 解包后交给回调。
 * 后端地址取自设置：系统属性 qqk.api.url（默认本机 8080 端口）；登录后每个请求都带上用户 token。
 */
object ApiClient {

    /**
     * URL the current service was built for; api() compares the configured URL against it to
     * decide whether to rebuild.
     */
    private var baseUrl = ""
    /**
     * Only api() assigns and returns it; every call goes through api(), so a changed URL takes
     * effect on the next request.
     */
    private lateinit var service: ApiService

    /**
     * Synchronized so two threads cannot both rebuild, and none can read service while another is
     * replacing it together with baseUrl.
     */
    @Synchronized
    private fun api(): ApiService {
        // Read on every call, so setting the system property at runtime switches later requests to
        // the new backend without a restart; the default is port 8080 on the device itself.
        val url = System.getProperty("qqk.api.url", "http://localhost:8080/")
        // Rebuild only when the URL changed; otherwise the existing client and its connection pool
        // are reused.
        if (url != baseUrl) {
            // The token is read inside the interceptor for each request rather than captured here,
            // so logging in or out changes the header without rebuilding the client.
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("token", UserManager.userToken()).build())
            }.build()
            // Gson turns each response body into the type the ApiService method declares; Retrofit
            // throws here if the URL's path does not end with a slash.
            service = Retrofit.Builder().baseUrl(url).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java)
            // Set last, after the service was built, so a URL that made the builder throw is tried
            // again on the next call instead of being paired with the old service.
            baseUrl = url
        }
        return service
    }

    /**
     * Carries no user id; the request identifies the user only through the token header.
     */
    fun modifyPassword(oldPassword: String, newPassword: String, onSuccess: () -> Unit, onError: (Int, String) -> Unit) =
        api().modifyPassword(oldPassword, newPassword)
            .enqueue(AppCallback(EmptyResponse::class.java, onSuccess).apiFailureListener(onError))

    object LoginApi {

        // onError gets API errors with their code and message; onFailure gets network failures,
        // which carry neither.
        fun login(phone: String, password: String, hwOpenId: String, onSuccess: (RegisterResponse) -> Unit,
                  onError: (Int, String) -> Unit, onFailure: () -> Unit) =
            api().login(phone, password, hwOpenId).enqueue(AppCallback(RegisterResponse::class.java, onSuccess)
                .apiFailureListener(onError).netFailureListener(onFailure))

        /** 注册（手机号需先通过短信验证） */
        fun register(phone: String, nickName: String, password: String, plat: String, channel: String,
                  payAppType: String, inviteCode: String, responseHandler: (RegisterResponse) -> Unit,
                  errorHandler: (Int, String) -> Unit, onFailure: () -> Unit) =
            api().register(phone, nickName, password, plat, channel, payAppType, inviteCode)
                .enqueue(AppCallback(RegisterResponse::class.java, responseHandler)
                    .apiFailureListener(errorHandler).netFailureListener(onFailure))

        /** 华为账号登录；未绑定手机号时错误码为 101 */
        fun loginHw(openId: String, resultHandler: (RegisterResponse) -> Unit, errorHandler: (Int, String) -> Unit) =
            api().loginHw(openId).enqueue(AppCallback(RegisterResponse::class.java, resultHandler)
                .apiFailureListener(errorHandler))

        /** 小米账号登录；未绑定手机号时错误码为 101 */
        fun loginMi(token: String, resultHandler: (RegisterResponse) -> Unit, errorHandler: (Int, String) -> Unit) =
            api().loginMi(token).enqueue(AppCallback(RegisterResponse::class.java, resultHandler)
                .apiFailureListener(errorHandler))

        /** 按 token 取当前用户的信息 */
        fun fetchUserInfo(onSuccess: (UserInfoResponse) -> Unit) =
            api().userInfo().enqueue(AppCallback(UserInfoResponse::class.java, onSuccess))

        fun resetPassword(phone: String, password: String, onSuccess: () -> Unit, onError: (Int, String) -> Unit) =
            api().resetPassword(phone, password)
                .enqueue(AppCallback(EmptyResponse::class.java, onSuccess).apiFailureListener(onError))

        fun updateGender(genderId: String, onSuccess: () -> Unit) = update("gender", genderId, onSuccess)

        fun updateJobOrSchool(jobOrSchoolId: String, onSuccess: () -> Unit) = update("jobOrSchool", jobOrSchoolId, onSuccess)

        fun updateEducation(educationId: String, onSuccess: () -> Unit) = update("education", educationId, onSuccess)

        /** 生日以秒为单位 */
        fun updateBirthday(birthday: String, onSuccess: () -> Unit) = update("birthday", birthday, onSuccess)

        // The key sent is graduationYear. Each key here is the server's field name, so renaming a
        // method must not change its string.
        fun updateGraduateYear(year: String, onSuccess: () -> Unit) = update("graduationYear", year, onSuccess)

        fun updateNickName(nickName: String, onSuccess: () -> Unit, onError: (Int, String) -> Unit) =
            update("nickName", nickName, onSuccess, onError)

        fun updateMajor(major: String, onSuccess: () -> Unit, onError: (Int, String) -> Unit) =
            update("major", major, onSuccess, onError)

        // Sends a one-entry map, so each call changes a single profile field. Without an onError,
        // API errors go to the empty default and the caller hears nothing.
        private fun update(field: String, value: String, onSuccess: () -> Unit, onError: (Int, String) -> Unit = { _, _ -> }) =
            api().updateUserInfo(mapOf(field to value))
                .enqueue(AppCallback(EmptyResponse::class.java, onSuccess).apiFailureListener(onError))

        // Takes the user id explicitly, unlike the profile updates, which send only the token.
        fun syncExamGoal(userId: String, examGoalId: String, onSuccess: () -> Unit) =
            api().syncExamGoal(userId, examGoalId).enqueue(AppCallback(EmptyResponse::class.java, onSuccess))
    }

    object ExamApi {

        /**
         * List endpoints use the AppCallback form with 1 and hand an ArrayList to the callback;
         * single-object endpoints use the two-argument form.
         */
        fun loadExamGoals(onList: (ArrayList<ExamCategoryResponse>) -> Unit) =
            api().examGoals().enqueue(AppCallback(ExamCategoryResponse::class.java, 1, onList))

        /** 用户备考目标下的科目 */
        fun getExamLessons(onList: (ArrayList<ExamLessonResponse>) -> Unit) =
            api().examLessons().enqueue(AppCallback(ExamLessonResponse::class.java, 1, onList))

        /** 全部模考，每页 10 个，page 从 1 起 */
        fun getExamList(page: String, onList: (ArrayList<ExamSiteResponse>) -> Unit) =
            api().examList(page).enqueue(AppCallback(ExamSiteResponse::class.java, 1, onList))

        /** 一次模考的报名中心 */
        fun getDetail(examId: String, onSuccess: (ExamInfoDetailResponse) -> Unit) =
            api().examDetail(examId).enqueue(AppCallback(ExamInfoDetailResponse::class.java, onSuccess))

        fun signUp(examId: String, onSuccess: () -> Unit, onError: (Int, String) -> Unit) =
            api().examSignUp(examId).enqueue(AppCallback(EmptyResponse::class.java, onSuccess).apiFailureListener(onError))

        /** 开考提醒（推送到 debug 或 release 的应用） */
        fun setAlarm(examId: String, appType: String, onSuccess: () -> Unit, onError: (Int, String) -> Unit) =
            api().examAlarm(examId, appType).enqueue(AppCallback(EmptyResponse::class.java, onSuccess).apiFailureListener(onError))

        fun cancelAlarm(examId: String, onSuccess: () -> Unit) =
            api().examCancelAlarm(examId).enqueue(AppCallback(EmptyResponse::class.java, onSuccess))

        /** 花钻石补考一场 */
        fun startExam(examId: String, paperRelationId: String, onSuccess: () -> Unit) =
            api().examStart(examId, paperRelationId).enqueue(AppCallback(EmptyResponse::class.java, onSuccess))

        /** 交过的一份试卷（模考的一场或 VIP 试卷）的成绩报告 */
        fun getReport(paperRelationId: String, onSuccess: (ExamReportResponse) -> Unit) =
            api().examReport(paperRelationId).enqueue(AppCallback(ExamReportResponse::class.java, onSuccess))

        /** 本机的推送 token，服务端按它给用户推送 */
        fun updatePushTokenRegID(token: String, onSuccess: () -> Unit) =
            api().pushToken(token).enqueue(AppCallback(EmptyResponse::class.java, onSuccess))
    }

    /** 短信验证码、公共信息、统计、反馈、版本更新、订单与支付、钻石、广告点击、学习记录与未读消息 */
    object AppApi {

        /** 发送短信验证码 */
        fun sendVerifyCode(phoneNumber: String, onSuccess: () -> Unit, onFailure: (Int, String) -> Unit) =
            api().sendVerifyCode(phoneNumber)
                .enqueue(AppCallback(EmptyResponse::class.java, onSuccess).apiFailureListener(onFailure))

        /**
         * Despite its name, onFailure here and in sendVerifyCode receives API errors with code and
         * message, not network failures.
         */
        fun checkVerifyCode(phoneNumber: String, verifyCode: String, onSuccess: () -> Unit,
                            onFailure: (Int, String) -> Unit) =
            api().checkVerifyCode(phoneNumber, verifyCode)
                .enqueue(AppCallback(EmptyResponse::class.java, onSuccess).apiFailureListener(onFailure))

        fun getPublicInfo(onSuccess: (PublicInfoResponse) -> Unit) =
            api().publicInfo().enqueue(AppCallback(PublicInfoResponse::class.java, onSuccess))

        /** 统计事件 */
        fun track(event: String, block: () -> Unit) =
            api().track(event).enqueue(AppCallback(EmptyResponse::class.java, block))

        /** 意见反馈 */
        fun submitFeedback(comment: String, onSuccess: () -> Unit) =
            api().feedback(comment).enqueue(AppCallback(EmptyResponse::class.java, onSuccess))

        fun checkVersionUpdate(versionCode: String, payAppType: String, onSuccess: (CheckVersionUpdateResponse) -> Unit) =
            api().checkVersion(versionCode, payAppType)
                .enqueue(AppCallback(CheckVersionUpdateResponse::class.java, onSuccess))

        /** 下单：钻石数抵扣（100 颗 1 元），discount 为 "1" 时按分享后的优惠价；免费或抵扣全部时订单即完成 */
        fun createOrder(productId: String, userId: String, diamonds: String, receiver: String, phone: String,
                        address: String, remark: String, discount: String, onSuccess: (CreateOrderResponse) -> Unit,
                        onError: (Int, String) -> Unit) =
            api().createOrder(productId, userId, diamonds, receiver, phone, address, remark, discount)
                .enqueue(AppCallback(CreateOrderResponse::class.java, onSuccess).apiFailureListener(onError))

        fun getOrderInfo(orderId: String, userId: String, onSuccess: (OrderInfoResponse) -> Unit) =
            api().orderInfo(orderId, userId).enqueue(AppCallback(OrderInfoResponse::class.java, onSuccess))

        /** 我的订单，每页 10 条，新的在前 */
        fun loadOrders(page: String, onList: (ArrayList<OrderListResponse>) -> Unit) =
            api().orders(page).enqueue(AppCallback(OrderListResponse::class.java, 1, onList))

        fun cancelOrder(orderId: String, userId: String, success: () -> Unit, failure: (Int, String) -> Unit) =
            api().cancelOrder(orderId, userId).enqueue(AppCallback(EmptyResponse::class.java, success).apiFailureListener(failure))

        /** 修改待支付订单的收货信息 */
        fun editOrder(orderId: String, userId: String, receiver: String, phone: String, address: String, remark: String,
                      onSuccess: () -> Unit) =
            api().editOrder(orderId, userId, receiver, phone, address, remark).enqueue(AppCallback(EmptyResponse::class.java, onSuccess))

        /**
         * requestWxPay and requestAlipay call the same payInfo endpoint. Only type differs, while
         * the body is parsed by the function called, so type must name the channel that matches
         * PayWXResponse.
         */
        fun requestWxPay(orderId: String, type: String, onSuccess: (PayWXResponse) -> Unit, onError: (Int, String) -> Unit) =
            api().payInfo(orderId, type).enqueue(AppCallback(PayWXResponse::class.java, onSuccess).apiFailureListener(onError))

        /**
         * Same endpoint as requestWxPay; the body is always parsed as PayAlipayResponse, whatever
         * type is passed.
         */
        fun requestAlipay(orderId: String, type: String, onSuccess: (PayAlipayResponse) -> Unit, onError: (Int, String) -> Unit) =
            api().payInfo(orderId, type).enqueue(AppCallback(PayAlipayResponse::class.java, onSuccess).apiFailureListener(onError))

        /**
         * The type is fixed here, so the parsed class always matches the channel; payVivo and
         * payMi follow the same pattern.
         */
        fun payHw(orderId: String, success: (HWResponse) -> Unit, failure: (Int, String) -> Unit) =
            api().payInfo(orderId, "hwpay").enqueue(AppCallback(HWResponse::class.java, success).apiFailureListener(failure))

        fun payVivo(orderId: String, success: (VivoPayResponse) -> Unit, failure: (Int, String) -> Unit) =
            api().payInfo(orderId, "vivopay").enqueue(AppCallback(VivoPayResponse::class.java, success).apiFailureListener(failure))

        fun payMi(orderId: String, success: (MiPayResponse) -> Unit, failure: (Int, String) -> Unit) =
            api().payInfo(orderId, "mipay").enqueue(AppCallback(MiPayResponse::class.java, success).apiFailureListener(failure))

        /** 可购买的钻石包 */
        fun loadDiamondList(onList: (ArrayList<DiamondListResponse>) -> Unit) =
            api().diamondList().enqueue(AppCallback(DiamondListResponse::class.java, 1, onList))

        fun getDiamondTaskList(onSuccess: (DiamondTaskResponse) -> Unit) =
            api().diamondTasks().enqueue(AppCallback(DiamondTaskResponse::class.java, onSuccess))

        /** 领取已完成任务的钻石，返回领取后的任务 */
        fun receiveDiamondTask(userId: String, taskId: String, onSuccess: (DiamondTask) -> Unit) =
            api().receiveDiamondTask(userId, taskId).enqueue(AppCallback(DiamondTask::class.java, onSuccess))

        /** 记下用户点开了一条广告（或推荐消息，它即为已读） */
        fun hitAdsRecord(adId: String, userId: String, onSuccess: (HitAdsRecordResponse) -> Unit) =
            api().hitAds(adId, userId).enqueue(AppCallback(HitAdsRecordResponse::class.java, onSuccess))

        /** 记下用户今天来学习过 */
        fun recordStudy(userId: String, onSuccess: () -> Unit) =
            api().recordStudy(userId).enqueue(AppCallback(EmptyResponse::class.java, onSuccess))

        /** 用户在备考目标下未读的推荐消息数 */
        fun getMessageUnread(userId: String, onSuccess: (MessageUnreadResponse) -> Unit) =
            api().messageUnread(userId).enqueue(AppCallback(MessageUnreadResponse::class.java, onSuccess))
    }

    object CourseApi {

        /** 课程详情，含用户是否已购买、最近学习 */
        fun getCourseDetail(courseId: String, userId: String, onSuccess: (CourseDetailResponse) -> Unit) =
            api().courseDetail(courseId, userId).enqueue(AppCallback(CourseDetailResponse::class.java, onSuccess))

        /** 课时 mid 的播放地址；mid 不是课时时为课程 pid 的直播 */
        fun getLiveUrl(pid: String, userId: String, mid: String, onSuccess: (LiveUrlResponse) -> Unit,
                       onError: (Int, String) -> Unit) =
            api().lessonUrl(pid, userId, mid).enqueue(AppCallback(LiveUrlResponse::class.java, onSuccess).apiFailureListener(onError))

        /** 课程表：章、节、课时三级 */
        fun getClassSchedule(courseId: String, onList: (ArrayList<CourseInfoResult>) -> Unit) =
            api().classSchedule(courseId).enqueue(AppCallback(CourseInfoResult::class.java, 1, onList))

        /** 记下学习时长（秒）：录播为看到的位置，网页课为观看时长 */
        fun updateStudyTime(pid: String, userId: String, mid: String, logId: String, seconds: String, videoType: String,
                            onSuccess: () -> Unit) =
            api().studyTime(pid, userId, mid, logId, seconds, videoType).enqueue(AppCallback(EmptyResponse::class.java, onSuccess))

        /** 用户在备考目标下已购买的课程 */
        fun getMyCourses(userId: String, examGoalId: String, onList: (ArrayList<PackageListResponse>) -> Unit) =
            api().myCourses(userId, examGoalId).enqueue(AppCallback(PackageListResponse::class.java, 1, onList))

        /**
         * Parameter order is pageSize, examGoalId, page, unlike the other paged calls. The page
         * arrives wrapped in RecommendCoursesResponse, not as a bare list.
         */
        fun getRecommendCourses(pageSize: String, examGoalId: String, page: String, onSuccess: (RecommendCoursesResponse) -> Unit) =
            api().recommendCourses(pageSize, examGoalId, page).enqueue(AppCallback(RecommendCoursesResponse::class.java, onSuccess))

        /** 已购买的课程（套餐）所含的课程，有效期从购买时刻算起 */
        fun getPackageList(productId: String, payTime: String, onList: (ArrayList<PackageListResponse>) -> Unit) =
            api().packageContents(productId, payTime).enqueue(AppCallback(PackageListResponse::class.java, 1, onList))

        /**
         * getPackageList here passes null as pageSize, unlike AdsApi.getPackageList, which sends
         * one along with a fixed "default" order and an empty gradeId.
         */
        object CatalogApi {

            /** 课程列表（productType：9 套餐、1 单班、100 直播课），isFree、isLive 为空时不限，order 为排序字段 */
            fun getPackageList(productType: String, order: String, page: String, isFree: String, isLive: String,
                               gradeId: String, examGoalId: String, onSuccess: (PackagesResponse) -> Unit) =
                api().packages(productType, order, page, null, isFree, isLive, gradeId, examGoalId)
                    .enqueue(AppCallback(PackagesResponse::class.java, onSuccess))

            /** 课程的分类（isPackage 为 "1" 时是套餐的） */
            fun getPackageTypes(examGoalId: String, isPackage: String, onList: (ArrayList<PackageTypeResponse>) -> Unit) =
                api().packageTypes(examGoalId, isPackage).enqueue(AppCallback(PackageTypeResponse::class.java, 1, onList))
        }
    }

    /** 做题：章节练习、收藏、错题、快速估分、闯关、做题记录与解析、纠错 */
    object QuestionApi {

        /**
         * Folds network failures and API errors into one no-argument callback and drops the error
         * code and message. Where these matter, use apiFailureListener directly, as
         * submitCorrection does.
         */
        private fun <T> AppCallback<T>.onFailure(failure: () -> Unit) =
            netFailureListener(failure).apiFailureListener { _, _ -> failure() }

        /** 章节中第一道未做的题 */
        fun loadUnIndex(type: String, chapterId: String, onSuccess: (UnQuestionIndexResponse) -> Unit) =
            api().unIndex(type, chapterId).enqueue(AppCallback(UnQuestionIndexResponse::class.java, onSuccess))

        /** 章节的题，每页 300 道，page 从 1 起 */
        fun getExerciseQuestions(type: String, chapterId: String, page: String,
                                 onSuccess: (ArrayList<ExerciseQuestion>) -> Unit, onFailure: () -> Unit) =
            api().chapterQuestions(type, chapterId, page)
                .enqueue(AppCallback(ExerciseQuestion::class.java, 1, onSuccess).onFailure(onFailure))

        /**
         * The answer list goes as one JSON string built with Gson, with seconds as the time spent.
         * Fast estimation, levels and exams send answers the same way.
         */
        fun submitAnswers(type: String, answers: ArrayList<ExerciseAnswerModel>, seconds: Int, onSuccess: () -> Unit) =
            api().submitAnswers(type, Gson().toJson(answers), seconds)
                .enqueue(AppCallback(EmptyResponse::class.java, onSuccess))

        fun collect(questionId: String, onSuccess: () -> Unit) =
            api().collect(questionId).enqueue(AppCallback(EmptyResponse::class.java, onSuccess))

        fun cancelCollect(questionId: String, onSuccess: () -> Unit) =
            api().cancelCollect(questionId).enqueue(AppCallback(EmptyResponse::class.java, onSuccess))

        /** 章节中收藏的题 */
        fun getCollectList(chapterId: String, onSuccess: (ArrayList<ExerciseQuestion>) -> Unit, onFailure: () -> Unit) =
            api().collectList(chapterId).enqueue(AppCallback(ExerciseQuestion::class.java, 1, onSuccess).onFailure(onFailure))

        /** 章节中做错的题 */
        fun loadErrorQuestions(type: String, chapterId: String, onSuccess: (ArrayList<ExerciseQuestion>) -> Unit,
                               onFailure: () -> Unit) =
            api().errorList(type, chapterId).enqueue(AppCallback(ExerciseQuestion::class.java, 1, onSuccess).onFailure(onFailure))

        /** 从错题本移除 */
        fun deleteErrorQuestion(type: String, questionId: String, onSuccess: () -> Unit) =
            api().deleteError(type, questionId).enqueue(AppCallback(EmptyResponse::class.java, onSuccess))

        fun loadFastQuestions(onSuccess: (ArrayList<ExerciseQuestion>) -> Unit, onFailure: () -> Unit) =
            api().fastQuestions().enqueue(AppCallback(ExerciseQuestion::class.java, 1, onSuccess).onFailure(onFailure))

        fun submitFastAnswers(answers: List<ExerciseAnswerModel>, seconds: Int, onSuccess: () -> Unit) =
            api().submitFastAnswers(Gson().toJson(answers), seconds).enqueue(AppCallback(EmptyResponse::class.java, onSuccess))

        /** 一次做题记录的题与当时的答案 */
        fun getHistoryRecord(historyId: String, onSuccess: (ArrayList<ExerciseQuestion>) -> Unit) =
            api().historyRecord(historyId).enqueue(AppCallback(ExerciseQuestion::class.java, 1, onSuccess))

        /** 一关的题 */
        fun loadQuestions(levelId: String, onSuccess: (ArrayList<ExerciseQuestion>) -> Unit, onFailure: () -> Unit) =
            api().levelQuestions(levelId).enqueue(AppCallback(ExerciseQuestion::class.java, 1, onSuccess).onFailure(onFailure))

        fun saveAnswers(answers: List<ExerciseAnswerModel>, levelId: String, seconds: Int, onSuccess: () -> Unit) =
            api().saveLevelAnswers(Gson().toJson(answers), levelId, seconds)
                .enqueue(AppCallback(EmptyResponse::class.java, onSuccess))

        /** 已交答卷的解析 */
        fun loadParse(paperId: String, onSuccess: (ExercisePaperResponse) -> Unit, onFailure: () -> Unit) =
            api().parse(paperId).enqueue(AppCallback(ExercisePaperResponse::class.java, onSuccess).onFailure(onFailure))

        /** 题目纠错 */
        fun submitCorrection(questionId: String, content: String, onSuccess: () -> Unit, onError: (Int, String) -> Unit) =
            api().correction(questionId, content).enqueue(AppCallback(EmptyResponse::class.java, onSuccess).apiFailureListener(onError))

        /** 当前科目的章节树（type：章节练习 1、易考易错题 5，或错题本、收藏的类型），带用户的题数 */
        fun getExerciseTreeList(type: String, onSuccess: (ArrayList<ExerciseTreeListResponse>) -> Unit, onFailure: () -> Unit) =
            api().exerciseTree(type, UserManager.getExamLessonId())
                .enqueue(AppCallback(ExerciseTreeListResponse::class.java, 1, onSuccess).onFailure(onFailure))

        /**
         * These tree variants pass fixed type strings through getExerciseTreeList, so they share
         * its current exam lesson id and its failure handling.
         */
        fun getErrorBookTree(onSuccess: (ArrayList<ExerciseTreeListResponse>) -> Unit, onFailure: () -> Unit) =
            getExerciseTreeList("TYPE_ERROR_BOOK", onSuccess, onFailure)

        /** 易考易错题的错题本 */
        fun getVipErrorTree(onSuccess: (ArrayList<ExerciseTreeListResponse>) -> Unit, onFailure: () -> Unit) =
            getExerciseTreeList("TYPE_VIP_ERROR", onSuccess, onFailure)

        fun getCollectTree(onSuccess: (ArrayList<ExerciseTreeListResponse>) -> Unit, onFailure: () -> Unit) =
            getExerciseTreeList("TYPE_COLLECT", onSuccess, onFailure)

        /** 当前科目每天的学习时长 */
        fun getStudyData(onSuccess: (ArrayList<DayStudyData>) -> Unit) =
            api().studyData(UserManager.getExamLessonId()).enqueue(AppCallback(DayStudyData::class.java, 1, onSuccess))

        /** 用户的做题记录，新的在前 */
        fun getHistoryList(onSuccess: (ArrayList<ExerciseHistoryResponse>) -> Unit) =
            api().historyList().enqueue(AppCallback(ExerciseHistoryResponse::class.java, 1, onSuccess))

        /** 当前科目的关卡组 */
        fun getLevelGroups(onSuccess: (ArrayList<LevelGroupResponse>) -> Unit) =
            api().levelGroups(UserManager.getExamLessonId()).enqueue(AppCallback(LevelGroupResponse::class.java, 1, onSuccess))

        /**
         * Takes the group id explicitly; the groups themselves come from getLevelGroups for the
         * current exam lesson.
         */
        fun getLevels(groupId: String, onSuccess: (ArrayList<LevelResponse>) -> Unit) =
            api().levels(groupId).enqueue(AppCallback(LevelResponse::class.java, 1, onSuccess))

        /** 用钻石跳到一关；钻石不足时 result 不为 1 */
        fun jumpLevel(levelId: String, onSuccess: (JumpLevelResponse) -> Unit) =
            api().jumpLevel(levelId).enqueue(AppCallback(JumpLevelResponse::class.java, onSuccess))

        /** 一关的速记 */
        fun getShorthands(levelId: String, onSuccess: (ArrayList<ShorthandResponse>) -> Unit) =
            api().shorthands(levelId).enqueue(AppCallback(ShorthandResponse::class.java, 1, onSuccess))

        /** 模考一场的试卷（type 1 开考，2 补考） */
        fun getExamPaper(examId: String, paperId: String, type: String, onSuccess: (ExercisePaperResponse) -> Unit,
                         onFailure: () -> Unit) =
            api().examPaper(examId, paperId, type)
                .enqueue(AppCallback(ExercisePaperResponse::class.java, onSuccess).onFailure(onFailure))

        /** 交卷（模考的一场或 VIP 试卷）：每道题的答案（未答为空）与用时（秒） */
        fun submitExamAnswer(answers: List<ExerciseAnswerModel>, paperId: String, seconds: Int, onSuccess: () -> Unit,
                             onError: (Int, String) -> Unit, onFailure: () -> Unit) =
            api().submitExam(Gson().toJson(answers), paperId, seconds)
                .enqueue(AppCallback(EmptyResponse::class.java, onSuccess).apiFailureListener(onError).netFailureListener(onFailure))

        /** VIP 课程的一份模拟试卷 */
        fun loadExamPaper(paperId: String, onSuccess: (ExercisePaperResponse) -> Unit, onFailure: () -> Unit) =
            api().vipPaper(paperId).enqueue(AppCallback(ExercisePaperResponse::class.java, onSuccess).onFailure(onFailure))

        /** VIP 课程的模拟试卷，带用户做过的情况 */
        fun getExamVipInfo(courseId: String, onSuccess: (ExamVipInfoResponse) -> Unit) =
            api().vipPapers(courseId).enqueue(AppCallback(ExamVipInfoResponse::class.java, onSuccess))

        /** 用户的 VIP 课程 */
        fun getVipCourses(onList: (ArrayList<VipCourseResponse>) -> Unit) =
            api().vipCourses().enqueue(AppCallback(VipCourseResponse::class.java, 1, onList))
    }

    object AdsApi {

        /** 解析下方的广告 */
        fun fetchAdsActivity(onSuccess: (ArrayList<AdsActivityResponse>) -> Unit) =
            api().exerciseAds().enqueue(AppCallback(AdsActivityResponse::class.java, 1, onSuccess))

        /** 一个位置（3 轮播图、5 活动）上备考目标的广告，page 从 1 起 */
        fun getAdsActivities(position: String, page: String, pageSize: String, examGoalId: String,
                             onList: (ArrayList<AdsActivityResponse>) -> Unit) =
            api().adsList(position, page, pageSize, examGoalId, null, null).enqueue(AppCallback(AdsActivityResponse::class.java, 1, onList))

        /** 推荐消息（位置 4），带用户是否已读 */
        fun loadAdsList(position: String, examGoalId: String, page: String, pageSize: String, platform: String, userId: String,
                        onList: (ArrayList<AdsActivityResponse>) -> Unit) =
            api().adsList(position, page, pageSize, examGoalId, platform, userId).enqueue(AppCallback(AdsActivityResponse::class.java, 1, onList))

        /** 福利的课程列表：productType 的课程中免费（isFree）、直播（isLive）的 */
        fun getPackageList(examGoalId: String, productType: String, isFree: String, isLive: String, page: String, pageSize: String,
                           onSuccess: (PackagesResponse) -> Unit) =
            api().packages(productType, "default", page, pageSize, isFree, isLive, "", examGoalId)
                .enqueue(AppCallback(PackagesResponse::class.java, onSuccess))
    }

    object CommonApi {

        /**
         * The lambda's explicit type selects the single-object AppCallback form; only shareUrl is
         * passed on, and it may be null.
         */
        fun fetchShareUrl(onSuccess: (String?) -> Unit) =
            api().shareUrl().enqueue(AppCallback(ShareUrlResponse::class.java) { r: ShareUrlResponse -> onSuccess(r.shareUrl) })
    }
}
