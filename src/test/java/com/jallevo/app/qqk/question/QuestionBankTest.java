package com.jallevo.app.qqk.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.TextView;
import backend.Backend;
import com.github.mikephil.charting.charts.LineChart;
import com.jallevo.app.qqk.R;
import com.jallevo.app.qqk.app.MessageHandler;
import com.jallevo.app.qqk.question.exercise.ChapterActivity;
import com.jallevo.app.qqk.question.exercise.CollectActivity;
import com.jallevo.app.qqk.question.exercise.ErrorBookActivity;
import com.jallevo.app.qqk.question.exercise.FastActivity;
import com.jallevo.app.qqk.question.exercise.HistoryRecordActivity;
import com.jallevo.app.qqk.question.vip.VipErrorActivity;
import com.jallevo.app.qqk.user.UserManager;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The question bank tab in a host activity, against the backend stand-in in-process. The seeded user 13800000000
 * (goal 4: lessons 内科学, 12 questions, and 外科学, 3) has answered 2001 right and 2002 wrong; the hot-site
 * questions are 2002, 2005, 2008, 2011 and 2014.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionBankTest {

    private final StringBuilder log = new StringBuilder();
    private final Backend backend = new Backend("stubs/backend/data.json", log);
    private ActivityController<FragmentActivity> host;
    private View bank;

    @Before
    public void openTheTab() {
        System.setProperty("qqk.api.url", backend.start(0));
        signIn();
        UserManager.INSTANCE.setExamOneLessonIndex(0);

        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        QuestionBankFragment fragment = new QuestionBankFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        bank = fragment.getView();
        // What the home screen does at its start: load the goal's lessons (event 11 follows)
        MessageHandler.INSTANCE.handleMessage(Message.obtain(null, 10));
        await(() -> text(bank, R.id.question_count).equals("已做 2 / 12 题"));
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
        bank.findViewById(entry).performClick();
        return open(host.get(), screen);
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A row of the chapter tree that the screen shows, laid out. */
    private static View row(Activity screen, int position) {
        RecyclerView list = (RecyclerView) ((ViewGroup) screen.findViewById(R.id.exercise_frame)).getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private float minutes(int day) {
        LineChart chart = bank.findViewById(R.id.study_chart);
        return chart.getData() == null ? -1 : chart.getData().getDataSets().get(0).getValues().get(day).getY();
    }

    @Test
    public void theChartAndCountsFollowThePickedLesson() {
        ViewGroup lessons = bank.findViewById(R.id.lesson_list);
        assertEquals("内科学", ((TextView) lessons.getChildAt(0)).getText().toString());
        await(() -> minutes(3) == 60);
        assertEquals("41", UserManager.INSTANCE.getExamLessonId());

        lessons.getChildAt(1).performClick();
        await(() -> text(bank, R.id.question_count).equals("已做 0 / 3 题"));
        await(() -> minutes(3) == 15);
        assertEquals("42", UserManager.INSTANCE.getExamLessonId());
        assertEquals(1, QuestionBankFragment.getLessonIndex());
    }

    @Test
    public void aSectionOfTheChapterTreeIsPractisedAndTheCountsFollow() {
        Activity chapters = tap(R.id.bank_chapter, ExerciseChapterActivity.class);
        assertEquals("章节练习", text(chapters, R.id.toolbar_title));
        await(() -> text(chapters, R.id.exercise_question_count).equals("共 12 题"));
        assertEquals("2/6", text(row(chapters, 0), R.id.item_count));
        row(chapters, 0).performClick();
        View section = row(chapters, 1);
        assertEquals("冠心病", text(section, R.id.item_title));
        assertEquals("答对 1", text(section, R.id.item_count_yes));
        assertEquals("答错 1", text(section, R.id.item_count_no));
        assertEquals("未做 1", text(section, R.id.item_count_nil));

        host.pause();
        section.performClick();
        ChapterActivity practice = open(chapters, ChapterActivity.class);
        await(() -> text(practice, R.id.toolbar_title).equals("3/3"));
        ViewPager pager = practice.findViewById(R.id.exercise_pager);
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        ((ViewGroup) page.findViewById(R.id.question_options)).getChildAt(1).performClick();
        practice.findViewById(R.id.toolbar_back).performClick();
        await(() -> log.toString().contains("record 2 (1) by user 10001: 2 right, 1 wrong, 0 empty"));

        host.resume();
        await(() -> text(bank, R.id.question_count).equals("已做 3 / 12 题"));
        ViewGroup history = bank.findViewById(R.id.history_list);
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, intro.findViewById(R.id.fast_count).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(FastActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertFalse(UserManager.INSTANCE.getTotalInfoVisible());
    }

    @Test
    public void theErrorBookOpensASectionsReviewAndAnEmptyCollectionSaysSo() {
        Activity book = tap(R.id.bank_error_book, ExerciseCenterActivity.class);
        assertEquals("错题本", text(book, R.id.toolbar_title));
        await(() -> ((ViewGroup) book.findViewById(R.id.exercise_frame)).getChildCount() == 1);
        assertEquals("1/6", text(row(book, 0), R.id.item_count));
        row(book, 0).performClick();
        assertEquals("答错 1", text(row(book, 1), R.id.item_count_yes));
        row(book, 1).performClick();
        ErrorBookActivity review = open(book, ErrorBookActivity.class);
        await(() -> text(review, R.id.toolbar_title).equals("1/1"));

        Activity collection = tap(R.id.bank_collect, ExerciseCenterActivity.class);
        await(() -> ((ViewGroup) collection.findViewById(R.id.exercise_frame)).getChildCount() == 1);
        assertEquals("0/6", text(row(collection, 0), R.id.item_count));
        row(collection, 0).performClick();
        row(collection, 1).performClick();
        Intent request = shadowOf(collection).getNextStartedActivity();
        CollectActivity empty = Robolectric.buildActivity(CollectActivity.class, request).setup().get();
        await(empty::isFinishing);
        shadowOf(collection).receiveResult(request, shadowOf(empty).getResultCode(), null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本章节暂无收藏", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aTouchedDayOfTheStudyChartShowsItsMinutes() {
        LineChart chart = bank.findViewById(R.id.study_chart);
        await(() -> minutes(6) == 40);
        assertEquals("12-11", chart.getXAxis().label(6));
        float density = chart.getResources().getDisplayMetrics().density;
        float left = 40 * density;
        float x = left + (chart.getWidth() - 16 * density - left) * 3 / 6;
        chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals("60分钟", text(chart.getMarker(), R.id.tv_time));
    }
}
