/*
 * Robolectric tests that open each question-pager screen with the string extras it expects and
 * drive it by clicking views, against a Backend started in-process. Each test instance gets its
 * own Backend on a free port, with its address published as the qqk.api.url property, and is
 * logged in before the test runs. The shared await helper drains the main looper until a condition
 * holds, so asynchronous API callbacks can land. Outcomes are checked in four places: toolbar
 * text, page views, started intents and result codes, and the lines the Backend appends to log.
 */
package com.jallevo.app.qqk.question.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import backend.Backend;
import com.jallevo.app.qqk.R;
import com.jallevo.app.qqk.crypto.ApiClient;
import com.jallevo.app.qqk.crypto.QuestionShareSigner;
import com.jallevo.app.qqk.question.CorrectionActivity;
import com.jallevo.app.qqk.user.UserManager;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The question pager's screens, started with the extras their entry screens give, against the backend
 * stand-in in-process; the seeded user 13800000000 has one record: 2001 answered right (B), 2002 wrong (A).
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionPracticeTest {

    /**
     * The Backend appends one line per handled request here, and logged() searches it, so a test
     * can check what actually reached the server.
     */
    private final StringBuilder log = new StringBuilder();
    /**
     * JUnit creates a new instance for every test method, so each test gets fresh data loaded from
     * the JSON file and an empty log.
     */
    private final Backend backend = new Backend("stubs/backend/data.json", log);

    @Before
    public void logIn() {
        // Port 0 lets start pick a free port, and the address it returns is set as the property
        // before the login below issues the first API call.
        System.setProperty("qqk.api.url", backend.start(0));
        signIn();
    }

    /** Logs the seeded user in. */
    public static void signIn() {
        AtomicReference<String> done = new AtomicReference<>();
        // The failure and third callbacks do nothing, so a refused login only shows up as await's
        // assertion failing after its roughly five-second budget.
        ApiClient.LoginApi.INSTANCE.login("13800000000", "123456", "",
                r -> { UserManager.INSTANCE.setUserInfo(r); done.set("ok"); return Unit.INSTANCE; },
                (c, m) -> Unit.INSTANCE, () -> Unit.INSTANCE);
        // Blocks until the success callback runs; the callback can only run inside await, while
        // the main looper is drained.
        await(() -> done.get() != null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The condition is checked before each round, so a condition that already holds returns
     * without idling; otherwise it runs up to 500 rounds of draining the main looper and sleeping
     * 10 ms, about five seconds, before the final assertion fails the test.
     */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // await declares no checked exception, so an interrupt is rethrown as an
                // AssertionError, which also fails the test.
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Advances the paused main looper's clock by millis and runs everything due by then;
     * idleFor(0) runs only what is already due, such as work posted by a click.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Extras come in key, value pairs, so "ARG_ID", "1011" becomes putExtra("ARG_ID", "1011");
     * every value is a String, including numbers like "1"; an odd count throws on the last key;
     * setup() drives the activity through create, start and resume.
     */
    private static <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The current question's page. */
    private static View page(Activity screen) {
        ViewPager pager = screen.findViewById(R.id.exercise_pager);
        // The cast assumes the pager's adapter is a FragmentStatePagerAdapter, and getView is null
        // until that fragment's view exists.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static void answer(Activity screen, String key) {
        ViewGroup options = page(screen).findViewById(R.id.question_options);
        // Only the first letter is used, as an offset from 'A', so "A" picks child 0 and "C" picks
        // child 2.
        options.getChildAt(key.charAt(0) - 'A').performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean logged(String line) {
        return log.toString().contains(line);
    }

    @Test
    public void chapterPracticeAnswersCollectsCorrectsSharesAndSubmits() {
        ChapterActivity screen = start(ChapterActivity.class, "ARG_ID", "1011", "ARG_TITLE", "冠心病",
                "ARG_PARENT_TITLE", "心血管系统", "ARG_TYPE", "1", "ARG_TOTAL_COUNT", "3");
        // The test expects this chapter to open on the last of its three questions; the title is
        // only set once the questions have loaded, hence the wait.
        await(() -> text(screen, R.id.toolbar_title).equals("3/3"));
        assertEquals(View.GONE, screen.findViewById(R.id.toolbar_question).getVisibility());

        // Answering wrong with A reveals the toolbar button and the analysis block, and the
        // analysis names B as the correct key next to the chosen A.
        answer(screen, "A");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.toolbar_question).getVisibility());
        View parse = page(screen).findViewById(R.id.question_parse);
        assertEquals(View.VISIBLE, parse.getVisibility());
        assertEquals("正确答案：B，你的答案：A", ((TextView) parse.findViewById(R.id.question_answer)).getText().toString());

        screen.findViewById(R.id.bottom_answer_card).performClick();
        // The click shows the answer card dialog; idling lets it be added before it is looked up
        // by tag.
        idleFor(0);
        DialogFragment card = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("AnswerCardFragment");
        ((ViewGroup) card.getView().findViewById(R.id.card_grid)).getChildAt(0).performClick();
        idleFor(0);
        assertEquals("1/3", text(screen, R.id.toolbar_title));

        screen.findViewById(R.id.bottom_collect).performClick();
        assertEquals("已收藏", text(screen, R.id.bottom_collect));
        AtomicReference<String> collected = new AtomicReference<>();
        // Each round queries the collect list of chapter 1011, then idles 50 ms so the reply can
        // arrive; the check passes once the first item's id is 2001, the question shown after
        // jumping to 1/3.
        await(() -> {
            ApiClient.QuestionApi.INSTANCE.getCollectList("1011", l -> { collected.set(l.isEmpty() ? null : l.get(0).getId()); return Unit.INSTANCE; }, () -> Unit.INSTANCE);
            idleFor(50);
            return "2001".equals(collected.get());
        });

        screen.findViewById(R.id.toolbar_more).performClick();
        idleFor(0);
        // The share dialog receives its link in its arguments; the expected path ends in the id
        // signed by QuestionShareSigner.
        String url = screen.getSupportFragmentManager().findFragmentByTag("ShareListDialogFragment").getArguments().getString("url");
        // The server's own address (fetched once a run, so possibly an earlier test's server).
        assertTrue(url.matches("http://localhost:\\d+/share/question/2001/" + QuestionShareSigner.INSTANCE.signQuestionId("2001")));

        screen.findViewById(R.id.bottom_correction).performClick();
        // getNextStartedActivity consumes the intent, which is then used to build the correction
        // screen by hand.
        Intent correction = shadowOf(screen).getNextStartedActivity();
        assertEquals(CorrectionActivity.class.getName(), correction.getComponent().getClassName());
        CorrectionActivity form = Robolectric.buildActivity(CorrectionActivity.class, correction).setup().get();
        form.findViewById(R.id.correction_submit).performClick();
        // An empty submission is refused with a toast, and the screen stays open until text is
        // entered.
        await(() -> "请填写纠错内容".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) form.findViewById(R.id.correction_content)).setText("选项B有错别字");
        form.findViewById(R.id.correction_submit).performClick();
        await(form::isFinishing);
        assertTrue(logged("correction of question 2001 by user 10001: 选项B有错别字"));

        screen.findViewById(R.id.toolbar_back).performClick();
        // Leaving the pager submits the practice record, which the Backend logs with its right,
        // wrong and empty counts.
        await(() -> logged("record 2 (1) by user 10001: 1 right, 2 wrong, 0 empty"));
    }

    @Test
    public void aChapterWithoutQuestionsReturnsEmptyToItsTree() {
        ChapterActivity screen = start(ChapterActivity.class, "ARG_ID", "1099", "ARG_TITLE", "空章节",
                "ARG_TYPE", "1", "ARG_TOTAL_COUNT", "0");
        // With a total of 0 the screen finishes by itself and reports RESULT_EMPTY to its caller.
        await(screen::isFinishing);
        assertEquals(ChapterActivity.RESULT_EMPTY, shadowOf(screen).getResultCode());
    }

    @Test
    public void collectedQuestionsAreReviewedAndUncollected() {
        AtomicReference<String> done = new AtomicReference<>();
        // Collects question 2005 first, so chapter 1012's collect list has exactly one question
        // when the screen opens.
        ApiClient.QuestionApi.INSTANCE.collect("2005", () -> { done.set("ok"); return Unit.INSTANCE; });
        await(() -> done.get() != null);

        CollectActivity screen = start(CollectActivity.class, "ARG_ID", "1012", "ARG_TITLE", "高血压", "ARG_PARENT_TITLE", "心血管系统");
        await(() -> text(screen, R.id.toolbar_title).equals("1/1"));
        assertEquals("高血压", ((TextView) page(screen).findViewById(R.id.question_point)).getText().toString());
        screen.findViewById(R.id.bottom_collect).performClick();
        assertEquals("收藏", text(screen, R.id.bottom_collect));

        // Reopening with the same intent finds the list empty, which shows that the uncollect
        // click reached the server.
        CollectActivity again = Robolectric.buildActivity(CollectActivity.class, screen.getIntent()).setup().get();
        await(again::isFinishing);
        assertEquals(CollectActivity.RESULT_EMPTY, shadowOf(again).getResultCode());
    }

    @Test
    public void aChaptersWrongQuestionsAreReviewedAndCleaned() {
        // Here ARG_TYPE carries the string "TYPE_ERROR_BOOK" rather than a number.
        ErrorBookActivity screen = start(ErrorBookActivity.class, "ARG_ID", "1011", "ARG_TITLE", "冠心病",
                "ARG_PARENT_TITLE", "心血管系统", "ARG_TYPE", "TYPE_ERROR_BOOK");
        await(() -> text(screen, R.id.toolbar_title).equals("1/1"));
        assertEquals(View.VISIBLE, page(screen).findViewById(R.id.question_parse).getVisibility());

        // Deleting the chapter's only wrong question leaves nothing to show, so the screen
        // finishes with RESULT_EMPTY.
        screen.findViewById(R.id.bottom_delete).performClick();
        await(screen::isFinishing);
        assertEquals(ErrorBookActivity.RESULT_EMPTY, shadowOf(screen).getResultCode());
    }

    @Test
    public void fastEstimateCountsRightWrongAndEmptyAndSubmits() {
        // Started without extras; the toolbar count of 5 signals that the questions have loaded.
        FastActivity screen = start(FastActivity.class);
        await(() -> text(screen, R.id.toolbar_count).equals("5"));
        answer(screen, "B");
        idleFor(500);
        answer(screen, "A");
        idleFor(500);
        answer(screen, "A");
        idleFor(500);
        assertEquals("2", text(screen, R.id.toolbar_step));
        // Two 41-second advances move the looper clock far enough for the screen to end the run on
        // its own and start the report, with two questions still unanswered.
        idleFor(41000);
        assertEquals("1", text(screen, R.id.toolbar_count));
        idleFor(41000);

        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(FastReportActivity.class.getName(), report.getComponent().getClassName());
        // Three answers out of five give 2 right (B, then A), 1 wrong and 2 empty.
        await(() -> logged("(fast) by user 10001: 2 right, 1 wrong, 2 empty"));
        FastReportActivity result = Robolectric.buildActivity(FastReportActivity.class, report).setup().get();
        // The asserted 40 equals 2 right × 100 / 5 questions.
        assertEquals("40", text(result, R.id.report_score));
        assertEquals("答对 2 题", text(result, R.id.report_right));
        assertEquals("答错 1 题", text(result, R.id.report_wrong));
        assertEquals("未答 2 题", text(result, R.id.report_empty));
    }

    @Test
    public void aLevelOfFifteenWithNineRightEarnsOneSunbeam() {
        LevelActivity screen = start(LevelActivity.class, "ARG_ID", "1", "ARG_TITLE", "第一关");
        await(() -> text(screen, R.id.toolbar_count).equals("15"));
        // One key per question, 15 in all, which the test name says score 9 right; the 500 ms idle
        // after each answer lets the pager move on.
        String keys = "BBBCBDABCABAAAC";
        for (char key : keys.toCharArray()) {
            answer(screen, String.valueOf(key));
            idleFor(500);
        }
        // The report is already started after the fifteenth answer, with no timer involved.
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(LevelReportActivity.class.getName(), report.getComponent().getClassName());
        await(() -> logged("(level1) by user 10001: 9 right, 6 wrong, 0 empty"));
        LevelReportActivity result = Robolectric.buildActivity(LevelReportActivity.class, report).setup().get();
        assertEquals("1", text(result, R.id.report_points));
        assertEquals("答对 9 题", text(result, R.id.report_right));
    }

    @Test
    public void anAnswerHistoryRecordAndAReportsWrongAnalysisAreReviewed() {
        HistoryRecordActivity history = start(HistoryRecordActivity.class, "ARG_HISTORY_ID", "1");
        // History record 1 holds two questions, and the analysis shows at once when it is opened.
        await(() -> text(history, R.id.toolbar_title).equals("1/2"));
        assertEquals(View.VISIBLE, page(history).findViewById(R.id.question_parse).getVisibility());
        history.findViewById(R.id.bottom_parse).performClick();
        // The parse button narrows the pager to the one wrongly answered question, so the title
        // drops to 1/1 and the answer card holds a single cell.
        assertEquals("1/1", text(history, R.id.toolbar_title));
        history.findViewById(R.id.bottom_answer_card).performClick();
        idleFor(0);
        DialogFragment card = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("AnswerCardFragment");
        assertEquals(1, ((ViewGroup) card.getView().findViewById(R.id.card_grid)).getChildCount());

        Intent intent = new Intent().putExtra(ReportParseActivity.PAPER_ID, "1")
                .putExtra(ReportParseActivity.QUESTION_TYPE, ReportParseActivity.QUESTION_ERROR_PARSE);
        // Opens the wrong-answer analysis of paper 1, built from the activity's own extra keys and
        // constants.
        ReportParseActivity parse = Robolectric.buildActivity(ReportParseActivity.class, intent).setup().get();
        await(() -> text(parse, R.id.toolbar_title).equals("1/1"));
        assertTrue(((TextView) page(parse).findViewById(R.id.question_title)).getText().toString().contains("典型心绞痛"));
    }

    @Test
    public void aHistoryRecordWithoutItsIdIsRefused() {
        // With no ARG_HISTORY_ID, the screen shows the toast and is already finishing by the end
        // of setup, so no wait is needed.
        HistoryRecordActivity history = start(HistoryRecordActivity.class);
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(history.isFinishing());
    }
}
