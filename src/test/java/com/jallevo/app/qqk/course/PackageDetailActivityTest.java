/*
 * Takes free course "102" from CourseDetailActivity, whose pay button then reads as a study
 * button, and builds PackageDetailActivity from the intent that button starts. The schedule tree
 * is expanded to three lessons, and each opens a different player screen. Those screens are then
 * built from their intents. After the web lesson's page is destroyed, a second study page built
 * from the same intent shows that lesson as the last study and reopens it.
 */
package com.jallevo.app.qqk.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;
import cn.jzvd.JzvdStd;
import com.jallevo.app.qqk.R;
import com.jallevo.app.qqk.StandInScreenTest;
import com.jallevo.app.qqk.live.CCLiveRoomActivity;
import com.jallevo.app.qqk.live.WebVideoActivity;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 5: a bought course's study page, its class schedule, each kind of lesson opening its player, the last study. */
@RunWith(RobolectricTestRunner.class)
public class PackageDetailActivityTest extends StandInScreenTest {

    /**
     * Waits until the container holds one view and that view holds one row, the first chapter,
     * then returns that view as the schedule's RecyclerView.
     */
    private static RecyclerView tree(PackageDetailActivity study) {
        ViewGroup container = study.findViewById(R.id.ll_container);
        waitFor(() -> container.getChildCount() == 1 && ((ViewGroup) container.getChildAt(0)).getChildCount() == 1);
        return (RecyclerView) container.getChildAt(0);
    }

    /** Taps a lesson of the schedule and returns the screen it opens. */
    private static Intent open(PackageDetailActivity study, RecyclerView tree, int row) {
        tree.getChildAt(row).performClick();
        // Peeking leaves the intent in place while waiting; the get below removes it, so the next
        // tap is read on its own.
        waitFor(() -> shadowOf(study).peekNextStartedActivity() != null);
        return shadowOf(study).getNextStartedActivity();
    }

    @Test
    public void aFreeCourseOnceTakenOpensEachKindOfLessonAndKeepsTheLastStudy() {
        ActivityController<CourseDetailActivity> course = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent().putExtra("courseId", "102")).setup();
        CourseDetailActivity detail = course.get();
        // The tap waits for this text, so it acts on the loaded course.
        waitFor(() -> text(detail, R.id.btn_pay).equals("立即学习"));
        click(detail, R.id.btn_pay);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals("102", open.getStringExtra("product_id"));
        course.pause().stop().destroy();

        PackageDetailActivity study = Robolectric.buildActivity(PackageDetailActivity.class, open).setup().get();
        RecyclerView tree = tree(study);
        assertEquals("执业药师免费体验课", text(study, R.id.tv_package_title));
        assertEquals("有效期剩余：30天", text(study, R.id.tv_time));
        // Nothing has been studied yet, so the last-study bar stays hidden.
        assertEquals(View.GONE, study.findViewById(R.id.rl_last_state).getVisibility());
        tree.getChildAt(0).performClick();
        // The chapter opens one section row, and the section then opens three lessons at rows 2 to
        // 4: video, web page and live, in that order.
        waitFor(() -> tree.getChildCount() == 2);
        tree.getChildAt(1).performClick();
        waitFor(() -> tree.getChildCount() == 5);
        assertEquals("药品管理法", ((TextView) tree.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());

        Intent video = open(study, tree, 2);
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(System.getProperty("qqk.api.url") + "static/1022.mp4", video.getStringExtra("videoUrl"));
        Intent web = open(study, tree, 3);
        assertEquals(WebVideoActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(System.getProperty("qqk.api.url") + "static/1023.html", web.getStringExtra("VIDEO_URL"));
        Intent live = open(study, tree, 4);
        assertEquals(CCLiveRoomActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("CC-ROOM-102", live.getStringExtra("roomID"));

        CCLiveRoomActivity room = Robolectric.buildActivity(CCLiveRoomActivity.class, live).setup().get();
        assertEquals("已进入直播间", text(room, R.id.tv_live_state));
        // study_time "90" becomes a seek position of 90 × 1000 = 90000 on the player.
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
                video.putExtra("study_time", "90")).setup();
        assertEquals(90000, ((JzvdStd) player.get().findViewById(R.id.videoPlayer)).seekToInAdvance);
        // Leaving the web lesson reports its watch time: it becomes the last study.
        ActivityController<WebVideoActivity> page = Robolectric.buildActivity(WebVideoActivity.class, web).setup();
        // A link tapped in the page is followed.
        WebView view = page.get().findViewById(R.id.fullWebView);
        String link = System.getProperty("qqk.api.url") + "static/guide.html";
        // WebResourceRequest is an interface, so a dynamic proxy builds one. Its handler returns
        // the link's Uri for every method, which is what getUrl needs.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> Uri.parse(link)));
        // The client loaded the link into the same view.
        assertEquals(link, shadowOf(view).getLastLoadedUrl());
        page.pause().stop().destroy();

        // The same intent again, so this page asks for the same product and now finds the reported
        // study.
        PackageDetailActivity again = Robolectric.buildActivity(PackageDetailActivity.class, open).setup().get();
        waitFor(() -> again.findViewById(R.id.rl_last_state).getVisibility() == View.VISIBLE);
        assertEquals("药品注册管理（网页课）", text(again, R.id.tv_last_title));
        click(again, R.id.tv_go_on);
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        // Continuing reopens the web lesson at the URL it was first opened with.
        assertEquals(System.getProperty("qqk.api.url") + "static/1023.html", shadowOf(again).getNextStartedActivity().getStringExtra("VIDEO_URL"));
    }
}
