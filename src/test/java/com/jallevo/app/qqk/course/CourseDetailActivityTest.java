/*
 * Drives CourseDetailActivity for course "101" against the server named by the qqk.api.url system
 * property. It waits for the loaded detail, the tab pages and the schedule tree, then checks that
 * unbought lessons and the live stay locked. A successful WeChat share opens OrderActivity at the
 * discounted price, the buy button opens it at full price, and consult opens WebActivity. A second
 * page pointed at an unreachable address opens nothing, and a schedule event is posted just before
 * the first page is destroyed.
 */
package com.jallevo.app.qqk.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.jallevo.app.qqk.R;
import com.jallevo.app.qqk.StandInScreenTest;
import com.jallevo.app.qqk.app.MessageEvent;
import com.jallevo.app.qqk.app.ShareListDialogFragment;
import com.jallevo.app.qqk.app.WebActivity;
import com.jallevo.app.qqk.payment.OrderActivity;
import java.time.Duration;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 1: a course's detail page from the server, its tabs, a share that opens the discounted order, buying. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest extends StandInScreenTest {

    @Test
    public void showsTheCourseAndItsTabsSharesForTheDiscountAndBuys() throws InterruptedException {
        // setup runs create, start and resume; the detail arrives later, so every read below waits
        // first.
        ActivityController<CourseDetailActivity> controller = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent().putExtra("courseId", "101")).setup();
        CourseDetailActivity detail = controller.get();
        waitFor(() -> text(detail, R.id.tv_course_title).equals("临床执业医师全程班"));
        assertEquals("授课周期：2026.01.01-2026.09.01(共4课时)", text(detail, R.id.tv_date));
        assertEquals("已有128人已购买", text(detail, R.id.tv_buy_num));
        assertEquals("¥99.00", text(detail, R.id.tv_dis_price));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_books).getVisibility());

        // The stand-in answers before the first frame lays the tabs out: back on the page, they get the course.
        ViewPager pager = detail.findViewById(R.id.viewpager);
        // Only two tab pages exist at first: the current one and its neighbour, within ViewPager's
        // default off-screen limit of one.
        waitFor(() -> pager.getChildCount() == 2);
        controller.pause().stop().restart().resume();
        waitFor(() -> ((TextView) pager.getChildAt(0)).getText().toString().startsWith("全程班含基础"));
        // The second page is the schedule; its single child is the tree, counted by its two rows.
        ViewGroup schedule = (ViewGroup) pager.getChildAt(1);
        waitFor(() -> schedule.getChildCount() == 1 && ((ViewGroup) schedule.getChildAt(0)).getChildCount() == 2);
        // Had the first answer reached the tabs too, its schedule may land later and replace the tree: let it land.
        for (int i = 0; i < 50; i++) {
            // Each round sleeps 20 ms of real time so a background answer can arrive, then idles
            // the main looper 20 ms so the work it posted runs. The 50 rounds give about one
            // second of each.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Not bought yet: neither a lesson nor the live opens.
        ViewGroup lessons = (ViewGroup) schedule.getChildAt(0);
        lessons.getChildAt(0).performClick();
        // Tapping the first row expands it by two rows, to four; tapping the second row expands it
        // to six. The third row is a lesson.
        waitFor(() -> lessons.getChildCount() == 4);
        lessons.getChildAt(1).performClick();
        waitFor(() -> lessons.getChildCount() == 6);
        lessons.getChildAt(2).performClick();
        assertEquals("请先购买课程", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.rl_live_btn);
        assertEquals("您尚未购买", ShadowToast.getTextOfLatestToast());
        pager.setCurrentItem(2);
        // Moving to the third tab builds its page as the pager's third child.
        waitFor(() -> pager.getChildCount() == 3 && ((TextView) pager.getChildAt(2)).getText().toString().startsWith("王老师"));

        // A share while the discount runs opens the order at the discounted price.
        click(detail, R.id.ll_share_layout);
        waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("ShareListDialogFragment") != null);
        ShareListDialogFragment share = (ShareListDialogFragment)
                detail.getSupportFragmentManager().findFragmentByTag("ShareListDialogFragment");
        share.getView().findViewById(R.id.share_wechat).performClick();
        assertEquals("没有安装应用", ShadowToast.getTextOfLatestToast());
        // A failed share starts nothing; the order opens only after the share succeeds.
        assertNull(shadowOf(detail).peekNextStartedActivity());
        installWeChat(detail);
        share.getView().findViewById(R.id.share_wechat).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // "99.00" matches the ¥99.00 discount price read earlier, and the address flag is set.
        // This course also shows its books row.
        assertEquals("1", order.getStringExtra("discount"));
        assertEquals("99.00", order.getStringExtra("discount_price"));
        assertEquals(true, order.getBooleanExtra("ARG_SHOW_ADDRESS", false));

        click(detail, R.id.ll_source_layout);
        order = shadowOf(detail).getNextStartedActivity();
        assertEquals("199.00", order.getStringExtra("ARG_PRICE"));
        // The buy button passes the full price and an empty discount instead.
        assertEquals("", order.getStringExtra("discount"));
        assertEquals("临床执业医师全程班", order.getStringExtra("ARG_TITLE"));
        click(detail, R.id.bt_consult);
        assertEquals(System.getProperty("qqk.api.url") + "static/consult.html?username=13800000000",
                shadowOf(detail).getNextStartedActivity().getStringExtra(WebActivity.KEY_URL));
        // Offline, neither the course nor the public info comes: a tap opens nothing.
        String server = System.getProperty("qqk.api.url");
        // Pointing the base URL at port 1 on the loopback address makes the new page's requests
        // fail.
        System.setProperty("qqk.api.url", "http://127.0.0.1:1/");
        ActivityController<CourseDetailActivity> offline = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent().putExtra("courseId", "101")).setup();
        offline.get().findViewById(R.id.btn_pay).performClick();
        offline.get().findViewById(R.id.bt_consult).performClick();
        assertNull(shadowOf(offline.get()).getNextStartedActivity());
        offline.pause().stop().destroy();
        // Restoring the property keeps later requests on the configured server.
        System.setProperty("qqk.api.url", server);
        // Back while the schedule is asked for: its answer finds the tab gone.
        EventBus.getDefault().post(new MessageEvent<>(1, "101,0"));
        // The event just posted, code 1 with "101,0", asks for a schedule. Destroying the page at
        // once and then running about half a second more (25 × 20 ms) lets that answer land after
        // the tab is gone.
        controller.pause().stop().destroy();
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
