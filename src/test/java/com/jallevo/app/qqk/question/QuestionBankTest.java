/*
 * Hosts QuestionBankFragment in a bare FragmentActivity against an in-process Backend, whose
 * request log shows what the app sent. Before each test, openTheTab starts the backend on a copy
 * of the seed data with 10 diamonds and puts its URL in the qqk.api.url property. It then signs
 * in, picks the first lesson, adds the fragment and sends event 10, waiting until the count shows.
 * Tests tap an entry, take the intent the host recorded and build the next screen from it with
 * open. Most checks wait with await because data arrives asynchronously, and tearDown stops the
 * backend.
 */
package com.jallevo.app.qqk.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jallevo.app.qqk.question.exercise.QuestionPracticeTest.await;
import static com.jallevo.app.qqk.question.exercise.QuestionPracticeTest.signIn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import backend.Backend;
import com.github.mikephil.charting.charts.LineChart;
import com.jallevo.app.qqk.R;
import com.jallevo.app.qqk.app.BaseDataCallback;
import com.jallevo.app.qqk.crypto.ApiClient;
import com.jallevo.app.qqk.network.ExerciseAnswerModel;
import com.jallevo.app.qqk.payment.MakeDiamondActivity;
import com.jallevo.app.qqk.question.exercise.ChapterActivity;
import com.jallevo.app.qqk.question.exercise.CollectActivity;
import com.jallevo.app.qqk.question.exercise.ErrorBookActivity;
import com.jallevo.app.qqk.question.exercise.FastActivity;
import com.jallevo.app.qqk.question.exercise.HistoryRecordActivity;
import com.jallevo.app.qqk.question.exercise.LevelActivity;
import com.jallevo.app.qqk.question.vip.VipErrorActivity;
import com.jallevo.app.qqk.user.UserManager;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The question bank tab in a host activity, against the backend stand-in in-process. The seeded user 13800000000
 * (goal 4: lessons 内科学, 12 questions, and 外科学, 3) has answered 2001 right and 2002 wrong; the hot-site
 * questions are 2002, 2005, 2008, 2011 and 2014. Here the user holds 10 diamonds, what a level jump costs.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionBankTest {

    /**
     * The backend writes its request log here; one test waits for a line in it to know that a
     * practice record reached the server.
     */
    private final StringBuilder log = new StringBuilder();
    /**
     * JUnit makes a new instance for each test, so each test gets its own backend on fresh data
     * from withDiamonds.
     */
    private final Backend backend = new Backend(withDiamonds(), log);
    private ActivityController<FragmentActivity> host;
    private View bank;

    @Before
    public void openTheTab() {
        // The backend URL is set before signIn and before any screen exists.
        System.setProperty("qqk.api.url", backend.start(0));
        signIn();
        // Lesson index 0 opens the tab on 内科学, with its 12 questions.
        UserManager.INSTANCE.setExamTwoLessonIndex(0);

        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        QuestionBankFragment fragment = new QuestionBankFragment();
        // commitNow adds the fragment synchronously, so getView is non-null on the next line.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        bank = fragment.getView();
        // What the home screen does at its start: load the goal's lessons (event 11 follows)
        BaseDataCallback.INSTANCE.handleMessage(Message.obtain(null, 10));
        // 2 answered (2001 and 2002) of the lesson's 12.
        await(() -> text(bank, R.id.question_count).equals("已做 2 / 12 题"));
    }

    /**
     * Copies the seed data to a temp file with the balance changed from 0 to 10; replace matches
     * the exact text, spacing included, so a differently spaced seed leaves the balance at 0.
     */
    private static String withDiamonds() {
        try {
            Path data = Files.createTempFile("data", ".json");
            Files.writeString(data, Files.readString(Path.of("stubs/backend/data.json"))
                    .replace("\"diamondsAmount\": \"0\"", "\"diamondsAmount\": \"10\""));
            return data.toString();
        } catch (IOException e) {
            // The method runs from a field initializer, which cannot throw a checked exception, so
            // IOException is wrapped unchecked.
            throw new UncheckedIOException(e);
        }
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Taps an entry of the tab; returns the screen it starts, set up. */
    private Activity tap(int entry, Class<? extends Activity> screen) {
        // The tap only records an intent on the host, and open turns it into a running screen.
        bank.findViewById(entry).performClick();
        return open(host.get(), screen);
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the next started intent targets the expected class, then builds that class
        // from the intent so its extras reach the new screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A row of the chapter tree that the screen shows, laid out. */
    private static View row(Activity screen, int position) {
        // The tree is the first child of exercise_frame; measuring and laying it out at a fixed
        // 480 by 2000 attaches its rows, since findViewByPosition returns null for rows not laid
        // out.
        RecyclerView list = (RecyclerView) ((ViewGroup) screen.findViewById(R.id.exercise_frame)).getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A level's page, shown. */
    private static View page(Activity levels, int position) {
        ViewPager pager = levels.findViewById(R.id.level_pager);
        // Switches without animation and lets 100 ms of looper time pass so the page exists; each
        // page is found by its position as tag.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return pager.findViewWithTag(position);
    }

    private Activity levels() {
        ViewGroup groups = bank.findViewById(R.id.level_groups);
        await(() -> groups.getChildCount() == 1);
        groups.getChildAt(0).performClick();
        Activity levels = open(host.get(), ExerciseLevelActivity.class);
        // Returns only once page 0 exists, since level pages appear after their data.
        await(() -> page(levels, 0) != null);
        return levels;
    }

    private float minutes(int day) {
        LineChart chart = bank.findViewById(R.id.study_chart);
        // -1 means no chart data yet, so waits on 60 or 0 stay false until data arrives; index 6
        // is today, as the chart test's label check shows.
        return chart.getData() == null ? -1 : chart.getData().getDataSets().get(0).getValues().get(day).getY();
    }

    @Test
    public void theChartAndCountsFollowThePickedLesson() {
        ViewGroup lessons = bank.findViewById(R.id.lesson_list);
        assertEquals("内科学", ((TextView) lessons.getChildAt(0)).getText().toString());
        // Day 3 holds 60 minutes while lesson 41 is picked.
        await(() -> minutes(3) == 60);
        assertEquals("41", UserManager.INSTANCE.getExamLessonId());

        // The second lesson reloads the count (0 of 3), the chart (day 3 drops to 0) and the
        // stored lesson id and index.
        lessons.getChildAt(1).performClick();
        await(() -> text(bank, R.id.question_count).equals("已做 0 / 3 题"));
        await(() -> minutes(3) == 0);
        assertEquals("42", UserManager.INSTANCE.getExamLessonId());
        assertEquals(1, QuestionBankFragment.getLessonIndex());
    }

    @Test
    public void aSectionOfTheChapterTreeIsPractisedAndTheCountsFollow() throws InterruptedException {
        Activity chapters = tap(R.id.bank_chapter, ExerciseChapterActivity.class);
        assertEquals("章节练习", text(chapters, R.id.toolbar_title));
        await(() -> text(chapters, R.id.exercise_question_count).equals("共 12 题"));
        assertEquals("2/6", text(row(chapters, 0), R.id.item_count));
        // Tapping the chapter row expands it, so row 1 becomes its first section.
        row(chapters, 0).performClick();
        View section = row(chapters, 1);
        assertEquals("冠心病", text(section, R.id.item_title));
        assertEquals("答对 1", text(section, R.id.item_count_yes));
        assertEquals("答错 1", text(section, R.id.item_count_no));
        assertEquals("未做 1", text(section, R.id.item_count_nil));

        // The host is paused while the practice screen is in front and resumed after it, so the
        // tab goes through a resume before its counts are read.
        host.pause();
        section.performClick();
        ChapterActivity practice = open(chapters, ChapterActivity.class);
        await(() -> text(practice, R.id.toolbar_title).equals("3/3"));
        // Over a second of real time passes before answering; the chart later counts this practice
        // as one started minute.
        Thread.sleep(1100);
        ViewPager pager = practice.findViewById(R.id.exercise_pager);
        // getItem on the adapter gives the current page's fragment, whose view holds the options;
        // option index 1 is tapped.
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        ((ViewGroup) page.findViewById(R.id.question_options)).getChildAt(1).performClick();
        // Leaving through back sends the record: the section's 1 right plus the new answer make 2
        // right, with 1 wrong unchanged.
        practice.findViewById(R.id.toolbar_back).performClick();
        await(() -> log.toString().contains("record 2 (1) by user 10001: 2 right, 1 wrong, 0 empty"));

        host.resume();
        // 2 + 1 newly answered = 3 of 12.
        await(() -> text(bank, R.id.question_count).equals("已做 3 / 12 题"));
        // The chart counts the practice's time on today, a started minute as one.
        await(() -> minutes(6) == 1);
        ViewGroup history = bank.findViewById(R.id.history_list);
        // The newest of two history entries comes first, and its id "2" is passed to
        // HistoryRecordActivity.
        await(() -> history.getChildCount() == 2);
        assertEquals("章节练习：答对 2 题，共 3 题", ((TextView) history.getChildAt(0)).getText().toString());
        history.getChildAt(0).performClick();
        assertEquals("2", shadowOf(host.get()).getNextStartedActivity().getStringExtra(HistoryRecordActivity.ARG_HISTORY_ID));
    }

    @Test
    public void theHotSiteTreeCountsOnlyHotSiteQuestionsAndOpensTheirErrorBook() {
        Activity chapters = tap(R.id.bank_hot_site, ExerciseChapterActivity.class);
        assertEquals("易考易错题", text(chapters, R.id.toolbar_title));
        await(() -> text(chapters, R.id.exercise_question_count).equals("共 4 题"));
        assertEquals("1/2", text(row(chapters, 0), R.id.item_count));

        // iv_right opens the error book of the hot-site questions as VipErrorActivity.
        chapters.findViewById(R.id.iv_right).performClick();
        VipErrorActivity errors = open(chapters, VipErrorActivity.class);
        await(() -> ((ViewGroup) errors.findViewById(R.id.exercise_frame)).getChildCount() == 1);
        assertEquals("1/6", text(row(errors, 0), R.id.item_count));
        assertEquals("0/6", text(row(errors, 1), R.id.item_count));
    }

    @Test
    public void theFastEstimateStartsAfterItsCountdown() {
        Activity intro = tap(R.id.bank_fast, ExerciseFastActivity.class);
        intro.findViewById(R.id.fast_start).performClick();
        // After 1 s the countdown shows; 3 s later (4 s in all) FastActivity has started and the
        // intro is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, intro.findViewById(R.id.fast_count).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(FastActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertFalse(UserManager.INSTANCE.getTotalInfoVisible());

        // Started, then left before the countdown ends: nothing follows.
        ActivityController<ExerciseFastActivity> left = Robolectric.buildActivity(ExerciseFastActivity.class).setup();
        left.get().findViewById(R.id.fast_start).performClick();
        left.get().findViewById(R.id.toolbar_back).performClick();
        // The screen is left and destroyed before the countdown ends; 4 s of looper time, enough
        // for it to end, then pass, yet nothing is started.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void theErrorBookOpensASectionsReviewAndAnEmptyCollectionSaysSo() throws InterruptedException {
        // Left before its tree arrives.
        ExerciseCenterFragment left = ExerciseCenterFragment.newInstance("TYPE_ERROR_BOOK");
        // Added and removed at once, the fragment's request is still in flight; 500 ms of real
        // time lets the reply arrive, and idling the looper runs its callback against the removed
        // fragment, which must pass without an exception.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, left).commitNow();
        host.get().getSupportFragmentManager().beginTransaction().remove(left).commitNow();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        Activity book = tap(R.id.bank_error_book, ExerciseCenterActivity.class);
        assertEquals("错题本", text(book, R.id.toolbar_title));
        await(() -> ((ViewGroup) book.findViewById(R.id.exercise_frame)).getChildCount() == 1);
        assertEquals("1/6", text(row(book, 0), R.id.item_count));
        // Expanding the first chapter shows a section with 1 wrong answer, and opening it starts a
        // review of one question, 1/1.
        row(book, 0).performClick();
        assertEquals("答错 1", text(row(book, 1), R.id.item_count_yes));
        row(book, 1).performClick();
        ErrorBookActivity review = open(book, ErrorBookActivity.class);
        await(() -> text(review, R.id.toolbar_title).equals("1/1"));

        Activity collection = tap(R.id.bank_collect, ExerciseCenterActivity.class);
        await(() -> ((ViewGroup) collection.findViewById(R.id.exercise_frame)).getChildCount() == 1);
        assertEquals("0/6", text(row(collection, 0), R.id.item_count));
        // Expanding the chapter and tapping its first section requests CollectActivity.
        row(collection, 0).performClick();
        row(collection, 1).performClick();
        Intent request = shadowOf(collection).getNextStartedActivity();
        CollectActivity empty = Robolectric.buildActivity(CollectActivity.class, request).setup().get();
        // With nothing collected, CollectActivity finishes by itself; its result code goes back
        // with no data, and the centre shows a dialog saying so.
        await(empty::isFinishing);
        shadowOf(collection).receiveResult(request, shadowOf(empty).getResultCode(), null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本章节暂无收藏", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aTouchedDayOfTheStudyChartShowsItsMinutes() {
        LineChart chart = bank.findViewById(R.id.study_chart);
        await(() -> minutes(3) == 60);
        // Label 6 is today's date, as MM-dd.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd")), chart.getXAxis().label(6));
        float density = chart.getResources().getDisplayMetrics().density;
        // The touch x takes the plot as running from 40 dp on the left to 16 dp from the right in
        // 6 steps, and aims at step 3; with density 1 and a 480-px chart: 40 + (480 - 16 - 40) * 3
        // / 6 = 252.
        float left = 40 * density;
        float x = left + (chart.getWidth() - 16 * density - left) * 3 / 6;
        chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Drawing onto a bitmap renders the highlight, which fills the marker with that day's
        // minutes.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals("60分钟", text(chart.getMarker(), R.id.tv_time));
    }

    @Test
    public void aGroupsLevelsPlayJumpForDiamondsAndShowTheirShorthand() {
        Activity levels = levels();
        assertEquals("第一关", text(page(levels, 0), R.id.item_title));
        assertEquals("1/3", text(page(levels, 0), R.id.item_count));
        // Level 2 is locked, so its start button only shows the unlock rule in a toast.
        page(levels, 1).findViewById(R.id.item_start).performClick();
        assertEquals("解锁条件：通关上一关或消耗钻石", ShadowToast.getTextOfLatestToast());

        // Tapping level 2's lock spends the 10 diamonds and hides the lock; level 3 stays locked.
        page(levels, 1).findViewById(R.id.item_image).performClick();
        await(() -> page(levels, 1).findViewById(R.id.item_image).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page(levels, 2).findViewById(R.id.item_image).getVisibility());
        // With 10 - 10 = 0 diamonds left, the second jump shows a dialog whose positive button
        // starts MakeDiamondActivity.
        page(levels, 2).findViewById(R.id.item_image).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MakeDiamondActivity.class.getName(), shadowOf(levels).getNextStartedActivity().getComponent().getClassName());

        page(levels, 0).findViewById(R.id.item_shorthand).performClick();
        Activity shorthand = open(levels, ShorthandListActivity.class);
        await(() -> ((ViewGroup) shorthand.findViewById(R.id.shorthand_list)).getChildCount() == 2);

        page(levels, 0).findViewById(R.id.item_start).performClick();
        // Level 1 opens only after 3.6 s of looper time, and its id "1" goes in ARG_ID.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        Intent level = shadowOf(levels).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), level.getComponent().getClassName());
        assertEquals("1", level.getStringExtra("ARG_ID"));
    }

    @Test
    public void passingALevelEarnsItsSunbeamsAndOpensTheNext() {
        List<ExerciseAnswerModel> answers = new ArrayList<>();
        String keys = "BBBCBDABCBABAAA";
        for (int i = 0; i < keys.length(); i++) {
            // One letter each for the 15 questions 2001 to 2015.
            answers.add(new ExerciseAnswerModel(keys.substring(i, i + 1), String.valueOf(2001 + i)));
        }
        AtomicReference<String> saved = new AtomicReference<>();
        // The callback sets saved, which the next line waits for before the levels are opened.
        ApiClient.QuestionApi.INSTANCE.saveAnswers(answers, "1", 60, () -> { saved.set("ok"); return Unit.INSTANCE; });
        await(() -> saved.get() != null);

        Activity levels = levels();
        // Level 1 counts as passed: the button offers a retry, the second sunbeam is green and the
        // third gray, level 2 is unlocked and level 3 still locked.
        assertEquals("再闯一次", text(page(levels, 0), R.id.item_start));
        ImageView second = page(levels, 0).findViewById(R.id.item_sunbeam_2);
        assertEquals(R.drawable.ic_level_sunbeam_green, shadowOf(second.getDrawable()).getCreatedFromResId());
        ImageView third = page(levels, 0).findViewById(R.id.item_sunbeam_3);
        assertEquals(R.drawable.ic_level_sunbeam_gray, shadowOf(third.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, page(levels, 1).findViewById(R.id.item_image).getVisibility());
        assertEquals(View.VISIBLE, page(levels, 2).findViewById(R.id.item_image).getVisibility());
    }
}
