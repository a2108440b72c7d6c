/*
 * Robolectric tests of the home screen's course centre and welfare tabs, each hosted alone in a
 * fresh FragmentActivity, and of the message centre and the screens they open, against a local
 * backend. The waitFor, await and log calls come from StandInScreenTest. Helpers read the texts of
 * laid-out RecyclerView rows, tap rows and banner pages, and take the next activity started,
 * checking its class and extras. Some steps go through private fields by reflection: the refresh
 * listener, a header view and a popup list. The last test starts a second backend on enlarged data
 * to test paging.
 */
package com.jallevo.app.qqk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import com.jallevo.app.qqk.app.WebActivity;
import com.jallevo.app.qqk.course.AllCourseActivity;
import com.jallevo.app.qqk.course.CourseCenterFragment;
import com.jallevo.app.qqk.course.CourseDetailActivity;
import com.jallevo.app.qqk.course.CourseTabFragment;
import com.jallevo.app.qqk.course.MyCourseActivity;
import com.jallevo.app.qqk.course.PackageDetailActivity;
import com.jallevo.app.qqk.course.PackageListActivity;
import com.jallevo.app.qqk.course.PackageResult;
import com.jallevo.app.qqk.course.PublicLiveCourseActivity;
import com.jallevo.app.qqk.course.VideoPlayerActivity;
import com.jallevo.app.qqk.crypto.ApiClient;
import com.jallevo.app.qqk.message.MessageCenterActivity;
import com.jallevo.app.qqk.question.exercise.QuestionPracticeTest;
import com.jallevo.app.qqk.question.vip.VipExamActivity;
import com.jallevo.app.qqk.user.UserManager;
import com.jallevo.app.qqk.welfare.ExamActivity;
import com.jallevo.app.qqk.welfare.ExamSignUpActivity;
import com.jallevo.app.qqk.welfare.FreeLiveActivity;
import com.jallevo.app.qqk.welfare.SubjectActivity;
import com.jallevo.app.qqk.welfare.WelfareFragment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home screen's course centre and welfare tabs (each in a host activity) and the message centre, against the
 * stand-in. Goal 4 holds: recommended 101 (¥199) and 103; single classes 101 and 104 (¥99, 300 bought), live class 103;
 * packages 105 (全程套餐: 101 and 104) and 106 (冲刺套餐); the free public live 107 (236 followers); three banners
 * (jp, vip_201, a web page), two activities and eleven messages, the first opening the public lives.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest extends StandInScreenTest {

    /**
     * Set by tab; started(host, ...) reads the intents this activity starts, so tab must run
     * before it.
     */
    private FragmentActivity host;

    private View tab(Fragment fragment) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow makes the fragment's view exist when it returns; with a plain commit getView
        // could still be null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /** The texts of the rows' views with this id, in order. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Reads only the children laid out at the moment, not the whole adapter, and skips rows
        // that lack the view.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    private static List<String> rows(View root, int list, int id, String... expected) {
        // Waits until the texts equal the expected ones in order; with nothing expected it waits
        // for no matching rows at all.
        waitFor(() -> texts(root.findViewById(list), id).equals(asList(expected)));
        return texts(root.findViewById(list), id);
    }

    private static Intent started(Activity from, Class<?> screen) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // peekNextStartedActivity only looks, while getNextStartedActivity consumes the intent, so
        // the next call sees the activity started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps a row holding this text. */
    private static void tap(View root, int list, int id, String text) {
        RecyclerView view = root.findViewById(list);
        // Only laid-out rows are searched; a missing text throws an AssertionError carrying that
        // text.
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView row = view.getChildAt(i).findViewById(id);
            if (row != null && row.getText().toString().equals(text)) {
                view.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text);
    }

    /** Taps a page of a banner (a ConvenientBanner pages through a RecyclerView). */
    private static void tapBanner(View root, int banner, int page) {
        RecyclerView pager = (RecyclerView) ((ViewGroup) root.findViewById(banner)).getChildAt(0);
        pager.scrollToPosition(page);
        // Scrolling is laid out later, so the page's view is waited for before it is clicked.
        waitFor(() -> pager.getLayoutManager().findViewByPosition(page) != null);
        pager.getLayoutManager().findViewByPosition(page).performClick();
    }

    private static void buy(String courseId, String diamonds) {
        AtomicReference<String> done = new AtomicReference<>();
        ApiClient.AppApi.INSTANCE.createOrder(courseId, UserManager.INSTANCE.userId(), diamonds, "", "", "", "", "0",
                o -> { done.set(o.getPayChannel()); return Unit.INSTANCE; }, (c, m) -> Unit.INSTANCE);
        assertEquals("1", await(done));
    }

    private static void pull(View tab) {
        // Runs the private listener of the SwipeRefreshLayout directly, as a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(tab.findViewById(R.id.easyRefreshLayout), "mListener").onRefresh();
    }

    @Test
    public void courseCentreRecommendsAndRoutesItsBannersAndEntries() {
        View centre = tab(new CourseCenterFragment());
        // The header's book entry, tapped before the server's public info.
        ReflectionHelpers.<View>getField(((RecyclerView) centre.findViewById(R.id.course_recyview)).getAdapter(), "headerView")
                .findViewById(R.id.tv_book_course).performClick();
        // Drops whatever the early book tap started, so later started calls see only activities
        // started afterwards.
        shadowOf(host).clearNextStartedActivities();
        rows(centre, R.id.course_recyview, R.id.tv_course_name, "临床执业医师全程班", "临床执业医师直播班");
        assertEquals(asList("¥199.00", "¥399.00"), texts(centre.findViewById(R.id.course_recyview), R.id.tv_course_price));
        waitFor(() -> ((TextView) centre.findViewById(R.id.tv_head_course)).getText().toString().equals("已添加0个课程"));
        tap(centre, R.id.course_recyview, R.id.tv_course_name, "临床执业医师全程班");
        assertEquals("101", started(host, CourseDetailActivity.class).getStringExtra("courseId"));

        tapBanner(centre, R.id.course_banner, 0);
        // Banner pages 0, 1 and 2 open the course list on type 1, the exam screen for course 201
        // and the guide web page.
        assertEquals(1, started(host, AllCourseActivity.class).getIntExtra("type", 0));
        tapBanner(centre, R.id.course_banner, 1);
        assertEquals("201", started(host, VipExamActivity.class).getStringExtra("courseId"));
        tapBanner(centre, R.id.course_banner, 2);
        assertEquals(System.getProperty("qqk.api.url") + "static/guide.html", started(host, WebActivity.class).getStringExtra(WebActivity.KEY_URL));
        waitFor(() -> log.toString().contains("ad 3 hit by user 10001: 1 in all") && log.toString().contains("ad 1 hit by user 10001: 1 in all"));
        // The tap is repeated until it starts an activity, since the first tap came before the
        // server's public info.
        waitFor(() -> { centre.findViewById(R.id.tv_book_course).performClick(); return shadowOf(host).peekNextStartedActivity() != null; });
        assertEquals(System.getProperty("qqk.api.url") + "static/book.html", started(host, WebActivity.class).getStringExtra(WebActivity.KEY_URL));

        centre.findViewById(R.id.tv_all_course).performClick();
        // The all-courses entry opens the list on type 0, where the banner opened it on type 1.
        assertEquals(0, started(host, AllCourseActivity.class).getIntExtra("type", 0));
        centre.findViewById(R.id.tv_live_course).performClick();
        PublicLiveCourseActivity lives = Robolectric.buildActivity(PublicLiveCourseActivity.class,
                started(host, PublicLiveCourseActivity.class)).setup().get();
        View root = lives.getWindow().getDecorView();
        rows(root, R.id.free_recy, R.id.tv_welfare_title, "执业医师备考公开课");
        tap(root, R.id.free_recy, R.id.tv_welfare_title, "执业医师备考公开课");
        assertEquals("107", started(lives, CourseDetailActivity.class).getStringExtra("courseId"));
    }

    @Test
    public void allCoursesListEachKindSortedAndFilteredByTheServer() throws Exception {
        // Extra type 1 opens the pager on its second tab.
        AllCourseActivity all = Robolectric.buildActivity(AllCourseActivity.class, new Intent().putExtra("type", 1)).setup().get();
        ViewPager pager = all.findViewById(R.id.vp);
        assertEquals(1, pager.getCurrentItem());
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        // Waiting for the third tab's view makes sure all three tab fragments have views before
        // any is read.
        waitFor(() -> tabs.getItem(2).getView() != null);
        View classes = tabs.getItem(1).getView();
        rows(classes, R.id.course_all_recycler, R.id.tv_welfare_title, "临床执业医师全程班", "内科学精讲班");
        rows(tabs.getItem(2).getView(), R.id.course_all_recycler, R.id.tv_welfare_title, "临床执业医师直播班");
        classes.findViewById(R.id.ll_right).performClick();
        // Choosing item 1 of the sort popup puts the two classes in reverse order and changes the
        // right-hand label.
        popup(tabs.getItem(1)).performItemClick(null, 1, 1);
        rows(classes, R.id.course_all_recycler, R.id.tv_welfare_title, "内科学精讲班", "临床执业医师全程班");
        assertEquals("价格排序", ((TextView) classes.findViewById(R.id.tv_right_screen)).getText().toString());

        ((ViewGroup) all.findViewById(R.id.tab_layout)).getChildAt(0).performClick();
        View packages = tabs.getItem(0).getView();
        rows(packages, R.id.course_all_recycler, R.id.tv_welfare_title, "临床执业医师全程套餐", "临床执业医师冲刺套餐");
        packages.findViewById(R.id.ll_left).performClick();
        ListView types = popup(tabs.getItem(0));
        assertEquals("冲刺套餐", ((TextView) types.getAdapter().getView(2, null, types).findViewById(R.id.tv_condition)).getText());
        // Item 2 of the type filter keeps only the matching package.
        types.performItemClick(null, 2, 2);
        rows(packages, R.id.course_all_recycler, R.id.tv_welfare_title, "临床执业医师冲刺套餐");
        assertEquals("冲刺套餐", ((TextView) packages.findViewById(R.id.tv_left_screen)).getText().toString());
    }

    private static ListView popup(Fragment tab) throws Exception {
        // The popup's list lives in the private layoutView of the tab fragment.
        java.lang.reflect.Field layout = CourseTabFragment.class.getDeclaredField("layoutView");
        layout.setAccessible(true);
        return ((View) layout.get(tab)).findViewById(R.id.pop_lv_one);
    }

    @Test
    public void aBoughtPackageIsAMyCourseOpeningItsCoursesStudyPages() {
        // Buying package 105 must make the header count one added course.
        buy("105", "15900");
        View centre = tab(new CourseCenterFragment());
        waitFor(() -> centre.findViewById(R.id.tv_head_course) != null
                && ((TextView) centre.findViewById(R.id.tv_head_course)).getText().toString().equals("已添加1个课程"));
        centre.findViewById(R.id.rl_course).performClick();
        MyCourseActivity mine = Robolectric.buildActivity(MyCourseActivity.class, started(host, MyCourseActivity.class)).setup().get();
        View root = mine.getWindow().getDecorView();
        rows(root, R.id.recy_list, R.id.package_list_item_title, "临床执业医师全程套餐");
        // A newly bought package must show 365 days left.
        assertEquals(asList("有效期剩余：365天"), texts(root.findViewById(R.id.recy_list), R.id.package_list_item_valid));
        tap(root, R.id.recy_list, R.id.package_list_item_title, "临床执业医师全程套餐");
        Intent open = started(mine, PackageListActivity.class);
        assertEquals("105", open.getStringExtra("product_id"));

        PackageListActivity contents = Robolectric.buildActivity(PackageListActivity.class, open).setup().get();
        root = contents.getWindow().getDecorView();
        assertEquals("临床执业医师全程套餐", ((TextView) root.findViewById(R.id.toolbar_title)).getText().toString());
        rows(root, R.id.recy_list, R.id.package_list_item_title, "临床执业医师全程班", "内科学精讲班");
        tap(root, R.id.recy_list, R.id.package_list_item_title, "临床执业医师全程班");
        PackageDetailActivity study = Robolectric.buildActivity(PackageDetailActivity.class,
                started(contents, PackageDetailActivity.class)).setup().get();
        // Bought within the package: its lessons play.
        ViewGroup container = study.findViewById(R.id.ll_container);
        // The study page holds one tree with two rows; tapping row 0 opens it to 4 rows, row 1
        // opens it to 6, and row 2 is a lesson that plays.
        waitFor(() -> container.getChildCount() == 1 && ((ViewGroup) container.getChildAt(0)).getChildCount() == 2);
        RecyclerView tree = (RecyclerView) container.getChildAt(0);
        tree.getChildAt(0).performClick();
        waitFor(() -> tree.getChildCount() == 4);
        tree.getChildAt(1).performClick();
        waitFor(() -> tree.getChildCount() == 6);
        tree.getChildAt(2).performClick();
        assertEquals(System.getProperty("qqk.api.url") + "static/1011.mp4", started(study, VideoPlayerActivity.class).getStringExtra("videoUrl"));
    }

    @Test
    public void welfareTabShowsBannerLivesActivitiesAndExamsAndRefreshes() {
        View welfare = tab(new WelfareFragment());
        rows(welfare, R.id.welfare_recyview, R.id.tv_person_num, "236人关注");
        rows(welfare, R.id.footer_recyclerView, R.id.tv_footer_title, "打卡赢钻石", "模考大赛报名");
        rows(welfare, R.id.exam_recyclerView, R.id.title, "2026临床执业医师第一次全真模考", "内科学专项模考");
        tapBanner(welfare, R.id.welfare_banner, 2);
        assertEquals(System.getProperty("qqk.api.url") + "static/guide.html", started(host, WebActivity.class).getStringExtra(WebActivity.KEY_URL));
        tap(welfare, R.id.welfare_recyview, R.id.tv_welfare_title, "执业医师备考公开课");
        assertEquals("107", started(host, CourseDetailActivity.class).getStringExtra("courseId"));
        tap(welfare, R.id.footer_recyclerView, R.id.tv_footer_title, "打卡赢钻石");
        assertEquals(System.getProperty("qqk.api.url") + "static/checkin.html", started(host, WebActivity.class).getStringExtra(WebActivity.KEY_URL));
        tap(welfare, R.id.exam_recyclerView, R.id.title, "内科学专项模考");
        assertEquals("2", started(host, ExamSignUpActivity.class).getStringExtra("examId"));
        welfare.findViewById(R.id.rl_exam_more).performClick();
        started(host, ExamActivity.class);
        welfare.findViewById(R.id.llMore).performClick();
        View root = Robolectric.buildActivity(FreeLiveActivity.class, started(host, FreeLiveActivity.class)).setup().get()
                .getWindow().getDecorView();
        // The free live shows its free badge, while the row set below has an empty one.
        rows(root, R.id.free_recy, R.id.tv_bellow_bg, "免费");
        PackageResult paid = new PackageResult("108", "直播课", "0", "0", "", "", "", "0", "99.00", "");
        ((FreeLiveActivity.FreeAdapter) ((RecyclerView) root.findViewById(R.id.free_recy)).getAdapter()).setNewData(asList(paid));
        rows(root, R.id.free_recy, R.id.tv_bellow_bg, "");
        welfare.findViewById(R.id.rl_activity_more).performClick();
        root = Robolectric.buildActivity(SubjectActivity.class, started(host, SubjectActivity.class)).setup().get()
                .getWindow().getDecorView();
        rows(root, R.id.subject_recy, R.id.tv_footer_express, "连续打卡七天送钻石", "全国模考免费报名");

        // The row set on the welfare list must show an empty price text, where the free live
        // showed its free text.
        rows(welfare, R.id.welfare_recyview, R.id.tv_price, "免费");
        ((WelfareFragment.WelfareAdapter) ((RecyclerView) welfare.findViewById(R.id.welfare_recyview)).getAdapter()).setNewData(asList(paid));
        rows(welfare, R.id.welfare_recyview, R.id.tv_price, "");

        // Those who took the free live follow it; another goal has no lives nor activities.
        // The answers come in any order: this pull's activities are back before the next goal's pull.
        ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) ((RecyclerView) welfare.findViewById(R.id.footer_recyclerView)).getAdapter()).setNewData(null);
        // A free purchase of 107 must raise its followers from 236 to 237.
        buy("107", "0");
        pull(welfare);
        rows(welfare, R.id.welfare_recyview, R.id.tv_person_num, "237人关注");
        rows(welfare, R.id.footer_recyclerView, R.id.tv_footer_title, "打卡赢钻石", "模考大赛报名");
        // With goal 3, the pull must empty the live list and hide the more-activities entry.
        UserManager.INSTANCE.setExamGoalId("3");
        pull(welfare);
        rows(welfare, R.id.welfare_recyview, R.id.tv_person_num);
        waitFor(() -> welfare.findViewById(R.id.rl_activity_more).getVisibility() == View.GONE);
    }

    @Test
    public void messageCentreMarksAnOpenedMessageReadAndPagesOnAfterReturning() {
        ActivityController<MessageCenterActivity> controller = Robolectric.buildActivity(MessageCenterActivity.class).setup();
        MessageCenterActivity centre = controller.get();
        View root = centre.getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.recommend_recy);
        waitFor(() -> !texts(list, R.id.item_title_tv).isEmpty());
        // The first message starts unread, dated 12-11.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.message_unread).getVisibility());
        assertEquals("12-11", ((TextView) list.getChildAt(0).findViewById(R.id.time_tv)).getText().toString());
        // Paging on to the end must give exactly the 11 messages.
        loadMore(list, 11);
        list.scrollToPosition(0);
        waitFor(() -> texts(list, R.id.item_title_tv).contains("公开课今晚开讲"));
        tap(root, R.id.recommend_recy, R.id.item_title_tv, "公开课今晚开讲");
        started(centre, PublicLiveCourseActivity.class);
        waitFor(() -> log.toString().contains("ad 11 hit by user 10001: 1 in all"));
        tap(root, R.id.recommend_recy, R.id.item_title_tv, "内科学专项模考开放报名");
        assertEquals("2", started(centre, ExamSignUpActivity.class).getStringExtra("examId"));
        tap(root, R.id.recommend_recy, R.id.item_title_tv, "2026年考试大纲发布");
        assertEquals(System.getProperty("qqk.api.url") + "static/news1.html", started(centre, WebActivity.class).getStringExtra(WebActivity.KEY_URL));

        // Leaving and returning must mark the opened message read and reload from the first page,
        // so paging on ends at 11 again, not more.
        controller.pause().stop().restart().start().resume();
        list.scrollToPosition(0);
        waitFor(() -> list.getChildAt(0) != null && list.getChildAt(0).findViewById(R.id.message_unread).getVisibility() != View.VISIBLE);
        loadMore(list, 11);
    }

    @Test
    public void freeLivesAndActivitiesPageOnFromTheFirstPageAfterReturning() throws Exception {
        String seed = new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), UTF_8);
        File data = File.createTempFile("data", ".json");
        data.deleteOnExit();
        // Adds 20 copies of live 107 and 19 of activity 4, so the tests below page through 21
        // lives and 21 activities.
        Files.write(data.toPath(), copies(copies(seed, "{\"id\": \"107\"", 20), "{\"id\": \"4\", \"position\"", 19).getBytes(UTF_8));
        // Port 0 takes any free port; the new URL and a fresh sign-in point the app at this
        // backend, which is stopped in finally.
        Backend more = new Backend(data.getPath(), log);
        System.setProperty("qqk.api.url", more.start(0));
        QuestionPracticeTest.signIn();
        try {
            pagesOnAfterReturning(FreeLiveActivity.class, R.id.free_recy);
            pagesOnAfterReturning(SubjectActivity.class, R.id.subject_recy);
        } finally {
            more.stop();
        }
    }

    /** The seed with n more copies of the object that begins with this text. */
    private static String copies(String seed, String begin, int n) {
        int at = seed.indexOf(begin);
        // The object ends at the first closing brace after its start, so this only works for
        // objects without nested braces.
        String object = seed.substring(at, seed.indexOf('}', at) + 1);
        // Every occurrence of the object becomes n + 1 copies joined by commas, e.g. with n = 2, A
        // becomes A, A, A.
        return seed.replace(object, (object + ", ").repeat(n) + object);
    }

    /** A list of 21 paged to its second page, left and returned to, pages to the same 20 rows. */
    private static void pagesOnAfterReturning(Class<? extends Activity> screen, int id) throws InterruptedException {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        RecyclerView list = controller.get().findViewById(id);
        List<?> rows = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        // The adapter holds 11 items on the first page; scrolling to the tenth loads the next page
        // until the data holds 20 rows.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        waitFor(() -> rows.size() == 20);
        // Unlike the message test, the activity is restarted and resumed without start.
        controller.pause().stop().restart().resume();
        // Fifty rounds of 20 ms of looper time let any reload from returning finish before paging
        // is checked.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        loadMore(list, 20);
    }

    /** Scrolls to the list's end until it holds this many messages. */
    private static void loadMore(RecyclerView list, int messages) {
        waitFor(() -> {
            // Each retry scrolls to the current last item to ask for the next page, until the data
            // holds exactly this many rows; a count that is passed or never reached ends in a
            // timeout.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == messages;
        });
    }
}
