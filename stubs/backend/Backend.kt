/*
 * Stand-in for QQK's backend, which can't be had: a small HTTP server on this machine (the JDK's
 * com.sun.net.httpserver) answering the app's calls in the envelope that AppCallback reads.
 * It keeps users, passwords, tokens, SMS codes and profiles in memory, seeded from data.json;
 * an SMS code that it "sends" is written to its log. The question bank (questions by chapter, the fast
 * estimate's and the levels' questions) is seeded too; each user's submitted answers are kept as records,
 * from which the answered state, the error book and the answer history are computed, and each record is logged.
 * The exam goals' lessons (subjects) hold chapter trees over those questions; a tree is answered with the user's counts
 * in each node, of all questions or of the hot-site (易考易错) ones. Each record and handed-in paper keeps its day and
 * seconds: a lesson's study chart is the user's minutes of the last seven days on its questions.
 * A lesson's level groups: a level is open when it is the first, when the one before it was passed (9 right
 * earn a sunbeam, 12 two, 15 three) or when the user jumped to it for diamonds; each level has shorthand notes.
 * Mock exams: sessions timed from the server's start, sign-ups, reminders and make-up exams paid in diamonds; their
 * papers and the VIP courses' papers are over the seeded questions. Handed-in papers are scored against the answer key,
 * one point a question, and each report ranks the user among everyone's latest papers of it.
 * The latest version's package, under /download/, is a small file naming that version. The seed's links are paths of
 * this server (/static/..., /share/..., /pay/...), answered with the address it was started on; /static/ serves the pages
 * in static/ beside this file (from the repository's root) and one plain image for every image; /share/question/ serves
 * a shared question's page; /pay/notify refuses every notification (no payment platform reaches this stand-in).
 * Ads stand at a position for an exam goal; a tap is counted and marks the ad read for that user. The course catalogue
 * (packages, single classes, public lives) is listed by kind, type and order from the courses; a paid order of a package
 * buys its courses too.
 * Start: Backend.main [port, default 8080] [data file, default stubs/backend/data.json]
 */
package backend

import com.google.gson.Gson
import com.jallevo.app.qqk.crypto.Aes
import com.jallevo.app.qqk.crypto.QuestionShareSigner
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.FileReader
import java.net.InetSocketAddress
import java.math.BigDecimal
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.Base64
import java.util.UUID

class Backend(dataFile: String = "stubs/backend/data.json", private val log: Appendable = System.out) {

    private class Data(
        val examGoals: List<Map<String, String>>, val genderList: List<Map<String, String>>,
        val educationList: List<Map<String, String>>, val jobOrSchoolList: List<Map<String, String>>,
        val profileGetDiamondCount: String, val publicInfo: Map<String, String>, val version: Map<String, String>,
        val users: List<MutableMap<String, String>>,
        val questions: List<Question>, val fastQuestionIds: List<String>, val levels: List<Level>,
        val records: List<Record>, val shareUrl: String, val exerciseAds: List<Map<String, String>>,
        val lessons: List<Lesson>, val hotSiteQuestionIds: List<String>, val levelGroups: List<Map<String, String>>,
        val shorthands: List<Map<String, String>>, val jumpLevelDiamonds: String,
        val courses: List<Map<String, Any>>, val diamondPackages: List<Map<String, String>>,
        val diamondTasks: List<Map<String, Any>>, val payConfig: Map<String, String>,
        val exams: List<Exam>, val examPapers: List<Paper>, val vipCourses: List<VipCourse>, val examRecords: List<ExamRecord>,
        val bjyPartnerKey: String,
        val ads: List<Map<String, String>>, val packageTypes: List<Map<String, String>>
    )

    /** 备考目标下的一个科目：章节树 */
    private class Lesson(val id: String, val goalId: String, val name: String, val chapters: List<Chapter>)

    /** 章或节；节的 id 即其题目的 chapterId */
    private class Chapter(val id: String, val title: String, val children: List<Chapter>?)

    /** 题库里的一道题；选项依次为 A、B、C… */
    private class Question(val id: String, val chapterId: String, val title: String, val options: List<String>,
                           val answer: String, val analysis: String)

    private class Level(val id: String, val title: String, val questionIds: List<String>, val groupId: String,
                        val description: String)

    private class Answer(val questionId: String, val answer: String)

    /** 一次交卷（章节练习、快速估分 fast、闯关 level）：用户的作答，空答案为未答；交卷的日子（纪元日，种子里为距启动那天的天数）与用时（秒） */
    private data class Record(val id: String, val userId: String, val type: String, val levelId: String, val answers: List<Answer>,
                              val day: Long, val seconds: Int)

    /** 一次模考（type "0" 专项、"1" 套卷）、它的各场与已报名的用户 */
    private class Exam(val id: String, val title: String, val type: String, val courseId: String, val analysis: String,
                       val price: String, val signUpTip: String, val helpUrl: String, val baseCount: String,
                       val virtualCount: String, val sessions: List<Session>, val signUps: List<String>?)

    /** 模考的一场：试卷与起止时刻（相对服务启动的秒数），补考花的钻石 */
    private class Session(val paperId: String, val title: String, val start: Long, val end: Long, val costDiamond: String)

    /** 一份试卷：各部分的题；VIP 试卷有时长（分钟） */
    private class Paper(val id: String, val title: String, val examLength: String?, val sections: List<PaperSection>)

    private class PaperSection(val title: String, val questionIds: List<String>)

    private class VipCourse(val id: String, val title: String, val userIds: List<String>, val paperIds: List<String>)

    /** 交上的一份试卷：每道题的答案（空为未答）、用时（秒）与交卷的日子（同 Record） */
    private data class ExamRecord(val userId: String, val paperId: String, val seconds: Int, val answers: List<Answer>, val day: Long)

    private class ApiError(val code: Int, override val message: String) : Exception(message)

    private val gson = Gson()
    private val data: Data = FileReader(dataFile).use { gson.fromJson(it, Data::class.java) }
    private val users = data.users.toMutableList()
    private val codes = HashMap<String, String>()
    private val verifiedPhones = HashSet<String>()
    private val profileFields = setOf("nickName", "gender", "jobOrSchool", "education", "birthday", "graduationYear", "major")
    private var server: HttpServer? = null
    private var url = ""
    private val records = ArrayList<Record>()
    /** 每个用户每道题最近一次的答案、收藏的题、错题本 */
    private val latestAnswers = HashMap<String, MutableMap<String, String>>()
    private val collects = HashMap<String, MutableSet<String>>()
    private val errors = HashMap<String, MutableSet<String>>()
    private val orders = ArrayList<MutableMap<String, String>>()
    private var orderNo = 0
    private var logNo = 0
    private val studyTimes = HashMap<String, String>()
    private val lastStudy = HashMap<String, String>()
    private val received = HashSet<String>()
    private val jumpedLevels = HashMap<String, MutableSet<String>>()
    private val started = now()
    private val examRecords = ArrayList(data.examRecords.map { it.copy(day = today() + it.day) })
    /** 报名（模考 id -> 用户）、开考提醒与付了钻石的补考（用户/试卷） */
    private val signUps = data.exams.associateTo(HashMap()) { it.id to it.signUps.orEmpty().toHashSet() }
    private val reminders = HashSet<String>()
    private val makeUps = HashSet<String>()
    /** 用户读过的推荐消息（用户/广告）与每条广告被点开的次数 */
    private val readAds = HashSet<String>()
    private val adHits = HashMap<String, Int>()
    /** 用户来学习过的日子（用户/日期） */
    private val visitDays = HashSet<String>()

    private val routes: Map<String, (Map<String, String>, MutableMap<String, String>?) -> Any?> = mapOf(
        "/sms/send" to { p, _ ->
            val code = (100000..999999).random().toString()
            codes[p.getValue("phone")] = code
            log("SMS to ${p["phone"]}: verify code $code")
            null
        },
        "/sms/check" to { p, _ ->
            if (p["code"].isNullOrEmpty() || codes[p["phone"]] != p["code"]) throw ApiError(102, "验证码错误")
            codes.remove(p["phone"])
            verifiedPhones += p.getValue("phone")
            null
        },
        "/user/register" to { p, _ ->
            val phone = p.getValue("phone")
            if (phone !in verifiedPhones) throw ApiError(102, "请先验证手机号")
            if (users.any { it["userName"] == phone }) throw ApiError(102, "该手机号已注册")
            verifiedPhones -= phone
            val user = mutableMapOf("userId" to ((users.maxOfOrNull { it.getValue("userId").toInt() } ?: 10000) + 1).toString(),
                "userName" to phone, "nickName" to p.getValue("nickName"), "password" to p.getValue("password"),
                "plat" to p["plat"].orEmpty(), "channel" to p["channel"].orEmpty(), "diamondsAmount" to "0")
            users += user
            signIn(user)
        },
        "/user/login" to { p, _ ->
            val user = users.find { it["userName"] == p["phone"] && it["password"] == p["password"] }
                ?: throw ApiError(102, "手机号或密码错误")
            if (!p["hwOpenId"].isNullOrEmpty()) user["plat"] = p.getValue("hwOpenId")
            signIn(user)
        },
        "/user/loginHw" to { p, _ -> signIn(platUser(p["openId"])) },
        "/user/loginMi" to { p, _ -> signIn(platUser(p["token"])) },
        "/user/info" to { _, u ->
            val user = signedIn(u)
            mapOf("userId" to user["userId"], "userName" to user["userName"], "nickName" to user["nickName"],
                "avatar" to user["avatar"], "birthday" to user["birthday"], "diamondsAmount" to user["diamondsAmount"],
                "education" to user["education"], "gender" to user["gender"], "graduationYear" to user["graduationYear"],
                "jobOrSchool" to user["jobOrSchool"], "major" to user["major"],
                "profileGetDiamondCount" to data.profileGetDiamondCount, "genderList" to data.genderList,
                "educationList" to data.educationList, "jobOrSchoolList" to data.jobOrSchoolList)
        },
        "/user/resetPassword" to { p, _ ->
            val phone = p.getValue("phone")
            if (phone !in verifiedPhones) throw ApiError(102, "请先验证手机号")
            val user = users.find { it["userName"] == phone } ?: throw ApiError(102, "该手机号未注册")
            verifiedPhones -= phone
            user["password"] = p.getValue("password")
            null
        },
        "/user/modifyPassword" to { p, u ->
            val user = signedIn(u)
            if (user["password"] != p["oldPassword"]) throw ApiError(102, "原密码错误")
            user["password"] = p.getValue("newPassword")
            null
        },
        "/user/update" to { p, u ->
            signedIn(u).putAll(p.filterKeys { it in profileFields })
            null
        },
        "/user/syncExamGoal" to { p, _ ->
            val user = users.find { it["userId"] == p["userId"] } ?: throw ApiError(102, "用户不存在")
            user["examGoalId"] = goal(p["examGoalId"])?.get("id") ?: throw ApiError(102, "备考目标不存在")
            null
        },
        "/exam/goals" to { _, _ -> data.examGoals },
        "/common/publicInfo" to { _, _ -> data.publicInfo },
        "/common/track" to { p, u ->
            log("track ${p["event"]} by user ${u?.get("userId")}")
            null
        },
        "/common/feedback" to { p, u ->
            log("feedback from user ${u?.get("userId")}: ${p["comment"]}")
            null
        },
        "/common/version" to { _, _ -> data.version + ("downloadUrl" to link("/download/QQK_${data.version["versionName"]}.apk")) },
        "/question/unIndex" to { p, u ->
            val answered = latest(signedIn(u))
            val chapter = chapter(p["chapterId"], p["type"])
            val index = chapter.indexOfFirst { it.id !in answered } + 1
            mapOf("index" to (if (chapter.isEmpty()) 0 else if (index == 0) 1 else index).toString())
        },
        "/question/chapter" to { p, u ->
            val page = p["page"]?.toIntOrNull() ?: 1
            chapter(p["chapterId"], p["type"]).drop((page - 1) * 300).take(300).map { questionJson(it, signedIn(u), latest(u)[it.id]) }
        },
        "/question/submit" to { p, u -> save(signedIn(u), p["type"].orEmpty(), "", p) },
        "/question/collect" to { p, u ->
            collects.getOrPut(signedIn(u).getValue("userId")) { HashSet() } += question(p["questionId"]).id
            null
        },
        "/question/cancelCollect" to { p, u ->
            collects[signedIn(u).getValue("userId")]?.remove(p["questionId"])
            null
        },
        "/question/collectList" to { p, u ->
            val collected = collects[signedIn(u).getValue("userId")].orEmpty()
            chapter(p["chapterId"]).filter { it.id in collected }.map { questionJson(it, u!!, null) }
        },
        "/question/errorList" to { p, u ->
            val wrong = errors[signedIn(u).getValue("userId")].orEmpty()
            chapter(p["chapterId"], p["type"]).filter { it.id in wrong }.map { questionJson(it, u!!, latest(u)[it.id]) }
        },
        "/question/deleteError" to { p, u ->
            errors[signedIn(u).getValue("userId")]?.remove(p["questionId"])
            null
        },
        "/question/fast" to { _, u -> data.fastQuestionIds.map { questionJson(question(it), signedIn(u), null) } },
        "/question/submitFast" to { p, u -> save(signedIn(u), "fast", "", p) },
        "/question/history" to { p, u -> recordQuestions(signedIn(u), p["historyId"]) },
        "/question/level" to { p, u ->
            val level = data.levels.find { it.id == p["levelId"] } ?: throw ApiError(102, "关卡不存在")
            level.questionIds.map { questionJson(question(it), signedIn(u), null) }
        },
        "/question/saveLevel" to { p, u -> save(signedIn(u), "level", p["levelId"].orEmpty(), p) },
        "/question/parse" to { p, u ->
            mapOf("questions" to (examRecord(signedIn(u), p["paperId"])?.answers?.map { questionJson(question(it.questionId), u!!, it.answer) }
                ?: recordQuestions(u!!, p["paperId"])))
        },
        "/question/correction" to { p, u ->
            val question = question(p["questionId"])
            if (p["content"].isNullOrBlank()) throw ApiError(102, "请填写纠错内容")
            log("correction of question ${question.id} by user ${signedIn(u)["userId"]}: ${p["content"]}")
            null
        },
        "/ads/exercise" to { _, _ -> data.exerciseAds },
        "/common/shareUrl" to { _, _ -> mapOf("shareUrl" to data.shareUrl) },
        "/exam/lessons" to { _, u ->
            data.lessons.filter { it.goalId == signedIn(u)["examGoalId"] }.map { mapOf("id" to it.id, "name" to it.name) }
        },
        "/question/tree" to { p, u ->
            val chapters = lesson(p["lessonId"]).chapters
            val lastCode = chapters.last().let { it.children?.lastOrNull() ?: it }.id
            chapters.map { treeJson(it, 0, signedIn(u), p["type"].orEmpty(), lastCode) }
        },
        "/question/studyData" to { p, u ->
            val uid = signedIn(u)["userId"]
            val ids = lesson(p["lessonId"]).chapters.flatMap { questionIds(it) }.toSet()
            val spent = (records.filter { it.userId == uid }.map { Triple(it.day, it.seconds, it.answers) } +
                examRecords.filter { it.userId == uid }.map { Triple(it.day, it.seconds, it.answers) })
                .filter { (_, _, answers) -> answers.any { it.questionId in ids } }
            // 最近七天，每天的分钟数（不满一分钟的算一分钟）
            (6L downTo 0L).map { ago ->
                val seconds = spent.filter { it.first == today() - ago }.sumOf { it.second }
                mapOf("label" to LocalDate.ofEpochDay(today() - ago).format(DateTimeFormatter.ofPattern("MM-dd")),
                    "minutes" to ((seconds + 59) / 60).toString())
            }
        },
        "/question/historyList" to { _, u ->
            records.filter { it.userId == signedIn(u)["userId"] }.asReversed().map { r ->
                mapOf("id" to r.id, "title" to "${recordNames[r.type] ?: r.type}：答对 ${right(r)} 题，共 ${r.answers.size} 题")
            }
        },
        "/course/detail" to { p, u ->
            val c = course(p["courseId"])
            val uid = u?.get("userId")
            val bought = paidOrder(uid, c["id"])
            val last = lessons(c["schedule"]).find { it["id"] == lastStudy["$uid/${c["id"]}"] }
            c.filterKeys { it !in setOf("schedule", "teachers", "liveLesson", "validDays") } + mapOf(
                "discountFlag" to if (bought != null) "1" else "0", "liveId" to c["id"],
                "buyCount" to buyCount(c),
                "shareEvent" to mapOf("code" to 2, "data" to c["teachers"]),
                "lastStudy" to last?.let { mapOf("title" to it["title"], "pid" to c["id"], "mid" to it["id"]) },
                "validDays" to ((c["validDays"] as String).toLong() - (now() - (bought?.get("payTime")?.toLong() ?: now())) / 86400).toString())
        },
        "/course/schedule" to { p, _ -> course(p["courseId"])["schedule"] },
        "/course/lessonUrl" to { p, u ->
            val uid = signedIn(u)["userId"]
            val c = course(p["pid"])
            val all = lessons(c["schedule"])
            val lesson = all.find { it["id"] == p["mid"] } ?: all.first { it["id"] == c["liveLesson"] }
            if (c["price"] != "0.00" && paidOrder(uid, c["id"]) == null)
                mapOf("code" to "0", "message" to "请先购买课程")
            else lesson.filterKeys { it != "id" && it != "title" } + mapOf("code" to "1", "logId" to (++logNo).toString(),
                "studyTime" to (studyTimes["$uid/${lesson["id"]}"] ?: "0"), "roomSign" to lesson["roomId"]?.let { roomSign(it, uid) })
        },
        "/course/studyTime" to { p, u ->
            val uid = signedIn(u)["userId"]
            val c = course(p["pid"])
            if (lessons(c["schedule"]).none { it["id"] == p["mid"] }) throw ApiError(102, "课时不存在")
            studyTimes["$uid/${p["mid"]}"] = p.getValue("seconds")
            lastStudy["$uid/${c["id"]}"] = p.getValue("mid")
            null
        },
        "/order/create" to { p, u ->
            val user = signedIn(u)
            val pack = data.diamondPackages.find { it["productId"] == p["productId"] }
            val c = if (pack == null) course(p["productId"]) else null
            if (orders.any { it["userId"] == user["userId"] && it["productId"] == c?.get("id") && it["status"] == "1" })
                throw ApiError(102, "您已购买过该课程")
            val diamonds = p["diamonds"].orEmpty().ifEmpty { "0" }.toInt()
            if (diamonds > user["diamondsAmount"].orEmpty().ifEmpty { "0" }.toInt()) throw ApiError(102, "钻石数量不足")
            if (c != null && c["ordinaryRepeatServer"] != "0" && listOf("receiver", "phone", "address").any { p[it].isNullOrEmpty() })
                throw ApiError(102, "请填写收货信息")
            val price = ((pack ?: c)!!["price"] as String).toBigDecimal()
            val start = c?.get("discountStartTime").toString().toLongOrNull() ?: Long.MAX_VALUE
            val end = c?.get("discountEndTime").toString().toLongOrNull() ?: 0
            val payPrice = if (p["discount"] == "1" && c?.get("discountStatus") == "1" && now() in start..end)
                (c["discountPrice"] as String).toBigDecimal() else price
            val diamondCost = diamonds.toBigDecimal().movePointLeft(2)
            val order = mutableMapOf("orderId" to "QQK" + (++orderNo).toString().padStart(6, '0'), "userId" to user.getValue("userId"),
                "productId" to p.getValue("productId"), "orderType" to if (pack != null) "5" else "1", "title" to ((pack ?: c)!!["title"] as String),
                "image" to (c?.get("cover") as String? ?: ""), "price" to price.toString(), "diamonds" to diamonds.toString(),
                "diamondCost" to diamondCost.setScale(2).toString(), "payPrice" to (payPrice - diamondCost).max(BigDecimal.ZERO).setScale(2).toString(),
                "receiver" to p["receiver"].orEmpty(), "phone" to p["phone"].orEmpty(), "address" to p["address"].orEmpty(),
                "status" to "0", "createTime" to now().toString())
            orders += order
            if (order["payPrice"]!!.toBigDecimal().signum() == 0) {
                order["status"] = "1"
                order["payTime"] = now().toString()
                user["diamondsAmount"] = (user["diamondsAmount"].orEmpty().ifEmpty { "0" }.toInt() - diamonds).toString()
            }
            mapOf("orderId" to order["orderId"], "payChannel" to order["status"])
        },
        "/order/list" to { p, u ->
            val uid = signedIn(u)["userId"]
            val page = p["page"]?.toIntOrNull() ?: 1
            orders.filter { it["userId"] == uid }.reversed().drop((page - 1) * 10).take(10).map {
                val c = data.courses.find { c -> c["id"] == it["productId"] }
                mapOf("orderId" to it["orderId"], "isPayWaiting" to (it["status"] == "0"), "imageUrl" to it["image"],
                    "title" to it["title"], "isMarkBook" to (c?.get("books") as List<*>?).orEmpty().isNotEmpty(),
                    "isMarkVideo" to (c != null), "goodsType" to if (c != null) "课程" else "钻石",
                    "createTime" to date(it["createTime"]), "price" to it["payPrice"], "payTime" to date((it.getValue("createTime").toLong() + 86400).toString()))
            }
        },
        "/order/info" to { p, u ->
            val o = order(u, p["orderId"])
            val c = data.courses.find { it["id"] == o["productId"] }
            val books = (c?.get("books") as List<*>?).orEmpty().joinToString("、") { (it as Map<*, *>)["name"].toString() }
            val left = maxOf(0, o.getValue("createTime").toLong() + 86400 - now())
            mapOf("orderCode" to o["orderId"], "orderType" to o["orderType"], "courseId" to o["productId"], "status" to o["status"],
                "isPayWaiting" to (o["status"] == "0"), "isDeliveryInfo" to (c != null && c["ordinaryRepeatServer"] != "0"),
                "hasAdditionalInfo" to books.isNotEmpty(), "additionalInfo" to books, "receiverName" to o["receiver"],
                "receiverPhone" to o["phone"], "receiverAddress" to o["address"], "imageUrl" to o["image"], "title" to o["title"],
                "goodsType" to if (c != null) "课程" else "钻石", "orderTime" to date(o["createTime"]), "originalPrice" to o["price"],
                "diamondCost" to o["diamondCost"], "payPrice" to o["payPrice"],
                "payWaitingTime" to "%02d:%02d:%02d".format(left / 3600, left / 60 % 60, left % 60))
        },
        "/order/cancel" to { p, u ->
            orders -= waiting(u, p["orderId"])
            null
        },
        "/order/edit" to { p, u ->
            waiting(u, p["orderId"]).putAll(p.filterKeys { it in setOf("receiver", "phone", "address") })
            null
        },
        "/pay/info" to { p, u -> payInfo(waiting(u, p["orderId"]), p["type"]) },
        "/diamond/list" to { _, _ -> data.diamondPackages },
        "/diamond/tasks" to { _, u ->
            val user = signedIn(u)
            mapOf("firstModel" to taskGroup(0, user), "secondModel" to taskGroup(1, user))
        },
        "/diamond/receive" to { p, u ->
            val user = signedIn(u)
            val task = (0..1).flatMap { taskGroup(it, user)["items"] as List<Map<String, Any?>> }.find { it["id"] == p["taskId"] }
                ?: throw ApiError(102, "任务不存在")
            if (task["isCompleted"] != true) throw ApiError(102, "任务未完成")
            if (task["isReceived"] == true) throw ApiError(102, "奖励已领取")
            received += task["key"] as String
            user["diamondsAmount"] = (user["diamondsAmount"].orEmpty().ifEmpty { "0" }.toInt() + (task["reward"] as String).toInt()).toString()
            task + ("isReceived" to true)
        },
        "/question/levelGroups" to { p, _ -> data.levelGroups.filter { it["lessonId"] == p["lessonId"] } },
        "/question/levels" to { p, u ->
            val user = signedIn(u)
            val levels = data.levels.filter { it.groupId == p["groupId"] }
            val stars = levels.map { level ->
                records.filter { it.userId == user["userId"] && it.type == "level" && it.levelId == level.id }
                    .maxOfOrNull { r -> listOf(9, 12, 15).count { right(r) >= it } } ?: 0
            }
            val jumped = jumpedLevels[user["userId"]].orEmpty()
            val unlocked = levels.mapIndexed { i, level -> i == 0 || stars[i - 1] > 0 || level.id in jumped }
            levels.mapIndexed { i, level ->
                mapOf("id" to level.id, "title" to level.title, "description" to level.description,
                    "stars" to stars[i].toString(), "unlocked" to unlocked[i], "finished" to (stars[i] > 0),
                    "showImage" to (!unlocked[i] && unlocked[i - 1]))
            }
        },
        "/question/jumpLevel" to { p, u ->
            val user = signedIn(u)
            val cost = data.jumpLevelDiamonds.toInt()
            val diamonds = user["diamondsAmount"]?.toIntOrNull() ?: 0
            if (diamonds >= cost) {
                user["diamondsAmount"] = (diamonds - cost).toString()
                jumpedLevels.getOrPut(user.getValue("userId")) { HashSet() } += p["levelId"].orEmpty()
            }
            mapOf("result" to if (diamonds >= cost) "1" else "0")
        },
        "/question/shorthands" to { p, _ -> data.shorthands.filter { it["levelId"] == p["levelId"] } },
        "/exam/list" to { p, u ->
            val uid = signedIn(u)["userId"]
            val page = p["page"]?.toIntOrNull() ?: 1
            data.exams.drop((page - 1) * 10).take(10).map { e ->
                mapOf("id" to e.id, "title" to e.title, "time" to examTime(e), "type" to e.type,
                    "signUpCount" to (e.baseCount.toInt() + signUps[e.id].orEmpty().size).toString(),
                    "state" to if (uid in signUps[e.id].orEmpty()) "1" else "0",
                    "takeCount" to e.sessions.count { s -> examRecord(u!!, s.paperId) != null }.toString(),
                    "total" to e.sessions.size.toString())
            }
        },
        "/exam/detail" to { p, u ->
            val user = signedIn(u)
            val e = exam(p["examId"])
            val status = examStatus(e)
            val signedUp = user["userId"] in signUps[e.id].orEmpty()
            val running = e.sessions.find { at(it.start) <= now() && now() < at(it.end) }
            mapOf("type" to e.type, "title" to e.title, "examTime" to examTime(e), "courseId" to e.courseId,
                "analysis" to e.analysis, "price" to e.price, "status" to status,
                // 报名中："1" 为还可以报名；开考后："1" 为已报名
                "signUpStatus" to if (status == "1" && !signedUp || status == "2" && signedUp) "1" else "0",
                "paperId" to running?.paperId.orEmpty(), "endTimestamp" to (running?.let { at(it.end) } ?: 0).toString(),
                "signUpTip" to e.signUpTip, "helpUrl" to e.helpUrl, "signUpCount" to signUps[e.id].orEmpty().size.toString(),
                "baseCount" to e.baseCount, "virtualCount" to e.virtualCount,
                "timeList" to e.sessions.map { s ->
                    val missed = now() >= at(s.end) && examRecord(user, s.paperId) == null
                    // 补考从现在算起，与这一场一样长
                    val start = if (missed) now() else at(s.start)
                    mapOf("title" to s.title, "startTime" to start.toString(), "endTime" to (start + s.end - s.start).toString(),
                        "status" to when { examRecord(user, s.paperId) != null -> "6"; missed -> "9"; signedUp -> "1"; else -> "0" },
                        "paperRelationId" to s.paperId, "costDiamond" to s.costDiamond,
                        "joinNum" to (e.virtualCount.toInt() + examRecords.count { it.paperId == s.paperId }).toString())
                })
        },
        "/exam/signUp" to { p, u ->
            val uid = signedIn(u).getValue("userId")
            val e = exam(p["examId"])
            if (examStatus(e) != "1") throw ApiError(102, "报名已结束")
            if (!signUps.getOrPut(e.id) { HashSet() }.add(uid)) throw ApiError(102, "您已报名")
            log("sign-up of user $uid to exam ${e.id}")
            null
        },
        "/exam/alarm" to { p, u ->
            val uid = signedIn(u).getValue("userId")
            val e = exam(p["examId"])
            if (examStatus(e) == "3") throw ApiError(102, "模考已结束")
            reminders += "$uid/${e.id}"
            log("reminder of exam ${e.id} for user $uid on (${p["appType"]})")
            null
        },
        "/exam/cancelAlarm" to { p, u ->
            val uid = signedIn(u).getValue("userId")
            if (reminders.remove("$uid/${p["examId"]}")) log("reminder of exam ${p["examId"]} for user $uid off")
            null
        },
        "/exam/start" to { p, u ->
            val user = signedIn(u)
            val s = exam(p["examId"]).sessions.find { it.paperId == p["paperId"] } ?: throw ApiError(102, "试卷不存在")
            if (now() < at(s.end) || examRecord(user, s.paperId) != null) throw ApiError(102, "这一场不能补考")
            val diamonds = user["diamondsAmount"]?.toIntOrNull() ?: 0
            if ("${user["userId"]}/${s.paperId}" !in makeUps) {
                if (diamonds < s.costDiamond.toInt()) throw ApiError(102, "钻石余额不足")
                user["diamondsAmount"] = (diamonds - s.costDiamond.toInt()).toString()
                makeUps += "${user["userId"]}/${s.paperId}"
            }
            null
        },
        "/exam/paper" to { p, u ->
            val user = signedIn(u)
            val e = exam(p["examId"])
            val s = e.sessions.find { it.paperId == p["paperId"] } ?: throw ApiError(102, "试卷不存在")
            if (examRecord(user, s.paperId) != null) throw ApiError(102, "您已交卷")
            if (p["type"] == "2") {
                if ("${user["userId"]}/${s.paperId}" !in makeUps) throw ApiError(102, "请先支付补考")
            } else {
                if (user["userId"] !in signUps[e.id].orEmpty()) throw ApiError(102, "您未报名本次模考")
                if (now() !in at(s.start) until at(s.end)) throw ApiError(102, "不在考试时间")
            }
            paperJson(paper(s.paperId), user)
        },
        "/exam/submit" to { p, u ->
            val user = signedIn(u)
            val ids = paper(p["paperId"]).sections.flatMap { it.questionIds }
            val answers = gson.fromJson(p["answers"] ?: "[]", Array<Answer>::class.java).toList()
            if (answers.any { it.questionId !in ids }) throw ApiError(102, "题目不属于该试卷")
            examRecords += ExamRecord(user.getValue("userId"), p.getValue("paperId"), p["seconds"]?.toIntOrNull() ?: 0, answers, today())
            log("paper ${p["paperId"]} by user ${user["userId"]}: ${score(examRecords.last())} of ${ids.size} in ${p["seconds"]} s")
            null
        },
        "/exam/report" to { p, u -> report(signedIn(u), paper(p["paperId"])) },
        "/vip/courses" to { _, u ->
            data.vipCourses.filter { signedIn(u)["userId"] in it.userIds }.map { mapOf("id" to it.id, "title" to it.title) }
        },
        "/vip/papers" to { p, u ->
            val user = signedIn(u)
            val c = data.vipCourses.find { it.id == p["courseId"] && user["userId"] in it.userIds } ?: throw ApiError(102, "您尚未购买该课程")
            mapOf("title" to c.title, "papers" to c.paperIds.map { paper(it) }.map { paper ->
                val ids = paper.sections.flatMap { it.questionIds }
                val mine = examRecord(user, paper.id)
                mapOf("title" to paper.title, "paperId" to paper.id, "errorCount" to ids.count { it in data.hotSiteQuestionIds }.toString(),
                    "doneCount" to examRecords.filter { it.paperId == paper.id }.map { it.userId }.distinct().size.toString(),
                    "examLength" to paper.examLength, "status" to if (mine != null) "1" else "0",
                    "progress" to ((mine?.let { score(it) } ?: 0) * 100 / ids.size).toString())
            })
        },
        "/vip/paper" to { p, u ->
            val user = signedIn(u)
            if (data.vipCourses.none { p["paperId"] in it.paperIds && user["userId"] in it.userIds }) throw ApiError(102, "您尚未购买该课程")
            paperJson(paper(p["paperId"]), user)
        },
        "/ads/list" to { p, _ ->
            page(data.ads.filter { it["position"] == p["position"] && it["examGoalId"] == p["examGoalId"] }, p)
                .map { it + ("isRead" to if ("${p["userId"]}/${it["id"]}" in readAds) "1" else "0") }
        },
        "/ads/hit" to { p, _ ->
            val ad = data.ads.find { it["id"] == p["adId"] } ?: throw ApiError(102, "广告不存在")
            readAds += "${p["userId"]}/${ad["id"]}"
            val hits = adHits.merge(ad.getValue("id"), 1, Int::plus)
            log("ad ${ad["id"]} hit by user ${p["userId"]}: $hits in all")
            mapOf("hitCount" to hits.toString())
        },
        "/course/recommend" to { p, _ ->
            mapOf("list" to page(data.courses.filter { it["examGoalId"] == p["examGoalId"] && it["recommend"] == "1" }, p).map { product(it) })
        },
        "/course/packages" to { p, _ ->
            val list = data.courses.filter { c ->
                c["examGoalId"] == p["examGoalId"] && c["productType"] == p["productType"] &&
                    listOf("gradeId", "isLive").all { p[it].isNullOrEmpty() || c[it] == p[it] } &&
                    (p["isFree"].isNullOrEmpty() || (c["price"] == "0.00") == (p["isFree"] == "1"))
            }.map { product(it) }
            mapOf("packages" to page(when (p["order"]) {
                "price" -> list.sortedBy { (it["price"] as String).toBigDecimal() }
                "buy_num" -> list.sortedByDescending { (it["buyNum"] as String).toInt() }
                "book" -> list.sortedByDescending { it["hasBook"] as String }
                else -> list
            }, p))
        },
        "/course/packageTypes" to { p, _ -> data.packageTypes.filter { it["examGoalId"] == p["examGoalId"] && it["isPackage"] == p["isPackage"] } },
        "/course/my" to { p, u ->
            val uid = signedIn(u)["userId"]
            orders.filter { it["userId"] == uid && it["status"] == "1" }.mapNotNull { o ->
                data.courses.find { it["id"] == o["productId"] && it["examGoalId"] == p["examGoalId"] }?.let { content(it, o["payTime"]) }
            }
        },
        "/course/contents" to { p, _ -> parts(course(p["productId"])).map { content(it, p["payTime"]) } },
        "/user/recordStudy" to { _, u ->
            val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
            val uid = signedIn(u)["userId"]
            if (visitDays.add("$uid/$day")) log("study day $day of user $uid")
            null
        },
        "/user/pushToken" to { p, u ->
            signedIn(u)["pushToken"] = p.getValue("token")
            log("push token of user ${u!!["userId"]}: ${p["token"]}")
            null
        },
        "/message/unread" to { p, u ->
            val goal = signedIn(u)["examGoalId"]
            mapOf("unreadCount" to data.ads.count { it["position"] == "4" && it["examGoalId"] == goal && "${p["userId"]}/${it["id"]}" !in readAds }.toString())
        }
    )

    private val recordNames = mapOf("1" to "章节练习", "5" to "易考易错题", "fast" to "快速估分", "level" to "闯关")

    init {
        data.records.forEach { record(it.copy(day = today() + it.day)) }
    }

    private fun question(id: String?) = data.questions.find { it.id == id } ?: throw ApiError(102, "题目不存在")

    /** 章节的题；易考易错题（类型 5）与其错题本只取易考易错题 */
    private fun chapter(chapterId: String?, type: String? = "") = data.questions.filter {
        it.chapterId == chapterId && (!hotSite(type) || it.id in data.hotSiteQuestionIds)
    }

    private fun right(record: Record) = record.answers.count { it.answer == question(it.questionId).answer }

    private fun hotSite(type: String?) = type == "5" || type == "TYPE_VIP_ERROR"

    private fun lesson(id: String?) = data.lessons.find { it.id == id } ?: throw ApiError(102, "科目不存在")

    private fun questionIds(node: Chapter): List<String> =
        chapter(node.id).map { it.id } + node.children.orEmpty().flatMap { questionIds(it) }

    /** 章节树的一个节点（level 从 0 起）与用户在其中已做、做错（错题本类型数错题本中的）、收藏的题数 */
    private fun treeJson(node: Chapter, level: Int, user: Map<String, String>, type: String, lastCode: String): Map<String, Any?> {
        val all = questionIds(node)
        val hot = all.filter { it in data.hotSiteQuestionIds }
        val counted = if (hotSite(type)) hot else all
        val answers = latest(user)
        val wrong = if (type.startsWith("TYPE_")) errors[user["userId"]].orEmpty()
            else answers.filter { it.value != question(it.key).answer }.keys
        return mapOf("id" to node.id, "title" to node.title, "originalLevel" to level.toString(),
            "children" to node.children?.map { treeJson(it, level + 1, user, type, lastCode) },
            "questionCount" to all.size.toString(), "hotSiteQuestionCount" to hot.size.toString(),
            "doneCount" to counted.count { it in answers }.toString(), "errorCount" to counted.count { it in wrong }.toString(),
            "collectCount" to counted.count { it in collects[user["userId"]].orEmpty() }.toString(),
            "code" to node.id, "lastCode" to lastCode)
    }

    private fun latest(user: Map<String, String>?): Map<String, String> = latestAnswers[user?.get("userId")].orEmpty()

    private fun questionJson(question: Question, user: Map<String, String>, answer: String?) = mapOf(
        "id" to question.id, "title" to question.title, "options" to question.options, "answer" to question.answer,
        "analysis" to question.analysis, "userAnswer" to answer.orEmpty(), "answered" to !answer.isNullOrEmpty(),
        "correct" to (answer == question.answer), "collected" to (question.id in collects[user["userId"]].orEmpty()))

    /** 存下一次交卷：更新各题最近的答案，答错的题进错题本 */
    private fun save(user: Map<String, String>, type: String, levelId: String, p: Map<String, String>): Nothing? {
        val list = gson.fromJson(p["answers"] ?: "[]", Array<Answer>::class.java).toList()
        list.forEach { question(it.questionId) }
        val id = ((records.maxOfOrNull { it.id.toInt() } ?: 0) + 1).toString()
        record(Record(id, user.getValue("userId"), type, levelId, list, today(), p["seconds"]?.toIntOrNull() ?: 0))
        return null
    }

    private fun record(record: Record) {
        records += record
        val answered = record.answers.filter { it.answer.isNotEmpty() }
        val right = answered.count { it.answer == question(it.questionId).answer }
        answered.forEach {
            latestAnswers.getOrPut(record.userId) { HashMap() }[it.questionId] = it.answer
            if (it.answer != question(it.questionId).answer) errors.getOrPut(record.userId) { HashSet() } += it.questionId
        }
        log("record ${record.id} (${record.type}${record.levelId}) by user ${record.userId}: " +
                "$right right, ${answered.size - right} wrong, ${record.answers.size - answered.size} empty")
    }

    private fun recordQuestions(user: Map<String, String>, recordId: String?) =
        (records.find { it.id == recordId && it.userId == user["userId"] } ?: throw ApiError(102, "记录不存在"))
            .answers.map { questionJson(question(it.questionId), user, it.answer) }

    private fun log(line: String) {
        synchronized(log) { log.append(line).append('\n') }
    }

    private fun now() = System.currentTimeMillis() / 1000

    private fun today() = LocalDate.now().toEpochDay()

    private fun date(seconds: String?) = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(seconds!!.toLong() * 1000))

    private fun course(id: String?) = data.courses.find { it["id"] == id } ?: throw ApiError(102, "课程不存在")

    private fun buyCount(c: Map<String, Any>) =
        ((c["buyCount"] as String).toInt() + orders.count { it["productId"] == c["id"] && it["status"] == "1" }).toString()

    /** 百家云进房的签名：房间号、用户号与角色（学生 0），以合作方密钥签 */
    private fun roomSign(roomId: Any?, userId: String?) = MessageDigest.getInstance("MD5")
        .digest("room_id=$roomId&user_number=$userId&user_role=0&partner_key=${data.bjyPartnerKey}".toByteArray())
        .joinToString("") { "%02x".format(it) }

    /** 课程表里的课时（有地址、即有 videoType 的节点；章、节不算） */
    @Suppress("UNCHECKED_CAST")
    private fun lessons(nodes: Any?): List<Map<String, Any>> =
        (nodes as List<Map<String, Any>>?).orEmpty().flatMap { listOf(it).filter { n -> "videoType" in n } + lessons(it["childs_tree"]) }

    private fun order(user: MutableMap<String, String>?, id: String?) =
        orders.find { it["orderId"] == id && it["userId"] == signedIn(user)["userId"] } ?: throw ApiError(102, "订单不存在")

    private fun waiting(user: MutableMap<String, String>?, id: String?) =
        order(user, id).also { if (it["status"] != "0") throw ApiError(102, "订单已支付") }

    /** 一组任务，完成数由用户的状态算出：登录、学过的课时、填好的资料项、已支付的订单；每日任务按天领取 */
    @Suppress("UNCHECKED_CAST")
    private fun taskGroup(index: Int, user: Map<String, String>): Map<String, Any?> {
        val group = data.diamondTasks[index]
        val uid = user["userId"]
        return mapOf("title" to group["title"], "items" to (group["items"] as List<Map<String, String>>).map {
            val count = when (it["kind"]) {
                "login" -> 1
                "study" -> studyTimes.keys.count { k -> k.startsWith("$uid/") }
                "profile" -> listOf("nickName", "gender", "education", "jobOrSchool", "birthday").count { k -> !user[k].isNullOrEmpty() }
                "order" -> orders.count { o -> o["userId"] == uid && o["status"] == "1" }
                else -> 0
            }
            val total = it.getValue("total").toInt()
            val key = "$uid/${it["id"]}" + if (index == 0) "/" + now() / 86400 else ""
            it + mapOf("count" to minOf(count, total).toString(), "isCompleted" to (count >= total), "isReceived" to (key in received), "key" to key)
        })
    }

    /** 各支付渠道的参数，按订单计算并签名 */
    private fun payInfo(o: Map<String, String>, type: String?): Map<String, String?> {
        val cfg = data.payConfig + ("notifyUrl" to link(data.payConfig["notifyUrl"]))
        // A WeChat prepayId is issued by WeChat's own order call, but here it is "wx" plus the
        // order number, e.g. "wxQQK000001", which WeChat does not know. The Alipay string also
        // lacks the method, charset, sign_type, timestamp and version fields that an Alipay
        // app-pay order carries.
        val info = when (type) {
            "wxpay" -> mapOf("appId" to cfg["wxAppId"], "partnerId" to cfg["wxPartnerId"], "prepayId" to "wx" + o["orderId"],
                "packageValue" to "Sign=WXPay", "nonceStr" to UUID.randomUUID().toString().take(16), "timeStamp" to now().toString())
            "alipay" -> mapOf("orderInfo" to "app_id=${cfg["alipayAppId"]}&biz_content={\"out_trade_no\":\"${o["orderId"]}\"," +
                "\"total_amount\":\"${o["payPrice"]}\",\"subject\":\"${o["title"]}\"}&notify_url=${cfg["notifyUrl"]}")
            "hwpay" -> mapOf("productName" to o["title"], "productDesc" to o["title"], "merchantId" to cfg["hwMerchantId"],
                "applicationID" to cfg["hwAppId"], "amount" to o["payPrice"], "requestId" to o["orderId"], "country" to "CN",
                "currency" to "CNY", "merchantName" to cfg["merchantName"])
            "vivopay" -> mapOf("orderId" to o["orderId"], "appId" to cfg["vivoAppId"], "productName" to o["title"],
                "productDesc" to o["title"], "orderAmount" to o.getValue("payPrice").toBigDecimal().movePointRight(2).toInt().toString(),
                "notifyUrl" to cfg["notifyUrl"])
            "mipay" -> mapOf("orderId" to o["orderId"], "appId" to cfg["miAppId"])
            else -> throw ApiError(102, "不支持的支付方式")
        }
        // Every channel gets one MD5 over the sorted entries with the key appended directly, in
        // lowercase hex. For example, {a=1, b=2} hashes "a=1&b=2" followed by signKey. WeChat Pay
        // instead appends "&key=" and the API key and upper-cases the MD5, and Alipay app orders
        // are signed with RSA2, so neither service takes these signatures.
        val sign = MessageDigest.getInstance("MD5").digest((info.toSortedMap().entries.joinToString("&") + cfg["signKey"]).toByteArray())
            .joinToString("") { "%02x".format(it) }
        return info + when (type) {
            "alipay" -> "orderInfo" to info["orderInfo"] + "&sign=" + sign
            "vivopay" -> "vivoSignature" to sign
            else -> "sign" to sign
        }
    }

    private fun exam(id: String?) = data.exams.find { it.id == id } ?: throw ApiError(102, "模考不存在")

    private fun paper(id: String?) = data.examPapers.find { it.id == id } ?: throw ApiError(102, "试卷不存在")

    /** 相对服务启动的秒数所指的时刻（秒） */
    private fun at(offset: Long) = started + offset

    /** 1 报名中（或两场之间）、2 有一场正在考、3 结束 */
    private fun examStatus(e: Exam) = when {
        e.sessions.any { now() in at(it.start) until at(it.end) } -> "2"
        now() < at(e.sessions.last().end) -> "1"
        else -> "3"
    }

    private fun examTime(e: Exam) = "${date(at(e.sessions.first().start).toString())} 至 ${date(at(e.sessions.last().end).toString())}"

    /** 用户最近交上的这份试卷 */
    private fun examRecord(user: Map<String, String>, paperId: String?) =
        examRecords.lastOrNull { it.userId == user["userId"] && it.paperId == paperId }

    private fun score(record: ExamRecord) = record.answers.count { it.answer == question(it.questionId).answer }

    private fun paperJson(paper: Paper, user: Map<String, String>) = mapOf(
        "questions" to paper.sections.flatMap { it.questionIds }.map { questionJson(question(it), user, null) },
        "sections" to paper.sections.map { mapOf("title" to it.title, "questionCount" to it.questionIds.size) })

    /** 成绩报告：各部分与各考点（题所在的节）的得分，考生中的最高、平均分与排名（这一场还在考时排名未出） */
    private fun report(user: Map<String, String>, paper: Paper): Map<String, Any?> {
        val record = examRecord(user, paper.id) ?: throw ApiError(102, "您还未交卷")
        val right = record.answers.filter { it.answer == question(it.questionId).answer }.map { it.questionId }.toSet()
        val ids = paper.sections.flatMap { it.questionIds }
        val scores = examRecords.filter { it.paperId == paper.id }.groupBy { it.userId }.map { score(it.value.last()) }
        val exam = data.exams.find { e -> e.sessions.any { it.paperId == paper.id } }
        val session = exam?.sessions?.find { it.paperId == paper.id }
        val chapters = data.lessons.flatMap { it.chapters }.flatMap { listOf(it) + it.children.orEmpty() }
        fun rate(part: Int, all: Int) = (part * 100 / all).toString()
        return mapOf("name" to user["nickName"], "score" to right.size.toString(), "totalScore" to ids.size.toString(),
            "time" to record.seconds.toString(), "studentNum" to scores.size.toString(), "highScore" to scores.maxOrNull().toString(),
            "averageScore" to "%.1f".format(scores.average()), "rank" to (scores.count { it > right.size } + 1).toString(),
            "rankFlag" to if (session != null && now() < at(session.end)) "1" else "0", "examType" to (exam?.type ?: "1"),
            "scoreList" to paper.sections.map { s ->
                val r = s.questionIds.count { it in right }
                mapOf("title" to s.title, "score" to r.toString(), "rightNum" to r.toString(), "totalNum" to s.questionIds.size.toString(),
                    "scoreRate" to rate(r, s.questionIds.size), "avgTime" to (record.seconds / ids.size).toString())
            },
            "knowledgeSites" to ids.groupBy { question(it).chapterId }.map { (chapterId, qs) ->
                val r = qs.count { it in right }
                mapOf("title" to (chapters.find { it.id == chapterId }?.title ?: chapterId), "totalScore" to qs.size.toString(),
                    "score" to r.toString(), "scoreRate" to rate(r, qs.size))
            })
    }

    /** 一页（page 从 1 起，每页 pageSize 个，默认 10） */
    private fun <T> page(list: List<T>, p: Map<String, String>): List<T> {
        val size = p["pageSize"]?.toIntOrNull() ?: 10
        return list.drop(((p["page"]?.toIntOrNull() ?: 1) - 1) * size).take(size)
    }

    /** 套餐所含的课程；单门课程即其本身 */
    private fun parts(c: Map<String, Any>) = (c["contents"] as List<*>?)?.map { course(it as String) } ?: listOf(c)

    /** 用户已付款、含这门课程的订单：课程本身的，或所含课程中有它的套餐的 */
    private fun paidOrder(uid: String?, courseId: Any?) = orders.find { o ->
        o["userId"] == uid && o["status"] == "1" && data.courses.any { it["id"] == o["productId"] && parts(it).any { c -> c["id"] == courseId } }
    }

    /** 课程列表的一项（也是推荐课程）：是否含教材、录播看所含的课程，购买人数算上已付款的订单 */
    private fun product(c: Map<String, Any>): Map<String, Any?> {
        val buyers = buyCount(c)
        val book = if (parts(c).any { !(it["books"] as List<*>?).isNullOrEmpty() }) "1" else "0"
        val video = if (parts(c).any { part -> lessons(part["schedule"]).any { it["videoType"] in setOf("1", "2") } }) "1" else "0"
        return mapOf("id" to c["id"], "title" to c["title"], "name" to c["title"], "price" to c["price"], "msg" to c["msg"],
            "startTime" to c["startDate"], "endTime" to c["endDate"], "hasBook" to book, "bookTag" to book, "hasVideo" to video,
            "videoTag" to video, "buyNum" to buyers, "buyCount" to buyers, "followCount" to buyers, "imageUrl" to c["cover"],
            "teachers" to c["teachers"])
    }

    /** 已购买的一门课程：有效期剩余的天数从购买时刻算起 */
    private fun content(c: Map<String, Any>, payTime: String?) = mapOf("productId" to c["id"], "title" to c["title"],
        "startTime" to c["startDate"], "endTime" to c["endDate"], "lessonCount" to c["lessonCount"], "payTime" to payTime,
        "validTime" to ((c["validDays"] as String).toLong() - (now() - (payTime?.toLongOrNull() ?: now())) / 86400).toString())

    private fun goal(id: String?) = data.examGoals.find { it["id"] == id }

    private fun signedIn(user: MutableMap<String, String>?) = user ?: throw ApiError(103, "请重新登录")

    private fun platUser(plat: String?) =
        users.find { !plat.isNullOrEmpty() && it["plat"] == plat } ?: throw ApiError(101, "请绑定手机号")

    /** 新的 token，与用户的登录信息一并返回 */
    private fun signIn(user: MutableMap<String, String>): Map<String, String?> {
        user["token"] = UUID.randomUUID().toString().replace("-", "")
        val goal = goal(user["examGoalId"])
        return mapOf("userId" to user["userId"], "userName" to user["userName"], "nickName" to user["nickName"],
            "examGoalId" to user["examGoalId"].orEmpty(), "examGoalName" to goal?.get("name").orEmpty(),
            "questionBank" to goal?.get("questionBank").orEmpty(), "professionCode" to user["examGoalId"].orEmpty(),
            "userToken" to user["token"])
    }

    private fun params(text: String?) = text.orEmpty().split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    /** 本服务的一个路径（/static/…）在服务启动所在地址上的链接 */
    private fun link(path: String?) = url + path.orEmpty().removePrefix("/")

    /** 答复里本服务的链接（以 /static/、/share/、/pay/ 起头的字符串）换成服务启动所在的地址 */
    private fun links(json: String) = json.replace(Regex("\"/(static|share|pay)/"), "\"$url$1/")

    /** 一个页面或文件；没有则 404 */
    private fun reply(exchange: HttpExchange, bytes: ByteArray?, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(if (bytes != null) 200 else 404, bytes?.size?.toLong() ?: -1)
        exchange.responseBody.use { if (bytes != null) it.write(bytes) }
    }

    @Synchronized
    private fun answer(exchange: HttpExchange): Map<String, Any> {
        val route = routes[exchange.requestURI.path] ?: return mapOf("code" to 404, "message" to "接口不存在")
        val body = String(exchange.requestBody.readBytes())
        val token = exchange.requestHeaders.getFirst("token")
        val user = users.find { !token.isNullOrEmpty() && it["token"] == token }
        return try {
            val result = route(params(exchange.requestURI.rawQuery) + params(body), user)
                ?: return mapOf("code" to 100, "message" to "", "key" to "", "data" to "")
            val key = UUID.randomUUID().toString().replace("-", "").take(16)
            mapOf("code" to 100, "message" to "", "key" to key,
                "data" to Base64.getEncoder().encodeToString(Aes.encrypt(links(gson.toJson(result)), key)))
        } catch (e: ApiError) {
            mapOf("code" to e.code, "message" to e.message)
        }
    }

    /** 在本机端口上开始服务（0 为任一空闲端口），返回接口地址 */
    fun start(port: Int): String {
        val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
        server.createContext("/") { exchange ->
            val bytes = gson.toJson(answer(exchange)).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        // 最新版本的安装包（各渠道的 -huawei/-vivo/-xiaomi 包同此）：一个写明版本的小文件
        server.createContext("/download/") { exchange ->
            val name = exchange.requestURI.path.substringAfterLast('/')
            val bytes = "QQK ${data.version["versionName"]} (${data.version["versionCode"]})\n".toByteArray()
            val found = name.startsWith("QQK_${data.version["versionName"]}") && name.endsWith(".apk")
            exchange.sendResponseHeaders(if (found) 200 else 404, if (found) bytes.size.toLong() else -1)
            exchange.responseBody.use { if (found) it.write(bytes) }
        }
        // 种子里链接的页面（static/ 下的文件），任何图片都是一张空白图；视频不在此
        server.createContext("/static/") { exchange ->
            val name = exchange.requestURI.path.substringAfterLast('/')
            val image = name.substringAfterLast('.') in setOf("png", "jpg", "gif")
            val file = File("stubs/backend/static", if (image) "blank.png" else name)
            reply(exchange, if (file.isFile) file.readBytes() else null, if (image) "image/png" else "text/html; charset=utf-8")
        }
        // 分享出去的一道题：/share/question/题目 id/签名，签名不对则 404
        server.createContext("/share/question/") { exchange ->
            val (id, sign) = exchange.requestURI.path.removePrefix("/share/question/").split('/') + listOf("", "")
            val q = data.questions.find { it.id == id && QuestionShareSigner.signQuestionId(id) == sign }
            reply(exchange, q?.let { "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>QQK 分享</title></head><body><p>${it.title}</p><ol type=\"A\">" +
                it.options.joinToString("") { o -> "<li>$o</li>" } + "</ol></body></html>" }?.toByteArray(), "text/html; charset=utf-8")
        }
        server.createContext("/pay/notify") { exchange -> reply(exchange, "fail".toByteArray(), "text/plain") }
        server.start()
        this.server = server
        url = "http://localhost:${server.address.port}/"
        return url
    }

    fun stop() {
        server?.stop(0)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val url = Backend(args.getOrElse(1) { "stubs/backend/data.json" }).start(args.getOrElse(0) { "8080" }.toInt())
            println("QQK backend stand-in at $url")
        }
    }
}
