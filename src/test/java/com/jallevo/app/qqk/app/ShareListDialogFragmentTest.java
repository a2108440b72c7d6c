/*
 * Opens ShareListDialogFragment on a real activity and taps one platform button per share. Each
 * share is checked by one of three results: the toast shown when the platform's app is missing,
 * the line logged under the "ShareAction" tag, or the codes the Screen subscriber collects through
 * EventBusUtil. The subscriber is registered before the test and unregistered after it. The logged
 * lines are read by position, so the shares must run in the shown order.
 */
package com.jallevo.app.qqk.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import com.jallevo.app.qqk.R;
import com.jallevo.app.qqk.StandInScreenTest;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** A share through the share sheet reaches Umeng share and posts the event the waiting screen reads. */
@RunWith(RobolectricTestRunner.class)
public class ShareListDialogFragmentTest {

    public static class Screen {
        /**
         * Codes in arrival order; a new Screen comes with each test instance, so the list starts
         * empty.
         */
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void getEvent(MessageEvent<Integer> event) {
            codes.add(event.getCode());
        }
    }

    private final Screen screen = new Screen();
    /**
     * Built and set up for each test instance, so the sheets are shown on a new, resumed activity.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Before
    public void register() {
        EventBusUtil.INSTANCE.register(screen);
    }

    @After
    public void unregister() {
        EventBusUtil.INSTANCE.unregister(screen);
    }

    /**
     * The first idle lets the show transaction commit, so getView is non-null. The second runs the
     * work the click posted to the main looper before the asserts read it.
     */
    private void shareOn(ShareListDialogFragment sheet, int platform) {
        sheet.show(activity.getSupportFragmentManager(), "ShareListDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();
        sheet.getView().findViewById(platform).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sharesReachUmengAndPostTheirTypesEvents() {
        // Without the platform's app a share fails: Umeng's error is shown and nothing is unlocked.
        shareOn(ShareListDialogFragment.Companion.newInstance(activity, 5, "", "QQK", ""), R.id.share_qq);
        assertEquals("没有安装应用", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), screen.codes);
        // Clearing the log makes the WeChat circle share the first "ShareAction" line, which is
        // read at index 0.
        ShadowLog.clear();

        StandInScreenTest.installWeChat(activity);
        File report = new File(activity.getCacheDir(), "share_report.png");
        shareOn(ShareListDialogFragment.Companion.newInstance(activity, 7, report), R.id.share_circle);
        assertEquals("WEIXIN_CIRCLE: " + report.getPath(), ShadowLog.getLogsForTag("ShareAction").get(0).msg);
        assertEquals(List.of(9), screen.codes);

        shareOn(ShareListDialogFragment.Companion.newInstance(activity, 5, "", "QQK", ""), R.id.share_wechat);
        assertEquals("WEIXIN: QQK", ShadowLog.getLogsForTag("ShareAction").get(1).msg);
        // The type-5 text share adds two codes, 13 then 35, after the 9 posted by the type-7 image
        // share.
        assertEquals(List.of(9, 13, 35), screen.codes);
    }
}
