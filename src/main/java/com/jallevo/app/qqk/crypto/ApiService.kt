/*
 * Declares the Retrofit endpoints for accounts, SMS codes, questions and practice, exams, orders
 * and payment, diamonds, courses, ads and messages. Paths are relative to the base URL the
 * Retrofit instance is built with. Each method returns an unstarted Call that must be executed or
 * enqueued, once per Call; clone it to retry. POST methods send form-encoded fields and GET
 * methods send query parameters. Every value is a string, except the map in updateUserInfo and the
 * Int seconds fields.
 */
package com.jallevo.app.qqk.crypto

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** 后端接口：每个应答都是 BaseResponse，由 AppCallback 解包 */
interface ApiService {

    /**
     * Phone, password and hwOpenId go together in one form body.
     */
    @FormUrlEncoded
    @POST("user/login")
    fun login(@Field("phone") phone: String, @Field("password") password: String,
              @Field("hwOpenId") hwOpenId: String): Call<BaseResponse>

    /**
     * None of the seven fields is nullable in Kotlin.
     */
    @FormUrlEncoded
    @POST("user/register")
    fun register(@Field("phone") phone: String, @Field("nickName") nickName: String,
                 @Field("password") password: String, @Field("plat") plat: String, @Field("channel") channel: String,
                 @Field("payAppType") payAppType: String, @Field("inviteCode") inviteCode: String): Call<BaseResponse>

    /**
     * loginHw and loginMi each take one value, openId or token, and no phone or password.
     */
    @FormUrlEncoded
    @POST("user/loginHw")
    fun loginHw(@Field("openId") openId: String): Call<BaseResponse>

    @FormUrlEncoded
    @POST("user/loginMi")
    fun loginMi(@Field("token") token: String): Call<BaseResponse>

    /**
     * Takes no parameters, so the request carries no user ID.
     */
    @GET("user/info")
    fun userInfo(): Call<BaseResponse>

    /**
     * resetPassword is keyed by phone and sends no old password. modifyPassword needs the old
     * password and sends no phone.
     */
    @FormUrlEncoded
    @POST("user/resetPassword")
    fun resetPassword(@Field("phone") phone: String, @Field("password") password: String): Call<BaseResponse>

    @FormUrlEncoded
    @POST("user/modifyPassword")
    fun modifyPassword(@Field("oldPassword") oldPassword: String,
                       @Field("newPassword") newPassword: String): Call<BaseResponse>

    /**
     * Only the keys in the map are sent. Retrofit rejects a null key or value in a FieldMap.
     */
    @FormUrlEncoded
    @POST("user/update")
    fun updateUserInfo(@FieldMap fields: Map<String, String>): Call<BaseResponse>

    /**
     * Unlike most calls here, the user ID is sent as an explicit field.
     */
    @FormUrlEncoded
    @POST("user/syncExamGoal")
    fun syncExamGoal(@Field("userId") userId: String, @Field("examGoalId") examGoalId: String): Call<BaseResponse>

    /**
     * sendVerifyCode and checkVerifyCode both send the phone; the check also sends the code.
     */
    @FormUrlEncoded
    @POST("sms/send")
    fun sendVerifyCode(@Field("phone") phone: String): Call<BaseResponse>

    @FormUrlEncoded
    @POST("sms/check")
    fun checkVerifyCode(@Field("phone") phone: String, @Field("code") code: String): Call<BaseResponse>

    @GET("exam/goals")
    fun examGoals(): Call<BaseResponse>

    @GET("common/publicInfo")
    fun publicInfo(): Call<BaseResponse>

    /**
     * track and feedback each send one string field.
     */
    @FormUrlEncoded
    @POST("common/track")
    fun track(@Field("event") event: String): Call<BaseResponse>

    @FormUrlEncoded
    @POST("common/feedback")
    fun feedback(@Field("comment") comment: String): Call<BaseResponse>

    /**
     * versionCode is sent as a string, with the same payAppType field that register sends.
     */
    @FormUrlEncoded
    @POST("common/version")
    fun checkVersion(@Field("versionCode") versionCode: String,
                     @Field("payAppType") payAppType: String): Call<BaseResponse>

    /**
     * unIndex and chapterQuestions take the same type and chapterId; only chapterQuestions takes a
     * page.
     */
    @GET("question/unIndex")
    fun unIndex(@Query("type") type: String, @Query("chapterId") chapterId: String): Call<BaseResponse>

    @GET("question/chapter")
    fun chapterQuestions(@Query("type") type: String, @Query("chapterId") chapterId: String,
                         @Query("page") page: String): Call<BaseResponse>

    /**
     * answers is one string in whatever format the caller encodes. seconds is an Int, written as
     * its decimal text.
     */
    @FormUrlEncoded
    @POST("question/submit")
    fun submitAnswers(@Field("type") type: String, @Field("answers") answers: String,
                      @Field("seconds") seconds: Int): Call<BaseResponse>

    /**
     * collect and cancelCollect are a pair keyed only by questionId.
     */
    @FormUrlEncoded
    @POST("question/collect")
    fun collect(@Field("questionId") questionId: String): Call<BaseResponse>

    @FormUrlEncoded
    @POST("question/cancelCollect")
    fun cancelCollect(@Field("questionId") questionId: String): Call<BaseResponse>

    @GET("question/collectList")
    fun collectList(@Query("chapterId") chapterId: String): Call<BaseResponse>

    /**
     * errorList filters by type and chapterId; deleteError needs type and questionId.
     */
    @GET("question/errorList")
    fun errorList(@Query("type") type: String, @Query("chapterId") chapterId: String): Call<BaseResponse>

    @FormUrlEncoded
    @POST("question/deleteError")
    fun deleteError(@Field("type") type: String, @Field("questionId") questionId: String): Call<BaseResponse>

    /**
     * fastQuestions takes no parameters. Its submit sends only answers and seconds, with no paper
     * or level ID.
     */
    @GET("question/fast")
    fun fastQuestions(): Call<BaseResponse>

    @FormUrlEncoded
    @POST("question/submitFast")
    fun submitFastAnswers(@Field("answers") answers: String, @Field("seconds") seconds: Int): Call<BaseResponse>

    @GET("question/history")
    fun historyRecord(@Query("historyId") historyId: String): Call<BaseResponse>

    /**
     * levelQuestions and saveLevelAnswers are both keyed by levelId.
     */
    @GET("question/level")
    fun levelQuestions(@Query("levelId") levelId: String): Call<BaseResponse>

    @FormUrlEncoded
    @POST("question/saveLevel")
    fun saveLevelAnswers(@Field("answers") answers: String, @Field("levelId") levelId: String,
                         @Field("seconds") seconds: Int): Call<BaseResponse>

    /**
     * parse takes a paperId; historyRecord takes a historyId instead.
     */
    @GET("question/parse")
    fun parse(@Query("paperId") paperId: String): Call<BaseResponse>

    /**
     * content is free text, sent with the questionId it refers to.
     */
    @FormUrlEncoded
    @POST("question/correction")
    fun correction(@Field("questionId") questionId: String, @Field("content") content: String): Call<BaseResponse>

    @GET("ads/exercise")
    fun exerciseAds(): Call<BaseResponse>

    @GET("common/shareUrl")
    fun shareUrl(): Call<BaseResponse>

    @GET("exam/lessons")
    fun examLessons(): Call<BaseResponse>

    /**
     * exerciseTree and studyData are keyed by lessonId; exerciseTree also takes a type.
     */
    @GET("question/tree")
    fun exerciseTree(@Query("type") type: String, @Query("lessonId") lessonId: String): Call<BaseResponse>

    @GET("question/studyData")
    fun studyData(@Query("lessonId") lessonId: String): Call<BaseResponse>

    @GET("question/historyList")
    fun historyList(): Call<BaseResponse>

    /**
     * diamonds and discount are strings. All eight fields, including receiver, phone, address and
     * remark, must be non-null.
     */
    @FormUrlEncoded
    @POST("order/create")
    fun createOrder(@Field("productId") productId: String, @Field("userId") userId: String,
                    @Field("diamonds") diamonds: String, @Field("receiver") receiver: String, @Field("phone") phone: String,
                    @Field("address") address: String, @Field("remark") remark: String,
                    @Field("discount") discount: String): Call<BaseResponse>

    /**
     * orderInfo and cancelOrder pass both orderId and userId. orders takes only a page and neither
     * ID.
     */
    @GET("order/info")
    fun orderInfo(@Query("orderId") orderId: String, @Query("userId") userId: String): Call<BaseResponse>

    @GET("order/list")
    fun orders(@Query("page") page: String): Call<BaseResponse>

    @FormUrlEncoded
    @POST("order/cancel")
    fun cancelOrder(@Field("orderId") orderId: String, @Field("userId") userId: String): Call<BaseResponse>

    /**
     * Sends the same receiver, phone, address and remark fields as createOrder, but not product,
     * diamonds or discount.
     */
    @FormUrlEncoded
    @POST("order/edit")
    fun editOrder(@Field("orderId") orderId: String, @Field("userId") userId: String, @Field("receiver") receiver: String,
                  @Field("phone") phone: String, @Field("address") address: String,
                  @Field("remark") remark: String): Call<BaseResponse>

    /** type: wxpay, alipay, hwpay, vivopay, mipay */
    @FormUrlEncoded
    @POST("pay/info")
    fun payInfo(@Field("orderId") orderId: String, @Field("type") type: String): Call<BaseResponse>

    @GET("diamond/list")
    fun diamondList(): Call<BaseResponse>

    @GET("diamond/tasks")
    fun diamondTasks(): Call<BaseResponse>

    /**
     * receiveDiamondTask sends userId and taskId; diamondList and diamondTasks take no parameters.
     */
    @FormUrlEncoded
    @POST("diamond/receive")
    fun receiveDiamondTask(@Field("userId") userId: String, @Field("taskId") taskId: String): Call<BaseResponse>

    @GET("course/detail")
    fun courseDetail(@Query("courseId") courseId: String, @Query("userId") userId: String): Call<BaseResponse>

    /**
     * pid and mid are passed as they stand. studyTime sends the same pid, userId and mid, plus
     * logId, seconds as a string, and videoType.
     */
    @GET("course/lessonUrl")
    fun lessonUrl(@Query("pid") pid: String, @Query("userId") userId: String, @Query("mid") mid: String): Call<BaseResponse>

    @GET("course/schedule")
    fun classSchedule(@Query("courseId") courseId: String): Call<BaseResponse>

    @FormUrlEncoded
    @POST("course/studyTime")
    fun studyTime(@Field("pid") pid: String, @Field("userId") userId: String, @Field("mid") mid: String,
                  @Field("logId") logId: String, @Field("seconds") seconds: String,
                  @Field("videoType") videoType: String): Call<BaseResponse>

    /**
     * The parameters chain lessonId to groupId to levelId: levelGroups takes a lessonId, levels
     * takes a groupId, and jumpLevel and shorthands take a levelId.
     */
    @GET("question/levelGroups")
    fun levelGroups(@Query("lessonId") lessonId: String): Call<BaseResponse>

    @GET("question/levels")
    fun levels(@Query("groupId") groupId: String): Call<BaseResponse>

    @FormUrlEncoded
    @POST("question/jumpLevel")
    fun jumpLevel(@Field("levelId") levelId: String): Call<BaseResponse>

    @GET("question/shorthands")
    fun shorthands(@Query("levelId") levelId: String): Call<BaseResponse>

    /**
     * examList takes a page; the other exam calls are keyed by examId, paperId or both.
     */
    @GET("exam/list")
    fun examList(@Query("page") page: String): Call<BaseResponse>

    @GET("exam/detail")
    fun examDetail(@Query("examId") examId: String): Call<BaseResponse>

    @FormUrlEncoded
    @POST("exam/signUp")
    fun examSignUp(@Field("examId") examId: String): Call<BaseResponse>

    /**
     * examAlarm also sends appType; examCancelAlarm sends only the examId.
     */
    @FormUrlEncoded
    @POST("exam/alarm")
    fun examAlarm(@Field("examId") examId: String, @Field("appType") appType: String): Call<BaseResponse>

    @FormUrlEncoded
    @POST("exam/cancelAlarm")
    fun examCancelAlarm(@Field("examId") examId: String): Call<BaseResponse>

    @FormUrlEncoded
    @POST("exam/start")
    fun examStart(@Field("examId") examId: String, @Field("paperId") paperId: String): Call<BaseResponse>

    @GET("exam/report")
    fun examReport(@Query("paperId") paperId: String): Call<BaseResponse>

    /**
     * examPaper needs examId, paperId and type together.
     */
    @GET("exam/paper")
    fun examPaper(@Query("examId") examId: String, @Query("paperId") paperId: String, @Query("type") type: String): Call<BaseResponse>

    /**
     * seconds is an Int here, while studyTime sends its seconds as a String.
     */
    @FormUrlEncoded
    @POST("exam/submit")
    fun submitExam(@Field("answers") answers: String, @Field("paperId") paperId: String, @Field("seconds") seconds: Int): Call<BaseResponse>

    @GET("vip/paper")
    fun vipPaper(@Query("paperId") paperId: String): Call<BaseResponse>

    /**
     * vipPaper takes a paperId, vipPapers takes a courseId, and vipCourses takes nothing.
     */
    @GET("vip/papers")
    fun vipPapers(@Query("courseId") courseId: String): Call<BaseResponse>

    @GET("vip/courses")
    fun vipCourses(): Call<BaseResponse>

    @GET("ads/list")
    fun adsList(@Query("position") position: String, @Query("page") page: String, @Query("pageSize") pageSize: String,
                @Query("examGoalId") examGoalId: String, @Query("platform") platform: String?,
                @Query("userId") userId: String?): Call<BaseResponse>

    /**
     * hitAds sends the adId and the user ID as form fields.
     */
    @FormUrlEncoded
    @POST("ads/hit")
    fun hitAds(@Field("adId") adId: String, @Field("userId") userId: String): Call<BaseResponse>

    @GET("course/my")
    fun myCourses(@Query("userId") userId: String, @Query("examGoalId") examGoalId: String): Call<BaseResponse>

    @GET("course/recommend")
    fun recommendCourses(@Query("pageSize") pageSize: String, @Query("examGoalId") examGoalId: String,
                         @Query("page") page: String): Call<BaseResponse>

    /**
     * Takes the product ID and pay time, the same two values MyCourseActivity passes to
     * PackageListActivity.
     */
    @GET("course/contents")
    fun packageContents(@Query("productId") productId: String, @Query("payTime") payTime: String): Call<BaseResponse>

    /**
     * pageSize may be null and is then dropped from the query. The other seven values are required
     * strings.
     */
    @GET("course/packages")
    fun packages(@Query("productType") productType: String, @Query("order") order: String, @Query("page") page: String,
                 @Query("pageSize") pageSize: String?, @Query("isFree") isFree: String, @Query("isLive") isLive: String,
                 @Query("gradeId") gradeId: String, @Query("examGoalId") examGoalId: String): Call<BaseResponse>

    /**
     * isPackage is sent as a string, not a boolean.
     */
    @GET("course/packageTypes")
    fun packageTypes(@Query("examGoalId") examGoalId: String, @Query("isPackage") isPackage: String): Call<BaseResponse>

    /**
     * recordStudy and pushToken each send one field.
     */
    @FormUrlEncoded
    @POST("user/recordStudy")
    fun recordStudy(@Field("userId") userId: String): Call<BaseResponse>

    @FormUrlEncoded
    @POST("user/pushToken")
    fun pushToken(@Field("token") token: String): Call<BaseResponse>

    /**
     * Keyed only by userId, which is sent as a query parameter.
     */
    @GET("message/unread")
    fun messageUnread(@Query("userId") userId: String): Call<BaseResponse>
}
