/*
 * Drives the mock-exam and VIP paper screens under Robolectric against an in-process Backend. Each
 * test first calls start, which copies the seeded data with one literal text replacement, serves
 * it, sets qqk.api.url and signs in. A test can therefore alter a single field, such as the
 * sign-ups or the diamond balance. Screens are chained the way a user moves between them. open
 * checks the intent the previous screen started and builds the next activity from it. confirm
 * accepts the latest dialog, and row lays out a list so its rows exist. Server-side effects such
 * as sign-ups, reminders and submitted scores are checked in the Backend's log.
 */
package com.jallevo.app.qqk.welfare;

import static com.jallevo.app.qqk.question.exercise.QuestionPracticeTest.await;
import static com.jallevo.app.qqk.question.exercise.QuestionPracticeTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import backend.Backend;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jallevo.app.qqk.R;
import com.jallevo.app.qqk.StandInScreenTest;
import com.jallevo.app.qqk.payment.MakeDiamondActivity;
import com.jallevo.app.qqk.question.exercise.AnswerCardExamFragment;
import com.jallevo.app.qqk.question.exercise.ExerciseActivity;
import com.jallevo.app.qqk.question.exercise.ReportParseActivity;
import com.jallevo.app.qqk.question.vip.VipExamActivity;
import com.jallevo.app.qqk.question.vip.VipExamPageActivity;
import com.jallevo.app.qqk.question.vip.VipFragment;
import com.jallevo.app.qqk.user.UserManager;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Mock exams and VIP papers from their screens, against the backend stand-in in-process. Seeded: exam 1 (套卷, the
 * seeded user 13800000000 signed up) whose first session (paper 501) ended unanswered and whose second (502: 2002, 2005,
 * 2008 | 2011, 2014) runs, taken by two others who scored 4 and 2; exam 2 (专项) open for sign-up; the user's VIP course
 * 201 with papers 601 and 602, the latter done: 2006, 2007 right, 2008 wrong, 2009 empty.
 */
@RunWith(RobolectricTestRunner.class)
public class MockExamTest {

    private final StringBuilder log = new StringBuilder();
    /**
     * Built per test in start. The last test stops it and calls start again with different data.
     */
    private Backend backend;

    /**
     * Writes the copy to a temp file instead of altering the seed file. If replace does not occur,
     * the data is left unchanged and no error is raised.
     */
    private void start(String replace, String with) {
        try {
            Path data = Files.createTempFile("data", ".json");
            Files.writeString(data, Files.readString(Path.of("stubs/backend/data.json")).replace(replace, with));
            backend = new Backend(data.toString(), log);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The property is set before signIn so that the sign-in reaches this server.
        System.setProperty("qqk.api.url", backend.start(0));
        signIn();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock, running delayed tasks such as countdowns and page changes
     * without real waiting.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A list's row, laid out. */
    private static View row(Activity screen, int list, int position) {
        // Rows only exist once the RecyclerView is measured and laid out. This fixes it at
        // 480×2000 and returns null for positions not laid out, which callers poll on.
        RecyclerView view = screen.findViewById(list);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
        return view.getLayoutManager().findViewByPosition(position);
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent. Building the activity from that same intent
        // passes its extras on.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static AlertDialog confirm(String message) {
        // Idling after the positive click lets work posted by the click run. The dialog is
        // returned so callers can check its buttons afterwards.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static ExamSignUpActivity signUpCentre(String examId) {
        ExamSignUpActivity centre = Robolectric.buildActivity(ExamSignUpActivity.class,
                new Intent().putExtra(ExamSignUpActivity.EXAM_ID, examId)).setup().get();
        // Waits for both the button label and the diamond balance, because the make-up dialog text
        // quotes the balance.
        await(() -> !text(centre, R.id.btn_sign_up).isEmpty() && !UserManager.INSTANCE.userDiamondCount().isEmpty());
        return centre;
    }

    /** Answers the shown question with an option (0 = A) and waits for the next one. */
    private static void answer(ExerciseActivity screen, int option) {
        ViewPager pager = screen.findViewById(R.id.exercise_pager);
        // The option is clicked on the fragment of the current page. The 600 ms idle lets the
        // pager move on, as in the 1/5 to 2/5 step below.
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        ((ViewGroup) page.findViewById(R.id.question_options)).getChildAt(option).performClick();
        idleFor(600);
    }

    /** Hands the paper in through the answer card. */
    private static void handIn(ExerciseActivity screen) {
        screen.findViewById(R.id.toolbar_answer_card).performClick();
        // Idling completes the fragment transaction, without which card(screen) has no view.
        shadowOf(Looper.getMainLooper()).idle();
        card(screen).getView().findViewById(R.id.card_submit).performClick();
        confirm("确定要交卷吗？");
    }

    private static AnswerCardExamFragment card(ExerciseActivity screen) {
        return (AnswerCardExamFragment) screen.getSupportFragmentManager().findFragmentByTag("AnswerCardExamFragment");
    }

    @Test
    public void anExamIsSignedUpForAndItsReminderSetAndCleared() {
        start("", "");
        ExamActivity exams = Robolectric.buildActivity(ExamActivity.class).setup().get();
        await(() -> row(exams, R.id.exam_rcy, 1) != null);
        // Row 0 is exam 1, already signed up in the seed, and row 1 is exam 2.
        assertEquals("参与：已报名", text(row(exams, R.id.exam_rcy, 0), R.id.tv_take));
        View second = row(exams, R.id.exam_rcy, 1);
        assertEquals("内科学专项模考", text(second, R.id.title));
        assertEquals("模考类型：专项模考", text(second, R.id.text_title));
        assertEquals("参与：0/1场", text(second, R.id.tv_take));
        second.performClick();
        ExamSignUpActivity centre = open(exams, ExamSignUpActivity.class);
        await(() -> text(centre, R.id.btn_sign_up).equals("免费报名"));
        assertEquals("已有45人报名", text(centre, R.id.tv_people));
        assertEquals(View.GONE, centre.findViewById(R.id.tv_buy).getVisibility());
        assertEquals("未报名", text(row(centre, R.id.exam_recy, 0), R.id.tv_exam_sign_up));

        // Signing up raises the count from 45 to 46 and disables the button.
        centre.findViewById(R.id.btn_sign_up).performClick();
        await(() -> text(centre, R.id.btn_sign_up).equals("等待开考"));
        assertTrue(log.toString().contains("sign-up of user 10001 to exam 2"));
        assertEquals("报名成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(centre.findViewById(R.id.btn_sign_up).isEnabled());
        assertEquals("已有46人报名", text(centre, R.id.tv_people));
        assertEquals("已报名", text(row(centre, R.id.exam_recy, 0), R.id.tv_exam_sign_up));

        CheckBox clock = centre.findViewById(R.id.btn_clock);
        clock.performClick();
        // The reminder flag is kept per exam id in UserManager. The second click turns it off
        // again, which shows both in the log and in the flag.
        await(() -> UserManager.INSTANCE.getJPushRemind("2"));
        assertTrue(log.toString().contains("reminder of exam 2 for user 10001 on"));
        assertEquals(centre.getString(R.string.dialog_info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clock.performClick();
        await(() -> log.toString().contains("reminder of exam 2 for user 10001 off"));
        await(() -> !UserManager.INSTANCE.getJPushRemind("2"));
    }

    @Test
    public void aRunningExamNotSignedUpForShowsItsTipAndAMakeUpWithoutDiamondsGoesToEarnThem() {
        // Removes the seeded user from the sign-ups, so the running exam 1 is shown as not signed
        // up.
        start("\"signUps\": [\"10001\"]", "\"signUps\": []");
        ExamSignUpActivity centre = signUpCentre("1");
        assertEquals("模考进行中", text(centre, R.id.btn_sign_up));
        centre.findViewById(R.id.btn_sign_up).performClick();
        confirm("您未报名本次模考，可参加其他模考");
        assertEquals(ExamActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

        View missed = row(centre, R.id.exam_recy, 0);
        assertEquals("第一单元", text(missed, R.id.tv_center));
        assertEquals(View.VISIBLE, missed.findViewById(R.id.tv_exam_state).getVisibility());
        missed.findViewById(R.id.tv_exam_state).performClick();
        // A make-up costs 20 diamonds against a balance of 0. After the click the positive button
        // reads as a prompt to earn diamonds and opens MakeDiamondActivity.
        AlertDialog dialog = confirm("参加补考需扣除20钻石,当前账户剩余0钻石");
        assertEquals("钻石余额不足,去赚钻石", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(MakeDiamondActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMakeUpExamIsPaidInDiamondsAndTaken() {
        // A balance of 30 covers the 20-diamond make-up, leaving 10, which the reopened centre
        // shows further down.
        start("\"diamondsAmount\": \"0\"", "\"diamondsAmount\": \"30\"");
        ExamSignUpActivity centre = signUpCentre("1");
        row(centre, R.id.exam_recy, 0).findViewById(R.id.tv_exam_state).performClick();
        confirm("参加补考需扣除20钻石,当前账户剩余30钻石");
        await(() -> shadowOf(centre).peekNextStartedActivity() != null);
        Intent makeUp = shadowOf(centre).getNextStartedActivity();
        assertEquals(ExamStartActivity.class.getName(), makeUp.getComponent().getClassName());
        // The make-up opens paper 501, the first session that ended unanswered, with exam type
        // "2".
        assertEquals("501", makeUp.getStringExtra("ARG_PAPER_ID"));
        assertEquals("2", makeUp.getStringExtra("ARG_EXAM_TYPE"));
        com.jallevo.app.qqk.question.exercise.ExamActivity exam =
                Robolectric.buildActivity(com.jallevo.app.qqk.question.exercise.ExamActivity.class, makeUp).setup().get();
        await(() -> text(exam, R.id.toolbar_title).equals("1/5"));
        signUpCentre("1");
        await(() -> UserManager.INSTANCE.userDiamondCount().equals("10"));
    }

    @Test
    public void theTimedExamIsAnsweredPausedAndHandedInForTheServersScore() {
        start("", "");
        ExamSignUpActivity centre = signUpCentre("1");
        assertEquals("模考进行中,进入考场", text(centre, R.id.btn_sign_up));
        centre.findViewById(R.id.btn_sign_up).performClick();
        ExamStartActivity start = open(centre, ExamStartActivity.class);
        assertEquals("已有156人在作答，速来pk", text(start, R.id.fast_subtitle));
        assertTrue(text(start, R.id.cover_time).startsWith("01:"));
        start.findViewById(R.id.fast_start).performClick();
        // 3.6 s of looper time is enough for the countdown to finish the start screen and open the
        // exam.
        idleFor(3600);
        assertTrue(start.isFinishing());
        com.jallevo.app.qqk.question.exercise.ExamActivity exam = open(start, com.jallevo.app.qqk.question.exercise.ExamActivity.class);
        await(() -> text(exam, R.id.toolbar_title).equals("1/5"));

        // Submitting with nothing answered shows a toast and keeps the exam open.
        exam.findViewById(R.id.cover_submit).performClick();
        confirm("确定要交卷吗？");
        assertEquals("您还未作答！", ShadowToast.getTextOfLatestToast());
        assertFalse(exam.isFinishing());

        answer(exam, 1);
        assertEquals("2/5", text(exam, R.id.toolbar_title));
        exam.findViewById(R.id.toolbar_answer_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup grid = card(exam).getView().findViewById(R.id.card_grid);
        // Seven cells make up the grid: a type header, questions 1 to 3, the A2 header at index 4,
        // then questions 4 and 5. Index 1 (answered) is green, index 2 is gray, and clicking index
        // 5 jumps to 4/5.
        assertEquals(7, grid.getChildCount());
        assertEquals("A2型题", ((TextView) grid.getChildAt(4)).getText().toString());
        assertEquals(Color.GREEN, ((TextView) grid.getChildAt(1)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) grid.getChildAt(2)).getCurrentTextColor());
        grid.getChildAt(5).performClick();
        assertEquals("4/5", text(exam, R.id.toolbar_title));
        answer(exam, 0);

        // Tapping the timer pauses the exam behind a cover until cover_continue is tapped.
        exam.findViewById(R.id.toolbar_timer).performClick();
        assertEquals(View.VISIBLE, exam.findViewById(R.id.exercise_cover).getVisibility());
        assertTrue(text(exam, R.id.cover_time).startsWith("01:"));
        exam.findViewById(R.id.cover_continue).performClick();
        assertEquals(View.GONE, exam.findViewById(R.id.exercise_cover).getVisibility());

        handIn(exam);
        // The score comes from the server: 2 of 5 for the two answers given.
        await(() -> log.toString().contains("paper 502 by user 10001: 2 of 5 in"));
        ExamReportActivity report = open(exam, ExamReportActivity.class);
        await(() -> text(report, R.id.tv_score).equals("2"));
        assertEquals("总分：5分", text(report, R.id.tv_total_score));
        assertEquals("本期考生: 3人", text(report, R.id.tv_student_num));
        assertEquals("4分", text(report, R.id.tv_high_score));
        // Three examinees scored 4, 2 and 2 (this user), giving an average of 8/3 ≈ 2.67, shown as
        // 2.7. The rank shows "--".
        assertEquals("2.7分", text(report, R.id.tv_average_score));
        assertEquals("--", text(report, R.id.tv_rank));
        assertEquals("套卷模考", text(report, R.id.tv_exam_type));
        // The bottom bar is hidden for this mock exam but shown for the VIP reports below.
        assertEquals(View.GONE, report.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void timeRunningOutHandsThePaperIn() {
        start("", "");
        // ARG_END_TIMESTAMP is in seconds, now plus 2, so the exam runs out almost at once.
        Intent intent = new Intent().putExtra("ARG_EXAM_ID", "1").putExtra("ARG_PAPER_ID", "502")
                .putExtra("ARG_EXAM_TYPE", "1").putExtra("ARG_END_TIMESTAMP", System.currentTimeMillis() / 1000 + 2);
        com.jallevo.app.qqk.question.exercise.ExamActivity exam =
                Robolectric.buildActivity(com.jallevo.app.qqk.question.exercise.ExamActivity.class, intent).setup().get();
        await(() -> text(exam, R.id.toolbar_title).equals("1/5"));
        answer(exam, 0);
        // Each round advances the looper one second and sleeps 100 ms of real time so the server
        // can record the submission. It stops once paper 502 appears in the log, after at most 40
        // rounds.
        for (int i = 0; i < 40 && !log.toString().contains("paper 502"); i++) {
            idleFor(1000);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(log.toString().contains("paper 502 by user 10001: 0 of 5 in"));
        await(() -> shadowOf(exam).peekNextStartedActivity() != null);
    }

    @Test
    public void anExamOpenedWithoutItsPaperCloses() {
        start("", "");
        // With no extras there is no paper, and the activity finishes during setup.
        com.jallevo.app.qqk.question.exercise.ExamActivity exam =
                Robolectric.buildActivity(com.jallevo.app.qqk.question.exercise.ExamActivity.class, new Intent()).setup().get();
        assertTrue(exam.isFinishing());
    }

    @Test
    public void aDonePapersReportShowsItsKnowledgePointsAnalysesShareAndRedo() {
        start("", "");
        VipExamActivity papers = Robolectric.buildActivity(VipExamActivity.class,
                new Intent().putExtra(VipExamActivity.COURSE_ID, "201")).setup().get();
        // Row 1 is paper 602, the one already done.
        await(() -> row(papers, R.id.rcy_vip_test, 1) != null);
        row(papers, R.id.rcy_vip_test, 1).performClick();
        ExamReportActivity report = open(papers, ExamReportActivity.class);
        await(() -> text(report, R.id.tv_score).equals("2"));
        // Rank 2 of the 2 examinees, with a score of 2.
        assertEquals("2", text(report, R.id.tv_rank));
        assertEquals("本期考生: 2人", text(report, R.id.tv_student_num));
        assertEquals(View.VISIBLE, report.findViewById(R.id.ll_bottom).getVisibility());
        // The knowledge-point list is the first child of ll_container and is laid out by hand, as
        // row does.
        RecyclerView tree = (RecyclerView) ((ViewGroup) report.findViewById(R.id.ll_container)).getChildAt(0);
        tree.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        tree.layout(0, 0, 480, 2000);
        assertEquals(2, tree.getAdapter().getItemCount());
        View site = tree.getLayoutManager().findViewByPosition(1);
        assertEquals("肺炎", text(site, R.id.tv_title));
        assertEquals("得分1分", text(site, R.id.tv_score));
        assertEquals("得分率33%", text(site, R.id.tv_percent));

        report.findViewById(R.id.tv_all_question).performClick();
        ReportParseActivity all = open(report, ReportParseActivity.class);
        // All analyses cover the four questions of paper 602. Wrong ones shows 1/1: question 2008
        // is included, while the empty 2009 is not.
        await(() -> text(all, R.id.toolbar_title).equals("1/4"));
        report.findViewById(R.id.tv_error_question).performClick();
        ReportParseActivity wrong = open(report, ReportParseActivity.class);
        await(() -> text(wrong, R.id.toolbar_title).equals("1/1"));

        // Sharing shows the QR panel and hides the bottom bar. WeChat is installed after the 400
        // ms idle so its share entry can be clicked, and both views are restored afterwards.
        report.findViewById(R.id.iv_right).performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.rl_qr).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.ll_bottom).getVisibility());
        idleFor(400);
        shadowOf(Looper.getMainLooper()).idle();
        StandInScreenTest.installWeChat(report);
        report.getSupportFragmentManager().findFragmentByTag("ShareListDialogFragment").getView()
                .findViewById(R.id.share_wechat).performClick();
        await(() -> report.findViewById(R.id.rl_qr).getVisibility() == View.GONE
                && report.findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE);

        // Redo reopens the same paper with a length of 60, compared with 90 for paper 601 below.
        // The report then finishes.
        report.findViewById(R.id.tv_again_question).performClick();
        Intent redo = shadowOf(report).getNextStartedActivity();
        assertEquals(VipExamPageActivity.class.getName(), redo.getComponent().getClassName());
        assertEquals("602", redo.getStringExtra(VipExamPageActivity.PAPER_ID));
        assertEquals(60L, redo.getLongExtra(VipExamPageActivity.EXAM_LENGTH, 0));
        assertTrue(report.isFinishing());
    }

    @Test
    public void aVipPaperIsTakenFromTheVipTabAndScored() {
        start("", "");
        // VipFragment is hosted in a bare activity. commitNow makes its view exist before the
        // await.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VipFragment tab = new VipFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // Waits until row 0 is the course-title view.
        await(() -> row(host, R.id.vip_list, 0).getId() == R.id.vip_course_title);
        assertEquals("临床执业医师VIP押题班", text(row(host, R.id.vip_list, 0), R.id.vip_course_title));
        row(host, R.id.vip_list, 0).performClick();
        VipExamActivity papers = open(host, VipExamActivity.class);
        await(() -> row(papers, R.id.rcy_vip_test, 1) != null);
        assertEquals("临床执业医师VIP押题班", text(papers, R.id.tv_title_info));
        View first = row(papers, R.id.rcy_vip_test, 0);
        assertEquals("VIP押题卷（一）", text(first, R.id.tv_exam_title));
        assertEquals("易错题：2", text(first, R.id.tv_exam_info));
        assertEquals("0人已做题", text(first, R.id.tv_exam_info_1));
        first.performClick();
        VipExamPageActivity page = open(papers, VipExamPageActivity.class);
        await(() -> text(page, R.id.toolbar_title).equals("1/5"));
        assertEquals("01:30:00", text(page, R.id.toolbar_timer));

        // Tapping the timer pauses it: after 3 s the cover still shows 01:30:00. After continuing,
        // 2 s more brings the timer to 01:29:58.
        page.findViewById(R.id.toolbar_timer).performClick();
        idleFor(3000);
        assertEquals("01:30:00", text(page, R.id.cover_time));
        page.findViewById(R.id.cover_continue).performClick();
        idleFor(2000);
        assertEquals("01:29:58", text(page, R.id.toolbar_timer));

        answer(page, 1);
        handIn(page);
        await(() -> log.toString().contains("paper 601 by user 10001: 1 of 5 in"));
        ExamReportActivity report = open(page, ExamReportActivity.class);
        await(() -> text(report, R.id.tv_score).equals("1"));
        assertEquals(View.VISIBLE, report.findViewById(R.id.ll_bottom).getVisibility());
        report.findViewById(R.id.tv_again_question).performClick();
        // 90 matches the 01:30:00 timer of paper 601.
        assertEquals(90L, shadowOf(report).getNextStartedActivity().getLongExtra(VipExamPageActivity.EXAM_LENGTH, 0));
    }

    @Test
    public void screensReturnedToShowTheirListOnceAndTheStartedExamAndALeftCountdownOpensNothing() {
        // exam2 matches the end of exam 2's last session. The replacement closes exam 2 with the
        // user signed up, then appends nine copies of an exam with id 3 on paper 503, giving 11
        // exams in all.
        String exam2 = "86400, \"end\": 93600, \"costDiamond\": \"10\"}]", signedUp = ", \"signUps\": [\"10001\"]}";
        start(exam2 + "}", exam2 + signedUp + (", {\"id\": \"3\", \"title\": \"模考\", \"type\": \"0\", \"courseId\": \"0\", "
                + "\"analysis\": \"\", \"price\": \"0\", \"signUpTip\": \"\", \"helpUrl\": \"\", \"baseCount\": \"0\", "
                + "\"virtualCount\": \"0\", \"sessions\": [{\"paperId\": \"503\", \"title\": \"\", \"start\": " + exam2 + "}").repeat(9));
        ActivityController<ExamSignUpActivity> centre = Robolectric.buildActivity(ExamSignUpActivity.class,
                new Intent().putExtra(ExamSignUpActivity.EXAM_ID, "2")).setup();
        await(() -> text(centre.get(), R.id.btn_sign_up).equals("等待开考"));
        assertFalse(centre.get().findViewById(R.id.btn_sign_up).isEnabled());

        ActivityController<ExamActivity> all = Robolectric.buildActivity(ExamActivity.class).setup();
        RecyclerView exams = all.get().findViewById(R.id.exam_rcy);
        // rows is the adapter's data list, so its size is polled directly.
        List<?> rows = ((BaseQuickAdapter<?, ?>) exams.getAdapter()).getData();
        await(() -> exams.getAdapter().getItemCount() == 11);
        exams.scrollToPosition(10);
        // Laying the list out with row 10 in view binds the last row, after which the list is
        // awaited to hold 11.
        row(all.get(), R.id.exam_rcy, 10);
        await(() -> rows.size() == 11);
        // Returning to the screen reloads the list. It ends at 10 rows, not 21 or 22, so the
        // earlier rows were replaced rather than added to.
        all.pause().stop().restart().resume();
        await(() -> rows.size() != 11);
        assertEquals(10, rows.size());

        // Its session has begun.
        backend.stop();
        // The session start becomes -60 (substring(5) drops the original start value), so the exam
        // has begun. Sign-up is kept.
        start(exam2 + "}", "-60" + exam2.substring(5) + signedUp);
        // On return the centre queries again and enables entry.
        centre.pause().stop().restart().resume();
        await(() -> text(centre.get(), R.id.btn_sign_up).equals("模考进行中,进入考场"));
        assertTrue(centre.get().findViewById(R.id.btn_sign_up).isEnabled());
        centre.get().findViewById(R.id.btn_sign_up).performClick();
        ActivityController<ExamStartActivity> countdown = Robolectric.buildActivity(ExamStartActivity.class,
                shadowOf(centre.get()).getNextStartedActivity()).setup();
        // Tapping start and then back, then destroying the countdown, must leave no exam opened
        // even after 3.6 s of looper time.
        countdown.get().findViewById(R.id.fast_start).performClick();
        countdown.get().findViewById(R.id.toolbar_back).performClick();
        countdown.pause().stop().destroy();
        idleFor(3600);
        assertNull(shadowOf(countdown.get()).getNextStartedActivity());
    }
}
